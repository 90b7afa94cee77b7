/*
 * Checks LaunchActivity's start. Robolectric holds delayed main-looper tasks until they are idled,
 * so idling 3 seconds lets the splash delay pass. A new user then sees acceptLayout in place of
 * the splash image, and a user stored as "verified" is sent to WifiActivity_.
 */
package com.cyvibex.jukebx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void newUserGetsTheAcceptLayoutAfterTheSplash() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.acceptLayout).getVisibility());

        // idleFor moves the looper clock ahead and runs every task posted with a delay of up to 3
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.acceptLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewSpalsh).getVisibility());
    }

    @Test
    public void verifiedUserGoesOnToTheWifiSearch() {
        // Stored before setup, so the flag is present whenever the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("NativeStorage", Context.MODE_PRIVATE)
                .edit().putBoolean("verified", true).commit();
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(WifiActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
