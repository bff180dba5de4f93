/*
 * Covers the settings screen and what it opens: privacy and push switches stored on the server,
 * cache clearing, browse mode, the upgrade check, the environment switch, feedback with its
 * checks, and the about page's web bridge. Most tests log in from home and open settings through
 * the personal centre. Each child screen starts through tapRow, which returns an
 * ActivityController so the test can end that screen before opening the next, while settings stays
 * alive throughout. Server effects are read back from the server's user object or records, and
 * local ones from SharedPrefsUtil, after idleUntil where a request must finish first.
 */
package com.m4399.forums.controllers.settings;

import static com.m4399.forums.ScreenSteps.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.base.cache.CacheDirs;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.ui.widgets.webview.BaseWebBridge;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.ui.views.IphoneCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import server.ForumData;
import server.ServerState;

/** The settings screen and the screens it opens, reached from the personal centre. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class SettingsActivityTest {

    /**
     * One account for every test; each test creates it on the server with LoginSteps.user before
     * logging in.
     */
    private static final String NAME = "setter";
    private static final String PASSWORD = "pw123456";

    /** Logged in from the home screen's 我的, the settings from the personal centre. */
    private static SettingsActivity openSettings() throws InterruptedException {
        return ScreenSteps.openSettings(LoginSteps.loginFromHome(NAME, PASSWORD));
    }

    /**
     * The caller owns the returned controller and ends it with pause, stop and destroy when the
     * screen is done.
     */
    private static <T extends Activity> ActivityController<T> tapRow(Activity settings, int row, Class<T> cls) {
        settings.findViewById(row).performClick();
        return ScreenSteps.start(settings, cls);
    }

    /** A finger's tap on a switch. */
    private static void tap(View view) {
        // An IphoneCheckBox is toggled by a down and an up event at (5, 5), a point inside the
        // view. Both events share one timestamp, so they read as a tap and not a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void login(SettingsActivity settings) throws InterruptedException {
        // The login row opens the login screen that LoginSteps.login fills in.
        settings.findViewById(R.id.m4399_activity_settings_login_ll).performClick();
        LoginSteps.login(settings, NAME, PASSWORD);
    }

    @Test
    public void privacyAndPushAreStoredOnTheServerAndShownAfterLoggingInAgain() throws Exception {
        ServerState.User user = LoginSteps.user(NAME, PASSWORD);
        SettingsActivity settings = openSettings();

        ActivityController<PrivacySettingActivity> privacy = tapRow(settings, R.id.m4399_activity_settings_privacy_ll, PrivacySettingActivity.class);
        IphoneCheckBox hide = (IphoneCheckBox) privacy.get().findViewById(R.id.m4399_activity_private_settings_hide_personal_home_cbx);
        IphoneCheckBox sync = (IphoneCheckBox) privacy.get().findViewById(R.id.m4399_activity_private_settings_send_topic_sync_to_feed_cbx);
        // Defaults before any change: homepage shown, topics synced to the feed.
        assertFalse(hide.isChecked());
        assertTrue(sync.isChecked());
        tap(hide);
        // The server's user changes only after the request returns, so the value is polled.
        AppStartTest.idleUntil(() -> user.privacyIndex() == 1);
        tap(sync);
        AppStartTest.idleUntil(() -> user.feedThread() == 0);
        assertEquals(0, user.feedThread());
        // The privacy screen is ended so the next row is tapped on settings.
        privacy.pause().stop().destroy();

        ActivityController<PushSettingActivity> push = tapRow(settings, R.id.m4399_activity_settings_push_ll, PushSettingActivity.class);
        CheckBox groupMessages = (CheckBox) push.get().findViewById(R.id.m4399_activity_push_settings_group_msg_cbx);
        assertTrue(groupMessages.isChecked());
        groupMessages.performClick();
        // The group-messages box is stored under the forums key of the user's notification map.
        AppStartTest.idleUntil(() -> user.notification().get("forums") == 0);
        assertEquals(0, (int) user.notification().get("forums"));
        assertFalse(groupMessages.isChecked());
        push.pause().stop().destroy();

        // logging out asks first
        LoginSteps.logOut(settings);
        // After logging out, the login row shows in place of the logout row.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.m4399_activity_settings_login_ll).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.m4399_activity_settings_logout_ll).getVisibility());

        // Logging in again makes the screens read their values back from the server, so this
        // proves the changes were stored there and not only on the device.
        login(settings);
        privacy = tapRow(settings, R.id.m4399_activity_settings_privacy_ll, PrivacySettingActivity.class);
        assertTrue(((IphoneCheckBox) privacy.get().findViewById(R.id.m4399_activity_private_settings_hide_personal_home_cbx)).isChecked());
        assertFalse(((IphoneCheckBox) privacy.get().findViewById(R.id.m4399_activity_private_settings_send_topic_sync_to_feed_cbx)).isChecked());
        push = tapRow(settings, R.id.m4399_activity_settings_push_ll, PushSettingActivity.class);
        assertFalse(((CheckBox) push.get().findViewById(R.id.m4399_activity_push_settings_group_msg_cbx)).isChecked());
        // The feed-messages box was never tapped, so it is still on: only the one kind changed.
        assertTrue(((CheckBox) push.get().findViewById(R.id.m4399_activity_push_settings_feed_msg_cbx)).isChecked());
    }

    @Test
    public void clearCacheBrowseModeAndUpgradeCheck() throws Exception {
        LoginSteps.user(NAME, PASSWORD);
        MainActivity home = LoginSteps.loginFromHome(NAME, PASSWORD);
        File cached = new File(CacheDirs.getCachePath(), "pictures/cached.jpg");
        cached.getParentFile().mkdirs();
        // A 1 MiB file of zeros inside the app's cache dir, whose size the settings screen must
        // show.
        Files.write(cached.toPath(), new byte[1024 * 1024]);
        SettingsActivity settings = ScreenSteps.openSettings(home);

        // the cache's size is shown (the picture made above, and the little the app keeps there);
        // clearing deletes its files, and a second tap finds nothing to clear
        TextView size = (TextView) settings.findViewById(R.id.m4399_activity_settings_clear_cache_cache_size_tv);
        AppStartTest.idleUntil(() -> size.getText().length() > 0);
        // Compared through the app's own formatter, so the test does not hardcode a size format.
        assertEquals(ForumsStringUtil.getFileSize(cached.length()), size.getText().toString());
        settings.findViewById(R.id.m4399_activity_settings_clear_cache_ll).performClick();
        // 0B is the label the cache shows once cleared.
        AppStartTest.idleUntil(() -> "0B".contentEquals(size.getText()));
        assertFalse(cached.exists());
        assertEquals("清除缓存成功", toast());
        // With nothing left, the second tap gives a different toast.
        settings.findViewById(R.id.m4399_activity_settings_clear_cache_ll).performClick();
        assertEquals("缓存已清除", toast());

        // browse mode: the chosen mode is kept and shown checked next time
        ActivityController<BrowseSettingActivity> browse = tapRow(settings, R.id.m4399_activity_settings_browse_ll, BrowseSettingActivity.class);
        browse.get().findViewById(R.id.m4399_activity_browse_setting_none_ll).performClick();
        // The browse screen is ended and opened again, so the check mark read next comes from the
        // stored choice.
        browse.pause().stop().destroy();
        browse = tapRow(settings, R.id.m4399_activity_settings_browse_ll, BrowseSettingActivity.class);
        assertEquals(R.drawable.m4399_ic_check_box_checked, checkIcon(browse.get(), R.id.m4399_activity_browse_setting_none_iv));
        assertNotEquals(R.drawable.m4399_ic_check_box_checked, checkIcon(browse.get(), R.id.m4399_activity_browse_setting_ai_iv));
        // The choice is stored under SETTING_USER_BROWSE_TYPE; 3 is the value this option writes.
        assertEquals(3, (int) (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_USER_BROWSE_TYPE));
        browse.pause().stop().destroy();

        // the upgrade check, with no newer release on the server
        settings.findViewById(R.id.m4399_activity_settings_check_for_update_ll).performClick();
        // The upgrade check answers asynchronously, so its toast is polled.
        AppStartTest.idleUntil(() -> "已是最新版本".equals(toast()));
        assertEquals("已是最新版本", toast());
    }

    private static int checkIcon(Activity page, int id) {
        Drawable icon = ((ImageView) page.findViewById(id)).getDrawable();
        // Gives the resource id the icon was built from, or 0 when there is none, so a missing
        // icon never equals the checked one.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    /** The internal build's environment switch: the T1 address typed in, then the local-develop environment. */
    @Test
    public void environmentSwitchLogsOutAndLogsInThroughTheChosenServer() throws Exception {
        LoginSteps.user(NAME, PASSWORD);
        SettingsActivity settings = openSettings();
        // The environment block shows in this build.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.m4399_activity_settings_dev_mode_ll).getVisibility());
        String address = TestForumsApplication.server().baseUrl();
        ((EditText) settings.findViewById(R.id.m4399_activity_settings_t1_addr)).setText(address);
        settings.findViewById(R.id.m4399_activity_settings_t1_done).performClick();
        // The done button stores the typed address locally at once, so no wait is needed.
        assertEquals(address, SharedPrefsUtil.getValue(SettingKey.SETTING_ENVIRONMENT_T1_ADDRESS));

        settings.findViewById(R.id.m4399_activity_settings_environment_local_develop).performClick();
        // Choosing local develop selects the t1 environment key, and the session is logged out.
        assertEquals("t1", SharedPrefsUtil.getValue(SettingKey.HTTP_ENVIRONMENT));
        assertFalse(LoginManager.getInstance().getSession().isLogin2());
        // the switch opens the login page at once
        LoginSteps.login(settings, NAME, PASSWORD);
        // The logout row showing proves the login went through the chosen server.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.m4399_activity_settings_logout_ll).getVisibility());
    }

    @Test
    public void feedbackTwoSentAnEmptyOneRefused() throws Exception {
        LoginSteps.user(NAME, PASSWORD);
        SettingsActivity settings = openSettings();

        ActivityController<FeedBackActivity> feedback = tapRow(settings, R.id.m4399_activity_settings_feedback_ll, FeedBackActivity.class);
        feedback.get().findViewById(R.id.m4399_activity_feedback_send_bt).performClick();
        // With empty content, sending is refused with a toast.
        assertEquals("内容太短了", toast());
        send(feedback.get(), "搜索结果能按时间排序吗？", "12345678");
        // the QQ number is filled in the next time
        feedback = tapRow(settings, R.id.m4399_activity_settings_feedback_ll, FeedBackActivity.class);
        // The qq number typed in the first send is filled in again here.
        assertEquals("12345678", ((EditText) feedback.get().findViewById(R.id.m4399_activity_feedback_qq_edt)).getText().toString());
        // null leaves the qq field as it was filled in, so the second record still gets the
        // number.
        send(feedback.get(), "设置页的清除缓存很好用！", null);

        List<ForumData.Record> sent = TestForumsApplication.server().state().forum().records("opinion");
        assertEquals(2, sent.size());
        // Checked with startsWith, because the stored content can carry more after the typed text.
        assertTrue(sent.get(0).fields.get("content").startsWith("搜索结果能按时间排序吗？"));
        assertTrue(sent.get(1).fields.get("content").startsWith("设置页的清除缓存很好用！"));
        assertEquals("12345678", sent.get(1).fields.get("qq"));
    }

    private static void send(FeedBackActivity feedback, String content, String qq) throws InterruptedException {
        ((EditText) feedback.findViewById(R.id.m4399_activity_feedback_edt)).setText(content);
        // the keyboard's action key, which hands the field no key event
        ((EditText) feedback.findViewById(R.id.m4399_activity_feedback_edt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A null qq keeps whatever the field already holds.
        if (qq != null) {
            ((EditText) feedback.findViewById(R.id.m4399_activity_feedback_qq_edt)).setText(qq);
        }
        feedback.findViewById(R.id.m4399_activity_feedback_send_bt).performClick();
        // A successful send finishes the screen, which is what the wait looks for.
        AppStartTest.idleUntil(feedback::isFinishing);
        assertTrue(feedback.isFinishing());
        assertEquals("发送成功", toast());
    }

    /** The about page shows the server's page; its bridge asks a logged-out user to log in. */
    @Test
    public void aboutPageAndItsBridge() throws Exception {
        LoginSteps.user(NAME, PASSWORD);
        SettingsActivity settings = openSettings();
        // Logged out, so the bridge's login reminder has something to ask.
        LoginSteps.logOut(settings);
        AboutUsActivity about = tapRow(settings, R.id.m4399_activity_settings_about_us_ll, AboutUsActivity.class).get();
        WebView page = (WebView) about.findViewById(R.id.webview);
        // The page arrives through the test server, so its text is polled until it has loaded.
        AppStartTest.idleUntil(() -> shown(page).contains("关于我们"));
        assertTrue(shown(page).contains("关于我们"));

        ((BaseWebBridge) shadowOf(page).getJavascriptInterface("androidAPI")).remindLogin();
        AppStartTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirming the dialog leads into the login screen, which is then completed from the
        // about page.
        ScreenSteps.choose("确定");
        LoginSteps.login(about, NAME, PASSWORD);
    }

    private static String shown(WebView page) {
        ShadowWebView.LoadData data = shadowOf(page).getLastLoadData();
        // The last loadData payload is Base64 text decoded to UTF-8; before any load, an empty
        // string is returned so the contains checks simply fail.
        return data == null ? "" : new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** Turning pushes off turns every kind off; turning one kind on turns pushes on again. */
    @Test
    public void pushSwitchAndItsKindsFollowEachOther() throws Exception {
        ServerState.User user = LoginSteps.user(NAME, PASSWORD);
        SettingsActivity settings = openSettings();
        PushSettingActivity push = tapRow(settings, R.id.m4399_activity_settings_push_ll, PushSettingActivity.class).get();
        IphoneCheckBox all = (IphoneCheckBox) push.findViewById(R.id.m4399_activity_push_settings_push_msg_cbx);
        CheckBox friends = (CheckBox) push.findViewById(R.id.m4399_activity_push_settings_friend_req_cbx);
        CheckBox likes = (CheckBox) push.findViewById(R.id.m4399_activity_push_settings_like_cbx);
        // Turning the master switch off sets the all key to 0 on the server and unchecks every
        // kind.
        tap(all);
        AppStartTest.idleUntil(() -> user.notification().get("all") == 0);
        // The kinds are unchecked after the server answers, so they are polled separately.
        AppStartTest.idleUntil(() -> !friends.isChecked());
        assertFalse(all.isChecked());
        assertFalse(friends.isChecked());
        assertFalse(likes.isChecked());

        // Turning on one kind, likes, turns the master switch back on and sets the good key to 1.
        likes.performClick();
        AppStartTest.idleUntil(() -> all.isChecked());
        assertTrue(all.isChecked());
        assertEquals(1, (int) user.notification().get("good"));
        // Other kinds stay off: turning pushes back on does not restore them.
        assertFalse(friends.isChecked());
    }

    /** Feedback goes out only with a QQ number of 5 to 11 digits, from a user who is logged in. */
    @Test
    public void feedbackRefusedWithoutQqNumberOrLogin() throws Exception {
        // Built directly with no login, so nothing can reach the server.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.m4399_activity_feedback_edt)).setText("搜索结果能按时间排序吗？");
        EditText qq = (EditText) feedback.findViewById(R.id.m4399_activity_feedback_qq_edt);
        feedback.findViewById(R.id.m4399_activity_feedback_send_bt).performClick();
        assertEquals("请填写QQ号", toast());
        // Four digits fail the format check, as do twelve; five is the shortest number that
        // passes.
        qq.setText("1234");
        feedback.findViewById(R.id.m4399_activity_feedback_send_bt).performClick();
        assertEquals("QQ号格式不正确", toast());
        qq.setText("123456789012");
        feedback.findViewById(R.id.m4399_activity_feedback_send_bt).performClick();
        assertEquals("QQ号格式不正确", toast());
        qq.setText("12345");
        feedback.findViewById(R.id.m4399_activity_feedback_send_bt).performClick();
        // The login prompt shows every qq check passed, with the missing login as the last check.
        assertNotNull(AppStartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你还没有登录，是否现在登录？"));
        // Nothing was recorded, so every refusal happened before any request.
        assertTrue(TestForumsApplication.server().state().forum().records("opinion").isEmpty());
    }
}
