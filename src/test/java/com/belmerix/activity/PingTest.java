/*
 * Tests PingActivity, the reviews home. Its category buttons and search field start the list
 * screens with their extras. The options menu's first item checks for updates and its second shows
 * the version. Two ViewFlippers advance on timers, and Back asks before leaving. The last test
 * holds the update request open while the screen is left, then lets it end, to show that no dialog
 * appears and that the flippers stop.
 */
package com.belmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.belmerix.host.Host;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The reviews home. */
public class PingTest extends AppCase {
    @Test
    public void categoryAndSearchOpenTheirLists() {
        PingActivity ping = start(PingActivity.class);
        ping.findViewById(R.id.ping_lanmu_01_btn).performClick();
        Intent list = next(ping);
        assertEquals(DianpingActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("108", list.getStringExtra("cid"));
        assertEquals("半身裙", list.getStringExtra("name"));

        ping.findViewById(R.id.ping_search).performClick();
        // An empty search field is refused with a toast and starts nothing.
        toast(text(R.string.home_search_null));
        assertNull(shadowOf(ping).getNextStartedActivity());
        ((EditText) ping.findViewById(R.id.ping_search_edt)).setText("裙");
        ping.findViewById(R.id.ping_search).performClick();
        Intent search = next(ping);
        assertEquals(PingSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("裙", search.getStringExtra("keyword"));
    }

    @Test
    public void menuChecksForUpdateAndShowsAbout() {
        PingActivity ping = start(PingActivity.class);
        // RoboMenu lets the test create and select options items without any action bar.
        RoboMenu menu = new RoboMenu(ping);
        ping.onCreateOptionsMenu(menu);
        ping.onOptionsItemSelected(menu.getItem(0));
        AlertDialog latest = dialog();
        assertEquals(text(R.string.update_no), message(latest));
        latest.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Setting the installed version name to 0.9, below the 1.0 the server reports, makes the
        // same check offer an update.
        shadowOf(ping.getPackageManager()).getInternalMutablePackageInfo(ping.getPackageName()).versionName = "0.9";
        ping.onOptionsItemSelected(menu.getItem(0));
        AlertDialog update = dialog();
        assertTrue(message(update).startsWith("当前版本：0.9\n最新版本：1.0\n"));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = next(ping);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Confirming opens the download address in a view intent.
        assertTrue(open.getDataString().endsWith("/download/app.apk"));

        ping.onOptionsItemSelected(menu.getItem(1));
        assertTrue(message(dialog()).startsWith("版本：0.9\n\n"));
    }

    @Test
    public void flippersFlipAndBackAsksBeforeLeaving() {
        PingActivity ping = start(PingActivity.class);
        ViewFlipper first = ping.findViewById(R.id.ping_lanmu_01), second = ping.findViewById(R.id.ping_lanmu_02);
        // After 5.5 s of looper time the first flipper has moved once and the second has not yet
        // moved. Two more seconds move the second, so the second flipper starts later than the
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(1, first.getDisplayedChild());
        assertEquals(0, second.getDisplayedChild());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, second.getDisplayedChild());

        ping.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(text(R.string.out_sys), message(dialog()));
    }

    @Test
    public void leavingStopsFlippersAndUpdateReplies() throws Exception {
        ActivityController<PingActivity> controller = Robolectric.buildActivity(PingActivity.class).setup();
        PingActivity ping = controller.get();
        RoboMenu menu = new RoboMenu(ping);
        ping.onCreateOptionsMenu(menu);
        ServerSocket held = held();
        ping.onOptionsItemSelected(menu.getItem(0));
        // Cancelling the progress dialog acts like Back on it. The request keeps waiting on the
        // held socket.
        ShadowDialog.getLatestDialog().cancel(); // Back closes the progress dialog
        ping.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirming the leave question finishes the screen, and destroy then tears it down before
        // any reply arrives.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(ping::isFinishing);
        controller.destroy();
        // Dropping the connection without a reply makes the update check fail after the screen is
        // gone. A null from shown means no error dialog appeared.
        answer(held, null, PingActivity.CheckUpdate.class);
        assertNull(shown());

        ViewFlipper first = ping.findViewById(R.id.ping_lanmu_01);
        int child = first.getDisplayedChild();
        // Six seconds of looper time is longer than the first flip took above, so an unchanged
        // child shows that the flipper timers stopped with the screen.
        for (int second = 0; second < 6; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(child, first.getDisplayedChild());
        }
    }
}
