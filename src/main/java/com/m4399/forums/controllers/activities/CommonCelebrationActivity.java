/*
 * Shows an event, ad or push page in a WebView, taking the address and an optional fixed title
 * from the intent. handleIntent fills the fields that later steps read. The first load and
 * pull-to-refresh both go through loadUrlOrReload, the refresh with its flag set. The page gets a
 * BaseWebBridge exposed to scripts as androidAPI, and closing may open the main page first.
 */
package com.m4399.forums.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.controller.ForumsWebViewActivity;
import com.m4399.forums.ui.widgets.webview.BaseWebBridge;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 活动、广告及推送页面：用WebView打开intent.extra.activities_url
 */
public class CommonCelebrationActivity extends ForumsWebViewActivity {

    protected String activitiesUrl;
    /**
     * 由调用方指定的标题，为空时使用网页标题
     */
    private String pageTitle;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        activitiesUrl = intent.getStringExtra("intent.extra.activities_url");
        pageTitle = intent.getStringExtra("intent.extra.webview.title");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_common_celebration;
    }

    @Override
    protected int getContainerId() {
        return R.id.m4399_activity_common_celebration_container;
    }

    @Override
    protected int getWebViewId() {
        return R.id.m4399_activity_common_celebration_webview;
    }

    @Override
    protected int getListViewId() {
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        if (StringUtils.isNotBlank(pageTitle)) {
            setTitle(pageTitle);
        }
        // Every page this WebView loads can call the bridge under the name androidAPI.
        webView.addJavascriptInterface(new BaseWebBridge(this), "androidAPI");
    }

    @Override
    protected void onPrepareData() {
        loadUrlOrReload(activitiesUrl, false);
    }

    @Override
    public void onRefreshStarted(View view) {
        loadUrlOrReload(activitiesUrl, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Set again after the super call so a caller-supplied title stays in place of the page's
        // own title.
        if (StringUtils.isNotBlank(pageTitle)) {
            setTitle(pageTitle);
        }
    }

    @Override
    public void closePage(boolean animation) {
        // 冷启动从推送打开时url带有backToMain，关闭后回到主页而不是退出应用
        if (activitiesUrl != null && activitiesUrl.contains("backToMain")
                && ForumsApplication.getApplication().getHomeActivity() == null) {
            // Runs only when the url carries backToMain and getHomeActivity() is null, the
            // cold-start case described above, so the main page opens before this one closes.
            RouterUtil.goToMainPage(this);
        }
        super.closePage(animation);
    }
}
