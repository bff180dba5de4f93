/*
 * Keeps a feedback QQ value in the app's private "settings" shared preferences through one lazily
 * created instance. Callers get the instance, then store or read the value, and an empty value
 * removes the key so that later reads return null.
 */
package com.m4399.forums.controllers.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.m4399.forums.base.ForumsApplication;

public class FeedbackSettings {

    private final SharedPreferences preferences;

    private static FeedbackSettings instance;

    // 禁止 new 对象
    private FeedbackSettings() {
        preferences = ForumsApplication.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static FeedbackSettings getInstance() {
        if (instance == null) {
            instance = new FeedbackSettings();
        }
        return instance;
    }


    /**
     * Null or empty input deletes the key instead of storing it, and commit writes synchronously
     * before returning.
     */
    public void setFeedbackQq(String qq) {
        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(qq)) {
            editor.remove("feedback_qq");
        } else {
            editor.putString("feedback_qq", qq);
        }
        editor.commit();
    }

    public String getFeedbackQq() {
        return preferences.getString("feedback_qq", null);
    }
}
