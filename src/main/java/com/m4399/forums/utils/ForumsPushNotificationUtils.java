/*
 * Posts system notifications for push messages through a single channel whose id is the package
 * name. pushNotifications and pushSingleNotification hand each model to pushNotification, first
 * loading its image asynchronously when the model names one. pushNotification checks the
 * foreground and test settings, builds an intent to UrlSkinActivity carrying the skip value and
 * page URL, sizes the large icon, and posts under the model's id. The static initializer creates
 * the channel when the class is first used, before any notification is built.
 */
package com.m4399.forums.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.m4399.forums.R;
import com.m4399.forums.lifecycle.ActivityTracker;
import com.m4399.forums.loader.DrawableCache;
import com.m4399.forums.loader.DrawableLoadListener;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.controllers.activities.UrlSkinActivity;
import com.m4399.forums.models.push.ForumsPushDataModel;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import common.log.Logger;

import java.util.List;

/**
 * 展示通知栏的工具
 */

public class ForumsPushNotificationUtils {
    static {
        // Runs when the class is loaded, so the channel exists before pushNotification targets it
        // on Android O and later.
        createNotificationChannel();
    }

    private static final String CHANNEL_NAME = "新消息通知";

    /**
     * 创建通知渠道
     */
    public static void createNotificationChannel() {

        // Notification channels exist only from Android O (API 26), so older systems skip channel
        // creation entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // A stored true setting means the channel is already registered, so creation is skipped.
        if ((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_NOTIFICATION_CHANNEL)) {
            Logger.log("渠道名称已创建, 忽略");
            return;
        }

        Context context = ForumsApplication.getApplication();

        // The channel id must equal the id given to NotificationCompat.Builder in
        // pushNotification, since both are the package name.
        NotificationChannel channel = new NotificationChannel(context.getPackageName(), CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH );

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * 获取通知图标
     */
    public static int getNotificationIconId() {
        // From Lollipop on, a different small-icon drawable is used; older versions get the plain
        // push icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return R.drawable.push_translation;
        return R.drawable.push;
    }

    /**
     * 展示一个简单通知
     *
     * @param forumsPushDataModel 推送的消息
     */
    public static void pushNotification(ForumsPushDataModel forumsPushDataModel, Bitmap icon) {

        Context context = ForumsApplication.getApplication();

        // Test mode lets notifications appear even while the app is in the foreground.
        boolean isTestModel = (Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_FRONT_PUSH);

        boolean isVibrateOn = (Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_PUSH_VIBRATE);

        MyLog.d("ForumsPushNotificationUtils", "是否测试前台推送模式{}", isTestModel);

        // The notification is dropped only when all three hold: test mode is off, the app is not
        // in the background, and the model does not ask for a foreground push.
        if (!isTestModel && !ActivityTracker.getInstance().isAppInBackground() && !forumsPushDataModel.frontPush()) {
            MyLog.d("ForumsPushNotificationUtils", "前台页面正在运行，不推送消息类通知！");
            return;
        }

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (null == nm) {
            return;
        }

        Intent mIntent = new Intent();
        mIntent.putExtra("intent.extra.readme_ad_skip", forumsPushDataModel.getSkip());
        mIntent.putExtra("intent.extra.readme_ad_url",
                forumsPushDataModel.getPageUrl());
        mIntent.setClass(context, UrlSkinActivity.class);

        // The model id is both the PendingIntent request code and the notification id. A message
        // whose id is already shown replaces that notification, and FLAG_UPDATE_CURRENT refreshes
        // the extras of the matching PendingIntent.
        int notificationId = forumsPushDataModel.getId();

        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, notificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon;

        // With no icon, the launcher image is decoded; otherwise the given bitmap is scaled to the
        // system large-icon width and height.
        if (null == icon) {
            largeIcon = BitmapUtils.decodeStreamABitmap(context, R.drawable.m4399_ic_launcher);
        } else {
            largeIcon = Bitmap.createScaledBitmap(icon,
                    context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                    context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), false);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());

        builder.setContentTitle(forumsPushDataModel.getTitle())
                .setContentText(forumsPushDataModel.getContent())
                .setTicker(forumsPushDataModel.getTitle())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOngoing(false)
                .setLargeIcon(largeIcon)
                .setSmallIcon(getNotificationIconId())
                .setWhen(System.currentTimeMillis())
                .setColor(context.getResources().getColor(R.color.m4399_lan_00a2ff))
                .setContentIntent(pendingIntent);

        // Vibration is the only default applied, and only when the vibrate setting is on.
        if (isVibrateOn) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        Notification notify = builder.build();

        MyLog.d("ForumsPushNotificationUtils", "推送消息！notification id：{}，标题：{}，内容：{}，skip：{}，url：{}", notificationId,
                forumsPushDataModel.getTitle(), forumsPushDataModel.getContent(), forumsPushDataModel.getSkip(), forumsPushDataModel.getPageUrl());

        nm.notify(notificationId, notify);
    }

    /**
     * 创建通知列表
     */
    public static void pushNotifications(List<ForumsPushDataModel> models) {
        // Models with images are posted only after their image loads, so notifications can appear
        // in a different order than the list.
        for (ForumsPushDataModel model : models) {
            pushSingleNotification(model);
        }
    }

    /**
     * 展示一条消息类型通知
     *
     * @param model 消息数据
     */
    public static void pushSingleNotification(final ForumsPushDataModel model) {
        final String imgUrl = model.getImg();

        // A blank image URL posts at once with the default icon. Otherwise posting waits for the
        // load, and a failed load still posts with the default icon.
        if (StringUtils.isBlank(imgUrl)) {
            pushNotification(model, null);
        } else {
            DrawableCache.getInstance().loadDrawable(imgUrl, new DrawableLoadListener() {
                public void onLoadStart() {

                }

                public void onLoading(int current, int total) {

                }

                @Override
                public void onLoadSuccess(Drawable drawable) {
                    pushNotification(model, BitmapUtils.drawable2Bitmap(drawable));
                }

                @Override
                public void onLoadFailure(Throwable exception) {
                    pushNotification(model, null);
                }
            });
        }
    }
}
