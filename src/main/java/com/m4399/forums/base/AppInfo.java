/*
 * Resolves the app's identity and build switches: version code and name from the package manager,
 * several flags and keys from manifest meta-data, and a distribution channel. Meta-data is read in
 * one pass into static fields. Every getter first calls loadMetaData if no pass has succeeded yet,
 * then returns the cached field. The channel follows its own path: the cached value, then shared
 * preferences, then an APK entry name, then the UMENG_CHANNEL meta-data.
 */
package com.m4399.forums.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.core.ZipFile;

import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forumslib.model.BuildType;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.util.Iterator;

/**
 * Startup configuration: version, channel and manifest meta-data
 * 
 */

public class AppInfo {
    private static int versionCode;
    private static String versionName;

    private static String umengChannel;
    private static String channelId;
    private static String apiKind;
    private static boolean developMode;
    private static boolean writeLog;
    private static boolean leakCanary;
    private static String tdAppId;

    /**
     * Set true only after every field has been read. A missing package leaves it false, so the
     * next getter retries the whole read.
     */
    private static boolean metaDataLoaded;


    /**
     * Prefers the channel saved in preferences. Otherwise it scans the APK and saves a non-empty
     * result, so the scan repeats only until one succeeds.
     */
    public static synchronized void loadChannelId() {
        String channelId = (String) SharedPrefsUtil.getValue(SettingKey.APP_CHANNEL_ID);
        if (!TextUtils.isEmpty(channelId)) {
            AppInfo.channelId = channelId;
        } else {
            AppInfo.channelId = readChannelFromApk(ForumsApplication.getApplication());
            if (!TextUtils.isEmpty(AppInfo.channelId)) {
                SharedPrefsUtil.putValue(SettingKey.APP_CHANNEL_ID, AppInfo.channelId);
            }
        }
    }

    /**
     * Falls back to the UMENG_CHANNEL meta-data when neither preferences nor the APK give a
     * channel. That fallback is kept in channelId but is not written to preferences.
     */
    public static synchronized String getChannel() {
        if (StringUtils.isBlank(channelId)) {
            loadChannelId();
        }
        if (StringUtils.isBlank(channelId)) {
            if (!metaDataLoaded) {
                loadMetaData();
            }
            channelId = umengChannel;
        }
        return channelId;
    }


    public static String getDefaultEnv() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        // The empty-string branch covers the case where no load has succeeded. After a successful
        // load, a missing API_KIND key yields the text "null", because of String.valueOf.
        return apiKind == null ? "" : apiKind;
    }

    public static BuildType getReleaseMode() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        // A true DEVELOP_MODE maps to INTERNAL and anything else maps to PUBLIC. StartupConfigImpl
        // turns these into 2 and 1.
        if (developMode) {
            return BuildType.INTERNAL;
        } else {
            return BuildType.PUBLIC;
        }
    }

    public static int getVersionCode() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return versionCode;
    }

    public static String getVersionName() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return versionName;
    }

    private static void loadMetaData() {
        try {
            Context context = ForumsApplication.getApplication();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
            // String.valueOf turns an absent key into the text "null", so the string fields are
            // non-null after a successful load.
            umengChannel = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
            apiKind = String.valueOf(appInfo.metaData.get("API_KIND"));
            developMode = (Boolean) appInfo.metaData.get("DEVELOP_MODE");
            writeLog = (Boolean) appInfo.metaData.get("IS_WRITE_LOG");

            // LEAKCANARY is read only on SDK levels above 10. Older devices get false.
            if (Build.VERSION.SDK_INT > 10) {
                leakCanary = (Boolean) appInfo.metaData.get("LEAKCANARY");
            } else {
                leakCanary = false;
            }
            tdAppId = String.valueOf(appInfo.metaData.get("TD_APP_ID"));
            metaDataLoaded = true;
        } catch (PackageManager.NameNotFoundException e) {
            metaDataLoaded = false;
            e.printStackTrace();
        }
    }

    public static boolean isDevelopMode() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return developMode;
    }

    public static boolean isWriteLog() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return writeLog;
    }

    public static boolean isLeakCanary() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return leakCanary;
    }

    public static String getTdAppId() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return tdAppId;
    }

    // Reads the channel from the first APK entry whose path contains "4399channel_"
    private static String readChannelFromApk(Context context) {
        // Stays empty when the archive can't be read, when no entry matches, or when the matching
        // path contains no '/'. In each of these cases loadChannelId saves nothing.
        String result = "";
        String s = context.getApplicationInfo().sourceDir;
        try {
            ZipFile readChannel = new ZipFile(s);
            Iterator<FileHeader> channel = readChannel.getFileHeaders().iterator();
            while (channel.hasNext()) {
                FileHeader entry = channel.next();
                String str = entry.getFileName();
                // Only the first matching entry is used. The loop breaks even if that path yields
                // no channel.
                if (str.indexOf("4399channel_") != -1) {
                    MyLog.e("AppStartupConfig", str);
                    // For a path of the form "META-INF/" + prefix + "abc", split[1] is prefix +
                    // "abc", and removing the prefix leaves "abc". Only the second path segment is
                    // ever used.
                    String[] split = str.split("/");
                    if (split != null && split.length > 1) {
                        String s2 = split[1];
                        MyLog.e("AppStartupConfig", s2);
                        String s3 = s2.replace("4399channel_", "");
                        MyLog.e("AppStartupConfig", s3);
                        result = s3;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
