/*
 * Searches the local network for a CyvibexJukeBox UPnP device while a spinning HUD is shown. The
 * Host of a found device is stored as "baseaddress" in the shared preferences, and HomeActivity is
 * opened. Under AndroidAnnotations, discoverInBackground runs on a background thread, while
 * showHud and showMsg run on the UI thread. If nothing is found or the search throws, showMsg
 * offers Retry, which repeats showHud and the search, or Cancel, which finishes the activity.
 */
package com.cyvibex.jukebx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.cyvibex.jukebx.discovery.Discovery;

import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.json.JSONArray;
import org.json.JSONException;

@EActivity(R.layout.activity_wifi)
public class WifiActivity extends AppCompatActivity {
    public static final String PREFS_NAME = "NativeStorage";
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    /**
     * Replaced on each showHud call, so dismiss acts on the most recent HUD.
     */
    KProgressHUD hud;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        showHud();
        discoverInBackground();


        }


    @Background
    void discoverInBackground() {

        try {
            // Each result is read as a JSON object with a "Host" string. A missing key throws
            // JSONException, which ends in showMsg.
            JSONArray results =new Discovery().search("urn:schemas-upnp-org:device:CyvibexJukeBox:1");
            String baseAddress=null;
            if (results.length()>0){
                // The loop overwrites baseAddress on each pass, so with several devices the last
                // result's Host is kept. With two results, that is index 1.
                for (int i = 0; i < results.length(); i++) {
                    baseAddress = results.getJSONObject(i).getString("Host");
                }
                sharedPref = getSharedPreferences(
                        PREFS_NAME, Context.MODE_PRIVATE);
                editor = sharedPref.edit();

                editor.putString("baseaddress", baseAddress);
                // The synchronous commit runs off the main thread here, and HomeActivity can read
                // baseaddress as soon as it starts.
                editor.commit();

                Log.i("resulte+",results.toString());
                hud.dismiss();
                Intent intent =new Intent(this, HomeActivity.class);
                startActivity(intent);
                // Finishing removes discovery from the back stack.
                finish();

            }
            else
            {
                showMsg();
            }

        } catch (IOException e) {
            e.printStackTrace();
            showMsg();
        } catch (JSONException e) {
            e.printStackTrace();
            showMsg();
        }
    }
    public void onClickSetUp(View view)
    {


    }
    @UiThread
    public void showMsg(){
        // Runs after showHud, so a search that fails at once closes its HUD too.
        hud.dismiss();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("No JookBX found on your network.");
        alertDialogBuilder.setMessage("Please ensure that you are connected to the same WiFi network as JookBX.");

        alertDialogBuilder.setPositiveButton("Retry",new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                // showMsg dismissed the previous HUD, so Retry shows a fresh one before searching
                // again on a background thread.
                showHud();
                discoverInBackground();
            }

        });

        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {


            @Override

            public void onClick(DialogInterface dialog, int which) {

                finish();
            }



        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }
    @UiThread
    public void showHud(){
        // Cancellable lets the user close the spinner with back. Nothing here stops the search, so
        // it keeps running.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Discovering JookBx...")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

}
