/*
 * Declares the statistics calls the app implements. The event overloads differ only in how labels
 * and parameters are passed. There is also a log call with an immediately flag, plus page and
 * activity lifecycle hooks.
 */
package com.m4399.framework.utils;

import android.app.Activity;

import java.util.Map;

/**
 * 统计事件接口，由Application(getStatEvent)提供实现
 */
public interface IStatEvent {

    void onEvent(String eventId, String label, Map<String, String> params);

    void onEvent(String eventId, Map<String, String> params);

    void onEvent(String eventId, String label);

    void onEvent(String eventId, String... values);

    void onEvent(String eventId);

    void onEventLog(String eventId, Map<String, Object> params, boolean immediately);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void onPause(Activity activity);

    void onResume(Activity activity);
}
