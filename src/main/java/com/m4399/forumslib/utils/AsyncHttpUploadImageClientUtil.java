/*
 * Separate singleton client for image uploads, sharing the base cookie store and settings but
 * using a 30 second timeout.
 */
package com.m4399.forumslib.utils;

public class AsyncHttpUploadImageClientUtil extends AsyncHttpClientUtil{

    private static AsyncHttpUploadImageClientUtil uploadInstance;

    protected AsyncHttpUploadImageClientUtil() {
        super();
        // Overrides the 10 second timeout that the base constructor just set.
        client.setTimeout(30 * 1000);
    }

    public synchronized static AsyncHttpUploadImageClientUtil getInstance() {
        if (uploadInstance == null) {
            uploadInstance = new AsyncHttpUploadImageClientUtil();
        }
        return uploadInstance;
    }

}
