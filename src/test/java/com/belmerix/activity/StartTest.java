/*
 * Tests the start flow. WelcomeActivity contacts the server, stores what it gets in the app's
 * preferences, and then opens either the first-launch welcome page or the tabs. It shows an error
 * dialog instead when the server is gone or its reply cannot be read. The tests also check that
 * leaving the start early opens nothing, and that MainTabActivity holds the reviews home and the
 * web tab. The web tab and the advert browser are checked through Robolectric's WebView shadow.
 */
package com.belmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.belmerix.host.Host;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;

/** The start, the first-launch welcome, the tabs and the two browsers. */
public class StartTest extends AppCase {
    private static String startedMessage() {
        // Each call starts a new WelcomeActivity and returns the message of the alert dialog it
        // shows.
        start(WelcomeActivity.class);
        return message(dialog());
    }

    @Test
    public void firstLaunchOpensWelcomePageAndStoresTopType() {
        Intent next = next(start(WelcomeActivity.class));
        assertEquals(FirstWelcomeActivity.class.getName(), next.getComponent().getClassName());
        // On a first launch the top type and pid stored here come from FnuoServer's reply.
        assertEquals("1", prefs().getString(KEYS.returnTopType(), null));
        assertEquals("20130601", prefs().getString(KEYS.returnTopPid(), null));
        assertFalse(prefs().getBoolean(KEYS.returnUpdate(), true));
    }

    @Test
    public void startWithoutServerShowsErrorHttp() {
        // With nothing listening on the server's port, the request fails to connect, which the app
        // reports with errorHttp.
        server.stop();
        assertEquals(text(R.string.errorHttp), startedMessage());
    }

    @Test
    public void startWithUnreadableReplyShowsErrorConn() {
        // Appending pic.png sends the request to a path whose reply the app cannot read, which it
        // reports with errorConn.
        System.setProperty("fnuo.url", System.getProperty("fnuo.url") + "pic.png");
        assertEquals(text(R.string.errorConn), startedMessage());
    }

    @Test
    public void leavingTheStartOpensNothingAfterIt() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // Finishing only after the loading text reads doing puts Back inside the wait before the
        // next screen. Two seconds of looper time would otherwise end that wait.
        Host.waitFor(() -> text(R.string.doing).equals(text(welcome.getWindow().getDecorView(), R.id.welcome_loading)));
        welcome.finish(); // Back, while the next screen waits
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        ServerSocket held = held();
        start(WelcomeActivity.class).finish(); // Back, while the requests run
        // The start's request gets no reply. Once the CheckUpdate thread ends, no error dialog may
        // appear for the finished screen.
        answer(held, null, WelcomeActivity.CheckUpdate.class);
        assertNull(shown());
    }

    @Test
    public void welcomeButtonOpensTabsAndNextStartSkipsIt() {
        FirstWelcomeActivity first = start(FirstWelcomeActivity.class);
        first.findViewById(R.id.first_welcome_btn).performClick();
        assertEquals(MainTabActivity.class.getName(), next(first).getComponent().getClassName());
        // The button clears the first-launch flag, so a new start goes straight to the tabs.
        assertFalse(prefs().getBoolean(KEYS.returnFirst(), true));
        Intent next = next(start(WelcomeActivity.class));
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tabsArePingThenWeb() {
        MainTabActivity main = start(MainTabActivity.class);
        assertEquals(PingActivity.class, main.getCurrentActivity().getClass());
        // Index 1 is the web tab, and the real TabHost creates its activity when it is selected.
        main.getTabHost().setCurrentTab(1);
        assertEquals(WebActivity.class, main.getCurrentActivity().getClass());
    }

    @Test
    public void webTabLoadsStoredPageAndBackAsksBeforeLeaving() {
        MainTabActivity main = start(MainTabActivity.class);
        main.getTabHost().setCurrentTab(1);
        WebActivity web = (WebActivity) main.getCurrentActivity();
        WebView page = web.findViewById(R.id.webview_web_browser);
        assertEquals(text(R.string.web_url), shadowOf(page).getLastLoadedUrl());
        assertEquals(text(R.string.web_title), text(web.getWindow().getDecorView(), R.id.webview_title));
        // Two history entries give the browser a page to go back to, so the back button calls
        // goBack once instead of leaving. The Back key still asks before leaving.
        shadowOf(page).pushEntryToHistory(text(R.string.web_url));
        shadowOf(page).pushEntryToHistory("https://example.org/next");
        web.findViewById(R.id.webview_btn_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(text(R.string.out_sys), message(dialog()));
    }

    @Test
    public void advertLoadsGivenPageAndCloseButtonCloses() {
        AdvertActivity advert = start(AdvertActivity.class, "url", "https://example.org/a", "title", "活动");
        WebView page = advert.findViewById(R.id.webview_web_browser);
        assertEquals("https://example.org/a", shadowOf(page).getLastLoadedUrl());
        assertEquals("活动", text(advert.getWindow().getDecorView(), R.id.webview_title));
        advert.findViewById(R.id.webview_botton_exit).performClick();
        assertTrue(advert.isFinishing());
    }
}
