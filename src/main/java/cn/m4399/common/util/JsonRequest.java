/*
 * Fetches a URL on a background thread started by the constructor, parses the body as a JSON
 * object and posts the outcome to the main thread. A failure or a status other than 200 reaches
 * onFailure, and cancel only keeps the callback from running.
 */
package cn.m4399.common.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A GET request for a JSON object. It is sent as soon as it is created; the callback runs on the
 * main thread, unless the request was cancelled first.
 */
public class JsonRequest implements Runnable {

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds, so each step fails
     * after 10 seconds without progress.
     */
    private static final int TIMEOUT = 10000;

    private final String url;
    private final Callback callback;
    /**
     * Bound to the main looper, so a request can be created on any thread and still report on the
     * main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel and read by the posted runnable; it is volatile so that a cancel made from
     * another thread is seen.
     */
    private volatile boolean cancelled;

    public JsonRequest(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
        // The fields are assigned before start, so the new thread sees their values.
        new Thread(this, "JsonRequest").start();
    }

    @Override
    public void run() {
        JSONObject data = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            // Any status other than 200 leaves data null, which ends in onFailure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                // The whole body is buffered in memory and decoded as UTF-8 before it is parsed.
                data = new JSONObject(out.toString("UTF-8"));
            }
        } catch (Exception e) {
            // Any failure, including a body that is not a JSON object, reports onFailure.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        final JSONObject result = data;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A cancel only stops the callback; by this point the network work has already
                // finished.
                if (cancelled) {
                    return;
                }
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public interface Callback {
        void onSuccess(JSONObject data);

        void onFailure();
    }
}
