/*
 * Runs as a sticky service whose start behaviour depends on the platform version. Below
 * JELLY_BEAN_MR2 it stays in the foreground. Up to N_MR1 it also hands NOTIFICATION_ID, shared
 * with the inner services, to an inner service.
 */
package com.m4399.forums.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * 前台服务，用于提高进程优先级。
 * 低于Android 7.1时以前台方式运行，再由内部服务以同一通知id进入前台后停止，从而去掉通知栏图标。
 */
public class ForegroundService extends Service {

    static final int NOTIFICATION_ID = 4399;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On N_MR1 and later neither branch runs: there is no foreground call, but START_STICKY
        // still applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(NOTIFICATION_ID, new Notification());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            startForeground(NOTIFICATION_ID, new Notification());
            // An instance of ForegroundPushService starts ForegroundPushInnerService; any other
            // instance starts ForegroundInnerService.
            Class<?> innerService = this instanceof ForegroundPushService
                    ? ForegroundPushInnerService.class : ForegroundInnerService.class;
            startService(new Intent(this, innerService));
        }
        return START_STICKY;
    }
}
