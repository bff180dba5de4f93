/*
 * WebViewClient base that lets subclasses reroute URLs. Any URL containing a key of the map from
 * getInterceptors() goes to that key's UrlInterceptor, which is later told when the page finishes
 * or fails. The matched key is kept in pendingUrl between those callbacks, so only one
 * interception is tracked at a time. Every load, page start and error is logged, and SSL errors
 * ask the user whether to go on.
 */
package cn.m4399.common.view.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.common.SdkLogger;
import cn.m4399.common.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class InterceptingWebViewClient extends WebViewClient {

    /**
     * Stays null until getInterceptors() returns a non-null map. A subclass can supply one by
     * overriding that method, since the base version only returns this field.
     */
    private HashMap<String, UrlInterceptor> interceptors = null;

    public HashMap<String, UrlInterceptor> getInterceptors() {
        return interceptors;
    }

    private String initialUrl = null;
    /**
     * Key of the interceptor awaiting its onPageFinished call, or null when none is waiting.
     */
    private String pendingUrl = null;
    private Context mContext; // 用于发现ssl异常时, 显示对话框提示用户

    @Override
    public void onLoadResource(WebView view, String url) {
        SdkLogger.info(url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        SdkLogger.info(url);
        view.requestFocus(View.FOCUS_DOWN);
        // The interceptor is notified once and pendingUrl is cleared, so a later finish with no
        // new match notifies nobody.
        if (pendingUrl != null) {
            interceptors.get(pendingUrl).onPageFinished(view, url);
            pendingUrl = null;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        SdkLogger.info(url);
        if (null == interceptors)
            interceptors = getInterceptors();
        if (interceptors != null) {
            // 只处理第一个匹配的拦截规则
            for (Map.Entry<String, UrlInterceptor> entry : interceptors.entrySet()) {
                // Matching is by substring, and HashMap iteration order is unspecified. If two
                // keys both occur in a URL, either one may be the match that is used.
                if (url.contains(entry.getKey())) {
                    UrlInterceptor interceptor = entry.getValue();
                    if (interceptor != null) {
                        interceptor.intercept(view, url);
                        pendingUrl = entry.getKey();
                        SdkLogger.debug("TestIntercept interceptor url=" + url);
                    }
                    // A matching key with a null interceptor still ends the search, so no other
                    // key is tried.
                    break;
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        SdkLogger.info(failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A failed load ends the interception the same way a finished page does.
        if (pendingUrl != null) {
            interceptors.get(pendingUrl).onPageFinished(view, failingUrl);
            pendingUrl = null;
        }
    }

    // 证书异常时弹出对话框, 由用户选择继续加载或取消
    @TargetApi(14)
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        SdkLogger.info(view.getUrl());
        // setContext must be called before an SSL error arrives, since the dialog is built from
        // mContext.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(ResourceUtil.getText("notification_error_ssl_cert_invalid"));
        builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (null == interceptors)
            interceptors = getInterceptors();
        if (interceptors != null) {
            // 只处理第一个匹配的拦截规则
            for (Map.Entry<String, UrlInterceptor> entry : interceptors.entrySet()) {
                if (url.contains(entry.getKey())) {
                    UrlInterceptor urlInterceptor = entry.getValue();
                    if (urlInterceptor != null) {
                        urlInterceptor.intercept(view, url);
                        pendingUrl = entry.getKey();
                        SdkLogger.debug("TestIntercept interceptor url=" + url);
                        // Returning true stops the WebView from loading the URL itself, and the
                        // interceptor decides what happens. When nothing matches, the superclass
                        // result is returned.
                        return true;
                    }
                    break;
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
