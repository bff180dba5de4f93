/*
 * Sets up the web view once at construction, then forwards page events through its own
 * WebViewClient and WebChromeClient to the optional listener and pull-to-refresh view. A file
 * request from a page is kept as a pending callback and answered by deliverResult. At most one
 * request is pending, because every new request first cancels the old one with null. A full-screen
 * video view is attached to the activity's decor view and removed again by onHideCustomView or
 * interceptBack.
 */
package com.m4399.forums.ui.widgets.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.m4399.forumslib.ApplicationBase;
import com.m4399.forumslib.controllers.PtrNetWorkView;

/**
 * WebView of the app's pages: JavaScript and DOM storage on, the app's user agent appended to the
 * default one (unless the default UA is asked for), page events handed to a
 * {@link WebViewPageListener}, file choosing through the host activity (request code 104, answered
 * by {@link #deliverResult}) and full-screen video through the host activity's window.
 */
public class MyWebView extends WebView {

    /**
     * Page events of the web view; a page's links are opened inside it unless shouldOverrideUrl
     * returns true.
     */
    public interface WebViewPageListener {
        boolean shouldOverrideUrl(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onPageCommitVisible(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    private WebViewPageListener pageListener;
    private PtrNetWorkView netWorkView;
    /**
     * Captured before any change, so switching back and forth never appends the app's agent twice.
     */
    private String defaultUserAgent;
    /**
     * Pending callback from older web views' openFileChooser, answered once by deliverResult.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filesCallback;
    /**
     * Non-null while a full-screen video view is attached.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public MyWebView(Context context) {
        super(context);
        initView();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Must be read before setDefaultUA changes the string.
        defaultUserAgent = settings.getUserAgentString();
        setDefaultUA(false);
        setWebViewClient(new PageClient());
        setWebChromeClient(new ChromeClient());
    }

    /**
     * true keeps the web view's own user agent; false appends the app's agent to it.
     */
    public void setDefaultUA(boolean useDefault) {
        if (useDefault) {
            getSettings().setUserAgentString(defaultUserAgent);
        } else {
            // The app's agent is fetched again on every call, not cached.
            String appAgent = ApplicationBase.getApplication().getHttpAgent().getHttpRequestAgent();
            getSettings().setUserAgentString(defaultUserAgent + " " + appAgent);
        }
    }

    public void setWebViewPageListener(WebViewPageListener listener) {
        this.pageListener = listener;
    }

    /**
     * The pull-to-refresh view around this web view; its refresh ends when a page has finished.
     */
    public void setNetWorkView(PtrNetWorkView netWorkView) {
        this.netWorkView = netWorkView;
    }

    /**
     * Hands the file the user chose (null when none) to the page that asked for it.
     */
    public void deliverResult(Uri uri) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        }
        if (filesCallback != null) {
            // The single chosen file is wrapped in a one-element array; null tells the page that
            // the choice was cancelled.
            filesCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filesCallback = null;
        }
    }

    /**
     * Back closes a full-screen video first; true when it did.
     */
    public boolean interceptBack() {
        if (customView != null) {
            hideCustomView();
            return true;
        }
        return false;
    }

    private boolean chooseFile() {
        // startActivityForResult needs an Activity, so no chooser opens in any other context.
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, null), 104);
        return true;
    }

    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        // The view is detached from whatever parent holds it before the web view is told it is
        // hidden.
        ViewGroup parent = (ViewGroup) customView.getParent();
        if (parent != null) {
            parent.removeView(customView);
        }
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Without a listener, or when the listener returns false, the web view loads the link
            // itself.
            return pageListener != null && pageListener.shouldOverrideUrl(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (pageListener != null) {
                pageListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (netWorkView != null) {
                // A finished page and an error both end the pull-to-refresh, so a failed load also
                // stops it.
                netWorkView.setRefreshComplete();
            }
            if (pageListener != null) {
                pageListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            if (pageListener != null) {
                pageListener.onPageCommitVisible(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (netWorkView != null) {
                netWorkView.setRefreshComplete();
            }
            if (pageListener != null) {
                pageListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        // Called by web views before Android 5.
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            // Cancels any earlier pending request before storing the new one.
            deliverResult(null);
            fileCallback = callback;
            if (!chooseFile()) {
                // With no activity to show a chooser, the request is answered at once with null.
                deliverResult(null);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
            deliverResult(null);
            filesCallback = callback;
            if (!chooseFile()) {
                // Returning false tells the web view that this callback will not be invoked.
                filesCallback = null;
                return false;
            }
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second video, or having no activity to host it, is refused at once, so the web
            // view is not left waiting for the view to be hidden.
            if (customView != null || !(getContext() instanceof Activity)) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            // Added over the whole window at full size, so the video covers the activity's
            // content.
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }
}
