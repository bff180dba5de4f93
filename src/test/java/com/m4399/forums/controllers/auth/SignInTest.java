package com.m4399.forums.controllers.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.base.network.request.auth.LoginRequest;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.settings.SettingsActivity;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.ui.views.CaptchaView;

import cn.m4399.operate.controller.OpeHostActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ServerState;

/** Signing in and out from the app's start: the password page, its history, the SDK page, logout. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class SignInTest {

    /** Takes the login page that the caller has just opened, once its captcha shows. */
    static LoginActivity loginPage(Activity caller) throws InterruptedException {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        AppStartTest.idleUntil(() -> page.findViewById(R.id.captcha_form).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Types the name, the password and the answer of the captcha the page shows, and taps 登录. */
    private static void submit(LoginActivity page, String username, String password) throws InterruptedException {
        ((EditText) page.findViewById(R.id.m4399_activity_login_username_edittext)).setText(username);
        ((EditText) page.findViewById(R.id.m4399_activity_login_password_edittext)).setText(password);
        CaptchaDataModel captcha = ((LoginRequest) ReflectionHelpers.getField(page, "loginData")).buildCookieQuery();
        String answer = captcha.isEmpty() ? "" : server().captchaAnswer(captcha.getCaptchaId());
        ((CaptchaView) page.findViewById(R.id.captcha_form)).getCaptchaEditView().setText(answer);
        Toast shown = ShadowToast.getLatestToast();
        page.findViewById(R.id.m4399_activity_login_login_button).performClick();
        AppStartTest.idleUntil(() -> LoginManager.getInstance().getSession().isLogin2() || ShadowToast.getLatestToast() != shown);
    }

    /** The settings, by the route that the personal centre's 设置 opens. */
    public static SettingsActivity openSettings(Activity caller) {
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.settingsPath, caller, true);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** The text of the last toast shown. */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Taps 退出登录 in the settings and confirms. */
    public static void logOut(SettingsActivity settings) {
        settings.findViewById(R.id.m4399_activity_settings_logout_ll).performClick();
        AppStartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出").performClick();
        assertFalse(LoginManager.getInstance().getSession().isLogin2());
    }

    private static ServerState server() {
        return TestForumsApplication.server().state();
    }

    /** The login page that the home screen's 登录 opens, for the user alice that the server holds. */
    private static LoginActivity loginPageFromHome() throws InterruptedException {
        MainActivity home = AppStartTest.startToHome();
        LoginSteps.user("alice", "secret1");
        home.findViewById(R.id.m4399_view_havnt_logined_login_btn).performClick();
        return loginPage(home);
    }

    /** alice logged in from the home screen, then out in the settings; returns the settings. */
    private static SettingsActivity loggedInAndOut() throws InterruptedException {
        MainActivity home = AppStartTest.startToHome();
        LoginSteps.user("alice", "secret1");
        home.findViewById(R.id.m4399_view_havnt_logined_login_btn).performClick();
        LoginSteps.login(home, "alice", "secret1");
        SettingsActivity settings = openSettings(home);
        logOut(settings);
        return settings;
    }

    /** Posts the sign-in page's form as its browser would; returns where the server redirects. */
    static String signIn(String pageUrl, String username, String password) throws IOException {
        Uri page = Uri.parse(pageUrl);
        StringBuilder form = new StringBuilder("username=" + username + "&password=" + password);
        for (String name : new String[] {"client_id", "redirect_uri", "response_type", "auth_action"}) {
            form.append('&').append(name).append('=').append(URLEncoder.encode(page.getQueryParameter(name), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(
                page.getScheme() + "://" + page.getAuthority() + page.getPath()).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** The SDK's sign-in page that the login row of the settings opens. */
    private static WebView sdkPage(SettingsActivity settings) throws InterruptedException {
        settings.findViewById(R.id.m4399_activity_settings_login_ll).performClick();
        AppStartTest.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(OpeHostActivity.class.getName(), intent.getComponent().getClassName());
        OpeHostActivity host = Robolectric.buildActivity(OpeHostActivity.class, intent).setup().get();
        WebView web = (WebView) host.findViewById(host.getResources().getIdentifier("webview_base_page", "id", host.getPackageName()));
        AppStartTest.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws InterruptedException {
        LoginActivity page = loginPageFromHome();

        submit(page, "alice", "wrong1");
        assertEquals("用户名或密码错误", toast());
        assertFalse(LoginManager.getInstance().getSession().isLogin2());

        submit(page, "alice", "secret1");
        assertEquals("alice", LoginManager.getInstance().getSession().getCurrentUser().getUserName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void loggedOutUserLogsInAgainFromTheHistory() throws InterruptedException {
        SettingsActivity settings = loggedInAndOut();
        settings.findViewById(R.id.m4399_activity_settings_login_ll).performClick();
        LoginActivity page = loginPage(settings);
        EditText name = (EditText) page.findViewById(R.id.m4399_activity_login_username_edittext);
        assertEquals("alice", name.getText().toString());
        name.setText("");
        View history = page.findViewById(R.id.m4399_activity_login_user_history_btn);
        assertEquals(View.VISIBLE, history.getVisibility());
        history.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppStartTest.idleUntil(() -> AppStartTest.findText(popup, "alice") != null);
        AppStartTest.findText(popup, "alice").performClick();
        assertEquals("alice", name.getText().toString());

        submit(page, "alice", "secret1");
        assertTrue(LoginManager.getInstance().getSession().isLogin2());
    }

    @Test
    public void sdkSwitchLogsInThroughTheSdkPageWhichRemembersTheName() throws Exception {
        SettingsActivity settings = loggedInAndOut();
        settings.findViewById(R.id.m4399_activity_settings_sdk_login_cb).performClick();
        WebView web = sdkPage(settings);
        String location = signIn(shadowOf(web).getLastLoadedUrl(), "alice", "secret1");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
        AppStartTest.idleUntil(() -> LoginManager.getInstance().getSession().isLogin2());
        assertEquals("alice", LoginManager.getInstance().getSession().getCurrentUser().getUserName());

        logOut(settings);
        String next = shadowOf(sdkPage(settings)).getLastLoadedUrl();
        assertEquals("alice|", Uri.parse(next).getQueryParameter("username_history"));
    }

    @Test
    public void qqLoginTradesTheSignInPageForASession() throws Exception {
        LoginActivity page = loginPageFromHome();
        page.findViewById(R.id.m4399_activity_login_login_qq_ll).performClick();
        ThirdLoginActivity qq = Robolectric.buildActivity(ThirdLoginActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("QQ登录", qq.getTitle().toString());
        AppStartTest.idleUntil(() -> shadowOf(qq.webView).getLastLoadedUrl() != null);

        String location = signIn(shadowOf(qq.webView).getLastLoadedUrl(), "alice", "secret1");
        shadowOf(qq.webView).getWebViewClient().shouldOverrideUrlLoading(qq.webView, location);
        AppStartTest.idleUntil(() -> LoginManager.getInstance().getSession().isLogin2());
        assertEquals("alice", LoginManager.getInstance().getSession().getCurrentUser().getUserName());
        assertTrue(qq.isFinishing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyCaptchaIsRefusedBeforeTheLoginIsSent() throws InterruptedException {
        LoginActivity page = loginPageFromHome();
        ((EditText) page.findViewById(R.id.m4399_activity_login_username_edittext)).setText("alice");
        ((EditText) page.findViewById(R.id.m4399_activity_login_password_edittext)).setText("secret1");
        page.findViewById(R.id.m4399_activity_login_login_button).performClick();
        assertEquals("请输入验证码", toast());
        assertFalse("no 登录中 progress: nothing sent", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(LoginManager.getInstance().getSession().isLogin2());
    }

    @Test
    public void nameDeletedFromTheHistoryIsForgotten() throws InterruptedException {
        SettingsActivity settings = loggedInAndOut();
        settings.findViewById(R.id.m4399_activity_settings_login_ll).performClick();
        LoginActivity page = loginPage(settings);

        View history = page.findViewById(R.id.m4399_activity_login_user_history_btn);
        history.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppStartTest.idleUntil(() -> popup.findViewById(R.id.ib_del) != null);
        popup.findViewById(R.id.ib_del).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertTrue(LoginActivity.LoginHistory.getHistory().isEmpty());
    }
}
