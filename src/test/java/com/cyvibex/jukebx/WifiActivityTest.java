package com.cyvibex.jukebx;

import static com.cyvibex.jukebx.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import com.cyvibex.jukebx.discovery.Discovery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    private static final String ST = "urn:schemas-upnp-org:device:CyvibexJukeBox:1";

    @Test
    public void noBoxGivesTheDialogWhoseRetryFindsTheBoxAndOpensHome() throws Exception {
        WifiActivity_ activity = Robolectric.setupActivity(WifiActivity_.class);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No JookBX found on your network.", shadowOf(dialog).getTitle().toString());

        try (StandIn box = StandIn.box()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        }
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StandIn.BOX, activity.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE)
                .getString("baseaddress", null));
    }

    @Test
    public void searchUnderTheMulticastLockListsTheBox() throws Exception {
        try (StandIn box = StandIn.box()) {
            List<String> hosts = new Discovery().search(ST, RuntimeEnvironment.getApplication());
            assertEquals(StandIn.BOX_ADDRESS, hosts.get(0));
        }
        long start = System.currentTimeMillis();
        assertEquals(0, new Discovery().search(ST, RuntimeEnvironment.getApplication()).size());
        assertEquals(1000, System.currentTimeMillis() - start, 500);
    }

    @Test
    public void parseHeaderValueRules() {
        String reply = "LOCATION: first line\r\nst: a\r\nLocation : http://box/device.xml\r\n\r\nUSN: after";
        assertEquals("http://box/device.xml", Discovery.parseHeaderValue(reply, "location"));
        assertEquals("a", Discovery.parseHeaderValue(reply, "ST"));
        assertEquals(null, Discovery.parseHeaderValue(reply, "USN"));
        assertEquals(null, Discovery.parseHeaderValue(reply, "Server"));
    }
}
