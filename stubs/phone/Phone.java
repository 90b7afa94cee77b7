/*
 * Stand-in for the phone that hosts the app: Robolectric runs the app, started as the launcher
 * starts it, and this console shows its screen as text and takes a user's taps and typing.
 * Commands: tap <id or text> [n]   type <id> <text>   back   wait <seconds>   quit
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app through one JUnit test under Robolectric: use starts the launcher activity, then
 * reads commands from standard input and, after each command that acts, pumps the main looper in
 * 100 ms steps and prints the visible views of the activity and of any showing dialogs, plus the
 * newest toast. The controller field holds whichever activity was started last, and find, tap and
 * the printing all walk the same window list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Phone {

    private ActivityController<? extends Activity> controller;
    private int toastsSeen;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Phone.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void use() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each run gets a fresh random 16-character ANDROID_ID, so unlike one phone the app sees a
        // new device id at every start.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString().substring(0, 16));
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        pump(1);
        for (String line; (line = in.readLine()) != null; ) {
            View view;
            String[] words = line.trim().split(" ", 3);
            if (words[0].equals("quit")) {
                return;
            } else if (words[0].equals("back")) {
                controller.get().onBackPressed();
            } else if (words[0].equals("wait") && words.length > 1) {
                pump(Integer.parseInt(words[1]));
                continue;
            } else if (words[0].equals("type") && words.length > 2 && (view = find(words[1], 1)) instanceof EditText) {
                ((EditText) view).setText(words[2]);
            } else if (words[0].equals("tap") && words.length > 1) {
                String rest = line.trim().substring(4);
                String last = rest.substring(rest.lastIndexOf(' ') + 1);
                boolean numbered = rest.contains(" ") && last.matches("\\d+");
                view = find(numbered ? rest.substring(0, rest.lastIndexOf(' ')) : rest,
                        numbered ? Integer.parseInt(last) : 1);
                if (view == null) {
                    System.out.println("nothing shown is called " + rest);
                    continue;
                }
                tap(view);
            } else {
                System.out.println("? tap <id or text> [n] | type <id> <text> | back | wait <seconds> | quit");
                continue;
            }
            pump(1);
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(activity, intent).setup();
    }

    /** Lets the given seconds pass, on the clock and for the app's other threads, then shows the screen. */
    private void pump(int seconds) throws Exception {
        // wait n takes n seconds of real time as well, as ten sleeps of 100 ms per second, each
        // matched by 100 ms of looper clock.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View root : roots()) {
                // A frame, which is what moves scrolls and animations along.
                if (root.getWidth() > 0 && root.getHeight() > 0) {
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                // As a phone does, a closed screen is taken down.
                controller.pause().stop().destroy();
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // Unlike a phone, the activity being left is neither paused nor stopped here; from
                // now on only the new one is driven and shown.
                start(next);
            }
        }
        System.out.println("==== " + controller.get().getClass().getSimpleName()
                + (controller.get().isFinishing() ? " (closed)" : ""));
        for (View root : roots()) {
            show(root);
        }
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The activity's window, then the dialogs showing over it, the top one last. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(controller.get().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private void show(View root) {
        for (View view : shown(root, new ArrayList<View>())) {
            String indent = "";
            for (View parent = view; parent != root; parent = (View) parent.getParent()) {
                indent += " ";
            }
            String id = name(view);
            if (view instanceof TextView && (((TextView) view).length() > 0 || view instanceof EditText)) {
                TextView text = (TextView) view;
                System.out.println(indent + (id == null ? "" : "[" + id + "] ") + text.getText()
                        + (text.length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
            } else if (view instanceof ImageView && id != null) {
                System.out.println(indent + "[" + id + "] (image)");
            }
        }
    }

    /** The views of the tree that are shown on the screen, in drawing order. */
    private static List<View> shown(View view, List<View> into) {
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            into.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shown(((ViewGroup) view).getChildAt(i), into);
                }
            }
        }
        return into;
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The n-th shown view with that id or text, the top window first, or null. */
    private View find(String key, int n) {
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            List<View> found = new ArrayList<>();
            for (View view : shown(roots.get(r), new ArrayList<View>())) {
                if (key.equals(name(view)) || (view instanceof TextView
                        && key.equalsIgnoreCase(((TextView) view).getText().toString().trim()))) {
                    found.add(view);
                }
            }
            if (found.size() >= n) {
                return found.get(n - 1);
            }
        }
        return null;
    }

    /** A click where the view takes clicks, else a touch on its middle, as a finger would give. */
    private void tap(View view) {
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
