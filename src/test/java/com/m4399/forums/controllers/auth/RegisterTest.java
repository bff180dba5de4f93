/*
 * Checks the two ways of registering from the home screen's register button, each ending with a
 * log-out and a log-in under the new account. registerPage opens RegisterActivity, field digs the
 * EditText out of the app's clearable text views, and logOutAndIn goes through the settings page
 * and LoginSteps. Phone registration needs the SMS code the server recorded, while name
 * registration uses a user name that the page fills in by itself.
 */
package com.m4399.forums.controllers.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.settings.SettingsActivity;
import com.m4399.forums.ui.views.ClearableEditText;
import com.m4399.forums.ui.views.ClearablePwdEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ServerState;

/** Registering from the home screen's 注册, by phone and by name, then logging in with the new account. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class RegisterTest {

    private static RegisterActivity registerPage(MainActivity home) {
        home.findViewById(R.id.m4399_view_havnt_logined_register_btn).performClick();
        return ScreenSteps.open(home, RegisterActivity.class);
    }

    /**
     * The register forms mix ClearableEditText and ClearablePwdEditText wrappers; any view that
     * isn't the first kind is cast to the second, so the id of any other view fails with
     * ClassCastException.
     */
    private static EditText field(View page, int id) {
        View layout = page.findViewById(id);
        return layout instanceof ClearableEditText ? ((ClearableEditText) layout).getEditText()
                : ((ClearablePwdEditText) layout).getEditText();
    }

    /** Logs the new account out in the settings and in again on the login page. */
    private static void logOutAndIn(MainActivity home, String username, String password) throws InterruptedException {
        // The log-in goes through the settings' login row, so it also shows that the server kept
        // the account after the session ended.
        SettingsActivity settings = ScreenSteps.openSettings(home);
        LoginSteps.logOut(settings);
        settings.findViewById(R.id.m4399_activity_settings_login_ll).performClick();
        LoginSteps.login(settings, username, password);
    }

    @Test
    public void registeredByPhoneThenLogsInWithTheNewAccount() throws InterruptedException {
        ServerState server = TestForumsApplication.server().state();
        MainActivity home = AppStartTest.startToHome();
        View page = registerPage(home).getWindow().getDecorView();
        field(page, R.id.m4399_fragment_register_phone_num_edt).setText("13800000001");
        // Sending the code goes to the server, which records it per phone number; the test idles
        // until smsCode has one and then reads it back, as a user would from the SMS.
        page.findViewById(R.id.m4399_fragment_register_phone_send_captcha_btn).performClick();
        AppStartTest.idleUntil(() -> server.smsCode("13800000001") != null);
        field(page, R.id.m4399_fragment_register_phone_password_edt).setText("secret1");
        View register = page.findViewById(R.id.m4399_fragment_register_phone_register_btn);
        // Phone number and password alone don't enable the register button; it is clicked only
        // after the code has been typed.
        assertFalse("no SMS code typed yet", register.isEnabled());
        field(page, R.id.m4399_fragment_register_phone_captcha_edt).setText(server.smsCode("13800000001"));
        register.performClick();
        AppStartTest.idleUntil(() -> LoginManager.getInstance().getSession().isLogin2());
        // The phone number becomes the account's user name.
        assertEquals("13800000001", LoginManager.getInstance().getSession().getCurrentUser().getUserName());

        logOutAndIn(home, "13800000001", "secret1");
    }

    @Test
    public void registeredByNameThenLogsInWithTheNewAccount() throws InterruptedException {
        MainActivity home = AppStartTest.startToHome();
        View page = registerPage(home).getWindow().getDecorView();
        // Switches the form to name registration by the tab's text.
        AppStartTest.findText(page, "用户名注册").performClick();
        EditText username = field(page, R.id.m4399_fragment_register_name_username_edt);
        // The page fills the user name field itself, asynchronously; the test waits for it and
        // registers under whatever name it got.
        AppStartTest.idleUntil(() -> username.length() > 0);
        String name = username.getText().toString();
        View register = page.findViewById(R.id.m4399_fragment_register_name_register_btn);
        // A name filled in by the page alone leaves the button disabled until a password is typed.
        assertFalse("no password typed yet", register.isEnabled());
        field(page, R.id.m4399_fragment_register_name_password_edt).setText("secret2");
        register.performClick();
        AppStartTest.idleUntil(() -> LoginManager.getInstance().getSession().isLogin2());
        assertEquals(name, LoginManager.getInstance().getSession().getCurrentUser().getUserName());

        logOutAndIn(home, name, "secret2");
    }
}
