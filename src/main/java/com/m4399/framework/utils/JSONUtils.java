/*
 * Static, stateless wrappers over org.json. Each getter checks for a null container or key first,
 * then delegates to the matching opt method, so a missing key, a wrong type and a null input all
 * give the same fallback. parseJSONObjectFromString builds on parseJSONDataFromString, swapping
 * its null for an empty object.
 */
package com.m4399.framework.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON取值工具：取不到值时返回默认值(字符串为""，数字为0，对象与数组为null)，不抛异常
 */
public class JSONUtils {

    public static String getString(String key, JSONObject json) {
        // isNull is true both for a missing key and for JSON null; checking it first stops
        // optString from returning the text "null" for a JSON null.
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static String getString(int index, JSONArray array) {
        if (array == null || array.isNull(index)) {
            return "";
        }
        return array.optString(index, "");
    }

    public static int getInt(String key, JSONObject json) {
        if (json == null || key == null) {
            return 0;
        }
        // optInt coerces numbers and numeric strings, truncating 12.7 to 12; missing or
        // non-numeric values give 0.
        return json.optInt(key, 0);
    }

    public static long getLong(String key, JSONObject json) {
        if (json == null || key == null) {
            return 0;
        }
        return json.optLong(key, 0);
    }

    /**
     * true、"true"及非0数字为真
     */
    public static boolean getBoolean(String key, JSONObject json) {
        // Example: for {"a":"1"} the value is a String other than "true", so it is parsed: 1 != 0
        // gives true. The string "yes" fails to parse and gives false.
        if (json == null || key == null || json.isNull(key)) {
            return false;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates, so 0.5 becomes 0 and counts as false.
            return ((Number) value).intValue() != 0;
        }
        String text = String.valueOf(value);
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        try {
            return Integer.parseInt(text.trim()) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static JSONObject getJSONObject(int index, JSONArray array) {
        if (array == null) {
            return null;
        }
        // A non-object element or an out-of-range index gives null rather than an exception.
        return array.optJSONObject(index);
    }

    public static JSONObject getJSONObject(String key, JSONObject json) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONObject(key);
    }

    public static JSONArray getJSONArray(String key, JSONObject json) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONArray(key);
    }

    public static void putObject(String key, Object value, JSONObject json) {
        if (json == null || key == null) {
            return;
        }
        try {
            // A null value removes the key instead of storing it. The JSONException, thrown for
            // example for NaN or infinite doubles, is printed and swallowed.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文本为空或不是JSON对象时返回空对象
     */
    public static JSONObject parseJSONObjectFromString(String content) {
        JSONObject json = parseJSONDataFromString(content);
        // Callers always get an object to read fields from, even on bad input.
        return json == null ? new JSONObject() : json;
    }

    /**
     * 文本为空或不是JSON对象时返回null
     */
    public static JSONObject parseJSONDataFromString(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // trim runs before the BOM test, so spaces in front of a BOM are removed and the BOM
        // itself is stripped next.
        String text = content.trim();
        // 去掉UTF-8 BOM
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        try {
            // A JSON array or any other non-object text throws here and yields null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
