package com.m4399.forums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.controllers.auth.LoginActivity;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.ui.views.CaptchaView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.ServerState;

/** Logs in as a user does: the login page that the caller opened, its form and its picture captcha. */
public final class LoginSteps {

    private LoginSteps() {
    }

    /** A user that the stand-in server holds. */
    public static ServerState.User user(String username, String password) {
        ServerState state = TestForumsApplication.server().state();
        ServerState.User user = state.user(username);
        return user != null ? user : state.addUser(username, password);
    }

    /**
     * Takes the login page that {@code caller} has just opened, types the name, the password and
     * the answer of the captcha the page shows, taps 登录 and waits until the app is logged in.
     */
    public static void login(Activity caller, String username, String password) throws InterruptedException {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity page = controller.get();
        AppStartTest.idleUntil(() -> !captcha(page).isEmpty());
        ((EditText) page.findViewById(R.id.m4399_activity_login_username_edittext)).setText(username);
        ((EditText) page.findViewById(R.id.m4399_activity_login_password_edittext)).setText(password);
        String answer = TestForumsApplication.server().state().captchaAnswer(captcha(page).getCaptchaId());
        ((CaptchaView) page.findViewById(R.id.captcha_form)).getCaptchaEditView().setText(answer);
        page.findViewById(R.id.m4399_activity_login_login_button).performClick();
        AppStartTest.idleUntil(() -> LoginManager.getInstance().getSession().isLogin2());
        assertTrue("logged in as " + username, LoginManager.getInstance().getSession().isLogin2());
        AppStartTest.idleUntil(page::isFinishing);
        controller.pause().stop().destroy();
    }

    private static CaptchaDataModel captcha(LoginActivity page) {
        Object request = ReflectionHelpers.getField(page, "loginData");
        return ReflectionHelpers.callInstanceMethod(request, "buildCookieQuery");
    }
}
