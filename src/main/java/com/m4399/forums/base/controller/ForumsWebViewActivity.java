/*
 * Base activity that hosts a MyWebView inside a pull-to-refresh network page and handles back
 * navigation, page callbacks and teardown. handleIntent reads the user-agent flag, and initViews
 * finds the web view, wires its page listener and ties it to ptrView. Back presses go through
 * backAction: either the page closes, or handleBackEvent lets page script handle back for URLs
 * registered in jsBackEventUrls and otherwise walks the web history natively. onDestroy releases
 * the web view before the superclass teardown.
 */
package com.m4399.forums.base.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.ui.widgets.webview.MyWebView;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forums.utils.ForumsSystemIntentUtil;
import com.m4399.forums.utils.JSUtil;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ReflectUtil;
import com.m4399.forumslib.utils.StringUtils;

import java.util.HashSet;

/**
 * webview 页面
 */
public abstract class ForumsWebViewActivity extends ForumsPtrNetWorkActivity implements MyWebView.WebViewPageListener {
    /**
     * Set per activity by assigning backAction; onBackPressed switches on it.
     */
    public enum BackAction {WEBVIEW_BACK, ACTIVITY_FINISH}

    protected MyWebView webView;
    protected BackAction backAction = BackAction.WEBVIEW_BACK;
    protected boolean pageFinished = false;
    /**
     * Loaded into the web view just before it is destroyed in releaseWebView.
     */
    protected String blankUrl = "file:///android_asset/nonexistent.html";

    private boolean defaultUa;//true时使用webview默认UA，false时会使用本板块的UA。默认false
    private ViewGroup webViewContainer;
    /**
     * Keyed by the exact string getUrl() returned at registration, so a page whose URL changes
     * later falls back to native back handling.
     */
    protected HashSet<String> jsBackEventUrls = new HashSet<>();//记录由js处理back事件的url：handleBackEvent事件


    /**
     * Order matters: the script bridge is removed first, then the view is detached from its
     * container and any other parent, loaded with blankUrl and destroyed. webView is set to null
     * so that later calls to handleBackEvent, setJsHandleBackEvent or loadUrlOrReload simply
     * return.
     */
    protected void releaseWebView() {
        // removeJavascriptInterface exists only from API 11, hence the version check.
        if(webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("androidAPI");
        }

        if (webViewContainer != null && webViewContainer.getChildCount() > 0) {
            webViewContainer.removeAllViews();
        }

        if (webView != null) {
            ViewGroup parent;
            if ((parent = (ViewGroup) webView.getParent()) != null && parent.indexOfChild(webView) >= 0) {
                parent.removeView(webView);
            }
            webView.loadUrl(blankUrl);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * @return 容纳webview的容器（非webview），webview释放资源时先清空此容器
     */
    protected abstract int getContainerId();

    public MyWebView getWebView() {
        return webView;
    }

    /**
     * 按back键时会调用此方法，可重写此方法处理是否要关闭页面
     */
    public void handleBackEvent() {
        if (webView == null) {
            MyLog.warn("mWebView is null");
            return;
        }
        String url = webView.getUrl();
        // Example: if script called setJsHandleBackEvent(true) while on page A, back on A invokes
        // the page's handleBackEvent callback and does not leave A from here.
        if (jsBackEventUrls.contains(url)) {
            //jsBackEventUrls中包含了，就实现js调用
            MyLog.debug("mJSHandleBackEventURL contains url:{}", url);
            JSUtil.invokeCallBack(webView, "handleBackEvent", null, null, "handleBackEvent", false);
        } else {
            //js中没有调用我们将使用原生的方式
            navigateBack();
        }
    }

    /**
     * 原生的处理按返回键事件
     */
    public void navigateBack() {
        // MyWebView may consume the back press itself, in which case the history is left
        // untouched.
        if (webView.interceptBack()) {
            return;
        }

        // The previous history entry's URL is compared with the current one to skip entries that
        // would bounce straight forward again.
        if (webView.canGoBack() && webView.getUrl() != null) {
            WebBackForwardList historyList = webView.copyBackForwardList();
            String url = historyList.getItemAtIndex(historyList.getCurrentIndex() - 1).getUrl();
            String currentUrl = webView.getUrl();
            // Deeper than index 2, when the current URL contains the previous one plus scookie=,
            // or mentions oauth, the code moves back two entries and calls goBack again instead of
            // taking a single step.
            if (historyList.getCurrentIndex() > 2) {
                if ((currentUrl.contains(url) && currentUrl.contains("scookie=")) || currentUrl.contains("oauth")) {
                    webView.goBackOrForward(-2);
                    webView.goBack();
                } else {
                    webView.goBack();
                }
            } else {
                // Near the start of history, the same scookie or oauth case closes the page; an
                // identical previous URL is skipped with the same double step, and anything else
                // goes back one entry.
                if ((currentUrl.contains(url) && currentUrl.contains("scookie=")) || currentUrl.contains("oauth")) {
                    closePage(true);
                } else if (currentUrl.equals(url)) {
                    webView.goBackOrForward(-2);
                    webView.goBack();
                } else {
                    webView.goBack();
                }
            }
        } else {
            // With no history to go back to, or no current URL, the back press closes the page.
            closePage(true);
        }
    }

    /**
     * 初始化WebView
     */
    protected void initWebView() {
        // A container id of zero means there is no container, and releaseWebView then only
        // detaches the view from its direct parent.
        if (getContainerId() != 0) {
            webViewContainer = (ViewGroup) findViewById(getContainerId());
        }
        webView = (MyWebView) findViewById(getWebViewId());
        webView.setWebViewPageListener(this);
        // Uses the flag read in handleIntent, which is false unless the intent extra sets it.
        webView.setDefaultUA(defaultUa);
        webView.setNetWorkView(ptrView);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        defaultUa = intent.getBooleanExtra("intent.extra.webview.default.ua", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        initWebView();
    }

    /**
     * 记录当前url的back事件是否交给js处理
     */
    public void setJsHandleBackEvent(boolean needBlocked) {
        if (webView == null) {
            return;
        }

        String url = webView.getUrl();
        MyLog.debug("setJSHandleBackEvent:{}, url:{}", needBlocked, url);
        if (needBlocked) {
            jsBackEventUrls.add(url);
        } else {
            jsBackEventUrls.remove(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 104 returns a chosen item to the web view: the result's data on RESULT_OK,
        // or null on cancel or when no Intent came back, so every result for 104 is delivered.
        if (requestCode == 104) {
            if(resultCode == Activity.RESULT_OK){
                if (intent == null) {
                    webView.deliverResult(null);
                } else {
                    webView.deliverResult(intent.getData());
                }
            }else{
                webView.deliverResult(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        switch (backAction) {
            case ACTIVITY_FINISH:
                closePage(true);
                break;
            case WEBVIEW_BACK:
                handleBackEvent();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        releaseWebView();
        // Only API 18 falls in this range; there, HTML5VideoView's static mPlayer is read by
        // reflection, and its mProxyContext is cleared if it still points at this activity.
        if (Build.VERSION.SDK_INT > 17 && Build.VERSION.SDK_INT < 19) {
            Class<?> videoView = ReflectUtil.forName("android.webkit.HTML5VideoView");
            if (videoView != null) {
                Object mPlayer = ReflectUtil.get(videoView, "mPlayer");
                if (mPlayer != null) {
                    if (ReflectUtil.get(mPlayer, "mProxyContext") == this) {
                        ReflectUtil.set(mPlayer, "mProxyContext", null);
                    }
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Timers keep running while a login is in progress; pauseTimers applies to every web view
        // in the process.
        if (webView != null && !LoginManager.getInstance().isLoginInProgress()) {
            webView.pauseTimers();
        }
        ReflectUtil.invoke(webView, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
        ReflectUtil.invoke(webView, "onResume");
    }

    /**
     * 加载URL
     */
    protected void loadUrlOrReload(String url, boolean reload) {
        String webViewUrl = webView == null ? null : webView.getUrl();
        MyLog.info("load url:{},webViewUrl,isReload:{}", url, webViewUrl, reload);
        if (webView == null || StringUtils.isBlank(url)) {
            MyLog.w("ForumsWebViewActivity", "mWebView is null or url is null ");
            return;
        }

        // Loading a URL drops any script back-handling registered for it, so the new page must
        // register again.
        boolean contains = jsBackEventUrls.remove(url);
        MyLog.debug("remove url:{} from mJSHandleBackEventURL:{}", url, contains);
        // The view reloads only when asked to and when it already has a URL; otherwise the given
        // url is loaded.
        if (reload && StringUtils.isNotBlank(webViewUrl)) {
            webView.reload();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        //先处理wap url跳转
        if (ForumsHandleUrlUtils.handleWapUrlJump(this, url)) {
            return true;
        }

        //m4399://协议交给系统Intent处理
        if (url != null && url.startsWith("m4399://")) {
            ForumsSystemIntentUtil.startActivity(view.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ptrView.showContentView();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Once loading finishes, the title is taken from the page and the loading state is hidden.
        pageFinished = true;
        //加载完毕后更新标题
        if (webView != null) {
            setTitle(webView.getTitle());
        }
        ptrView.hideLoadState();
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
}
