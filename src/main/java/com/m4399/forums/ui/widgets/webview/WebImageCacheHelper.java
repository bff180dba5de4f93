/*
 * Maps a picture URL to a file in the app cache's "webimage" folder and reports whether that file
 * holds data. getCacheFile builds the path, isCached checks it, and getCachedPath returns the
 * absolute path only after isCached passes.
 */
package com.m4399.forums.ui.widgets.webview;

import com.m4399.forumslib.ApplicationBase;
import com.m4399.forumslib.utils.MD5;

import java.io.File;

/**
 * Looks up pictures of web pages kept in the app's cache folder "webimage", one file per picture
 * named after the MD5 of its URL.
 */
public class WebImageCacheHelper {

    /**
     * The folder is not created here. The file name is the MD5 hex of the URL, so the same URL
     * always maps to the same file.
     */
    static File getCacheFile(String url) {
        File dir = new File(ApplicationBase.getApplication().getCacheDir(), "webimage");
        return new File(dir, MD5.getMd5Str(url));
    }

    public static boolean isCached(String url) {
        if (url == null) {
            return false;
        }
        File file = getCacheFile(url);
        // A file that exists but is empty counts as not cached.
        return file.isFile() && file.length() > 0;
    }

    /**
     * Path of the kept picture, or null when it isn't kept.
     */
    public static String getCachedPath(String url) {
        return isCached(url) ? getCacheFile(url).getAbsolutePath() : null;
    }
}
