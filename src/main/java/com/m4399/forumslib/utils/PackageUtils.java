/*
 * Looks up an app's label and version through PackageManager, either for an installed package by
 * name or for an apk file on disk via getPackageArchiveInfo. Each method catches any exception and
 * returns a default instead: an empty string for names and 0 for the version code.
 */
package com.m4399.forumslib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Util for package like APK
 */
public class PackageUtils {

    public static String getApkNameByPackageName(Context context,
                                                 String packageName) {
        PackageManager pm = context.getPackageManager();
        String apkName = "";
        try {
            // A package that is not installed throws here, and the empty string is returned.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            apkName = pm.getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkName;
    }

    public static int getVersionCodeByApkPath(Context context, String apkPath) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            // Flags of 0 read only the basic fields. A null result means the file could not be
            // parsed as a package, and the version code stays 0.
            PackageInfo info = manager.getPackageArchiveInfo(apkPath, 0);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionNameByApkPath(Context context, String apkPath) {

        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageArchiveInfo(apkPath, 0);
            if (info != null) {
                // If the apk declares no versionName, null is returned rather than the empty
                // string.
                versionName = info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getVersionNameByPackageName(Context context,
                                                     String packageName) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            // A package that is not installed throws here, and the caller gets the empty string.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
