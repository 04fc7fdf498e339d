/*
 * Runs the app under Robolectric the way a device would. startServer starts FnuoServer on a port
 * the OS picks and writes its address to the fnuo.url system property, which later reads of that
 * property pick up. waitFor moves the main looper's fake clock forward in steps and also sleeps in
 * real time, so background threads can finish. texts walks the visible view tree depth first and
 * joins every non-empty text.
 */
package com.belmerix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Supplier;

import stubs.FnuoServer;

/** What Android does for the app, done under Robolectric: shared by the start and the tests. */
public class Host {
    /** Starts the server stand-in on a free port of this machine and points the app's server setting at it. */
    public static FnuoServer startServer() throws Exception {
        FnuoServer server = new FnuoServer("stubs/fnuo-data.txt");
        // start(0) lets the OS choose a free port, and its return value becomes the port in the
        // URL, so no test needs a fixed port.
        System.setProperty("fnuo.url", "http://127.0.0.1:" + server.start(0) + "/");
        return server;
    }

    /**
     * Lets the app's threads, tasks and delays run, 100 ms of the main looper's clock at a time,
     * until check gives a value (not null, not false); fails after 30 s of waiting.
     */
    public static <T> T waitFor(Supplier<T> check) {
        // 600 rounds of 100 ms of looper time make the 30 s limit. The 50 ms real sleep in each
        // round gives network threads time to run, because the looper clock does not drive them.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = check.get();
            // A Boolean check passes only on true. Any other non-null value is returned to the
            // caller as the result.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The texts that the activity's window shows, in order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        // Each text is followed by " | ", so trim only drops the last space and leaves a trailing
        // bar. For example, views reading A and B give "A | B |".
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // When a group is invisible or gone, returning here also skips all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
