/*
 * Drives the app headlessly. After the first screen is built, it repeatedly waits for the intent
 * the current activity asked to start and builds that activity, clicking through the first-launch
 * welcome when it appears. The loop ends at MainTabActivity, whose tab host starts its own child
 * activity, and the run then stops the server.
 */
package com.belmerix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belmerix.activity.FirstWelcomeActivity;
import com.belmerix.activity.MainTabActivity;
import com.belmerix.activity.R;
import com.belmerix.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.FnuoServer;

/**
 * The start (not a test): Android's part, done by Robolectric. Starts the server stand-in, launches
 * WelcomeActivity as the launcher does, then each activity that the app asks to start, printing
 * each screen's name and texts. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.ShadowRealTabHost.class, RealTabHost.ShadowRealTabSpec.class,
        RealTabHost.ShadowRealTabActivity.class, RealTabHost.ShadowRealActivityGroup.class,
        RealTabHost.ShadowSdkSandboxActivityAuthority.class})
public class AppStart {
    @Test
    public void start() throws Exception {
        FnuoServer server = Host.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through create, start and resume before its texts are printed.
        Activity activity = show(Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get());
        while (true) {
            final Activity current = activity;
            // The lambda needs a final copy of activity because the loop reassigns it.
            Intent next = Host.waitFor(() -> shadowOf(current).getNextStartedActivity());
            if (next.getComponent().getClassName().equals(FirstWelcomeActivity.class.getName())) {
                activity = show(Robolectric.buildActivity(FirstWelcomeActivity.class, next).setup().get());
                // Clicking the button makes FirstWelcomeActivity request MainTabActivity, which
                // the next pass of the loop picks up.
                activity.findViewById(R.id.first_welcome_btn).performClick();
                continue;
            }
            // Any target other than the welcome page is built as the home screen.
            MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
            // The first tab's activity is started through the local activity manager, so printing
            // waits until it exists.
            Host.waitFor(() -> main.getLocalActivityManager().getCurrentActivity());
            System.out.println("== MainTabActivity / " + main.getCurrentActivity().getClass().getSimpleName());
            System.out.println(Host.texts(main));
            break;
        }
        server.stop();
    }

    private static Activity show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.println(Host.texts(activity));
        return activity;
    }
}
