package com.cyvibex.jukebx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A stand-in of stubs/ that a test starts, up once it has said so, and stops after it. Tests run
 * in the phone namespace of stubs/lan.
 */
class StandIn implements AutoCloseable {
    static final String BOX_ADDRESS = System.getenv("BOX_ADDRESS");
    static final String BOX = "http://" + BOX_ADDRESS + ":8080";

    final List<String> output = new CopyOnWriteArrayList<>();
    private final Process process;

    static StandIn box() throws IOException {
        // Runs the box inside the "box" network namespace, which must exist and be enterable by
        // the test's user.
        return new StandIn("ip", "netns", "exec", "box", "java", "stubs/box/Box.java", BOX_ADDRESS);
    }

    static StandIn sms() throws IOException {
        return new StandIn("java", "stubs/sms/Sms.java");
    }

    private StandIn(String... command) throws IOException {
        // stderr is merged so one reader drains everything the process writes.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the process prints its first line, which it does once it is listening. If
        // it exits first, readLine gives null and this throws.
        assertTrue(out.readLine().contains("stand-in"));
        // The remaining output is drained on a thread so the process never blocks on a full pipe.
        // SignUpTest reads output while the process still runs.
        new Thread(() -> out.lines().forEach(output::add)).start();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until the condition holds, as the app's threads answer. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of a 50 ms sleep plus 50 ms of looper time, about 15 s in all.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checks once more, so a timeout fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
