/*
 * Reports the current process name, and whether the app's main process is in the foreground, by
 * scanning ActivityManager's list of running processes. The name found in that list is kept in a
 * static field, so later calls return it without asking the system again. Any exception during the
 * name lookup is logged and the result is null.
 */
package com.m4399.forumslib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/**
 * 
 * 进程控制类
 * 
 * 
 */
public class ProcessUtil {

    /**
     * Null until a running-process entry with this process's pid is found; once set, it is never
     * cleared.
     */
    private static String cachedProcessName;

    /**
     * 返回进程名称
     * @param context 上下文
     * @return 进程名字
     */
    public static String getProcessName(Context context) {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }
        try {
            ActivityManager manager =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);                                           

            List<ActivityManager.RunningAppProcessInfo>  list= manager.getRunningAppProcesses();  
            // A null list ends the lookup at once, without trying the /proc fallback.
            if (list == null) {
                return null;
            }
            BufferedReader reader = null;
            // Each entry is matched against this pid, and the first match wins.
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    cachedProcessName = info.processName;
                    break;
                }
            }
            if (cachedProcessName != null) {
                return cachedProcessName;
            }
            // 回退：从 /proc/<pid>/cmdline 读取进程名（不缓存）
            String cmdlineName;
            try {
                File cmdline = new File("/proc/" + pid + "/cmdline");
                reader = new BufferedReader(new FileReader(cmdline));
                // The cmdline file holds NUL-separated arguments with no newline, so readLine
                // returns the whole content and trim drops the trailing NULs, since it removes
                // characters at or below U+0020. An empty file gives null here, and the outer
                // catch then logs the exception and returns null.
                cmdlineName = reader.readLine().trim();
            }finally {
                if (reader != null) {
                    reader.close();
                }
            }
            return cmdlineName;
        } catch (Exception e) {
            MyLog.e(e);
        }
        return null;
        
    }
    
    /**
     * 判断是否处于应用的前台
     * @param context 上下文
     * @return 处于前台 返回true, 否则false
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String cn = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            // Only the process named exactly as the package is checked; other processes of the app
            // are ignored whatever their importance.
            if (appProcess.processName.equals(cn)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
