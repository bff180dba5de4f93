/*
 * Returns null from onBind, so the service cannot be bound. Because it returns START_NOT_STICKY,
 * the system does not restart it after it stops itself.
 */
package com.m4399.forums.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 以ForegroundService的通知id进入前台后立即停止，同一id的通知随之移除
 */
public class ForegroundInnerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(ForegroundService.NOTIFICATION_ID, new Notification());
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }
}
