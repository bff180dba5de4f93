/*
 * Static helpers over Android's process and package APIs. The first finds the current process name
 * by matching its pid against the running-process list. The second reads the application info
 * together with its meta-data. The third kills the current process.
 */
package com.m4399.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.m4399.framework.BaseApplication;

import java.util.List;

/**
 * 应用进程与信息
 */
public class AppUtils {

    /**
     * 当前进程名，找不到时返回null
     */
    public static String getCurProcessName(Context context) {
        int pid = Process.myPid();
        // getSystemService can return null; the name is then unknown and null is returned.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        // Both a null list and a list with no entry for this pid end in the null return below.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * 带meta-data的应用信息，读取失败返回null
     */
    public static ApplicationInfo getApplicationMetaInfo() {
        // Relies on BaseApplication.getApplication() being non-null; a null there throws
        // NullPointerException on the next line.
        BaseApplication application = BaseApplication.getApplication();
        try {
            return application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 结束当前进程
     */
    public static void killCurrentProcess() {
        // Kills the calling process itself, so code after this call is not expected to run.
        Process.killProcess(Process.myPid());
    }
}
