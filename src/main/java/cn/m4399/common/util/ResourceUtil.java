/*
 * Looks up the SDK's ids, layouts, styles, drawables and strings by name, using
 * Resources.getIdentifier against the host app's package. Every lookup shares the static context
 * that init stores, so calling any of them before init throws NullPointerException.
 */
package cn.m4399.common.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host app's package, so the SDK carries no R class of
 * its own. init must run first.
 */
public class ResourceUtil {

    private static Context context;

    public static void init(Context context) {
        // Keeping the application context means the class does not hold on to the activity that
        // called init.
        ResourceUtil.context = context.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
        // Returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getLayoutId(String name) {
        return getLayout(name);
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static String getString(String name) {
        // An unknown name gives id 0, and getString throws Resources.NotFoundException for it.
        return context.getString(getIdentifier(name, "string"));
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static String getStringById(int id) {
        return getString(id);
    }

    public static CharSequence getText(String name) {
        return context.getText(getIdentifier(name, "string"));
    }

    /**
     * The text of a result message, by its string name.
     */
    public static String getMessage(String name) {
        return getString(name);
    }
}
