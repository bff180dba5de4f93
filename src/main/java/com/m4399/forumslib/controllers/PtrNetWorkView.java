/*
 * Pull-to-refresh layout that switches between its content view and a load-state layout according
 * to ApiRequest callbacks. Owners call setContentView and optionally addExtraView, set the refresh
 * listener, then call setup. setup attaches the subclass's load-state layout, shows the loading
 * state and registers the load-state layout, extras and content as pullable children. The onLoad
 * methods decide what to show from whether the request already has data (isEmpty), and subclasses
 * supply the loading, empty, error and no-network views.
 */
package com.m4399.forumslib.controllers;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.ui.widgets.PtrLinearLayout;
import com.m4399.forumslib.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class PtrNetWorkView extends PullToRefreshLayout {
  /**
   * Expected to be an Activity, because both pull-to-refresh setup methods cast it to one.
   */
  protected Context context;
  private View contentView;
  private List<View> extraViews;
  private PtrLinearLayout loadStateLayout;
  private OnRefreshListener refreshListener;
  /**
   * When false, an empty successful load hides the load-state layout instead of showing the empty
   * view.
   */
  private boolean showEmptyState = true;

  public PtrNetWorkView(Activity activity) {
    this(activity, null);
  }

  public PtrNetWorkView(Activity activity, AttributeSet attrs) {
    super(activity, attrs);

    setContext(activity);
  }

  /**
   * Only views added before setup become pullable children.
   */
  public void addExtraView(View view) {
    if (extraViews == null) {
      extraViews = new ArrayList<View>();
    }

    extraViews.add(view);
  }

  public abstract PtrLinearLayout getLoadStateLayout();

  /**
   * 获取pulltorefresh的头部view
   */
  public abstract ViewGroup getPtrHeaderView();

  public void hideLoadState() {
    // Before setup, loadStateLayout is null and this method and showLoadState do nothing.
    if (loadStateLayout == null) {
      return;
    }

    contentView.setVisibility(View.VISIBLE);

    loadStateLayout.setVisibility(GONE);
  }

  public void setupPullToRefresh() {
    // Registers only child index 0 as pullable, with no listener or options, and disables the
    // layout.
    setEnabled(false);
    ActionBarPullToRefresh.from((Activity) context)
        .theseChildrenArePullable(new int[]{0})
        .setup(this);
  }

  public void showContentView() {
    contentView.setVisibility(View.VISIBLE);
  }

  public abstract void showEmptyView(ApiRequest api);

  public abstract void showErrorView(ApiRequest api);

  public abstract void showLoadingView(ApiRequest api);

  public abstract void showNoNetworkView(ApiRequest api);

  /**
   * With false, the state layout appears while the content stays visible.
   */
  public void showLoadState(boolean hideContentView) {
    if (loadStateLayout == null) {
      return;
    }

    if (hideContentView) {
      contentView.setVisibility(View.GONE);
    }

    loadStateLayout.setVisibility(VISIBLE);
  }

  public void showLoading() {
    showLoadState(true);
  }

  protected void setContext(Context context) {
    this.context = context;
  }

  public OnRefreshListener getOnRefreshListener() {
    return refreshListener;
  }

  public void onLoadEnd(ApiRequest api) {
    // The refresh indicator is stopped on every load end; the empty view is shown only if the
    // request asks for it.
    setRefreshComplete();

    if (api.shouldShowEmptyView()) {
      showEmptyView(api);
    }
  }

  public void onLoadFailure(Throwable e, ApiRequest api) {
    // With no data yet, the state layout shows a no-network view when NetworkUtils reports no
    // network, otherwise an error view. If data already exists, the content stays visible.
    if (api.isEmpty()) {
      showLoading();

      if (!NetworkUtils.isNetworkAvailable()) {
        showNoNetworkView(api);
      } else {
        showErrorView(api);
      }
    } else {
      hideLoadState();
    }
  }

  public void onLoadStart(ApiRequest api) {
    // The pull indicator appears only for refresh loads that ask for it.
    if (api.isRefreshLoad() && api.shouldShowRefreshing()) {
      setRefreshing(true);
    }

    // A first load with no data hides the content behind the loading view, while a reload keeps
    // the current content visible.
    if (api.isEmpty()) {
      showLoading();
      showLoadingView(api);
    } else {
      hideLoadState();
    }
  }

  public void onLoadSuccess(ApiRequest api) {
    // The outcomes are: data present hides the state layout; no data with showEmptyState shows the
    // empty view; no data without it shows the bare content.
    if (!api.isEmpty()) {
      hideLoadState();
    } else {
      if (showEmptyState) {
        showLoading();
        showEmptyView(api);
      } else {
        hideLoadState();
      }
    }
  }

  public void setContentView(View contenttView) {
    contentView = contenttView;
    // Added without params, so the default layout params of this ViewGroup apply.
    addView(contentView);
  }

  public void setContentView(View contenttView, ViewGroup.LayoutParams params) {
    contentView = contenttView;

    if (params != null) {
      addView(contentView, params);
    } else {
      addView(contentView);
    }
  }

  public void setIsNeedShowEmpty(boolean isNeedShow) {
    showEmptyState = isNeedShow;
  }

  public void setOnRefreshListener(OnRefreshListener refreshlistener) {
    refreshListener = refreshlistener;
  }

  public void setup() {
    // The parent check avoids adding the state layout twice when a subclass has already attached
    // it.
    loadStateLayout = getLoadStateLayout();
    List<View> array = new ArrayList<View>();
    if (loadStateLayout != null) {
      array.add(loadStateLayout);
      if (loadStateLayout.getParent() == null) {
        addView(loadStateLayout);
      }
    }

    if (extraViews != null) {
      array.addAll(extraViews);
    }

    if (contentView != null) {
      array.add(contentView);
    }

    // Every setup leaves the view in the loading state with the content hidden until the first
    // callback.
    showLoading();

    View[] views = new View[array.size()];
    for (int i = 0; i < views.length; i++)
      views[i] = array.get(i);

    // The pullable order is load-state layout, extras, then content. The listener is read at this
    // point, so setOnRefreshListener must be called before setup, and scrollDistance sets the pull
    // ratio to 0.4.
    ActionBarPullToRefresh.from((Activity) context)
        .theseChildrenArePullable(views)
        .listener(refreshListener)
        .options(Options.create()
            .scrollDistance(0.4f)
            .build())
        .setup(this);
  }
}
