/*
 * Stores typed settings in the app's default SharedPreferences through one shared Editor that is
 * created lazily and applied after every write. Reads go through SettingKey, whose type picks the
 * getter and whose default fills in missing values. Collections are flattened into one string
 * joined by LIST_SEPARATOR and split back into a list on read.
 */
package com.m4399.forums.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.m4399.forums.base.ForumsApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * SharedPreferences 读写实现
 */
class SharedPrefsWriter {
    private static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ForumsApplication.getApplication());
    /**
     * Shared by all writers and created on the first write, with double-checked locking on prefs.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Joins collection items into one string; split treats it as a regex, and every character in
     * it matches literally.
     */
    private static String LIST_SEPARATOR = "\n-------\n";

    private static void apply() {
        editor.apply();
    }

    /**
     * Set values get a separator after every item, so {a, b} becomes a, sep, b, sep; split drops
     * the trailing empty piece on read. Values of other types are skipped, but apply still runs.
     */
    public static void putRawValue(String k, Object v) {
        if (editor == null) {
            synchronized (prefs) {
                if (editor == null) {
                    editor = prefs.edit();
                }
            }
        }
        if (v instanceof Boolean) {
            editor.putBoolean(k, (Boolean) v);
        } else if (v instanceof Integer) {
            editor.putInt(k, (Integer) v);
        } else if (v instanceof String) {
            editor.putString(k, (String) v);
        } else if (v instanceof Long) {
            editor.putLong(k, (Long) v);
        } else if (v instanceof Float) {
            editor.putFloat(k, (Float) v);
        } else if (v instanceof Set) {
            Set set = (Set) v;
            StringBuilder builder = new StringBuilder();
            for (String item : (Set<String>) set) {
                builder.append(item);
                builder.append(LIST_SEPARATOR);
            }
            editor.putString(k, builder.toString());
        }

        apply();
    }

    public static String getRawString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * 注：调用方需要自行转型为对应类型
     */
    public static Object getValue(SettingKey key) {
        // Stays null for an APITYPE key, or when an Array key's text is empty.
        Object result = null;
        switch (key.getType()) {
            case Boolean:
                result = prefs.getBoolean(key.getKey(), (Boolean) key.getDefaultValue());
                break;
            case Integer:
                result = prefs.getInt(key.getKey(), (Integer) key.getDefaultValue());
                break;
            case String:
                result = prefs.getString(key.getKey(), (String) key.getDefaultValue());
                break;
            case Long:
                result = prefs.getLong(key.getKey(), (Long) key.getDefaultValue());
                break;
            case Float:
                result = prefs.getFloat(key.getKey(), (Float) key.getDefaultValue());
                break;

            // The default collection is joined the same way to serve as the fallback text. The
            // stored or default text is split back into a mutable ArrayList, and with an empty
            // default and nothing stored the result is null rather than an empty list.
            case Array:
                Collection defaultValue = (Collection) key.getDefaultValue(); //判空
                StringBuilder builder = new StringBuilder();
                if (defaultValue != null) {
                    for (String item : (Collection<String>) defaultValue) {
                        builder.append(item);
                        builder.append(LIST_SEPARATOR);
                    }
                }

                String json = prefs.getString(key.getKey(), builder.toString());
                if (!TextUtils.isEmpty(json)) {
                    String[] itemArray = json.split(LIST_SEPARATOR);
                    List list = new ArrayList<>(Arrays.asList(itemArray));
                    result = list;
                }
                break;
            default:
        }

        return result;
    }

    public static void putValue(SettingKey key, Object v) {

        if (editor == null) {
            synchronized (prefs) {
                if (editor == null) {
                    editor = prefs.edit();
                }
            }
        }

        if (v instanceof Boolean) {
            editor.putBoolean(key.getKey(), (Boolean) v);
        } else if (v instanceof Integer) {
            editor.putInt(key.getKey(), (Integer) v);
        } else if (v instanceof String) {
            editor.putString(key.getKey(), (String) v);
        } else if (v instanceof Long) {
            editor.putLong(key.getKey(), (Long) v);
        } else if (v instanceof Float) {
            editor.putFloat(key.getKey(), (Float) v);
        } else if (v instanceof ArrayList) {
            ArrayList<String> strList = (ArrayList<String>) v;
            if (strList != null && strList.size() != 0) {
                StringBuilder builder = new StringBuilder(strList.get(0));
                for (int i = 1, len = strList.size(); i < len; i++) {
                    builder.append(LIST_SEPARATOR);
                    builder.append(strList.get(i));
                }
                editor.putString(key.getKey(), builder.toString());
            } else { //v为空 putString(null)会出项异常
                editor.putString(key.getKey(), "");
            }

        } else if (v instanceof Collection) {
            Collection<?> strList = (Collection<?>) v;
            if (strList.isEmpty()) {
                editor.putString(key.getKey(), "");
            } else {
                int i = 0;
                StringBuilder builder = new StringBuilder();
                // Items are appended by their string form, so non-String items come back as
                // strings on read.
                for (Object item : strList) {
                    if (i++ == 0) {
                        builder.append(item);
                    } else {
                        builder.append(LIST_SEPARATOR);
                        builder.append(item);
                    }
                }
                editor.putString(key.getKey(), builder.toString());
            }

        }
        // Applied even when v matched no branch, such as null, which then writes nothing for this
        // key.
        apply();
    }

    /**
     * Empty: prefs is set up when the class initializes, so calling this only triggers that
     * initialization.
     */
    public static void init() {

    }

}
