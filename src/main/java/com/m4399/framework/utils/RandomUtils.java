/*
 * Builds strings from one shared Random over a fixed 62-character table.
 */
package com.m4399.framework.utils;

import java.util.Random;

/**
 * 随机字符串
 */
public class RandomUtils {

    private static final String ALPHANUMERIC = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    /**
     * 由字母和数字组成的随机字符串
     */
    public static String randomAlphanumeric(int count) {
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // Each character is drawn uniformly from the table. A count of 0 gives "", and a
            // negative count makes the StringBuilder constructor throw.
            builder.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }
}
