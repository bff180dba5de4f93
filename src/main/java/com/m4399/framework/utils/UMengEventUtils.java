/*
 * Static forwarders: each looks up the application's IStatEvent on every call and passes the event
 * on unchanged. The key/value overload first wraps its pair in a map.
 */
package com.m4399.framework.utils;

import com.m4399.framework.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件上报，经由Application的IStatEvent发出
 */
public class UMengEventUtils {

    private static IStatEvent getStatEvent() {
        BaseApplication application = BaseApplication.getApplication();
        // A null application or a null IStatEvent turns every call in this class into a silent
        // no-op.
        return application == null ? null : application.getStatEvent();
    }

    public static void onEvent(String eventId) {
        IStatEvent statEvent = getStatEvent();
        if (statEvent != null) {
            statEvent.onEvent(eventId);
        }
    }

    public static void onEvent(String eventId, String label) {
        IStatEvent statEvent = getStatEvent();
        if (statEvent != null) {
            statEvent.onEvent(eventId, label);
        }
    }

    public static void onEvent(String eventId, String key, String value) {
        // Builds a one-entry map, for example key "from" with value "home", and forwards it to the
        // map overload, which does the same null check.
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        onEvent(eventId, params);
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        IStatEvent statEvent = getStatEvent();
        if (statEvent != null) {
            statEvent.onEvent(eventId, params);
        }
    }
}
