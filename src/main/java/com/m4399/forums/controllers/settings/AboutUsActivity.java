/*
 * Shows the "about" page in a web view that exposes BaseWebBridge to page scripts as "androidAPI".
 * It first loads the bundled app_about.html asset, then requests content from the server at the
 * host stored in preferences plus a fixed services path.
 */
package com.m4399.forums.controllers.settings;

import android.content.Intent;
import android.os.Bundle;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.ui.widgets.webview.BaseWebBridge;
import com.m4399.forums.ui.widgets.webview.MyWebView;
import com.m4399.forums.utils.webview.ContentLoader;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;

public class AboutUsActivity extends ForumsBaseActivity {

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        MyWebView aboutWebView = (MyWebView) findViewById(R.id.webview);
        aboutWebView.resumeTimers();
        aboutWebView.addJavascriptInterface(new BaseWebBridge(this), "androidAPI");
        ContentLoader.loadFromAsset(aboutWebView, "app_about.html");
        ContentLoader.loadFromServer(aboutWebView, SharedPrefsUtil.getValue(SettingKey.SETTING_PORTAL_SERVICES_HOST) + "/services/forumsApp-about");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_settings_aboutus;
    }
}
