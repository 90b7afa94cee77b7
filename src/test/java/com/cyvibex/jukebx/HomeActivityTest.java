/*
 * Robolectric tests of HomeActivity against the box process that StandIn.box() starts once for the
 * whole class. Each test stores a "baseaddress" before setting up the activity. It then polls with
 * until, which idles the main looper, until lists fill, toasts show or dialogs change. The tests
 * cover the banners and tab titles, the genre and schedule rows, and requesting a song from a
 * reachable box, an unreachable one and one answering 404. They also cover the loading dialogs
 * closing on destroy. The box keeps requested songs in memory, so all tests share one growing
 * playlist.
 */
package com.cyvibex.jukebx;

import static com.cyvibex.jukebx.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static StandIn box;

    @BeforeClass
    public static void startBox() throws IOException {
        box = StandIn.box();
    }

    @AfterClass
    public static void stopBox() throws InterruptedException {
        box.close();
    }

    private static HomeActivity home(String baseAddress) {
        // commit writes synchronously, so the address is in place before setupActivity runs
        // onCreate and its first network call.
        RuntimeEnvironment.getApplication().getSharedPreferences("NativeStorage", Context.MODE_PRIVATE)
                .edit().putString("baseaddress", baseAddress).commit();
        return Robolectric.setupActivity(HomeActivity.class);
    }

    private static RecyclerView list(HomeActivity home, int id, int rows) throws InterruptedException {
        // Besides an adapter with enough rows, it waits for laid-out children, since callers read
        // rows with getChildAt, which finds nothing before layout.
        until(() -> home.findViewById(id) != null
                && ((RecyclerView) home.findViewById(id)).getAdapter() != null
                && ((RecyclerView) home.findViewById(id)).getAdapter().getItemCount() >= rows
                && ((RecyclerView) home.findViewById(id)).getChildCount() > 0);
        return (RecyclerView) home.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBannersAndTheThreeTabs() throws Exception {
        HomeActivity home = home(StandIn.BOX);
        // Two ImageViews appear once the banner reply is handled, one for each banner the box
        // lists.
        until(() -> ((LinearLayout) home.findViewById(R.id.bannerLayout)).getChildCount() == 2);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals("Genres", pager.getAdapter().getPageTitle(0));
        assertEquals("Schedule", pager.getAdapter().getPageTitle(1));
        assertEquals("Request", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void genresListTheBoxSchedule() throws Exception {
        View row = list(home(StandIn.BOX), R.id.recycler_genres, 3).getChildAt(0);
        assertEquals("Rock\nClassic Rock\n", text(row, R.id.textgenre));
        assertEquals("Start time: 08:00 AM", text(row, R.id.textgenreplaytime));
    }

    @Test
    public void genresShowNoDataWhenTheBoxCannotBeReached() throws Exception {
        // Nothing is expected to listen on port 1, so the genre page should fall back to its
        // no-data text.
        HomeActivity home = home("http://" + StandIn.BOX_ADDRESS + ":1");
        until(() -> home.findViewById(R.id.no_data_textview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scheduleListsARequestedTrack() throws Exception {
        // Posts the request straight to the box, without the app, so the schedule holds at least
        // one queued track.
        HttpURLConnection post = (HttpURLConnection) new URL(StandIn.BOX + "/playlist/requestsong").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("trackid=102".getBytes());
        assertEquals(200, post.getResponseCode());

        // The request test may have queued a track before this one.
        RecyclerView schedule = list(home(StandIn.BOX), R.id.recycler_schedule, 1);
        View row = schedule.getChildAt(schedule.getChildCount() - 1);
        assertEquals("Blue Hours", text(row, R.id.textscheduletrack));
        assertEquals("Duration: 04:02", text(row, R.id.textschedletime));
        // The start time comes from the box's clock when the track was queued, so only its form is
        // checked.
        assertTrue(text(row, R.id.textschedlestarttime).matches("Starts at: \\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void requestingASongQueuesItOnTheBox() throws Exception {
        HomeActivity home = home(StandIn.BOX);
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        View row = list(home, R.id.recycler_request, 3).getChildAt(0);
        assertEquals("Midnight Drive", text(row, R.id.textrequesttrack));
        assertEquals("Duration: 03:05", text(row, R.id.textrequesttime));

        row.findViewById(R.id.imageViewrequestPlus).performClick();
        until(() -> "Midnight Drive is added to the playlist".equals(ShadowToast.getTextOfLatestToast()));
        try (InputStream playlist = new URL(StandIn.BOX + "/playlist").openStream()) {
            assertTrue(new String(playlist.readAllBytes(), StandardCharsets.UTF_8).contains("\"trackid\":\"101\""));
        }

        // Points the stored address at a port with no listener; the next click is expected to end
        // in the retry toast.
        home.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE).edit()
                .putString("baseaddress", "http://" + StandIn.BOX_ADDRESS + ":1").commit();
        row.findViewById(R.id.imageViewrequestPlus).performClick();
        until(() -> "Please try again...".equals(ShadowToast.getTextOfLatestToast()));

        // A JDK HttpServer with no contexts answers every request with 404, and port 0 picks a
        // free port.
        HttpServer notFound = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notFound.start();
        home.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE).edit()
                .putString("baseaddress", "http://127.0.0.1:" + notFound.getAddress().getPort()).commit();
        row.findViewById(R.id.imageViewrequestPlus).performClick();
        // Waits for the third toast, because its text matches the one before it, then stops the
        // server before checking the text.
        until(() -> ShadowToast.shownToastCount() == 3);
        notFound.stop(0);
        assertEquals("Please try again...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileTheListsLoadClosesTheirHuds() throws Exception {
        // The socket never accepts, but its backlog lets connections complete, so the list
        // requests hang without an answer.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class);
            home.get().getSharedPreferences("NativeStorage", Context.MODE_PRIVATE).edit()
                    .putString("baseaddress", "http://127.0.0.1:" + silent.getLocalPort()).commit();
            home.setup();
            // Two loading dialogs are expected while the requests hang, from the pages the pager
            // builds at start.
            assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
            home.destroy();
            assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        }
    }
}
