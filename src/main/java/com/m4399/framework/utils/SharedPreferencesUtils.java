/*
 * Static typed getters and setters over one private preferences file, looked up on every call.
 * Lists are stored as JSON array text and parsed back on read. Every setter writes through apply.
 */
package com.m4399.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.m4399.framework.BaseApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 框架配置(Config)的SharedPreferences存取
 */
public class SharedPreferencesUtils {

    private static final String PREFERENCES_NAME = "framework_config";

    /**
     * The name is fixed, so all methods share one file, which Android caches after the first
     * lookup.
     */
    private static SharedPreferences getPreferences() {
        return BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        getPreferences().edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    /**
     * 列表以JSON数组文本保存
     */
    public static void putArray(String key, ArrayList value) {
        // Items are put as they are: a list of 1 and "a" is stored as the text [1,"a"], and a null
        // list stores "[]".
        JSONArray array = new JSONArray();
        if (value != null) {
            for (Object item : value) {
                array.put(item);
            }
        }
        getPreferences().edit().putString(key, array.toString()).apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        // Reading a key with a getter of a different type from the one it was stored with throws
        // ClassCastException.
        return getPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    public static ArrayList getArray(String key, ArrayList defaultValue) {
        // A missing key returns defaultValue; a key holding non-array text also does, through the
        // JSONException.
        String text = getPreferences().getString(key, null);
        if (text == null) {
            return defaultValue;
        }
        try {
            JSONArray array = new JSONArray(text);
            ArrayList<Object> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Elements come back as the JSON library's own types, such as Integer, Long,
                // Double or a nested JSONArray, so a saved Long of 5 is read back as Integer 5.
                result.add(array.get(i));
            }
            return result;
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
