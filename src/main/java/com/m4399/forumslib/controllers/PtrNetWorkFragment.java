/*
 * Fragment base that builds a pull-to-refresh view around its layout and loads data lazily when
 * the fragment becomes visible. createContentView inflates getLayoutId, runs initView, then wraps
 * either the whole layout or the child named by getContentViewId in ptrView. refreshPending starts
 * true and is set again in onDestroyView, so the first visible hint after each view creation posts
 * refreshData once. Provider load callbacks are forwarded to ptrView.
 */
package com.m4399.forumslib.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.MyLog;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class PtrNetWorkFragment extends BaseFragment implements OnProviderLoadListener,
    OnRefreshListener {
  protected ViewGroup contentContainer;
  protected PtrNetWorkView ptrView;
  protected Handler handler = new Handler();

  private boolean refreshPending = true; //是否处于刷新等待中

  protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
    ptrView = createPtrView();
    ptrView.setOnRefreshListener(this);

    // Unlike BaseFragment.onCreateView, this inflates afresh on every call, with no parent, so the
    // root's XML layout params are not applied.
    contentContainer = (ViewGroup) inflater.inflate(getLayoutId(), null);
    initView(contentContainer, savedInstanceState);

    if (getListViewId() != 0) {
      ptrView.addExtraView((AbsListView) contentContainer.findViewById(getListViewId()));
    }

    if (getContentViewId() != 0) {
      View contentView = contentContainer.findViewById(getContentViewId());
      // The index and the child's own layout params let ptrView take the child's exact place in
      // the layout.
      int contentViewIndex = contentContainer.indexOfChild(contentView);
      contentContainer.removeView(contentView);
      ptrView.setContentView(contentView);
      ptrView.setup();
      // The container stays the root, and ptrView now sits where the content child was.
      contentContainer.addView(ptrView, contentViewIndex, contentView.getLayoutParams());
      return contentContainer;
    }

    ptrView.setContentView(contentContainer);
    ptrView.setup();
    // Without a content id, ptrView itself becomes the fragment's root view.
    return ptrView;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return createContentView(inflater, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A recreated view has no data yet, so the next visible hint will trigger a reload.
    refreshPending = true;
  }

  protected abstract PtrNetWorkView createPtrView();

  protected abstract int getContentViewId();

  protected abstract int getListViewId();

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

  /**
   * 当Fragment成为可见时刷新数据
   */
  public void refreshIfPending() {
    if (refreshPending) {
      // The delay is 200 ms, or 0 when shouldDelayRefresh is false.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          refreshData();
        }
      }, shouldDelayRefresh() ? 200 : 0);
      // Cleared right after posting, so further visible hints before the next onDestroyView post
      // nothing.
      refreshPending = false;
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Only a change to visible can start a refresh; hiding never cancels one already posted.
    if (isVisibleToUser) {
      refreshIfPending();
    }
    MyLog.verbose("set Fragment:{} visible:{}", this, isVisibleToUser);
  }

  /**
   * 尝试刷新数据
   */
  protected abstract void refreshData();

  /**
   * 刷新是否需要延迟执行
   */
  protected boolean shouldDelayRefresh() {
    return true;
  }
}
