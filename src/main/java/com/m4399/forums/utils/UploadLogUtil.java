/*
 * Sends an error report to the server in the background without waiting for or acting on the
 * result.
 */
package com.m4399.forums.utils;

import android.content.Context;

import com.m4399.forums.base.request.ErrorLogRequest;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.NetworkUtils;

public class UploadLogUtil {

    /**
     * Returns at once on a null context; otherwise the context is not used further. The extra text
     * is attached only when Wi-Fi is available, so on other networks the report is just msg and a
     * newline.
     */
    public static void reportError(Context context, String msg, String ext) {
        if (context == null) return;
        String url = msg + "\n" + (NetworkUtils.isWifiAvailable() ? ext : "");
        ErrorLogRequest request = new ErrorLogRequest(url);
        NetworkDataProvider provider = new NetworkDataProvider(null, request);
        // Every callback is empty, so success and failure of the upload are both ignored.
        provider.setOnProviderListener(new OnProviderLoadListener() {
            @Override
            public void onLoadStart(ApiRequest request) {

            }

            @Override
            public void onLoading(ApiRequest request, int progress, int total) {

            }

            @Override
            public void onLoadEnd(ApiRequest request) {

            }

            @Override
            public void onLoadSuccess(ApiRequest request) {

            }

            @Override
            public void onLoadFailure(Throwable e, ApiRequest request) {

            }
        });
        provider.loadData();

    }

}
