/*
 * A thin static facade the app uses for SharedPreferences: it forwards reads and writes to
 * SharedPrefsWriter and logs each typed write.
 */
package com.m4399.forums.settings;

import com.m4399.forumslib.utils.MyLog;

/**
 * 专注对接app层， SP存储空间以及封装细节
 *
 */
public class SharedPrefsUtil {

    public static void initialize() {
        SharedPrefsWriter.init();
    }

    /**
     * 兼顾老代码 保存任意原始类型数据
     */
    public static void putRawValue(String key, Object value) {
        SharedPrefsWriter.putRawValue(key, value);
    }

    /**
     * Unchecked cast: the caller's target type must match the key's stored type, or the assignment
     * throws ClassCastException.
     */
    public static <T> T getValue(SettingKey key) {
        return (T) SharedPrefsWriter.getValue(key);
    }

    public static void putValue(SettingKey key, Object value) {
        SharedPrefsWriter.putValue(key, value);
        MyLog.debug("sp setValue key :{}, value :{}", key, value);
    }

    /**
     * 兼顾老代码 读取字符串数据
     */
    public static String getRawString(String key) {
        return SharedPrefsWriter.getRawString(key);
    }


}
