package com.m4399.forums.controllers.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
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
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Steps the topics jobs share: the home screen logged in through the topics tab, a topic opened
 * from a list, the topic's page as its web view loads it, and the page's calls into the bridge.
 */
public final class TopicSteps {

    public static final String PASSWORD = "secret12";

    private TopicSteps() {
    }

    /** Starts the app, taps the topics tab's 登录 and logs in as {@code name}; returns home. */
    public static MainActivity homeLoggedIn(String name) throws InterruptedException {
        LoginSteps.user(name, PASSWORD);
        MainActivity main = AppStartTest.startToHome();
        topicTab(main).getView().findViewById(R.id.m4399_view_havnt_logined_login_btn).performClick();
        LoginSteps.login(main, name, PASSWORD);
        return main;
    }

    public static MainTopicFragment topicTab(MainActivity main) {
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

    /** The position of the list's row that shows this subject, or -1. */
    public static int position(AbsListView list, String subject) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = adapter.getView(i, null, list).findViewById(R.id.m4399_activity_group_detail_adapter_item_topic_title_tv);
            if (title != null && title.getText().toString().contains(subject)) {
                return i;
            }
        }
        return -1;
    }

    /** The list's row that shows this subject, or null. */
    public static View row(AbsListView list, String subject) {
        int position = position(list, subject);
        return position < 0 ? null : list.getAdapter().getView(position, null, list);
    }

    /** Taps the row of this subject in the list of {@code from}; returns the topic page it opens, loaded. */
    public static TopicDetailActivity open(Activity from, AbsListView list, String subject) throws InterruptedException {
        AppStartTest.idleUntil(() -> position(list, subject) >= 0);
        int position = position(list, subject);
        assertTrue("listed: " + subject, position >= 0);
        list.performItemClick(row(list, subject), position, list.getAdapter().getItemId(position));
        Intent intent = shadowOf(from).getNextStartedActivity();
        TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        AppStartTest.idleUntil(() -> pageUrl(page) != null);
        assertNotNull("page loaded", pageUrl(page));
        return page;
    }

    /**
     * Taps the action bar's item {@code id} once the screen shows it; returns the screen that the
     * tap opens, built, when {@code opens} names it.
     */
    public static <T extends Activity> T tapMenu(Activity screen, int id, Class<T> opens) throws InterruptedException {
        AppStartTest.idleUntil(() -> screen.getWindow().getDecorView().findViewById(id) != null);
        View item = screen.getWindow().getDecorView().findViewById(id);
        assertNotNull("menu item shown", item);
        item.performClick();
        if (opens == null) {
            return null;
        }
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(opens.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(opens, intent).setup().get();
    }

    /** The topic's web page that the screen's web view loads last, or null before it loads one. */
    public static String pageUrl(TopicDetailActivity page) {
        String url = webView(page).getLastLoadedUrl();
        return url != null && url.startsWith(TestForumsApplication.server().baseUrl()) ? url : null;
    }

    public static ShadowWebView webView(TopicDetailActivity page) {
        return shadowOf(page.getWebView());
    }

    /** Fetches the page the web view loaded, as the web view does. */
    public static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's bridge ({@code androidAPI}), bound as the page's script binds it on load. */
    public static MyAndroidJSInterfaceTopic bridge(TopicDetailActivity page) {
        MyAndroidJSInterfaceTopic bridge = (MyAndroidJSInterfaceTopic) webView(page).getJavascriptInterface("androidAPI");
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
        AppStartTest.idleUntil(() -> String.valueOf(webView(page).getLastLoadedUrl()).startsWith(prefix));
        String url = webView(page).getLastLoadedUrl();
        assertTrue("page called " + function + ": " + url, url.startsWith(prefix));
        page.getWebView().loadUrl("about:blank");
        return (JSONObject) new JSONTokener(url.substring(prefix.length())).nextValue();
    }

    /** The text of the last toast shown. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
