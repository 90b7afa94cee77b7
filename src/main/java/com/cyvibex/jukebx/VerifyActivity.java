/*
 * Collects a name and phone number and asks the user to confirm the number. It then creates the
 * values for a one-time code and stores them before asking a remote OTP service to send it.
 * CryptoLib derives installid from the ANDROID_ID and makes a random id, and HOTP derives the code
 * from that id. OtpActivity later reads all five stored keys. The request goes through a Retrofit
 * call built from APIClient.getOTPClient, and only a successful HTTP response opens OtpActivity. A
 * failed commit, a network error, a non-2xx status or an exception each shows "Please try
 * again...".
 */
package com.cyvibex.jukebx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvibex.jukebx.api.APIClient;
import com.cyvibex.jukebx.api.APIInterface;
import com.cyvibex.jukebx.otp.CryptoLib;
import com.cyvibex.jukebx.otp.HOTP;

import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyActivity extends AppCompatActivity {
    private SharedPreferences sharedPref;

    private SharedPreferences.Editor editor;
    APIInterface apiInterface;
    public static final String PREFS_NAME = "NativeStorage";
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        sharedPref = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
       context=getApplicationContext();


    }
    public void onClickGetStarted(View view)
    {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final EditText txtPhone = (EditText) findViewById(R.id.textNumber);
        String phone=txtPhone.getText().toString();
        alertDialogBuilder.setTitle("We will be verifying"+phone+"...");
        alertDialogBuilder.setMessage("is it ok or Edit?");

        alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                getOtp();

            }

        });

        // The Edit handler is empty. The dialog closes on either button and leaves the fields as
        // they were, so the number can be changed and submitted again.
        alertDialogBuilder.setNegativeButton("Edit",new DialogInterface.OnClickListener() {


            @Override

            public void onClick(DialogInterface dialog, int which) {

            }



        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    public void getOtp() {
        try {
            final EditText txtPhone = (EditText) findViewById(R.id.textNumber);
            final EditText txtName = (EditText) findViewById(R.id.textName);
            String phone = txtPhone.getText().toString();
            String name=txtName.getText().toString();

            Log.d("Phone",phone);
            Log.d("Name",name);


            Log.d("UUid", getUuid());

            // CryptoLib.SHA256 receives the ANDROID_ID and 32. Its result is stored as installid,
            // which OtpActivity later passes to encrypt.
            String installID = CryptoLib.SHA256(getUuid(), 32);
            String id = CryptoLib.generateRandomIV(16);

            // Derived from the freshly generated id, so each tap on Ok overwrites the stored hotp
            // and id with new values.
            String hotp = new HOTP().gen(id, 1, 6);

            editor.putString("name", name);
            editor.putString("phone", phone);
            editor.putString("installid", installID);
            editor.putString("hotp", hotp);
            editor.putString("id", id);
            // The values must be stored before the request, because OtpActivity compares against
            // hotp as soon as it opens. If the commit fails, no request is sent.
            boolean commit = editor.commit();
            if (commit) {
                // Only the phone is URL-encoded, and it is prefixed with 91. For input "12 34",
                // encoding gives "12+34", so the parameter becomes mobile=9112+34.
                String url = "sendotp.php?authkey=YOUR_AUTH_KEY&mobile=91"+URLEncoder.encode(phone, "UTF-8")+"&message=Your%20OTP%20is%20" + hotp + "&sender=JookBX&otp=" + hotp;
          apiInterface = APIClient.getOTPClient(context).create(APIInterface.class);

                Call call = apiInterface.getOtp(url);
                // Retrofit's enqueue runs the request off the main thread and, on Android,
                // delivers both callbacks on the main thread. That is why the callbacks may start
                // an activity or show a toast.
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {

                        // Retrofit calls onResponse for any HTTP reply, including 4xx and 5xx. A
                        // non-success status is therefore sent to onFailure by hand, with a null
                        // Throwable that onFailure never reads.
                        if (!response.isSuccessful()) {
                            onFailure(call, null);
                            return;
                        }


                        Intent mainIntent = new Intent(VerifyActivity.this, OtpActivity.class);
                        startActivity(mainIntent);
                        finish();

                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        Toast.makeText(context, "Please try again...",
                                Toast.LENGTH_SHORT).show();

                    }
                });
            } else {

                Toast.makeText(context, "Please try again...",
                        Toast.LENGTH_SHORT).show();

            }
        } catch (Exception ex) {
            // Exceptions from CryptoLib, HOTP or URLEncoder.encode end here. No request is sent,
            // although the values may already have been committed.
            System.out.println("gvhv excp:"+ex.getMessage());

            Toast.makeText(context, "Please try again...",
                    Toast.LENGTH_SHORT).show();


        }
    }
    public String getUuid() {
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceId;

    }
}
