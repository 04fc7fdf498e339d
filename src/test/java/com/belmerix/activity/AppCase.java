package com.belmerix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmerix.host.Host;
import com.belmerix.host.RealTabHost;
import com.fnuo123.model.DatabaseModel;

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
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity with string extras given as name, value, ... */
    static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(type, intent);
    }

    static Intent next(Activity activity) {
        return Host.waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(KEYS.returnTag(), 0);
    }

    /** The showing alert dialog (not a progress dialog), once there is one. */
    static AlertDialog dialog() {
        return Host.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
        });
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static String toast() {
        return Host.waitFor(ShadowToast::getTextOfLatestToast);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's row as its adapter draws it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits for the list to show rows rows, laid out. */
    static ListView rows(Activity activity, int id, int rows) {
        ListView list = activity.findViewById(id);
        return Host.waitFor(() -> list.getAdapter() != null && list.getCount() == rows && list.getChildCount() > 0 ? list : null);
    }

    /** Scrolls the list to position, then drags its PullToRefreshView by dy pixels with real touch events. */
    static void pull(Activity activity, ListView list, int position, float dy) {
        list.setSelection(position);
        Host.waitFor(() -> list.getChildCount() > 0 && !list.isLayoutRequested());
        View view = activity.findViewById(R.id.main_pull_refresh_view);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
