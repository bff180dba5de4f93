/*
 * Reports analytics events to both MobclickAgent and TCAgent. When the log feature flag is on, it
 * also shows the event as a long toast. The Fragment and Context overloads work out a page label
 * and forward to the CharSequence or Map overload, and those two do the reporting.
 */
package com.m4399.forumslib.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.m4399.forumslib.ApplicationBase;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件简单封装
 */
public class EventUtils {

    public static void onEvent(String event) {
        MyLog.d("EventUtils", event);
        ApplicationBase applicationBase = ApplicationBase.getApplication();

        MobclickAgent.onEvent(applicationBase, event);
        TCAgent.onEvent(applicationBase, event);

        if (applicationBase.getFeatureFlags().isLogEnabled()) {
            Toast.makeText(applicationBase, event, Toast.LENGTH_LONG).show();
        }
    }

    public static void onEvent(String event, Fragment fragment) {
        if (fragment == null) return;
        // A String argument binds to the CharSequence overload, so the fragment's class name
        // becomes the event label.
        onEvent(event, fragment.getClass().getSimpleName());
    }

    public static void onEvent(String event, Context context, Object... params) {
        if (context == null) {
            // A null context falls back to the current activity; if there is none, nothing is
            // reported.
            context = ApplicationBase.getApplication().getCurrentActivity2();
            if (context == null) {
                return;
            }
        }

        String simpleName = context.getClass().getSimpleName();
        CharSequence title = simpleName;
        //区分不同页面的聊天事件
        if (context instanceof Activity && !simpleName.contains("Chat")) {//非聊天页面获取标题
            // Activities whose class name lacks "Chat" are labeled by their title. Chat screens
            // and non-activity contexts keep the class name, which keeps chat events from
            // different pages apart.
            title = ((Activity) context).getTitle();
        }

        Map<String, String> map;
        if (params == null || params.length == 0) {
            onEvent(event, title);
        } else {
            map = new HashMap<String, String>();
            map.put("type", title.toString());
            // Each parameter's text is used as both key and value, so duplicates collapse into one
            // entry, and a parameter whose text is "type" would overwrite the page label.
            for (Object object : params) {
                String param = object.toString();
                map.put(param, param);
            }
            onEvent(event, map);
        }
    }

    public static void onEvent(String event, CharSequence title) {
        MyLog.d("EventUtils", "{}, {}", event, title);
        // A null title is logged but not reported.
        if (title == null)
            return;
        ApplicationBase applicationBase = ApplicationBase.getApplication();
        MobclickAgent.onEvent(applicationBase, event, title.toString());
        TCAgent.onEvent(applicationBase, event, title.toString());

        if (applicationBase.getFeatureFlags().isLogEnabled()) {
            Toast.makeText(applicationBase, event + "/" + title, Toast.LENGTH_LONG).show();
        }
    }

    public static void onEvent(String eventId, Map<String, String> map) {
        MyLog.d("EventUtils", "{},{}", eventId, map);
        ApplicationBase applicationBase = ApplicationBase.getApplication();

        MobclickAgent.onEvent(applicationBase, eventId, map);
        // TCAgent takes an extra label argument, which is passed here as an empty string.
        TCAgent.onEvent(applicationBase, eventId, "", map);
        if (applicationBase.getFeatureFlags().isLogEnabled()) {
            Toast.makeText(applicationBase, eventId + "/" + map, Toast.LENGTH_LONG).show();
        }
    }
}
