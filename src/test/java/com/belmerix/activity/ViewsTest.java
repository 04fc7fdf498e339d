/*
 * Checks two custom views in Robolectric activities through their visible effects only: which
 * refresh listener each pull fires, and which drawable the loading view shows as main-looper time
 * advances.
 */
package com.belmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fnuo123.myview.LoadingView;
import com.fnuo123.myview.PullToRefreshView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The views the screens rest on: pull to refresh and the loading animation. */
public class ViewsTest extends AppCase {
    @Test
    public void pullCallsHeaderAtTopAndFooterAtBottomOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_dianping);
        ListView list = activity.findViewById(R.id.ping_mylist);
        // Thirty rows give the list room to scroll, so the top and bottom cases below can differ.
        String[] rows = new String[30];
        Arrays.fill(rows, "行");
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        PullToRefreshView view = activity.findViewById(R.id.main_pull_refresh_view);
        List<String> calls = new ArrayList<>();
        view.setOnHeaderRefreshListener(v -> calls.add("header"));
        view.setOnFooterRefreshListener(v -> calls.add("footer"));

        // Only the 200 pull here and the final -200 pull may reach a listener, since the last
        // check expects exactly one header call, then one footer call.
        pull(activity, list, false, 12); // too short
        pull(activity, list, false, -200); // not at the bottom
        pull(activity, list, false, 200);
        // Child 0 is taken to be the header, which stays visible until onHeaderRefreshComplete
        // hides it.
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
        view.onHeaderRefreshComplete();
        assertEquals(View.GONE, view.getChildAt(0).getVisibility());
        pull(activity, list, true, 200); // not at the top
        pull(activity, list, true, -200);
        assertEquals(Arrays.asList("header", "footer"), calls);
    }

    @Test
    public void loadingViewCyclesItsFramesWhenStartedOffTheUiThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView view = new LoadingView(activity);
        view.setImageIds(new int[] {R.drawable.loader_frame_1, R.drawable.loader_frame_2, R.drawable.loader_frame_3});
        activity.setContentView(view);
        // The join makes sure startAnim has returned, so whatever it posted to the main looper is
        // queued before idle() runs it.
        Thread starter = new Thread(view::startAnim);
        starter.start();
        starter.join();
        List<Integer> shown = new ArrayList<>();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads at 0, 150, 300 and 450 ms of looper time expect frames 1, 2, 3, then 1 again, so
        // the cycle wraps back to the start.
        for (int i = 0; i < 4; i++) {
            shown.add(shadowOf(view.getDrawable()).getCreatedFromResId());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
        assertEquals(Arrays.asList(R.drawable.loader_frame_1, R.drawable.loader_frame_2,
                R.drawable.loader_frame_3, R.drawable.loader_frame_1), shown);
    }
}
