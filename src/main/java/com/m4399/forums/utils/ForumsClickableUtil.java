/*
 * Throttles repeated clicks with one static timestamp shared by both methods; every call, allowed
 * or not, resets it, so rapid taps stay refused until a gap longer than the threshold occurs.
 */
package com.m4399.forums.utils;

public class ForumsClickableUtil {

    private static long lastClickTime;

    public static boolean allowClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (timeD > 800L) {
            return true;
        }
        return false;
    }

    //按个人习惯设置时间
    public static boolean allowClick(long time) {
        long last = System.currentTimeMillis();
        long lastD = last - lastClickTime;
        lastClickTime = last;
        if (lastD > time) {
            return true;
        }
        return false;
    }
}
