/*
 * Callback pair for a matched URL: handling it, then its page finishing.
 */
package cn.m4399.common.view.webview;

import android.webkit.WebView;

public interface UrlInterceptor {

    public void intercept(WebView view, String url);

    public void onPageFinished(WebView view, String url);
}
