/*
 * Pure string check with no I/O; a null name counts as not a gif.
 */
package com.m4399.framework.utils;

import java.util.Locale;

/**
 * 按文件名（或URL）判断文件类型
 */
public class FilenameUtils {

    /**
     * 去掉查询串和锚点后以 .gif 结尾（不分大小写）
     */
    public static boolean isGif(String name) {
        if (name == null) {
            return false;
        }
        String path = name;
        // The query is cut first, then the fragment: "pic.GIF?w=1#top" becomes "pic.GIF",
        // lower-cases to "pic.gif", and matches.
        int end = path.indexOf('?');
        if (end != -1) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end != -1) {
            path = path.substring(0, end);
        }
        // Locale.US keeps lower-casing free of locale rules such as the Turkish dotted I.
        return path.toLowerCase(Locale.US).endsWith(".gif");
    }
}
