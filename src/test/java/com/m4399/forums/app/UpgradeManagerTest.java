/*
 * Tests the app's upgrade flow against the test server. Each test publishes a release with its
 * apk, opens a screen that checks for upgrades and waits until the check has stored the newest
 * version code in preferences, then inspects the AppUpgradeDialog. setUp grants storage
 * permissions, registers free space on every storage volume, reads the app's own version code and
 * builds a SettingsActivity. tearDown removes the files the test published and dismisses any
 * dialog left open. Release codes are set relative to the installed version code, so the tests do
 * not depend on the build's version.
 */
package com.m4399.forums.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.download.DownloadManager;

import com.m4399.forums.R;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.settings.SettingsActivity;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.ui.dialog.AppUpgradeDialog;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.manager.storage.StorageManager;
import com.m4399.framework.manager.storage.StorageVolume;
import com.m4399.upgrade.config.UpgradeConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import server.DownloadApi;

/** App upgrade through UpgradeManager, the stand-in's upgrade path and AppUpgradeDialog. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = TestForumsApplication.class)
public class UpgradeManagerTest {

    /**
     * Names of the apk files published by the current test, which tearDown removes.
     */
    private final List<String> released = new ArrayList<>();
    private DownloadApi files;
    private Application app;
    private int versionCode;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        files = TestForumsApplication.server().downloads();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric's StatFs reports no free space until a path is registered
        for (StorageVolume volume : StorageManager.getStorageVolumes()) ShadowStatFs.registerStats(volume.getPath(), 1 << 20, 1 << 20, 1 << 20);
        // The installed version code; the tests publish releases at it, one above it and two above
        // it.
        versionCode = BaseApplication.getApplication().getStartupConfig().getVersionCode();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** The home screen checks for a stable release when it opens. */
    private void openHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The stand-in offers a release only while its apk is stored: this test's releases end with it. */
    @After
    public void tearDown() {
        for (String name : released) files.removeFile(name);
        // a dialog left showing would hold the dialog queue's one thread for the next test
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
    }

    private byte[] release(String name, int code, boolean stable) {
        // 96 KiB of random bytes seeded with the version code, so the same code always gives the
        // same apk and the download can be compared byte for byte.
        byte[] apk = new byte[96 * 1024];
        new Random(code).nextBytes(apk);
        files.putFile(name, apk);
        released.add(name);
        // The version name is "9." plus the code (code 12 gives "9.12"), which the dialog's
        // version text is checked against; stable marks the release as stable or beta.
        files.putRelease(app.getPackageName(), code, "9." + code, name, "what is new in " + code, stable, false);
        return apk;
    }

    private static void idleUntil(BooleanSupplier condition) throws Exception {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, giving background
        // threads about ten seconds before the assertion fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("condition not reached", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static AppUpgradeDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an AppUpgradeDialog that is showing counts; a dialog of another type, or one
        // already dismissed, gives null.
        return dialog instanceof AppUpgradeDialog && dialog.isShowing() ? (AppUpgradeDialog) dialog : null;
    }

    /** Opens a screen that checks for an upgrade and waits until the check is answered. */
    private void check(Runnable open, int newest) throws Exception {
        // The stored newest code is reset to -1 first, so the wait cannot pass on a value left
        // from an earlier check.
        SharedPrefsUtil.putValue(SettingKey.SETTING_NEWEST_VERSION_CODE, -1);
        open.run();
        idleUntil(() -> (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_NEWEST_VERSION_CODE) == newest);
    }

    @Test
    public void newerVersionShowsDialogWhoseButtonDownloadsAndInstalls() throws Exception {
        // A beta one version above the installed one; the settings check is expected to offer it.
        byte[] apk = release("forums-beta.apk", versionCode + 1, false);
        // settings' "check for update" asks for the latest release, betas included
        check(() -> settings.findViewById(R.id.m4399_activity_settings_check_for_update_ll).performClick(), versionCode + 1);
        idleUntil(() -> shownDialog() != null);
        AppUpgradeDialog dialog = shownDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_new_version_code)).getText().toString().contains("9." + (versionCode + 1)));
        dialog.findViewById(R.id.btn_download).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_download_progress).getVisibility());
        Intent[] install = new Intent[1];
        // The install intent is started on the application once the download is done; the array
        // carries it out of the lambda.
        idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        File downloaded = new File(DownloadManager.getInstance().getDownloadInfo(app.getPackageName()).getFileName());
        // The downloaded file must match the published apk byte for byte, and the install intent
        // must carry a FileProvider URI for that same file.
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".FileProvider", downloaded), install[0].getData());
        // The dialog closes itself after starting the install.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // A stable release at the installed version: the check still records it as the newest, but
        // it must not prompt.
        release("forums-same.apk", versionCode, true);
        check(this::openHome, versionCode);
        // A fixed 20 rounds, about 200 ms, give a dialog time to appear before the test asserts
        // that none did.
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void notAgainAndNotTodayAreKept() throws Exception {
        release("forums-stable.apk", versionCode + 2, true);
        check(this::openHome, versionCode + 2);
        idleUntil(() -> shownDialog() != null);
        AppUpgradeDialog dialog = shownDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_not_prompt)).setChecked(true);
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.tv_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(versionCode + 2, Config.getValue(UpgradeConfig.NO_REMIND_UPGRADE_VERSION));
        // The stored timestamp must be no earlier than the moment before the close was tapped.
        assertTrue((Long) Config.getValue(UpgradeConfig.NO_REMIND_TODAY_UPGRADE) >= before);

        // A second check for the same release must open no new dialog: the latest dialog is still
        // the dismissed first one.
        check(this::openHome, versionCode + 2);
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
