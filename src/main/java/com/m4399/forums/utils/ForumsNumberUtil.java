/*
 * Checks and parses decimal number strings without throwing. isDigital accepts only ASCII 0-9, so
 * "-5" and "1.0" give false. parseInt trims first and falls back to 0, so " 12 " gives 12 and
 * "2147483648" overflows and gives 0.
 */
package com.m4399.forums.utils;

import android.text.TextUtils;

/**
 * 数字字符串工具
 */
public class ForumsNumberUtil {

    /**
     * 非空且全部由0-9组成
     */
    public static boolean isDigital(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 不是整数（或超出int范围）时返回0
     */
    public static int parseInt(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
