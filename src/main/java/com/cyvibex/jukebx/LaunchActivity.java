/*
 * Shows a full-screen splash for three seconds, then routes on the "verified" flag in the
 * "NativeStorage" preferences. A verified install goes straight to WifiActivity_; otherwise the
 * splash image is swapped for an accept layout whose button leads to VerifyActivity. Immersive
 * mode is set in onCreate, restored by a listener when the system bars reappear, and set again
 * each time the window regains focus. The delayed routing runs on a Handler that onDestroy clears.
 */
package com.cyvibex.jukebx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;

public class LaunchActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before the routing check runs, so 3000 gives a three-second splash.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    /**
     * OtpActivity, VerifyActivity and WifiActivity use the same file name, so all four screens
     * share one preferences store.
     */
    public static final String PREFS_NAME = "NativeStorage";
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private Timer timer;
    private int currentApiVersion;
    /**
     * Created with the activity on the main thread, so the posted Runnable runs on the UI thread
     * and may touch views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        currentApiVersion = Build.VERSION.SDK_INT;

        // The sticky immersive flag only exists from API 19 (KitKat) onward, so older devices keep
        // their normal system bars.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
            final View decorView = getWindow().getDecorView();
            // Re-enter immersive mode whenever the system bars become visible again
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A cleared FULLSCREEN bit means the user has revealed the bars. For example,
                    // a visibility of 0 takes this branch and hides them again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                    }
                }
            });

        }

        // The layout must be set before the delayed Runnable calls findViewById, which runs 3000
        // ms later.
        setContentView(R.layout.activity_launch);
        sharedPref = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
               // Defaults to false, so a first launch with no stored flag shows the accept layout.
               boolean isVerified= sharedPref.getBoolean("verified",false);

                if (isVerified){
                    Intent mainIntent = new Intent(LaunchActivity.this,WifiActivity_.class);
                    startActivity(mainIntent);
                    // Finishing removes the splash from the back stack, so pressing back on the
                    // next screen does not return here.
                    finish();
                }
                else {

                    ImageView imageviewsplash = (ImageView)findViewById(R.id.imageViewSpalsh);
                    imageviewsplash.setVisibility(View.GONE);
                    RelativeLayout relativeLayout =(RelativeLayout)findViewById(R.id.acceptLayout);
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        }, SPLASH_DISPLAY_LENGTH);





    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus can return after a dialog or another app, and that can drop the immersive flags,
        // so they are applied again here under the same API 19 limit.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );

        }
    }
    /**
     * Click handler for the accept button, taking the tapped View. It replaces this screen with
     * VerifyActivity, where name and phone are entered.
     */
    public void onClickAccept(View view)
    {
        Intent mainIntent = new Intent(LaunchActivity.this,VerifyActivity.class);
        startActivity(mainIntent);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left early starts nothing.
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
