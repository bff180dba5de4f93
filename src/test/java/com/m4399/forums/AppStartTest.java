/*
 * Runs the app's start as a user meets it, from the launcher activity through the privacy
 * agreement to MainActivity. Its static helpers are public so other tests can reach the home
 * screen the same way. They wait on the main looper, find a view by its text, and dump the visible
 * view tree. The one test then checks the home screen's pager and what the first start-up set up:
 * emoji groups taken from the server and the crash handler installed.
 */
package com.m4399.forums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m4399.forums.base.CrashHandler;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.readme.ReadMeActivity;
import com.m4399.forums.emoji.EmojiDataProvider;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as Android runs it: the launcher, the privacy agreement, the first start-up,
 * then the home screen. Run alone it is the README's start command, printing what the home
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestForumsApplication.class)
public class AppStartTest {

    /**
     * Runs the main looper, 100 ms of its clock a round, until the condition holds or 30 s of it
     * have passed; then, on a slow machine, goes on without moving the clock while the app's
     * requests are still out, up to 30 s from the start.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // end is wall-clock time, not looper time: the first 300 rounds move the looper clock 30
        // s, and after that idle() runs only tasks already due, and only while ScreenSteps reports
        // requests pending.
        long end = System.currentTimeMillis() + 30_000;
        for (int i = 0; !condition.getAsBoolean()
                && (i < 300 || ScreenSteps.requestsPending() && System.currentTimeMillis() < end); i++) {
            if (i < 300) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(10);
        }
    }

    public static View findText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth-first in child order and returns the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void print(View view, String indent) {
        // Returning here skips the whole subtree, so children of a hidden view are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only a positive id gets a resource entry name; children are indented one level deeper
        // even when their parent printed no line.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** Opens the launcher, agrees to the privacy statement and leaves the guide; the home screen, its start-up requests answered. */
    public static MainActivity startToHome() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the launcher activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReadMeActivity readme = Robolectric.buildActivity(ReadMeActivity.class).setup().get();
        // The agreement dialog shows up later, so this waits for the latest dialog to be showing
        // before clicking the button with that text.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog agreement = ShadowDialog.getLatestDialog();
        findText(agreement.getWindow().getDecorView(), "同意").performClick();
        readme.findViewById(R.id.m4399_view_readme_start_btn).performClick();
        // Pressing start must have launched MainActivity, which is then built from that very
        // Intent.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ScreenSteps.settle();
        return main;
    }

    @Test
    public void launcherAgreesAndReachesHome() throws InterruptedException {
        Activity home = startToHome();
        print(home.getWindow().getDecorView(), "");
        assertNotNull(home.findViewById(R.id.m4399_activity_common_paged_pager));
        // firstActivityStartupInit ran: the emoji data came from the server, the crash handler is set.
        idleUntil(() -> !EmojiDataProvider.getInstance().getEmojiGroups().isEmpty());
        // The group count must equal the server's, not just be non-zero.
        assertEquals(TestForumsApplication.server().state().emojiGroups().size(),
                EmojiDataProvider.getInstance().getEmojiGroups().size());
        // the server's pictures, not those of the bundled fallback (chat-faces-v1.json, same groups)
        assertTrue(EmojiDataProvider.getInstance().getEmojiGroups().get(0).getIcon()
                .startsWith(TestForumsApplication.server().baseUrl() + "/static/emoji/"));
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
