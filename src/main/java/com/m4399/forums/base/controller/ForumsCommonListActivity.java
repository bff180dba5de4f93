/*
 * Abstract pull-to-refresh list screen built on the ForumsAbsListViewWrapper in its layout.
 * initViews finds the wrapper, resolves its inner view as a ListView or GridView, installs the
 * subclass's adapter and optional header, and wires the click callbacks. Paging runs through the
 * provider's data request: reaching the last item advances a PagedRequest and loads it, and a
 * refresh resets it to the first page. The load callbacks notify the wrapper only when the
 * finished request is the one the wrapper was given.
 */
package com.m4399.forums.base.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.AnimatedListAdapter;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.skin.SkinMarker;
import com.m4399.forums.ui.views.abslistview.ForumsAbsListViewWrapper;
import com.m4399.forums.ui.views.abslistview.ForumsListViewForDebug;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.adapter.BaseListAdapter;

/**
 * 有AbsListViewWrapper的页面
 *
 */
public abstract class ForumsCommonListActivity extends ForumsPtrNetWorkActivity implements PullToRefreshBase.OnLastItemVisibleListener, SkinMarker,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, UserSession.AuthListener {

    protected ListView listView; //listView
    protected GridView gridView; //gridView
    protected AbsListView absListView; //absListView
    protected BaseListAdapter adapter; //适配器

    protected ForumsAbsListViewWrapper listWrapper;//包装器


    public AbsListView getAbsListView() {
        return listWrapper.getAbsListView();
    }

    /**
     * Returns false when no wrapper was found; otherwise reports whether the wrapper is flinging.
     */
    public boolean isAbsListViewWrapperActive() {
        return listWrapper == null ? false : listWrapper.isFlinging();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        listWrapper = (ForumsAbsListViewWrapper) findViewById(R.id.m4399_common_abslistview_lv);
        if (listWrapper != null) {
            listWrapper.setOnLastItemVisibleListener(this);
            // The wrapper is given the paged request so that later load callbacks can be matched
            // to it by reference.
            if (dataProvider.getDataApi() instanceof PagedRequest) {
                listWrapper.setPagedAPI((PagedRequest) dataProvider.getDataApi());
            }
        }
        // At most one of listView and gridView is set; the other stays null, and both stay null
        // for other AbsListView types.
        absListView = getAbsListView();
        if (absListView instanceof ListView) {
            listView = (ListView) absListView;
        } else if (absListView instanceof GridView) {
            gridView = (GridView) absListView;
        }
        if (absListView instanceof ForumsListViewForDebug) {
            ((ForumsListViewForDebug) absListView).setDebugInfo(this.getClass().getSimpleName());
        }
        adapter = createAdapter();
        if (adapter != null) {
            //header
            View header = getHeaderView();
            if (header != null) {
                // Headers are added only to a ListView, and before setAdapter below, since older
                // platform versions reject headers added after an adapter is set.
                if (absListView instanceof ListView) {
                    ((ListView) absListView).addHeaderView(header, null, false);
                }
            }
            //for adapter
            if (listView != null) {
                listView.setAdapter(adapter);
            }
            if (gridView != null) {
                gridView.setAdapter(adapter);
            }
            // The sticky-header hook needs a ListView, so a GridView page skips it even when
            // enabled.
            if (adapter instanceof AnimatedListAdapter && absListView instanceof ListView && isStickyHeaderEnabled()) {
                ((AnimatedListAdapter) adapter).setListView((ListView) absListView);
            }

        }

        // Click listeners are set even when createAdapter returned null.
        absListView.setOnItemClickListener(this);
        absListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onAuthChanged(boolean authorized) {
        // isRefreshOnShow is false by default, so login changes do nothing here; when it is true,
        // the page reloads from the first page.
        if (isRefreshOnShow()) {
            onRefreshStarted(null);
        }
    }

    /**
     * 登录状态变化时是否刷新，子类可以根据情况重写
     */
    protected boolean isRefreshOnShow() {
        return false;
    }


    /**
     * 子类需要重写这个，返回listView、gridView的适配器
     */
    protected abstract BaseListAdapter createAdapter();

    /**
     * 如果有添加头部view，需要重写这个
     */
    protected View getHeaderView() {
        return null;
    }

    /**
     * 是否启用粘性头部，有此需求的需要重写这个
     */
    protected boolean isStickyHeaderEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }

    @Override
    public void onLastItemVisible() {
        loadNextPage();
    }

    /**
     * Does nothing for a non-paged request, so such pages never load more on scroll. nextPage runs
     * before loadData so the request is sent for the advanced page.
     */
    protected void loadNextPage() {
        ApiRequest api = dataProvider.getDataApi();
        if (api instanceof PagedRequest) {
            ((PagedRequest) api).nextPage();
            dataProvider.loadData(api);
        }
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        super.onLoadEnd(request);
        // Matched by identity with the request handed to the wrapper; other requests made through
        // the same provider leave the wrapper untouched.
        if (listWrapper != null && request == listWrapper.getPagedAPI()) {
            listWrapper.stopLoadingAnimation();
        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        super.onLoadFailure(e, request);
        if (listWrapper != null && request == listWrapper.getPagedAPI()) {
            listWrapper.onLoadFailure();
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        if (listWrapper != null && request == listWrapper.getPagedAPI()) {
            listWrapper.onLoadComplete();
        }
    }

    /**
     * Resets to the first page and reloads. The view argument is unused, so onAuthChanged passes
     * null.
     */
    @Override
    public void onRefreshStarted(View view) {
        ApiRequest api = dataProvider.getDataApi();
        if (api instanceof PagedRequest) {
            ((PagedRequest) api).resetPage();
            dataProvider.loadData(api);
        }
    }

    /**
     * The initial load sends the data request as it is, without resetting its page.
     */
    @Override
    protected void onPrepareData() {
        ApiRequest api = dataProvider.getDataApi();
        dataProvider.loadData(api);
    }

    /**
     * Swaps the adapter on whichever list type is present; the adapter field itself is not
     * updated.
     */
    protected void setListAdapter(BaseAdapter adapter) {
        if (absListView instanceof ListView) {
            ((ListView) absListView).setAdapter(adapter);
        } else if (absListView instanceof GridView) {
            ((GridView) absListView).setAdapter(adapter);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_common_wrapper_listview;
    }
}
