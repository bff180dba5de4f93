/*
 * Formats text and numbers for display: a weighted text length, counts abbreviated in units of ten
 * thousand (万), byte sizes, the first number found in a string, and capped unread badges.
 */
package com.m4399.forums.utils;

import android.content.Context;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串格式化工具
 */
public class ForumsStringUtil {

    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * 计算字符的长度，中文算两个字符长度
     */
    public static int calculateLength(String c) {
        // Chars from 0x0391 to 0xFFE5 count 2, chars up to 0x00FF count 1, and chars in between
        // count nothing; for example "ab中" gives 1+1+2 = 4.
        char[] tempChar = c.toCharArray();
        int _len = 0;
        for (int j = 0; j < tempChar.length; j++) {
            if (tempChar[j] >= 0x0391 && tempChar[j] <= 0xFFE5) {
                _len += 2;
            } else if (tempChar[j] >= 0x0000 && tempChar[j] <= 0x00ff) {
                _len += 1;
            }
        }
        return _len;
    }

    /**
     * 数字格式化
     * 当 数字不小于 10000时，返回 {number / 10000}万
     * 否则返回原数字
     */
    public static String format(int num) {
        if (num < 10000) {
            return Integer.toString(num);
        }
        // Keeps one decimal and drops a trailing ".0": 12345 gives "1.2万", and 20000 gives "2.0",
        // which becomes "2万".
        return String.format("%.1f", num / 10000.0).replace(".0", "") + "万";
    }

    public static String formatHundredThousand(int num) {
        // Works like format, but numbers up to 99999 stay as plain digits.
        if (num < 100000) {
            return Integer.toString(num);
        }
        return String.format("%.1f", num / 10000.0).replace(".0", "") + "万";
    }

    public static final String getChineseNum(long del) {
        Context context = ForumsApplication.getApplication();
        if (del < 10000) {
            return Long.toString(del);
        } else {
            // Rounds to whole ten-thousands before filling the string resource: 15000 becomes 2,
            // and 14999 becomes 1.
            return context.getString(R.string.common_number_ten_thousand, Math.round(del * 1.0f / 10000));
        }
    }

    public static final String getFileSize(long result) {
        // Uses the shared two-decimal format: 1536 gives "1.50K", and 1048576 gives "1.00M".
        if (result < 1024) {
            return result + "B";
        }
        if (result < 1024 * 1024) {
            return  decimalFormat.format(result * 1.0f / 1024.0f) + "K";
        }
        return decimalFormat.format(result * 1.0f / (1024 * 1024.0f)) + "M";
    }

    /**
     * Returns the first run of digits, so "ab12c34" gives "12"; returns null when the string has
     * no digits.
     */
    public static final String getNumberFromString(String string) {
        String regEx = "(\\d+)";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(string);
        if (matcher.find())
            return matcher.group();
        return null;
    }

    public static final String getUnReadNum(int unreadNum) {
        // Counts of 100 or more show as "99+".
        if (unreadNum < 100) {
            return Integer.toString(unreadNum);
        } else {
            return "99+";
        }
    }
}
