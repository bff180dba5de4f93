/*
 * Separate singleton client for downloads, with the base configuration except for a 30 second
 * timeout.
 */
package com.m4399.forumslib.utils;

public class AsyncHttpDownloadClientUtil extends AsyncHttpClientUtil{

    private static AsyncHttpDownloadClientUtil downloadInstance;

    protected AsyncHttpDownloadClientUtil() {
        super();
        client.setTimeout(30 * 1000);
    }
    /**
     * Obtain it through getInstence; the inherited static getInstance returns the base-class
     * instance.
     */
    public synchronized static AsyncHttpDownloadClientUtil getInstence() {
        if (downloadInstance == null) {
            downloadInstance = new AsyncHttpDownloadClientUtil();
        }
        return downloadInstance;
    }
}
