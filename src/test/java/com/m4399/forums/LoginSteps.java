/*
 * Drives login through the app's own screens in Robolectric tests, backed by the in-process
 * ForumsServer. homeLoggedIn and loginFromHome open the home screen and reach the login page in
 * two different ways, then call login. login fills the form, reads the captcha answer from the
 * server's state and waits on the shared LoginManager session. user runs first in both, because
 * login can only succeed for an account the server holds. signIn posts the sign-in page's form
 * itself and hands the resulting redirect to the page's WebViewClient.
 */
package com.m4399.forums;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.EditText;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.controllers.auth.LoginActivity;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.settings.SettingsActivity;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.ui.views.CaptchaView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.ServerState;

/**
 * Logs in as a user does: the login page that the caller opened, its form and its picture captcha;
 * the home screen's ways to it; logging out in the settings; the sign-in service's page.
 */
public final class LoginSteps {

    private LoginSteps() {
    }

    /** A user that the stand-in server holds. */
    public static ServerState.User user(String username, String password) {
        // The lookup comes first so that repeated calls with one name add no duplicate; the
        // password is used only when the user is new, and an existing user keeps the password it
        // already has.
        ServerState state = TestForumsApplication.server().state();
        ServerState.User user = state.user(username);
        return user != null ? user : state.addUser(username, password);
    }

    /**
     * Takes the login page that {@code caller} has just opened, types the name, the password and
     * the answer of the captcha the page shows, taps 登录 and waits until the app is logged in.
     */
    public static void login(Activity caller, String username, String password) throws InterruptedException {
        // start asserts that the caller's next started intent is for LoginActivity, so login fails
        // here unless the caller has just opened the login page.
        ActivityController<LoginActivity> controller = ScreenSteps.start(caller, LoginActivity.class);
        LoginActivity page = controller.get();
        // The page fetches its captcha asynchronously, and its answer can only be looked up by id,
        // so the main looper is idled until the captcha data is filled.
        AppStartTest.idleUntil(() -> !captcha(page).isEmpty());
        ((EditText) page.findViewById(R.id.m4399_activity_login_username_edittext)).setText(username);
        ((EditText) page.findViewById(R.id.m4399_activity_login_password_edittext)).setText(password);
        // The answer comes from the server's record for this captcha id, not from the picture the
        // page shows.
        String answer = TestForumsApplication.server().state().captchaAnswer(captcha(page).getCaptchaId());
        ((CaptchaView) page.findViewById(R.id.captcha_form)).getCaptchaEditView().setText(answer);
        page.findViewById(R.id.m4399_activity_login_login_button).performClick();
        // The login request is answered asynchronously; the shared session turns to logged in only
        // after the reply is handled.
        AppStartTest.idleUntil(() -> LoginManager.getInstance().getSession().isLogin2());
        assertTrue("logged in as " + username, LoginManager.getInstance().getSession().isLogin2());
        // The page finishes itself after a successful login; the controller then takes it through
        // pause, stop and destroy so its lifecycle ends as it would on a device.
        AppStartTest.idleUntil(page::isFinishing);
        controller.pause().stop().destroy();
    }

    /** Starts the app, taps the topics tab's 登录 and logs in as {@code username}; the home screen. */
    public static MainActivity homeLoggedIn(String username, String password) throws InterruptedException {
        user(username, password);
        MainActivity home = AppStartTest.startToHome();
        // Tapping the not-logged-in view's button starts LoginActivity from home, and login picks
        // that intent up as the home screen's next started activity.
        home.findViewById(R.id.m4399_view_havnt_logined_login_btn).performClick();
        login(home, username, password);
        return home;
    }

    /** Starts the app, taps 我的, 确定 on the login prompt and logs in as {@code username}; the home screen. */
    public static MainActivity loginFromHome(String username, String password) throws InterruptedException {
        // the app's clock reads today's date, as a device's does (the sign-in is by the day)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        user(username, password);
        MainActivity home = AppStartTest.startToHome();
        // Tapping 我的 while logged out brings up a prompt dialog, and its 确定 starts the login page
        // from home.
        shadowOf(home).clickMenuItem(R.id.m4399_menu_main_personal);
        ScreenSteps.choose("确定");
        login(home, username, password);
        return home;
    }

    /** Taps 退出登录 in the settings and confirms. */
    public static void logOut(SettingsActivity settings) throws InterruptedException {
        // Nothing is idled after the confirm, so the assertion expects the session to be cleared
        // by the time choose returns.
        settings.findViewById(R.id.m4399_activity_settings_logout_ll).performClick();
        ScreenSteps.choose("退出");
        assertFalse(LoginManager.getInstance().getSession().isLogin2());
    }

    /**
     * Posts the form of the sign-in page that {@code page} shows, as its browser would, and hands
     * the server's redirect to the page's client; the redirect, or null when the server refuses.
     */
    public static String signIn(WebView page, String... fields) throws IOException {
        // The last URL loaded into the WebView carries the four query parameters that are copied
        // into the form; if one is absent, getQueryParameter gives null and URLEncoder.encode
        // throws.
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        StringBuilder form = new StringBuilder();
        for (String name : new String[] {"client_id", "redirect_uri", "response_type", "auth_action"}) {
            form.append(name).append('=').append(URLEncoder.encode(url.getQueryParameter(name), "UTF-8")).append('&');
        }
        // fields alternate name and value: signIn(page, "username", "u1", "password", "p") appends
        // "username=u1&password=p&"; an odd count throws at fields[i + 1], and the trailing '&'
        // stays in the body.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        // The form is posted to the page's scheme, authority and path, without its query string.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                url.getScheme() + "://" + url.getAuthority() + url.getPath()).openConnection();
        // Redirects are not followed, so the 302's Location header can be read instead of fetched.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // Any status other than 302 counts as a refusal and yields null.
        String location = connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : null;
        if (location != null) {
            // Handing Location to shouldOverrideUrlLoading imitates the WebView navigating to it,
            // so the app's client sees the redirect as it would in a browser.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, location);
        }
        return location;
    }

    /**
     * Reads the page's private loginData field by reflection and calls its getCaptchaData, so it
     * depends on both names staying as they are.
     */
    private static CaptchaDataModel captcha(LoginActivity page) {
        Object request = ReflectionHelpers.getField(page, "loginData");
        return ReflectionHelpers.callInstanceMethod(request, "getCaptchaData");
    }
}
