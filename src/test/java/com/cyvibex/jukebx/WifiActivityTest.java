/*
 * Tests WifiActivity_ and Discovery's SSDP search for the box's device type. The activity tests
 * expect a retry dialog when nothing answers. Once the box from StandIn.box() is running, they
 * expect a retry that stores its address and opens HomeActivity. The Discovery tests check that a
 * reply without LOCATION is dropped, and that the context overload lists host addresses and waits
 * about a second when nothing answers. They also check parseHeaderValue's header rules.
 */
package com.cyvibex.jukebx;

import static com.cyvibex.jukebx.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import com.cyvibex.jukebx.discovery.Discovery;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    private static final String ST = "urn:schemas-upnp-org:device:CyvibexJukeBox:1";

    @Test
    public void noBoxGivesTheDialogWhoseRetryFindsTheBoxAndOpensHome() throws Exception {
        WifiActivity_ activity = Robolectric.setupActivity(WifiActivity_.class);
        // No box runs yet, so the first search finds nothing and the dialog is expected.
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
    public void aFailedSearchClosesTheHudAndOffersRetry() throws Exception {
        // Holding UDP port 1901 in the test is expected to make the search fail.
        try (DatagramSocket taken = new DatagramSocket(1901)) {
            Robolectric.setupActivity(WifiActivity_.class);
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        // Only the retry dialog may still show, so the loading dialog must have been closed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void aReplyWithoutLocationIsSkipped() throws Exception {
        // A reply with another ST and no LOCATION, sent twenty times, 100 ms apart, to local port
        // 1901 while the search runs.
        byte[] reply = "HTTP/1.1 200 OK\r\nST: other\r\n\r\n".getBytes();
        try (StandIn box = StandIn.box(); DatagramSocket other = new DatagramSocket()) {
            new Thread(() -> {
                for (int i = 0; i < 20; i++) {
                    try {
                        Thread.sleep(100);
                        other.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), 1901));
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            JSONArray devices = new Discovery().search(ST);
            assertEquals(1, devices.length());
            // Only the box's reply counts, and its Host is the base address taken from LOCATION.
            assertEquals(StandIn.BOX, devices.getJSONObject(0).getString("Host"));
        }
    }

    @Test
    public void searchUnderTheMulticastLockListsTheBox() throws Exception {
        try (StandIn box = StandIn.box()) {
            List<String> hosts = new Discovery().search(ST, RuntimeEnvironment.getApplication());
            assertEquals(StandIn.BOX_ADDRESS, hosts.get(0));
        }
        long start = System.currentTimeMillis();
        assertEquals(0, new Discovery().search(ST, RuntimeEnvironment.getApplication()).size());
        // With the box stopped, the search is expected to return empty after 1000 ms, give or take
        // 500.
        assertEquals(1000, System.currentTimeMillis() - start, 500);
    }

    @Test
    public void parseHeaderValueRules() {
        // Expects the Location line's value rather than the first line's. Names match ignoring
        // case and spaces before the colon, values are trimmed, and nothing after the blank line
        // is read.
        String reply = "LOCATION: first line\r\nst: a\r\nLocation : http://box/device.xml\r\n\r\nUSN: after";
        assertEquals("http://box/device.xml", Discovery.parseHeaderValue(reply, "location"));
        assertEquals("a", Discovery.parseHeaderValue(reply, "ST"));
        assertEquals(null, Discovery.parseHeaderValue(reply, "USN"));
        assertEquals(null, Discovery.parseHeaderValue(reply, "Server"));
    }
}
