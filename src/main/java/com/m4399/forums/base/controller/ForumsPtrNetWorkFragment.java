/*
 * Base fragment for pull-to-refresh network pages: validateIntent builds a NetworkDataProvider
 * that reports back to this fragment, and the load callbacks either show a blocking progress
 * dialog or fall back to the base pull-to-refresh state view. A request of the forums ApiRequest
 * type whose buildUrl() is positive takes the dialog path, gets a success toast on success, and
 * has the dialog dismissed in onLoadEnd. A refresh asked for while the fragment is hidden is
 * remembered in pendingRefresh and runs on the next onResume or setUserVisibleHint(true).
 * Subclasses that also implement the auth or cache listener interfaces are registered
 * automatically.
 */
package com.m4399.forums.base.controller;

import android.content.Intent;
import android.os.Bundle;

import com.m4399.forums.R;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.skin.SkinMarker;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.controllers.PtrNetWorkFragment;
import com.m4399.forumslib.controllers.PtrNetWorkView;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnLoadCacheListener;

/**
 *
 * 带下拉刷新的带错误页或者加载页的模板类
 */

public abstract class ForumsPtrNetWorkFragment extends PtrNetWorkFragment implements SkinMarker {
  /**
   * Created in validateIntent; the load callbacks use it without a null check.
   */
  protected CommonProgressDialog loadingDialog;
  protected NetworkDataProvider dataProvider;
  /**
   * Set by refreshOnVisible when the fragment is hidden, and cleared by any load start or by the
   * deferred refresh itself, so one hidden request causes at most one refresh.
   */
  protected boolean pendingRefresh = false;

  @Override
  protected void validateIntent(Intent intent) {
    dataProvider = new NetworkDataProvider((BaseActivity) getActivity());
    dataProvider.setOnProviderListener(this);
    // The cache listener is attached only when the subclass implements OnLoadCacheListener;
    // otherwise the provider gets none from here.
    if (this instanceof OnLoadCacheListener) {
      dataProvider.setOnLoadCacheListener((OnLoadCacheListener) this);
    }
    loadingDialog = DialogUtils.createProgressDialog(getActivity(), "");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registered before super.onCreate and removed in onDestroy, so an auth-aware subclass
    // receives session events for the fragment's whole lifetime.
    if (this instanceof UserSession.AuthListener) {
      LoginManager.getInstance().getSession().addListener((UserSession.AuthListener) this);
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (this instanceof UserSession.AuthListener) {
      LoginManager.getInstance().getSession().removeListener((UserSession.AuthListener) this);
    }
  }

  @Override
  public void onLoadEnd(ApiRequest request) {
    super.onLoadEnd(request);
    loadingDialog.dismiss();
  }

  @Override
  public void onLoadFailure(Throwable e, ApiRequest request) {
    super.onLoadFailure(e, request);
    // No warning toast appears when the request reports itself empty.
    if(!request.isEmpty()) ForumsToastUtil.showWarning(request.getMessage());
  }

  @Override
  public void onLoadStart(ApiRequest request) {
    // Any load that starts satisfies a deferred refresh, so the flag is dropped here.
    pendingRefresh = false;
    if (request instanceof com.m4399.forums.base.request.ApiRequest) {
      com.m4399.forums.base.request.ApiRequest apiRequest = (com.m4399.forums.base.request.ApiRequest) request;
      // A positive buildUrl() value is used as the dialog's message resource, and returning before
      // super means the dialog replaces the base loading state; zero or negative values fall
      // through to the default view.
      if (apiRequest.buildUrl() > 0) {
        loadingDialog.setMessageResource(apiRequest.buildUrl());
        loadingDialog.show();
        return;
      }
    }
    super.onLoadStart(request);
  }

  @Override
  public void onLoadSuccess(ApiRequest request) {
    super.onLoadSuccess(request);
    if (request instanceof com.m4399.forums.base.request.ApiRequest) {
      com.m4399.forums.base.request.ApiRequest apiRequest = (com.m4399.forums.base.request.ApiRequest) request;
      // Only dialog-style requests get a success toast; other requests rely on the normal view
      // update alone.
      if (apiRequest.buildUrl() > 0) {
        ForumsToastUtil.showSuccess(request.getMessage());
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Both resume and becoming visible can run the deferred refresh, and clearing the flag first
    // stops the other path from repeating it.
    if (pendingRefresh && isUserVisible()) {
      pendingRefresh = false;
      onRefreshStarted(null);
    }
  }

  @Override
  protected PtrNetWorkView createPtrView() {
    return new ForumsPtrNetWorkView(getActivity());
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser && pendingRefresh) {
      pendingRefresh = false;
      onRefreshStarted(null);
    }
  }

  @Override
  protected int getListViewId() {
    return R.id.m4399_forums_abslistview_pk_lv;
  }

  @Override
  protected int getContentViewId() {
    return 0;
  }

  @Override
  protected void refreshData() {
    // Without a current API on the provider there is nothing to reload, so a pull gesture does
    // nothing.
    if(dataProvider.getCurrentApi() != null) {
      dataProvider.loadData();
    }
  }

  protected void refreshOnVisible() {
    // Example: on a tab that is not shown, this only sets pendingRefresh; selecting the tab later
    // fires setUserVisibleHint(true), which starts the refresh.
    if (isUserVisible()) {
      onRefreshStarted(null);
      pendingRefresh = false;
    } else {
      pendingRefresh = true;
    }
  }

  @Override
  public void onLoading(ApiRequest request, int contentLength, int downloadSize) {
  }
}
