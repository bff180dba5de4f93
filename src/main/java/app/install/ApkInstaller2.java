/*
 * Hands an APK file to the system package installer. install gets the path from getApkFilePath,
 * which subclasses override, passes it to installAllApk, and then saves the task with
 * DownloadDbHelper. Paths inside the app's private data directory first go through
 * FileUtils.chmodAppCacheFile. Every path ends in installApk(File), which chooses between a
 * file-URI ACTION_VIEW intent and a FileProvider ACTION_INSTALL_PACKAGE intent based on the API
 * level and a device blocklist.
 */
package app.install;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import app.download.DownloadDbHelper;
import app.download.DownloadTask;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.intall.AutoInstallManager;
import com.m4399.framework.utils.FileUtils;

import java.io.File;

import common.log.Logger;

public abstract class ApkInstaller2 {

    protected DownloadTask mDownloadModel;

    protected ApkInstaller2(DownloadTask downloadModel) {
        mDownloadModel = downloadModel;
    }

    /**
     * 是否不能直接通过intent.view安装，只能走系统安装
     */
    private static boolean isInstallBlocked() {
        // Each row holds a brand, a model and an SDK string, compared with Build.BRAND,
        // Build.MODEL and Build.VERSION.SDK. All three must match exactly.
        String[][] filters = new String[][]{
                {"xiaomi", "Redmi 6A", "27"},  //小米Redmi 6A, android 8.1
        };
        for (String[] filter : filters) { //是否命中黑名单
            if (filter[0].equals(Build.BRAND) && filter[1].equals(Build.MODEL) && filter[2].equals(Build.VERSION.SDK)) {
                return true;
            }
        }
        return false;
    }

    protected String getApkFilePath() {
        return mDownloadModel.getFileName();
    }

    public void install() {
        // startActivity returns at once, so the task is saved as it stands when the installer
        // screen opens, not after the user finishes installing.
        installAllApk(getApkFilePath());
        DownloadDbHelper.updateInfo(mDownloadModel);
    }

    private static void launchViewIntent(BaseApplication application, File file) {
        Intent intent = new Intent();
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        application.startActivity(intent);

        Logger.log("start %s for install %s", intent.getAction(), file);
    }

    /**
     * android 7.0 及以上使用FileProvider调起系统安装
     */
    private static void launchPackageInstaller(BaseApplication application, File file) {
        // Below API 24 this returns without starting anything.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is the package name plus ".FileProvider". It must match the provider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uriForFile = FileProvider.getUriForFile(application, application.getPackageName() + ".FileProvider", file);
        intent.setData(uriForFile);
        intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        application.startActivity(intent);

        Logger.log("start %s for install %s", intent.getAction(), file);
    }

    /**
     * 同时安装包括正常的apk和data/data目录下的apk
     *
     * @param filePath 安装包路径
     */
    public static void installAllApk(String filePath) {
        // Example: for package "app.x", a path containing "data/data/app.x" or starting with
        // "/data/user/" takes the private-storage route. A path on external storage goes straight
        // to installApk.
        if (filePath.contains("data/data/" + BaseApplication.getApplication().getPackageName()) || filePath.startsWith("/data/user/")) {
            installCacheApk(filePath);
        } else {
            installApk(filePath);
        }
    }

    /**
     * 安装应用
     *
     * @param filePath 安装包路径
     */
    public static void installApk(String filePath) {
        // A null or empty path is ignored. A path to a file that does not exist is filtered later,
        // in installApk(File).
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        installApk(new File(filePath));
    }

    /**
     * 安装data/data目录下的应用
     *
     * @param filePath 安装包 data/data 路径
     */
    public static void installCacheApk(String filePath) {
        File file = new File(filePath);
        FileUtils.chmodAppCacheFile(file);

        installApk(file);
    }

    /**
     * 安装应用
     *
     * @param applicationFile 安装包
     */
    public static void installApk(File applicationFile) {
        // A null or missing file is skipped silently, with no log and no callback.
        if (applicationFile != null && applicationFile.exists()) {
            BaseApplication application = BaseApplication.getApplication();

            // AutoInstallManager is notified with the absolute path before any intent is started,
            // even if starting it then throws.
            AutoInstallManager.getInstance().onInstallBefore(application, applicationFile.getAbsolutePath());
            // Example: an ordinary device on API 23 gets ACTION_VIEW with a file URI. On API 24 or
            // higher, or on a blocklisted device, launchPackageInstaller runs instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !isInstallBlocked()) {
                try {
                    launchViewIntent(application, applicationFile);
                } catch (Exception e) {
                    Logger.log(e);
                    launchPackageInstaller(application, applicationFile);
                }
            } else {
                launchPackageInstaller(application, applicationFile);
            }
        }
    }
}
