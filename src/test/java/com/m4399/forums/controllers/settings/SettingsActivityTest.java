package com.m4399.forums.controllers.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.ui.views.IphoneCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ServerState;

/** The settings screen and the screens it opens, reached through the app's router. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class SettingsActivityTest {

    private static final String NAME = "setter";
    private static final String PASSWORD = "pw123456";

    /** The home screen, then settings through the app's router (the personal centre's way there). */
    private static SettingsActivity openSettings() throws InterruptedException {
        Activity home = AppStartTest.startToHome();
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.settingsPath, home, true);
        return open(home, SettingsActivity.class).get();
    }

    private static <T extends Activity> ActivityController<T> open(Activity caller, Class<T> cls) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static <T extends Activity> ActivityController<T> tapRow(Activity settings, int row, Class<T> cls) {
        settings.findViewById(row).performClick();
        return open(settings, cls);
    }

    /** A finger's tap on a switch. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void login(SettingsActivity settings) throws InterruptedException {
        settings.findViewById(R.id.m4399_activity_settings_login_ll).performClick();
        LoginSteps.login(settings, NAME, PASSWORD);
    }

    @Test
    public void privacyAndPushAreStoredOnTheServerAndShownAfterLoggingInAgain() throws Exception {
        ServerState.User user = LoginSteps.user(NAME, PASSWORD);
        SettingsActivity settings = openSettings();
        login(settings);

        ActivityController<PrivacySettingActivity> privacy = tapRow(settings, R.id.m4399_activity_settings_privacy_ll, PrivacySettingActivity.class);
        IphoneCheckBox hide = (IphoneCheckBox) privacy.get().findViewById(R.id.m4399_activity_private_settings_hide_personal_home_cbx);
        IphoneCheckBox sync = (IphoneCheckBox) privacy.get().findViewById(R.id.m4399_activity_private_settings_send_topic_sync_to_feed_cbx);
        assertFalse(hide.isChecked());
        assertTrue(sync.isChecked());
        tap(hide);
        AppStartTest.idleUntil(() -> user.privacyIndex() == 1);
        tap(sync);
        AppStartTest.idleUntil(() -> user.feedThread() == 0);
        assertEquals(0, user.feedThread());
        privacy.pause().stop().destroy();

        ActivityController<PushSettingActivity> push = tapRow(settings, R.id.m4399_activity_settings_push_ll, PushSettingActivity.class);
        CheckBox groupMessages = (CheckBox) push.get().findViewById(R.id.m4399_activity_push_settings_group_msg_cbx);
        assertTrue(groupMessages.isChecked());
        groupMessages.performClick();
        AppStartTest.idleUntil(() -> user.notification().get("forums") == 0);
        assertEquals(0, (int) user.notification().get("forums"));
        assertFalse(groupMessages.isChecked());
        push.pause().stop().destroy();

        // logging out asks first
        settings.findViewById(R.id.m4399_activity_settings_logout_ll).performClick();
        AppStartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出").performClick();
        assertFalse(LoginManager.getInstance().getSession().isLogin2());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.m4399_activity_settings_login_ll).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.m4399_activity_settings_logout_ll).getVisibility());

        login(settings);
        privacy = tapRow(settings, R.id.m4399_activity_settings_privacy_ll, PrivacySettingActivity.class);
        assertTrue(((IphoneCheckBox) privacy.get().findViewById(R.id.m4399_activity_private_settings_hide_personal_home_cbx)).isChecked());
        assertFalse(((IphoneCheckBox) privacy.get().findViewById(R.id.m4399_activity_private_settings_send_topic_sync_to_feed_cbx)).isChecked());
        push = tapRow(settings, R.id.m4399_activity_settings_push_ll, PushSettingActivity.class);
        assertFalse(((CheckBox) push.get().findViewById(R.id.m4399_activity_push_settings_group_msg_cbx)).isChecked());
        assertTrue(((CheckBox) push.get().findViewById(R.id.m4399_activity_push_settings_feed_msg_cbx)).isChecked());
    }
}
