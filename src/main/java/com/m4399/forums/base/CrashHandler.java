/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it wraps the
 * throwable with a message describing the OS, the app version and the live activities. It writes
 * that to the crash log when logging is on, then hands the wrapper to the handler it replaced.
 * Lifecycle callbacks keep the live-activity map current, because the singleton's constructor
 * registers it with ActivityLifecycleManager.
 */
package com.m4399.forums.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.kit.lifecycle.ActivityLifecycleAdapter;
import com.m4399.forumslib.lifecycle.ActivityLifecycleManager;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;

/**
 * CrashHandler
 * 
 */

public class CrashHandler extends ActivityLifecycleAdapter implements Thread.UncaughtExceptionHandler{

    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Keyed by each activity's hashCode and kept in insertion order, so the crash text lists live
     * screens oldest first.
     */
    private LinkedHashMap<Integer, String> activityNames = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> pendingErrors = new LinkedHashMap<>();

    private static CrashHandler instance;
    public static CrashHandler getInstance(){
        if(instance == null){
         instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler(){
        ActivityLifecycleManager.getInstance().register(this);
    }

    public void register() {
        // The identity check makes repeat calls harmless. Without it, a second call would save
        // this handler as defaultHandler and lose the real previous one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityNames.put(activity.hashCode(),activity.getClass().getSimpleName());
        // Creating any activity discards all previously recorded errors.
        pendingErrors.clear();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityNames.remove(activity.hashCode());
    }

    /**
     * 包装崩溃异常，消息中带有设备及界面信息
     */
    private static class CrashWrapperException extends Exception {

        public CrashWrapperException(String message,Throwable cause){
            super(message,cause);
        }
    }

    private String buildDeviceInfo(){
        BaseActivity currentActivity = ForumsApplication.getApplication().getCurrentActivity2();
        StringBuilder sb = new StringBuilder(40);

        //截取第一个字符上传
        String releasePartVersion = StringUtils.isNotBlank(Build.VERSION.RELEASE) && Build.VERSION.RELEASE.length() >= 1 ? Build.VERSION.RELEASE.substring(0,1)
                : Build.VERSION.RELEASE;

        // releasePartVersion keeps one character, so release "8.1.0" is written as "8". A blank
        // release is written unchanged.
        sb.append("version ");
        sb.append(releasePartVersion);
        sb.append(", code ");
        sb.append(AppInfo.getVersionCode());
        sb.append(", top activity info ");
        // When no current activity is set, a placeholder is written instead of its state.
        sb.append(currentActivity != null ? currentActivity.dumpState() : "none");
        sb.append(", ");
        // Produces text such as "version 8, code 120, top activity info none, [MainActivity]".
        sb.append(activityNames.values());
        if (pendingErrors.size() > 0) {
            sb.append(", ");
            sb.append(pendingErrors.values());
        }
        return sb.toString();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Throwable wrapperException = new CrashWrapperException(buildDeviceInfo(), e);
        if (AppInfo.isWriteLog()) {
			MyLog.writeCrashLog(getStackTraceString(wrapperException));
        }

        // Skips forwarding when no previous handler was saved or when that handler is the current
        // default, which keeps the crash from looping back in. Without a forward, the method
        // simply returns after logging.
        if (this.defaultHandler != null
                && this.defaultHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            this.defaultHandler.uncaughtException(t, wrapperException);
        }
    }

    private String getStackTraceString(Throwable ex){

        // this is used to print the stack trace when an exception occurs
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        /**
         * Print cause of the exception
         */
        Throwable cause = ex.getCause();
        // printStackTrace already includes the "Caused by" chain. This loop additionally prints
        // each cause as its own full trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String stacktrace = writer.toString();
        printWriter.close();

        // For the wrapper, the localized message is the device summary built above.
        String errorMessage = "Exception: " + ex.getLocalizedMessage()
                + System.getProperty("line.separator")
                + "StackTrace: " + stacktrace;

        return errorMessage;
    }
}
