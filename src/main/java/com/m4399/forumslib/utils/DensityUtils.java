/*
 * Converts dp and sp to pixels using the display's density and scaledDensity. scaledDensity also
 * follows the user's font size. Adding 0.5 before truncating rounds positive values, so 3dp at
 * density 1.5 gives (int) 5.0 = 5.
 */
package com.m4399.forumslib.utils;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public class DensityUtils {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp 转 px，四舍五入
     */
    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
