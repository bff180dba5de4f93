package com.m4399.forums.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DexUtils {
    /**
     * 传入各apk的绝对路径,获取该apk文件中指定的包名指定的activity信息
     *
     * @param context      上下文
     * @param apkPath      apk插件文件的路径
     * @param activityname 插件的包名+完整类名的activity名字
     * @return activityInfo
     */
    public static ActivityInfo getActivityInfo(Context context, String apkPath, String activityname) {
        PackageInfo packageArchiveInfo = getPackageInfo(context, apkPath, 0);
        if (packageArchiveInfo != null) {
            ActivityInfo[] activityInfos = packageArchiveInfo.activities;
            // activities is null when the archive declares none, so there is nothing to search.
            if (activityInfos == null) {
                return null;
            }
            for (ActivityInfo info : activityInfos) {
                if (activityname != null && info.name.equals(activityname)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 通过apk插件的meta-data "PlugEntry" 得到插件的入口类（包名+完整的类名）
     */
    public static String getDeployClassName(Context context, String apkPath) {
        String deployClassName = null;
        // 128 is PackageManager.GET_META_DATA, needed for applicationInfo.metaData to be filled
        // in.
        PackageInfo packageArchiveInfo = getPackageInfo(context, apkPath, 128);
        if (packageArchiveInfo != null) {
            ApplicationInfo appInfo = packageArchiveInfo.applicationInfo;
            Bundle metaData = appInfo.metaData;
            // metaData is null when the manifest declares none, so no entry class is found then.
            if (metaData != null) {
                deployClassName = metaData.getString("PlugEntry");
            }
        }
        return deployClassName;
    }

    /**
     * 根据casspath全类名，加载dex文件反射成Java对象，并返回之.
     *
     * @param context   上下文.
     * @param dexPath   dex文件的存放路径.
     * @param className 类名.
     * @return the object that reflected.
     */
    public static Object getDexObject(Context context, String dexPath, String className) {
        // Optimized dex output goes to the app's private "dex" directory; the parent loader is the
        // app's, so shared classes resolve there first.
        File dexOutputDir = context.getDir("dex", 0);
        DexClassLoader classLoader = new DexClassLoader(dexPath, dexOutputDir.getAbsolutePath(), null, context.getClassLoader());
        Object obj = null;
        try {
            Class<?> loadClass = classLoader.loadClass(className);
            // The entry class needs a public no-arg constructor; any failure is logged and null
            // returned.
            Constructor<?> constructor = loadClass.getConstructor();
            obj = constructor.newInstance();
        } catch (Exception e) {
            Log.e("DexUtils", e.toString());
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 根据传进来的插件路径，返回一个新的AssetManager
     *
     * @param dexPath 插件路径
     * @return resource 重新构造的AssetManager.
     */
    public static AssetManager getNewAssetManager(String dexPath) {
        AssetManager newAssetManager = null;// 创建入口
        try {
            // addAssetPath is not public API, so it is called by reflection; any failure yields
            // null instead of a half-configured manager.
            newAssetManager = AssetManager.class.newInstance();
            // 拿到hide的AddAssetPath这个方法
            Method addAssetPath = newAssetManager.getClass().getMethod("addAssetPath", String.class);
            // 添加一个插件的asset路径,是的newAssetManager知道了插件的Asset路径，以后就从newAssetManager拿资源
            addAssetPath.invoke(newAssetManager, dexPath);
        } catch (Exception e) {
            e.printStackTrace();
            newAssetManager = null;
        }
        return newAssetManager;
    }

    /**
     * 传入各apk的绝对路径,获取该apk的包信息
     *
     * @param context 上下文
     * @param apkPath apk插件文件的对应的本地缓存路径
     * @param flags   需要信息的类型
     * @return apk插件文件的packinfo
     */
    public static PackageInfo getPackageInfo(Context context, String apkPath, int flags) {
        PackageInfo packageArchiveInfo = null;
        int flag = flags;
        // Zero is treated as asking for activities, so callers cannot request no extra info at
        // all.
        if (flag == 0)
            flag = PackageManager.GET_ACTIVITIES;
        try {
            PackageManager pm = context.getPackageManager();
            packageArchiveInfo = pm.getPackageArchiveInfo(apkPath, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageArchiveInfo;
    }
}
