/*
 * Provides one lazily created instance whose start() creates the push notification channel and
 * then records a true flag in settings. The flag is written after the channel call, so it is set
 * only if that call returns normally; start() itself never reads it.
 */
package com.m4399.forums.msg;

import android.content.Context;

import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.utils.ForumsPushNotificationUtils;

/**
 * 通知栏消息的准备：创建推送通知渠道，只创建一次
 */
public class NotifyManager {

    private static NotifyManager instance;

    private NotifyManager() {
    }

    public static NotifyManager getInstance() {
        synchronized (NotifyManager.class) {
            if (instance == null) {
                instance = new NotifyManager();
            }
        }
        return instance;
    }

    public void start(Context context) {
        ForumsPushNotificationUtils.createNotificationChannel();
        SharedPrefsUtil.putValue(SettingKey.SETTING_NOTIFICATION_CHANNEL, true);
    }
}
