/*
 * Checks signing in and out starting from the app's home screen: the password page with its
 * captcha, the saved history of user names, the SDK's web sign-in page, QQ login, and logging out
 * in the settings. The helpers chain into each other: loginPageFromHome and loggedInAndOut set up
 * a user and a starting screen, loginPage waits for the captcha, submit fills the form with the
 * server's own captcha answer and waits for a result, and sdkPage follows the settings' login row
 * into the SDK's host activity. Every wait goes through AppStartTest.idleUntil because requests
 * complete asynchronously.
 */
package com.m4399.forums.controllers.auth;

import static com.m4399.forums.ScreenSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.base.network.request.auth.LoginRequest;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.settings.SettingsActivity;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.ui.views.CaptchaView;

import cn.m4399.operate.controller.OpeHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        LoginActivity page = ScreenSteps.open(caller, LoginActivity.class);
        // The page fetches its captcha before it can be submitted; waiting for the captcha form to
        // show ensures that submit can read the captcha data.
        AppStartTest.idleUntil(() -> page.findViewById(R.id.captcha_form).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Types the name, the password and the answer of the captcha the page shows, and taps 登录. */
    private static void submit(LoginActivity page, String username, String password) throws InterruptedException {
        ((EditText) page.findViewById(R.id.m4399_activity_login_username_edittext)).setText(username);
        ((EditText) page.findViewById(R.id.m4399_activity_login_password_edittext)).setText(password);
        // The captcha id is taken from the page's private loginData field by reflection, and its
        // answer is looked up on the server; an empty captcha gets an empty answer.
        CaptchaDataModel captcha = ((LoginRequest) ReflectionHelpers.getField(page, "loginData")).getCaptchaData();
        String answer = captcha.isEmpty() ? "" : server().captchaAnswer(captcha.getCaptchaId());
        ((CaptchaView) page.findViewById(R.id.captcha_form)).getCaptchaEditView().setText(answer);
        // Remembering the current toast lets the wait below tell a new toast, such as an error,
        // apart from one shown earlier.
        Toast shown = ShadowToast.getLatestToast();
        page.findViewById(R.id.m4399_activity_login_login_button).performClick();
        // Either a session or a fresh toast ends the wait, so the same helper serves both a
        // refused login and an accepted one.
        AppStartTest.idleUntil(() -> LoginManager.getInstance().getSession().isLogin2() || ShadowToast.getLatestToast() != shown);
    }

    private static ServerState server() {
        return TestForumsApplication.server().state();
    }

    /** The login page that the home screen's 登录 opens, for the user alice that the server holds. */
    private static LoginActivity loginPageFromHome() throws InterruptedException {
        MainActivity home = AppStartTest.startToHome();
        // The user is created after the app has started but before the login page opens.
        LoginSteps.user("alice", "secret1");
        home.findViewById(R.id.m4399_view_havnt_logined_login_btn).performClick();
        return loginPage(home);
    }

    /** alice logged in from the home screen, then out in the settings; returns the settings. */
    private static SettingsActivity loggedInAndOut() throws InterruptedException {
        // homeLoggedIn leaves alice logged in; logging out in the settings then leaves the
        // settings page ready for the next step.
        SettingsActivity settings = ScreenSteps.openSettings(LoginSteps.homeLoggedIn("alice", "secret1"));
        LoginSteps.logOut(settings);
        return settings;
    }

    /** The SDK's sign-in page that the login row of the settings opens. */
    private static WebView sdkPage(SettingsActivity settings) throws InterruptedException {
        settings.findViewById(R.id.m4399_activity_settings_login_ll).performClick();
        // The login row starts the SDK's activity asynchronously, so the test waits until one is
        // queued.
        AppStartTest.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        OpeHostActivity host = ScreenSteps.open(settings, OpeHostActivity.class);
        // The WebView's id is looked up by its resource name at run time.
        WebView web = (WebView) host.findViewById(host.getResources().getIdentifier("webview_base_page", "id", host.getPackageName()));
        AppStartTest.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws InterruptedException {
        LoginActivity page = loginPageFromHome();

        // The server refuses the wrong password with a toast and no session.
        submit(page, "alice", "wrong1");
        assertEquals("用户名或密码错误", toast());
        assertFalse(LoginManager.getInstance().getSession().isLogin2());

        submit(page, "alice", "secret1");
        assertEquals("alice", LoginManager.getInstance().getSession().getCurrentUser().getUserName());
        // A successful login also closes the login page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void loggedOutUserLogsInAgainFromTheHistory() throws InterruptedException {
        SettingsActivity settings = loggedInAndOut();
        settings.findViewById(R.id.m4399_activity_settings_login_ll).performClick();
        LoginActivity page = loginPage(settings);
        EditText name = (EditText) page.findViewById(R.id.m4399_activity_login_username_edittext);
        // After logout the last name is already filled in; clearing it shows that choosing from
        // the history fills it back in.
        assertEquals("alice", name.getText().toString());
        name.setText("");
        View history = page.findViewById(R.id.m4399_activity_login_user_history_btn);
        assertEquals(View.VISIBLE, history.getVisibility());
        history.performClick();
        // The history opens as a popup window whose rows load asynchronously.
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
        // Ticking the SDK checkbox makes the settings' login row open the SDK's page instead of
        // LoginActivity.
        settings.findViewById(R.id.m4399_activity_settings_sdk_login_cb).performClick();
        WebView web = sdkPage(settings);
        // LoginSteps.signIn fills the username and password fields of the web page by their names.
        assertNotNull(LoginSteps.signIn(web, "username", "alice", "password", "secret1"));
        AppStartTest.idleUntil(() -> LoginManager.getInstance().getSession().isLogin2());
        assertEquals("alice", LoginManager.getInstance().getSession().getCurrentUser().getUserName());

        LoginSteps.logOut(settings);
        String next = shadowOf(sdkPage(settings)).getLastLoadedUrl();
        // At the next logout the SDK page is opened with the remembered names, each followed by a
        // bar, in its username_history query parameter.
        assertEquals("alice|", Uri.parse(next).getQueryParameter("username_history"));
    }

    @Test
    public void qqLoginTradesTheSignInPageForASession() throws Exception {
        LoginActivity page = loginPageFromHome();
        // The QQ row opens ThirdLoginActivity, which loads the QQ sign-in page.
        page.findViewById(R.id.m4399_activity_login_login_qq_ll).performClick();
        ThirdLoginActivity qq = ScreenSteps.open(page, ThirdLoginActivity.class);
        assertEquals("QQ登录", qq.getTitle().toString());
        AppStartTest.idleUntil(() -> shadowOf(qq.webView).getLastLoadedUrl() != null);

        assertNotNull(LoginSteps.signIn(qq.webView, "username", "alice", "password", "secret1"));
        AppStartTest.idleUntil(() -> LoginManager.getInstance().getSession().isLogin2());
        assertEquals("alice", LoginManager.getInstance().getSession().getCurrentUser().getUserName());
        // A successful QQ sign-in closes both the QQ page and the login page beneath it.
        assertTrue(qq.isFinishing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyCaptchaIsRefusedBeforeTheLoginIsSent() throws InterruptedException {
        LoginActivity page = loginPageFromHome();
        ((EditText) page.findViewById(R.id.m4399_activity_login_username_edittext)).setText("alice");
        ((EditText) page.findViewById(R.id.m4399_activity_login_password_edittext)).setText("secret1");
        // The click is made with the captcha field left empty, so the page's own check answers it.
        page.findViewById(R.id.m4399_activity_login_login_button).performClick();
        assertEquals("请输入验证码", toast());
        // The latest dialog is not showing, which means no progress dialog opened and no request
        // went to the server.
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
        // Deleting the only name empties the stored history, and the history button hides once
        // there is nothing left to pick.
        popup.findViewById(R.id.ib_del).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertTrue(LoginActivity.LoginHistory.getHistory().isEmpty());
    }
}
