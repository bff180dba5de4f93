/*
 * Abstract hook that pairs a notification id, fixed at construction, with onBuild, where a
 * subclass turns a supplied NotificationCompat.Builder into the finished Notification.
 */
package com.m4399.framework.manager.notify;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

/**
 * 通知构建抽象类
 */
public abstract class BaseBuildNotifyListener {
    /**
     * 通知id
     */
    private int notificationId;

    public BaseBuildNotifyListener(int notifyId) {
        this.notificationId = notifyId;
    }

    /**
     * 获取通知id
     *
     * @return 返回通知id
     */
    public int getNotificationId() {
        return notificationId;
    }

    /**
     * 通知构建事件
     */
    public abstract Notification onBuild(NotificationCompat.Builder builder);
}
