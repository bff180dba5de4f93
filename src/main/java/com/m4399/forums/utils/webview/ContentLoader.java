/*
 * Loads HTML text into a WebView from one of two sources: a bundled asset read as UTF-8, or a URL
 * fetched asynchronously with OkHttp. Both paths end in setContent, which picks the WebView
 * loading call by SDK level.
 */
package com.m4399.forums.utils.webview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.m4399.forumslib.utils.AssetsUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class ContentLoader {

    public static void loadFromAsset(WebView webView, String assetFilePath) {
        String content = AssetsUtils.readAssetsFile(assetFilePath, "UTF-8");
        setContent(webView, content);
    }

    public static void loadFromServer(final WebView webView, String serverUrl) {
        // A new client is built on every call. The request is queued on OkHttp's background
        // threads, so this method returns before any content arrives.
        OkHttpClient httpClient = new OkHttpClient.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.get();
        requestBuilder.url(serverUrl);
        Request request = requestBuilder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed fetch is only logged, and the WebView keeps whatever it showed before.
                Log.e("ReadMeActivity", "", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String content = response.body().string();
                // The body is read on the callback thread, and the WebView call is then posted to
                // the main looper, because WebView must be touched on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setContent(webView, content);
                    }
                });
            }
        });
    }

    public static void setContent(WebView webView, String content) {

        // Below API 29 the HTML is passed as raw text. From API 29 on it is Base64-encoded from
        // the platform default charset without padding and loaded with the base64 encoding.
        if (Build.VERSION.SDK_INT < 29) {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } else {
            String base64Content = Base64.encodeToString(content.getBytes(), Base64.NO_PADDING);
            webView.loadData(base64Content, "text/html", "base64");
        }
    }
}
