/*
 * Abstract activity that creates a NetworkDataProvider in handleIntent and receives its load
 * callbacks. It shows a progress dialog for forum requests that supply a tip resource, dismisses
 * it when loading ends, and toasts the request's message on success or failure.
 */
package com.m4399.forums.base.controller;

import android.content.Intent;

import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;

/**
 * 具有网络监听的页面
 *
 */
public abstract class ForumsNetworkActivity extends ForumsBaseActivity implements OnProviderLoadListener {

    protected NetworkDataProvider dataProvider;
    protected CommonProgressDialog loadingDialog;

    @Override
    protected void handleIntent(Intent intent) {
        // The provider and the dialog are created in handleIntent, so the load callbacks depend on
        // it having run first.
        dataProvider = new NetworkDataProvider(this);
        dataProvider.setOnProviderListener(this);
        loadingDialog = DialogUtils.createProgressDialog(this, "");
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        loadingDialog.dismiss();
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        // The toast text comes from the request itself; the exception is not shown.
        ForumsToastUtil.showWarning(request.getMessage());
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        if (request instanceof com.m4399.forums.base.request.ApiRequest) {
            int resId = ((com.m4399.forums.base.request.ApiRequest) request).buildUrl();
            // Only a forum request with a positive tip resource shows the dialog; 0 means silent
            // loading.
            if (resId > 0) {
                loadingDialog.setMessageResource(resId);
                loadingDialog.show();
            }
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // Every successful load toasts its message, including requests that loaded without the
        // dialog.
        ForumsToastUtil.showSuccess(request.getMessage());
    }

    @Override
    public void onLoading(ApiRequest request, int current, int total) {

    }
}
