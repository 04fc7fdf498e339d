/*
 * Provides empty shadows that replace Robolectric's fake tab classes, so the framework's own
 * TabHost, TabSpec, TabActivity and ActivityGroup code runs and creates each tab's activity. The
 * tests turn all five shadows on together through @Config.
 */
package com.belmerix.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for MainTabActivity: Robolectric's own shadows of TabHost, TabSpec, TabActivity
 * and ActivityGroup are fakes that create no tab activity. These pass-through shadows, given in
 * {@code @Config(shadows = ...)}, let the real TabHost run and create the tabs' activities.
 */
public class RealTabHost {
    @Implements(TabHost.class)
    public static class ShadowRealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class ShadowRealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class ShadowRealActivityGroup extends ShadowActivity {
    }

    /** Else the real LocalActivityManager stops on a null in this class. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class ShadowSdkSandboxActivityAuthority {
        /**
         * Returning false for every intent makes the activity manager treat each tab's intent as
         * an ordinary activity.
         */
        @Implementation
        public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
