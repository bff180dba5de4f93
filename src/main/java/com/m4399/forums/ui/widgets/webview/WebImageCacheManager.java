/*
 * Keeps the results of WebImageCacheHelper lookups in one process-wide instance, so repeated
 * requests for a URL skip the file check. Every use of the map goes through synchronized methods.
 * After release() empties the map, paths are looked up on disk again.
 */
package com.m4399.forums.ui.widgets.webview;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the paths of web page pictures already looked up in the cache folder (see
 * {@link WebImageCacheHelper}) until release.
 */
public class WebImageCacheManager {

    private static WebImageCacheManager instance;

    private final Map<String, String> cachedPaths = new HashMap<>();

    public static synchronized WebImageCacheManager getInstance() {
        if (instance == null) {
            instance = new WebImageCacheManager();
        }
        return instance;
    }

    /**
     * Path of the kept picture of url, or null when it isn't kept.
     */
    public synchronized String getCachedPath(String url) {
        if (url == null) {
            return null;
        }
        String path = cachedPaths.get(url);
        // Only hits are stored, so a URL that isn't cached yet is checked on disk on every call
        // until its file appears.
        if (path == null) {
            path = WebImageCacheHelper.getCachedPath(url);
            if (path != null) {
                cachedPaths.put(url, path);
            }
        }
        return path;
    }

    public synchronized void release() {
        cachedPaths.clear();
    }
}
