/*
 * Gathers the UI steps that the topic tests repeat, on Robolectric shadows of the app's screens
 * and web view. open and tapMenu wait until the list row or menu view exists, then click it and
 * return the screen it opens. pageUrl and fetch cover the page the web view loads from the test
 * server. bridge and called cover the script side: the tests invoke bridge methods, and called
 * waits for the app's javascript: URL answer and parses its JSON.
 */
package com.m4399.forums.controllers.topic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.R;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.main.MainTopicFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.shadows.ShadowWebView;

/**
 * Steps the topics jobs share: the topics tab, a topic opened from a list, the topic's page as its
 * web view loads it, and the page's calls into the bridge.
 */
public final class TopicSteps {

    /**
     * The password every test user is created and logged in with, passed to LoginSteps.
     */
    public static final String PASSWORD = "secret12";

    private TopicSteps() {
    }

    public static MainTopicFragment topicTab(MainActivity main) {
        // Scans the main screen's attached fragments and fails the test with an AssertionError if
        // no topics tab is among them.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainTopicFragment) {
                return (MainTopicFragment) fragment;
            }
        }
        throw new AssertionError("no topics tab");
    }

    /** The list of topics in a screen's view (the first when it holds several). */
    public static AbsListView list(View root) {
        return (AbsListView) root.findViewById(R.id.m4399_forums_abslistview_pk_lv);
    }

    /** Taps the row of this subject in the list of {@code from}; returns the topic page it opens, loaded. */
    public static TopicDetailActivity open(Activity from, AbsListView list, String subject) throws InterruptedException {
        // Rows appear only after the list loads, so it waits for the subject before reading the
        // position, then asserts so a timeout fails clearly.
        AppStartTest.idleUntil(() -> ScreenSteps.position(list, subject) >= 0);
        int position = ScreenSteps.position(list, subject);
        assertTrue("listed: " + subject, position >= 0);
        // Passes the adapter's own item id for that position, as a real tap would.
        list.performItemClick(ScreenSteps.rowShowing(list, subject), position, list.getAdapter().getItemId(position));
        TopicDetailActivity page = ScreenSteps.open(from, TopicDetailActivity.class);
        // A topic page counts as opened only once its web view has loaded a URL on the test
        // server.
        AppStartTest.idleUntil(() -> pageUrl(page) != null);
        assertNotNull("page loaded", pageUrl(page));
        return page;
    }

    /**
     * Taps the action bar's item {@code id} once the screen shows it; returns the screen that the
     * tap opens, built, when {@code opens} names it.
     */
    public static <T extends Activity> T tapMenu(Activity screen, int id, Class<T> opens) throws InterruptedException {
        // Menu views are created after the screen lays out its action bar, so it waits until the
        // view with this id exists.
        AppStartTest.idleUntil(() -> screen.getWindow().getDecorView().findViewById(id) != null);
        View item = screen.getWindow().getDecorView().findViewById(id);
        assertNotNull("menu item shown", item);
        item.performClick();
        if (opens == null) {
            return null;
        }
        return ScreenSteps.open(screen, opens);
    }

    /** The topic's web page that the screen's web view loads last, or null before it loads one. */
    public static String pageUrl(TopicDetailActivity page) {
        String url = webView(page).getLastLoadedUrl();
        // Returns null for anything not on the test server, such as the about:blank and
        // javascript: URLs that called leaves behind.
        return url != null && url.startsWith(TestForumsApplication.server().baseUrl()) ? url : null;
    }

    public static ShadowWebView webView(TopicDetailActivity page) {
        return shadowOf(page.getWebView());
    }

    /** Fetches the page the web view loaded, as the web view does. */
    public static String fetch(String url) throws IOException {
        // Reads the whole response as UTF-8, and try-with-resources closes the stream even when
        // the read fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's bridge ({@code androidAPI}), bound as the page's script binds it on load. */
    public static MyAndroidJSInterfaceTopic bridge(TopicDetailActivity page) {
        MyAndroidJSInterfaceTopic bridge = (MyAndroidJSInterfaceTopic) webView(page).getJavascriptInterface("androidAPI");
        // Pairs each bridge method with the page function it answers through: getPost with
        // onPosts, and replies and comments with reload.
        bridge.bind("getPost", "onPosts");
        bridge.bind("replyPost", "reload");
        bridge.bind("commentPost", "reload");
        return bridge;
    }

    /**
     * Waits for the app's call of the page's function {@code function} (the web view gets it as a
     * javascript: URL) and returns the result it hands over; then blanks the web view, so that the
     * next wait sees only a later call or page load.
     */
    public static JSONObject called(TopicDetailActivity page, String function) throws InterruptedException, JSONException {
        String prefix = "javascript:try{ " + function + "(";
        // String.valueOf turns a null URL into "null", so the wait keeps going instead of failing
        // before any page load.
        AppStartTest.idleUntil(() -> String.valueOf(webView(page).getLastLoadedUrl()).startsWith(prefix));
        String url = webView(page).getLastLoadedUrl();
        assertTrue("page called " + function + ": " + url, url.startsWith(prefix));
        // The blank load replaces the last URL, so a second wait for the same function cannot
        // match this call again.
        page.getWebView().loadUrl("about:blank");
        // JSONTokener reads only the first value after the prefix, so the object is parsed and
        // whatever follows it is left unread.
        return (JSONObject) new JSONTokener(url.substring(prefix.length())).nextValue();
    }
}
