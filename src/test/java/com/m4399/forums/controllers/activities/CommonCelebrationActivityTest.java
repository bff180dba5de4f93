/*
 * Checks that an event link delivered by push opens the right event page and loads the link.
 * tapPushedEvent feeds a Getui payload to GetuiPushReceiver, takes the notification it posts and
 * starts UrlSkinActivity with the notification's saved intent; ScreenSteps.open then follows on to
 * the event page. loaded waits for the page's WebView to load something and returns that URL. A
 * link with full_screen=true must open FullScreenCommonCelebrationActivity with the action bar
 * hidden.
 */
package com.m4399.forums.controllers.activities;

import static com.m4399.forums.ScreenSteps.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.manager.push.GetuiPushReceiver;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Event pages, opened from a pushed notification: the common page and the full-screen one. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class CommonCelebrationActivityTest {

    /** Getui hands a payload to the app's receiver; the user taps the notification it shows. */
    private static Activity tapPushedEvent(int id, String eventUrl) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The push's id is also the notification id used to find it below, so each call needs its
        // own id.
        JSONObject push = new JSONObject().put("id", id).put("title", "春季活动").put("content", "快来参加")
                .put("skip", 1).put("url", "url=" + eventUrl).put("front", true);
        // The payload goes in as the UTF-8 bytes of a JSON object that wraps the push under the
        // "push" key.
        new GetuiPushReceiver().onReceive(app, new Intent().putExtra("action", 10001)
                .putExtra("payload", new JSONObject().put("push", push).toString().getBytes(StandardCharsets.UTF_8)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(id);
        assertNotNull(shown);
        // The content intent is a PendingIntent, and its saved intent is what a tap would start,
        // so UrlSkinActivity is built from it directly.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(UrlSkinActivity.class, tap).setup().get();
    }

    /** The address the page's WebView loads once the page has prepared its data. */
    private static String loaded(CommonCelebrationActivity page) throws InterruptedException {
        WebView view = (WebView) page.findViewById(R.id.m4399_activity_common_celebration_webview);
        // The page prepares its data before loading, so the URL stays null for a while; idleUntil
        // keeps running the loopers until it appears.
        AppStartTest.idleUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void pushedEventOpensTheCommonAndTheFullScreenPage() throws Exception {
        // The event page is opened for a logged-in user, and the events URL points at the test
        // server so the load can be checked against it.
        LoginSteps.homeLoggedIn("player", "pw123456");
        String events = TestForumsApplication.server().baseUrl() + "/services/events/spring?event_type=events";

        CommonCelebrationActivity common = open(tapPushedEvent(7, events), CommonCelebrationActivity.class);
        assertEquals(events, loaded(common));
        WebView page = (WebView) common.findViewById(R.id.m4399_activity_common_celebration_webview);
        // The page must expose a JavaScript interface named androidAPI to the loaded event page.
        assertNotNull(shadowOf(page).getJavascriptInterface("androidAPI"));
        assertTrue(common.getSupportActionBar().isShowing());

        String fullScreen = events + "&full_screen=true";
        // Ids 7 and 8 keep the two notifications apart.
        CommonCelebrationActivity full = open(tapPushedEvent(8, fullScreen), FullScreenCommonCelebrationActivity.class);
        assertEquals(fullScreen, loaded(full));
        assertFalse(full.getSupportActionBar().isShowing());
    }
}
