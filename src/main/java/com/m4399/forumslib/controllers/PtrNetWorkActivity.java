/*
 * Activity base that wraps its content in a PtrNetWorkView and forwards provider load callbacks to
 * it. setContentView(View) sends the layout through setupPtrView. That method either wraps the
 * whole layout or only the child named by getContentViewId, and it registers the list and web
 * views as extra pullable views. isResumed and refreshPending let requestRefresh defer a refresh
 * asked for while paused until the next onResume.
 */
package com.m4399.forumslib.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class PtrNetWorkActivity extends BaseActivity implements OnProviderLoadListener,
    OnRefreshListener {
  protected boolean isResumed;
  protected PtrNetWorkView ptrView;
  protected boolean refreshPending = false;

  protected View setupPtrView(View contentView, ViewGroup.LayoutParams params) {
    // The load callbacks below dereference ptrView, so setContentView(View) must run before any
    // load starts.
    ptrView = createPtrView();
    ptrView.setOnRefreshListener(this);

    int listViewId = getListViewId();
    // An id of 0 means the subclass has no such view; the same applies to the web view and content
    // ids.
    if (listViewId != 0) {
      View view = contentView.findViewById(listViewId);
      ptrView.addExtraView((AbsListView) view);
    }

    int webViewId = getWebViewId();
    if (webViewId != 0) {
      ptrView.addExtraView((WebView) contentView.findViewById(webViewId));
    }

    // In this branch contentView must be a ViewGroup. The chosen child moves into ptrView, which
    // is appended last and fills the parent, and the original layout is returned.
    int contentViewId = getContentViewId();
    if (contentViewId != 0) {
      // 只把指定的子View包进下拉刷新控件，再放回原布局
      View pullableView = contentView.findViewById(contentViewId);
      ((ViewGroup) contentView).removeView(pullableView);
      ptrView.setContentView(pullableView);
      ptrView.setup();
      ((ViewGroup) contentView).addView(ptrView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.FILL_PARENT));
      return contentView;
    }

    // Otherwise the whole layout becomes ptrView's child and ptrView replaces it as the root.
    ptrView.setContentView(contentView, params);
    ptrView.setup();
    contentView = ptrView;
    return contentView;
  }

  protected abstract int getListViewId();

  protected abstract int getContentViewId();

  protected abstract PtrNetWorkView createPtrView();

  protected abstract int getWebViewId();

  @Override
  public void onLoadEnd(ApiRequest api) {
    ptrView.onLoadEnd(api);
  }

  @Override
  public void onLoadFailure(Throwable e, ApiRequest api) {
    ptrView.onLoadFailure(e, api);
  }

  @Override
  public void onLoadStart(ApiRequest api) {
    ptrView.onLoadStart(api);
  }

  @Override
  public void onLoadSuccess(ApiRequest api) {
    ptrView.onLoadSuccess(api);
  }

  @Override
  protected void onPause() {
    super.onPause();

    isResumed = false;
  }

  @Override
  protected void onResume() {
    super.onResume();

    isResumed = true;

    // A refresh requested while paused runs once here, with a null view argument.
    if (refreshPending) {
      refreshPending = false;
      onRefreshStarted(null);
    }
  }

  @Override
  protected void prepareData() {
    // Delays onPrepareData by 200 ms using the handler inherited from BaseActivity.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        onPrepareData();
      }
    }, 200);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(setupPtrView(view, null));
  }

  /**
   * 前台时立即刷新，否则等到onResume时再刷新
   */
  protected void requestRefresh() {
    // Example: called while paused, it only sets refreshPending, and the next onResume calls
    // onRefreshStarted.
    if (isResumed) {
      onRefreshStarted(null);
    } else {
      refreshPending = true;
    }
  }
}
