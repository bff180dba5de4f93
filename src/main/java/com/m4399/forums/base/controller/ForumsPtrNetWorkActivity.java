/*
 * Abstract pull-to-refresh activity that owns a NetworkDataProvider and routes its load callbacks
 * to a StateNetworkView or to the parent's default display, depending on stateViewEnabled. On
 * start, forum requests whose buildUrl() is positive get a progress dialog instead of the state
 * display, and on success they get a toast. setStateViewEnabled has to be called before
 * setContentView, which is where the state view is found and given this activity as its refresh
 * listener. Like ForumsBaseActivity, it swaps resources under low memory, consults JCVideoPlayer
 * before closing, and checks login on resume.
 */
package com.m4399.forums.base.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.forums.R;
import com.m4399.forums.controllers.permission.PermissionManager;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.skin.SkinMarker;
import com.m4399.forums.skin.SkinProxyResources;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.ui.views.pulltorefresh.PullRefreshListener;
import com.m4399.forums.ui.views.pulltorefresh.StateNetworkView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.controllers.PtrNetWorkActivity;
import com.m4399.forumslib.controllers.PtrNetWorkView;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnLoadCacheListener;
import com.m4399.forumslib.utils.MemoryHandler;
import com.m4399.forumslib.utils.ReflectUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * 下拉刷新页面
 *
 */
public abstract class ForumsPtrNetWorkActivity extends PtrNetWorkActivity implements SkinMarker, PullRefreshListener {

    protected NetworkDataProvider dataProvider;// 网络请求
    protected CommonProgressDialog loadingDialog;// 加载弹窗

    // 两种显示方式：StateNetworkView显示，或使用父类的默认显示
    private boolean stateViewEnabled; // 是否采用stateNetworkView显示状态
    protected StateNetworkView stateView;//包裹的view

    @Override
    protected void handleIntent(Intent intent) {
        dataProvider = new NetworkDataProvider(this);
        dataProvider.setOnProviderListener(this);
        // Cache callbacks are wired only when the subclass implements OnLoadCacheListener.
        if (this instanceof OnLoadCacheListener) {
            dataProvider.setOnLoadCacheListener((OnLoadCacheListener) this);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The dialog is built in initViews rather than handleIntent, which is why onLoadEnd and
        // onDestroy check it for null.
        loadingDialog = DialogUtils.createProgressDialog(this, "");
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        // The dialog is dismissed after either display branch, so it also closes for requests
        // where onLoadStart showed it and skipped the state display.
        if (stateViewEnabled) {
            stateView.onNetworkFinished(request);
        } else {
            super.onLoadEnd(request);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        if (stateViewEnabled) {
            stateView.onNetworkLoaded(request);
        } else {
            super.onLoadFailure(e, request);
        }
        // The warning toast appears only when request.isEmpty() is false.
        if (!request.isEmpty()) {
            ForumsToastUtil.showWarning(request.getMessage());
        }
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        if (request instanceof com.m4399.forums.base.request.ApiRequest) {
            // A positive resource id shows the dialog and returns early, so neither the state view
            // nor the parent shows a loading state for that request; an id of 0 falls through to
            // the normal loading display.
            if (((com.m4399.forums.base.request.ApiRequest) request).buildUrl() > 0) {
                loadingDialog.setMessageResource(((com.m4399.forums.base.request.ApiRequest) request).buildUrl());
                loadingDialog.show();
                return;
            }
        }
        if (stateViewEnabled) {
            stateView.onNetworkLoading(request);
        } else {
            super.onLoadStart(request);
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        if (stateViewEnabled) {
            stateView.onNetworkLoaded(request);
        } else {
            super.onLoadSuccess(request);
        }
        // The success toast is limited to forum requests with a positive tip resource, the same
        // ones that showed the dialog on start.
        if (request instanceof com.m4399.forums.base.request.ApiRequest) {
            if (((com.m4399.forums.base.request.ApiRequest) request).buildUrl() > 0) {
                ForumsToastUtil.showSuccess(request.getMessage());
            }
        }
    }

    @Override
    public void onLoading(ApiRequest request, int total, int current) {

    }

    @Override
    public void setContentView(View view) {
        // When enabled, the view itself or one of its direct children (not deeper descendants)
        // must be a StateNetworkView, and the first match found is used.
        if (stateViewEnabled) {
            if (view instanceof ViewGroup) {
                if (view instanceof StateNetworkView) {
                    stateView = (StateNetworkView) view;
                } else {
                    ViewGroup vGroup = (ViewGroup) view;
                    for (int i = 0; i < vGroup.getChildCount(); i++) {
                        View child = vGroup.getChildAt(i);
                        if (child instanceof StateNetworkView) {
                            stateView = (StateNetworkView) child;
                            break;
                        }
                    }
                }
                stateView.setRefreshListener(this);
                // The view is set through the Sherlock helper instead of the parent's
                // setContentView.
                getSherlock().setContentView(view);
            }
        } else {
            super.setContentView(view);
        }
    }

    /** 设置是否开启stateNetworkView显示状态 */
    public void setStateViewEnabled(boolean enable) {
        this.stateViewEnabled = enable;
    }

    @Override
    public PtrNetWorkView createPtrView() {
        // Reuses an existing ptrView so repeated calls return the same view.
        return ptrView == null ? new ForumsPtrNetWorkView(this) : ptrView;
    }

    @Override
    public void onRefreshTriggered() {
        // A refresh from the state view reruns the subclass's data preparation.
        onPrepareData();
    }

    @Override
    public void onRefreshing() {
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the state view's rotation animator released before the
        // parent tears the activity down.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (stateView != null) {
            stateView.releaseRotateAnimator();
        }
        super.onDestroy();
    }

    public NetworkDataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    protected int getListViewId() {
        return R.id.m4399_forums_abslistview_pk_lv;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] paramArrayOfInt) {
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Override shouldSkipResumeRegister to return true to skip this check.
        if (!shouldSkipResumeRegister()) {
            LoginManager.getInstance().returnToMainIfRequested(this);
        }
    }

    /**
     * 是否在{@link ForumsPtrNetWorkActivity#onResume()}时触发,回到原来停留页面的逻辑
     *
     * @return true 不触发逻辑; false 触发逻辑
     */
    protected boolean shouldSkipResumeRegister() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getWebViewId() {
        return 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if (MemoryHandler.isLowMemory()) {
            // 低内存时用代理资源替换原有资源
            SkinProxyResources sr = new SkinProxyResources(this.getPackageName(), getResources(), getResources(), "");
            // This is the same reflective swap as in ForumsBaseActivity, and mTheme is cleared so
            // the theme is rebuilt from the proxy.
            ReflectUtil.set(this.getBaseContext(), "mResources", sr);
            ReflectUtil.set(this, "mTheme", null);
        }
    }

    @Override
    public void closePage(boolean isDefClose) {
        if (!MemoryHandler.isLowMemory()) {
            // JCVideoPlayer.z() is consulted only when memory is not low; a true result leaves the
            // page open.
            if (JCVideoPlayer.z()) {
                // 视频播放器拦截了关闭时不关闭页面
                return;
            }
        }
        super.closePage(isDefClose);
    }
}
