/*
 * Asks the system media scanner to index one file through the application context.
 */
package com.m4399.forums.utils;

import android.media.MediaScannerConnection;

import com.m4399.forums.base.ForumsApplication;

/**
 * 把新保存的文件登记到系统媒体库，图库应用才能看到它
 */
public class MediaScanner {

    public static void scanFile(String path, String mimeType) {
        if (path == null) {
            return;
        }
        // No completion listener is passed, so the caller is never told when the scan finishes.
        MediaScannerConnection.scanFile(ForumsApplication.getApplication(),
                new String[]{path}, new String[]{mimeType}, null);
    }
}
