/*
 * Checks the code the user types against the "hotp" value that VerifyActivity stored. On a match
 * it writes the verified flag that LaunchActivity reads on later starts. The stored name and
 * phone, the device id and the code are put into a JSON string and passed to CryptoLib.encrypt
 * together with the stored installid and id. The result is kept alongside those two values under
 * "trackinglog".
 */
package com.cyvibex.jukebx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.cyvibex.jukebx.otp.CryptoLib;

import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity {
    private SharedPreferences sharedPref;

    private SharedPreferences.Editor editor;
    public static final String PREFS_NAME = "NativeStorage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        sharedPref = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        final EditText txtOtp = (EditText) findViewById(R.id.textOtp);
        txtOtp.setText("");
    }

    public void onClickVerify(View view)
    {

        verifyOtp();

    }
    @Override
    public void onBackPressed() {
        finish();
    }


    public void verifyOtp()
    {

        final EditText txtOtp = (EditText) findViewById(R.id.textOtp);
        String otp=txtOtp.getText().toString();
        String name = sharedPref.getString("name", null);
        String phone = sharedPref.getString("phone", null);
        String installid = sharedPref.getString("installid", null);
        String hotp = sharedPref.getString("hotp", null);
        String id = sharedPref.getString("id", null);


        // If no hotp is stored, the lookup gives null, and the non-null typed text never equals
        // null. So a wrong or missing code leaves the screen as it is and shows no message.
        if (otp.equals(hotp))
        {

            // Stays false if anything in the try block throws, which keeps the user on this
            // screen.
            boolean commit=false;
            try {

                CryptoLib crypt = new CryptoLib();

                // JSONObject.quote escapes and wraps each value, so names or phones that contain
                // quotes still give valid JSON. installid and id are passed as the second and
                // third arguments.
                String signature = crypt.encrypt("{ \"name\":" +
                        JSONObject.quote(name) +
                        ", \"phone\":" + JSONObject.quote(phone) +
                        ", \"deviceid\":" + JSONObject.quote(getUuid()) +
                        ", \"otp\":" + JSONObject.quote(otp) + "}"
                        , installid, id);
                // id and installid are copied here beside the signature because the removals below
                // delete them from their own keys.
                String trackingLog = "{ \"signature\":\"" + signature + "\", \"id\":" + JSONObject.quote(id) + ", \"installid\":" + JSONObject.quote(installid) + "}";
                editor.putString("trackinglog", trackingLog);
                editor.putBoolean("verified",true);
                // Once hotp is removed, the same code can no longer match. The removal is written
                // in the same commit as verified=true.
                editor.remove("installid");
                editor.remove("hotp");
                editor.remove("id");
                // commit writes synchronously and returns whether the write succeeded. All pending
                // puts and removes are stored together or not at all.
                commit = editor.commit();

            } catch (Exception ex) {
                Log.d("Failed","failed verification ");
            }
            // Only a successful write moves on to WifiActivity_, so this screen is never left
            // unless the verified flag is stored.
            if (commit) {
                Intent mainIntent = new Intent(OtpActivity.this, WifiActivity_.class);
               startActivity(mainIntent);
                finish();
            }

        }
    }
    /**
     * Reads the Settings.Secure ANDROID_ID, the same value that VerifyActivity turns into
     * installid.
     */
    public String getUuid() {
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceId;

    }
}
