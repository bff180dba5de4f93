/*
 * Reads values from org.json objects by dot-separated paths such as "data.user.id". Each getter
 * splits the path, walks every segment but the last through getNestedJSONObject, then reads the
 * last segment with the matching opt method. A missing or non-object intermediate therefore yields
 * the getter's default instead of an exception. The list helpers build on getJSONArray, and
 * parseArray converts each element to a model class with Fson.
 */
package com.m4399.forums.utils;

import com.jalnolia.fson.apt.Fson;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumsJsonUtilPK {

    /**
     * Returns the object that holds the final key. For "a.b.c" (length 3) it reads a at i=0, then
     * b at i=1; since i now equals length-2, it returns b for the caller to read c. Any missing or
     * non-object step returns null. Callers use it only for paths containing a dot.
     */
    private static JSONObject getNestedJSONObject(String[] paths, JSONObject jsonObject, int i, int length) {
        JSONObject object = jsonObject.optJSONObject(paths[i]);
        if (object == null) {
            return null;
        }
        if (i == length - 2) {
            return object;
        }
        return getNestedJSONObject(paths, object, i + 1, length);
    }

    /**
     * A null object, a missing parent or a missing key gives false; optBoolean also accepts the
     * strings "true" and "false".
     */
    public static boolean getBoolean(String path, JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        if (path.indexOf(".") == -1) {
            return jsonObject.optBoolean(path);
        }
        String[] paths = path.split("\\.");
        int length = paths.length;
        JSONObject object = getNestedJSONObject(paths, jsonObject, 0, length);
        if (object == null) {
            return false;
        }
        return object.optBoolean(paths[length - 1]);
    }

    /**
     * fallback is returned for a null object, a missing parent, or a last key that is absent or
     * not numeric.
     */
    public static int getInt(String path, JSONObject jsonObject, int fallback) {
        if (jsonObject == null) {
            return fallback;
        }
        if (path.indexOf(".") == -1) {
            return jsonObject.optInt(path, fallback);
        }
        String[] paths = path.split("\\.");
        int length = paths.length;
        JSONObject object = getNestedJSONObject(paths, jsonObject, 0, length);
        if (object == null) {
            return fallback;
        }
        return object.optInt(paths[length - 1], fallback);
    }

    /**
     * The object must be non-null. The result is null when the array or any parent is missing.
     */
    public static JSONArray getJSONArray(String path, JSONObject object) {
        if (path.indexOf(".") == -1) {
            return object.optJSONArray(path);
        }
        String[] paths = path.split("\\.");
        int length = paths.length;
        JSONObject nested = getNestedJSONObject(paths, object, 0, length);
        if (nested == null) {
            return null;
        }
        return nested.optJSONArray(paths[length - 1]);
    }

    /**
     * A blank path or null object returns null before any lookup.
     */
    public static JSONObject getJSONObject(String path, JSONObject jsonObject) {
        if (StringUtils.isBlank(path) || jsonObject == null) {
            return null;
        } else if (path.indexOf(".") == -1) {
            return jsonObject.optJSONObject(path);
        } else {
            String[] paths = path.split("\\.");
            int length = paths.length;
            JSONObject object = getNestedJSONObject(paths, jsonObject, 0, length);
            if (object == null) {
                return null;
            }
            return object.optJSONObject(paths[length - 1]);
        }
    }

    public static long getLong(String path, JSONObject jsonObject, long fallback) {
        if (jsonObject == null) {
            return fallback;
        }
        if (path.indexOf(".") == -1) {
            return jsonObject.optLong(path, fallback);
        }
        String[] paths = path.split("\\.");
        int length = paths.length;
        JSONObject object = getNestedJSONObject(paths, jsonObject, 0, length);
        if (object == null) {
            return fallback;
        }
        return object.optLong(paths[length - 1], fallback);
    }

    /**
     * Returns null only for a null object or a missing parent; a missing last key gives the empty
     * string, as optString does.
     */
    public static String getString(String path, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        if (path.indexOf(".") == -1) {
            return jsonObject.optString(path);
        }
        String[] paths = path.split("\\.");
        int length = paths.length;
        JSONObject object = getNestedJSONObject(paths, jsonObject, 0, length);
        if (object == null) {
            return null;
        }
        return object.optString(paths[length - 1]);
    }

    /**
     * Each element is read with optString, so numbers and booleans become their text form; the
     * result is null when the array is missing.
     */
    public static String[] getStringArray(String path, JSONObject jsonObject) {
        JSONArray jsonArray = getJSONArray(path, jsonObject);
        if (jsonArray == null) {
            return null;
        }
        String[] strings = new String[jsonArray.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = jsonArray.optString(i);
        }
        return strings;
    }

    /**
     * Never returns null. A missing array gives an empty list, and elements that fail Fson
     * conversion are printed and skipped, so the list can be shorter than the array.
     */
    public static <T> List<T> parseArray(JSONObject object, String path, Class<T> cls) {
        ArrayList<T> changeInfoModels = new ArrayList<>();
        JSONArray jsonArray = ForumsJsonUtilPK.getJSONArray(path, object);
        if (jsonArray == null) {
            return changeInfoModels;
        }
        for (int i = 0, len = jsonArray.length(); i < len; ++i) {
            JSONObject jsonObject = JSONUtils.getJSONObject(i, jsonArray);
            try {
                changeInfoModels.add(Fson.convert2Model(jsonObject, cls));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return changeInfoModels;
    }

    /**
     * Returns null for a missing or empty array, unlike parseArray's empty list; non-numeric
     * elements become 0 through optInt.
     */
    public static ArrayList<Integer> parseIntArray(JSONObject jsonObject, String path) {
        JSONArray jsonArray = getJSONArray(path, jsonObject);
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        ArrayList<Integer> arrayList = new ArrayList<>(jsonArray.length());
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            arrayList.add(Integer.valueOf(jsonArray.optInt(i)));
        }
        return arrayList;
    }

    /**
     * Same lookup as the fallback overload, with 0 as the default.
     */
    public static int getInt(String path, JSONObject jsonObject) {
        if (jsonObject == null) {
            return 0;
        }
        if (path.indexOf(".") == -1) {
            return jsonObject.optInt(path);
        }
        String[] paths = path.split("\\.");
        int length = paths.length;
        JSONObject object = getNestedJSONObject(paths, jsonObject, 0, length);
        if (object == null) {
            return 0;
        }
        return object.optInt(paths[length - 1]);
    }

    public static String getString(String path, JSONObject jsonObject, String fallback) {
        if (jsonObject == null) {
            return fallback;
        }
        if (path.indexOf(".") == -1) {
            return jsonObject.optString(path, fallback);
        }
        String[] paths = path.split("\\.");
        int length = paths.length;
        JSONObject object = getNestedJSONObject(paths, jsonObject, 0, length);
        if (object == null) {
            return fallback;
        }
        return object.optString(paths[length - 1], fallback);
    }

    /**
     * Index-based read that returns null instead of throwing when the index is out of range or the
     * element is not an object.
     */
    public static JSONObject getJSONObject(int index, JSONArray jsonArray) {
        try {
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
