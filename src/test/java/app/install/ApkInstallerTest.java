/*
 * Checks which installer ApkInstaller.createInstaller picks for a downloaded file and what
 * ApkInstaller.install finally starts. Each test writes content into the task's download folder
 * through downloaded and may first register an installed package or pack a zip. It then calls
 * install, which runs the main looper until an install Intent is started. assertInstalls then
 * checks that the Intent carries the FileProvider URI of the expected file with read permission.
 * The patch tests build a bsdiff patch with jbsdiff, and the zip test packs an encoded manifest
 * beside an obb and an apk.
 */
package app.install;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import app.download.DownloadDbHelper;
import app.download.DownloadTask;
import app.install.zip.ZipInstaller;
import app.util.AppUtils2;

import com.m4399.forums.TestForumsApplication;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The installers ApkInstaller picks for a downloaded file, and what each hands to the system installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestForumsApplication.class)
public class ApkInstallerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The seed is separate from the size, so the old apk, the replacement block, the obb and the
     * apk each get distinct bytes.
     */
    private static byte[] bytes(int size, int seed) {
        byte[] content = new byte[size];
        new Random(seed).nextBytes(content);
        return content;
    }

    /** A task whose file (name in the download folder) holds content, as the engine leaves it. */
    private static DownloadTask downloaded(String packageName, String name, String mimeType, byte[] content) throws Exception {
        DownloadTask task = new DownloadTask();
        task.setPackageName(packageName);
        task.setMimeType(mimeType);
        File file = new File(DownloadDbHelper.buildDownloadPath(task), name);
        Files.write(file.toPath(), content);
        task.setFileName(file.getPath());
        return task;
    }

    /** Installs the task and returns the Intent the system installer was started with. */
    private Intent install(DownloadTask task) throws Exception {
        // Installation may finish after posted work, so the loop runs the main looper up to 300
        // times, 10 ms apart, before giving up.
        ApkInstaller.install(task);
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                // Any activity started must be the system package installer.
                assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no installer started");
    }

    private void assertInstalls(Intent intent, String path) {
        // The URI must come from the app's ".FileProvider" authority for exactly the given path,
        // so an install of another file fails here.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".FileProvider", new File(path)), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void plainApkGoesToSystemInstaller() throws Exception {
        DownloadTask task = downloaded("com.example.plain", "plain.apk", "application/vnd.android.package-archive", bytes(2048, 1));
        assertEquals(DefaultInstaller.class, ApkInstaller.createInstaller(task).getClass());
        assertInstalls(install(task), task.getFileName());
    }

    @Test
    public void patchIsMergedOntoInstalledApk() throws Exception {
        byte[] oldApk = bytes(64 * 1024, 2);
        byte[] newApk = oldApk.clone();
        // The new apk differs from the old one only in the 4096 bytes starting at offset 10000,
        // which keeps the patch small.
        System.arraycopy(bytes(4096, 3), 0, newApk, 10000, 4096);
        File installed = new File(app.getFilesDir(), "data/app/com.example.game/base.apk");
        installed.getParentFile().mkdirs();
        Files.write(installed.toPath(), oldApk);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // sourceDir points at the copy written above, so the installed package's apk is the old
        // bytes the patch was made against.
        info.applicationInfo.sourceDir = installed.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // Writes a bsdiff patch that turns oldApk into newApk.
        Diff.diff(oldApk, newApk, patch);

        DownloadTask task = downloaded("com.example.game", "game-patch.apk", "application/vnd.android.package-archive", patch.toByteArray());
        // Marking the task as a patch is what makes createInstaller return PatchInstaller instead
        // of DefaultInstaller.
        task.setIsPatch(true);
        String patchPath = task.getFileName();
        assertEquals(PatchInstaller.class, ApkInstaller.createInstaller(task).getClass());
        Intent intent = install(task);
        // After merging, the task is a plain apk: the patch file is gone and the name loses
        // "-patch", so "game-patch.apk" becomes "game.apk".
        assertFalse(task.isPatch());
        assertFalse(new File(patchPath).exists());
        assertEquals(patchPath.replace("-patch", ""), task.getFileName());
        // Formats the digest as 32 lowercase hex digits, padded with leading zeros, to compare
        // with AppUtils2.getFileMd5.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(newApk)));
        assertEquals(md5, AppUtils2.getFileMd5(new File(task.getFileName())));
        assertInstalls(intent, task.getFileName());
    }

    @Test
    public void patchWithNoInstalledCopyIsNotInstalled() throws Exception {
        DownloadTask task = downloaded("com.example.absent", "absent-patch.apk", "application/vnd.android.package-archive", bytes(2048, 6));
        task.setIsPatch(true);
        ApkInstaller.install(task);
        // With no installed copy to merge onto, the wait ends once the status reaches 4.
        for (int i = 0; i < 300 && task.getStatus() != 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A further sleep and looper run give any late install attempt time to surface before
        // asserting that none started and the task is still a patch.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, task.getStatus());
        assertTrue(task.isPatch());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The manifest as ManifestParser reads it: each character as two shifted bytes, then Base64. */
    private static String manifest(String json) {
        // Padding makes the length a multiple of 3, so the doubled byte count is too and Base64
        // adds no "=": a 10-character json gets 2 spaces, giving 12 characters, 24 bytes and 32
        // Base64 characters.
        json += "  ";
        while (json.length() % 3 != 0) json += " ";
        byte[] pairs = new byte[json.length() * 2];
        for (int i = 0; i < json.length(); i++) {
            // The high four bits go into the first byte and the low four into the second: "{"
            // (0x7B) gives 7 + 120 = 127 and 11 + 122 = 133, which wraps as a byte.
            pairs[2 * i] = (byte) ((json.charAt(i) >> 4) + 120);
            pairs[2 * i + 1] = (byte) ((json.charAt(i) & 15) + 122);
        }
        return Base64.getEncoder().encodeToString(pairs);
    }

    @Test
    public void zipPartsGoWhereItsManifestSays() throws Exception {
        File obbDir = new File(app.getExternalFilesDir(null), "obb/com.example.big");
        byte[] obb = bytes(8192, 4);
        byte[] apk = bytes(4096, 5);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // copyPath names main.obb inside the obb folder, and upZipSize is the sum of both
            // parts, 8192 + 4096 = 12288.
            String json = "{\"dataBaseInfo\":{\"copyPath\":\"" + obbDir + "/main.obb\",\"upZipSize\":" + (obb.length + apk.length) + "}}";
            String[] names = {"mainifest.dat", "main.1.com.example.big.obb", "big.apk"};
            byte[][] contents = {manifest(json).getBytes(StandardCharsets.US_ASCII), obb, apk};
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
            }
        }
        // For this zip task, the .ppk name and "application/ppk" type come back as ZipInstaller
        // below.
        DownloadTask task = downloaded("com.example.big", "big.ppk", "application/ppk", zip.toByteArray());
        File parent = new File(task.getFileName()).getParentFile();
        assertEquals(ZipInstaller.class, ApkInstaller.createInstaller(task).getClass());
        Intent intent = install(task);
        // The obb lands in the manifest's folder under its own entry name, not the main.obb
        // written in copyPath.
        assertArrayEquals(obb, Files.readAllBytes(new File(obbDir, "main.1.com.example.big.obb").toPath()));
        // The apk is extracted into a temp folder beside the zip, the task's file name is moved to
        // it, the status is 4, and that extracted file is what gets installed.
        File extractedApk = new File(parent, "temp/big.apk");
        assertArrayEquals(apk, Files.readAllBytes(extractedApk.toPath()));
        assertEquals(extractedApk.getPath(), task.getFileName());
        assertEquals(4, task.getStatus());
        assertInstalls(intent, extractedApk.getPath());
    }
}
