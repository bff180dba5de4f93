/*
 * Reads and writes typed settings through SharedPreferencesUtils, choosing the typed accessor from
 * a ConfigValueType. The ISysConfigKey overloads unpack the key's type, name and default and
 * delegate to the typed overloads. getValue also stores a usable default the first time a key is
 * read, so later reads find a saved value.
 */
package com.m4399.framework.config;

import android.text.TextUtils;

import com.m4399.framework.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class Config {

    /**
     * Uses the key's own type and default, so a first read may also persist that default.
     */
    public static Object getValue(ISysConfigKey sysConfigKey){
        return getValue(sysConfigKey.getValueType(), sysConfigKey.getKey(), sysConfigKey.getDefaultValue());
    }

    @SuppressWarnings("unchecked")
    public static void setValue(ISysConfigKey sysConfigKey, Object value){
        setValue(sysConfigKey.getValueType(), sysConfigKey.getKey(), value);
    }

    @SuppressWarnings("unchecked")
    public static void setValue(ConfigValueType valueType, final String key, Object value){
        // Casts value to the Java type named by valueType, so a value of another type throws
        // ClassCastException; a type not listed falls to default and stores nothing.
        switch (valueType) {
            case String:
                SharedPreferencesUtils.putString(key, (String) value);
                break;
            case Integer:
                SharedPreferencesUtils.putInt(key, (Integer) value);
                break;
            case Long:
                SharedPreferencesUtils.putLong(key, (Long) value);
                break;
            case Boolean:
                SharedPreferencesUtils.putBoolean(key, (Boolean) value);
                break;
            case Float:
                SharedPreferencesUtils.putFloat(key,(Float) value);
                break;
            case Array:
                SharedPreferencesUtils.putArray(key, (ArrayList) value);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    public static Object getValue(ConfigValueType valueType, final String key, Object defaultValue){
        //如果值没有保存过, 且默认值不为空字符串, 则保存默认值
        if(!SharedPreferencesUtils.contains(key) && defaultValue != null && (defaultValue instanceof String ? !TextUtils.isEmpty((String) defaultValue) : true)){
            // Only String defaults are checked for emptiness: an Integer default of 0 is saved
            // here, while a String default of "" is skipped and the key stays absent.
            setValue(valueType, key, defaultValue);
        }
        Object result = null;
        switch (valueType) {
            case String:
                result = SharedPreferencesUtils.getString(key, (String) defaultValue);
                break;
            case Integer:
                result = SharedPreferencesUtils.getInt(key, (Integer) defaultValue);
                break;
            case Long:
                result = SharedPreferencesUtils.getLong(key, (Long) defaultValue);
                break;
            case Boolean:
                result = SharedPreferencesUtils.getBoolean(key, (Boolean) defaultValue);
                break;
            case Float:
                result = SharedPreferencesUtils.getFloat(key, (Float) defaultValue);
                break;
            case Array:
                result = SharedPreferencesUtils.getArray(key, (ArrayList) defaultValue);
                break;
            default:
                break;
        }
        // A type not listed in the switch leaves result null.
        return result;
    }
}
