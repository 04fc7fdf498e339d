/*
 * Base class for the activity tests. JUnit starts a fresh FnuoServer before each test and stops it
 * afterwards. The static helpers start activities, read preferences, dialogs, toasts and list
 * rows, and drag lists, all through Host.waitFor so that background loading has time to finish.
 * held and answer take the place of the server for a single request. This lets a test act, for
 * example by finishing the screen, while the request is still open, and then check what the late
 * reply does.
 */
package com.belmerix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmerix.host.Host;
import com.belmerix.host.RealTabHost;
import com.fnuo123.model.DatabaseModel;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FnuoServer;

/** Runs each test against its own server stand-in, with the real TabHost. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.ShadowRealTabHost.class, RealTabHost.ShadowRealTabSpec.class,
        RealTabHost.ShadowRealTabActivity.class, RealTabHost.ShadowRealActivityGroup.class,
        RealTabHost.ShadowSdkSandboxActivityAuthority.class})
public abstract class AppCase {
    // Used only for its key names: returnTag gives the preference file name and the other return
    // methods give keys inside it.
    static final DatabaseModel KEYS = new DatabaseModel();
    FnuoServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned activity
        // already has its layout and has begun any loading started in those callbacks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity with string extras given as name, value, ... */
    static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent();
        // Extras are read in pairs. An odd count leaves a name with no value, and extras[i + 1]
        // then throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(type, intent);
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity returns null until an activity is started and removes the intent
        // it returns, so each call uses up one started intent.
        return Host.waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(KEYS.returnTag(), 0);
    }

    /** The showing alert dialog (not a progress dialog), or null. */
    static AlertDialog shown() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so without this check a loading spinner would count
        // as the dialog a test is waiting for.
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    /** The showing alert dialog, once there is one. */
    static AlertDialog dialog() {
        return Host.waitFor(AppCase::shown);
    }

    /** Points the app at a server that takes its requests and answers only when answer is called. */
    static ServerSocket held() throws IOException {
        // Nothing accepts on this socket until answer runs, so the app's connection waits in the
        // backlog and its request gets no reply.
        ServerSocket held = new ServerSocket(0);
        System.setProperty("fnuo.url", "http://127.0.0.1:" + held.getLocalPort() + "/");
        return held;
    }

    /**
     * Answers the app's held request with body (or drops it when body is null), refuses the rest,
     * then waits for the thread of loader to end and lets the main looper handle what it sent.
     */
    static void answer(ServerSocket held, String body, Class<?> loader) throws IOException {
        // accept takes the one request the test expects. The socket closes when the block ends, so
        // with a null body the connection is dropped without any reply.
        try (Socket app = held.accept()) {
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                app.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                app.getOutputStream().write(bytes);
                app.shutdownOutput();
                // Reading to the end waits for the app to close its side, so the app has consumed
                // the reply before the socket closes.
                app.getInputStream().readAllBytes();
            }
        }
        // Once the listener is closed, any later connection to this port is refused.
        held.close();
        // The loader thread has ended when no live thread has a stack frame of that class. waitFor
        // keeps idling the looper while it waits.
        Host.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(loader.getName())));
        // idle runs whatever the ended thread posted to the main looper, such as its result
        // handling, so the test can then see the effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void toast(String expected) {
        Host.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's row as its adapter draws it. */
    static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row, so the result reflects
        // the data even for rows that are not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits for the list to hold rows rows, then for it to lay them out. */
    static ListView rows(Activity activity, int id, int rows) {
        ListView list = activity.findViewById(id);
        // The count alone is not enough, because getChildCount stays 0 until layout. The second
        // wait returns the list only once it has laid out children.
        Host.waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
        return Host.waitFor(() -> list.getChildCount() > 0 ? list : null);
    }

    /**
     * Scrolls the list to its end (or its start), then drags its PullToRefreshView by dy pixels
     * with real touch events, coming to a stop before the finger lifts (no fling).
     */
    static void pull(Activity activity, ListView list, boolean toEnd, float dy) {
        int direction = toEnd ? 1 : -1;
        // isLayoutRequested being false means the last layout has finished, so getHeight and
        // canScrollList read current values.
        Host.waitFor(() -> list.getChildCount() > 0 && !list.isLayoutRequested());
        while (list.canScrollList(direction)) {
            // Scrolls half a list height per step. The loop ends when the list can scroll no
            // further in that direction.
            list.scrollListBy(direction * list.getHeight() / 2);
        }
        Host.waitFor(() -> !list.isLayoutRequested());
        View view = activity.findViewById(R.id.main_pull_refresh_view);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // The third column counts halves of dy. The finger moves to half of dy, then to all of dy,
        // and rests there from 20 ms to 1000 ms, so it lifts with no speed. With dy of -200 the y
        // offsets are 0, -100, -200, -200 and -200.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, 10, 1}, {MotionEvent.ACTION_MOVE, 20, 2},
            {MotionEvent.ACTION_MOVE, 1000, 2}, {MotionEvent.ACTION_UP, 1010, 2}}; // action, time, half steps of dy
        for (int[] step : steps) {
            // downTime is 0, eventTime comes from the table and metaState is 0. The x position
            // stays at the view's centre.
            view.dispatchTouchEvent(MotionEvent.obtain(0, step[1], step[0], x, y + dy * step[2] / 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the screens' delay before loading
    }
}
