/*
 * Decides whether an Activity, or a Context that wraps one, is finishing or destroyed. The Context
 * overload unwraps at most one wrapper layer and then delegates to the Activity overload.
 */
package com.m4399.forumslib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

/**
 * Activity 状态的工具类
 *
 */
public class ActivityStateUtil {

    /**
     * Activity状态
     */
    public final static class State {
    }


    /**
     * 是否已经销毁
     *
     * @param context
     * @return
     */
    public static boolean isDestroy(Context context) {
        if (context instanceof Activity) {
            return isDestroy((Activity) context);
        }

        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return isDestroy((Activity) baseContext);
            }
        }
        // Contexts with no Activity behind them, such as the application context, are treated as
        // alive.
        return false;
    }

    public static boolean isDestroy(Activity activity) {
        if (activity == null) {
            return true;
        }

        // isDestroyed exists only from API 17, so older releases fall back to isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(!activity.isFinishing() && !activity.isDestroyed());
        }

        return activity.isFinishing();
    }

}
