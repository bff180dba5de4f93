/*
 * Fragment counterpart of the common list screen, fixed to a ForumsListViewWrapper that holds a
 * ForumsListViewForDebug. initView installs the adapter, the optional header and the sticky-header
 * hook, then hands the provider's current paged request to the wrapper. Scrolling to the last item
 * advances and loads the data request, and pull-to-refresh resets it to the first page.
 * refreshData also empties the loaded data and redraws the list before reloading.
 */
package com.m4399.forums.base.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.AnimatedListAdapter;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.ui.views.abslistview.ForumsAbsListViewWrapper;
import com.m4399.forums.ui.views.abslistview.ForumsListViewForDebug;
import com.m4399.forums.ui.views.abslistview.ForumsListViewWrapper;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.http.Resettable;
import com.m4399.forumslib.adapter.BaseListAdapter;

/**
 * 有列表的页面
 *
 */
public abstract class ForumsCommonListFragment extends ForumsPtrNetWorkFragment implements PullToRefreshBase.OnLastItemVisibleListener,
        AdapterView.OnItemClickListener {

    protected ForumsListViewForDebug listView; // ListView
    protected BaseListAdapter adapter; // 适配器

    protected ForumsListViewWrapper listWrapper;// 包装器

    @Override
    protected void initView(View contentView, final Bundle savedInstanceState) {
        // This method has no null checks, so the layout must hold this wrapper and its inner view
        // must be a ForumsListViewForDebug.
        listWrapper = (ForumsListViewWrapper) contentView.findViewById(R.id.m4399_common_abslistview_lv);
        listWrapper.setOnLastItemVisibleListener(this);
        listView = (ForumsListViewForDebug) listWrapper.getAbsListView();
        listView.setDebugInfo(this.getClass().getSimpleName());
        adapter = createAdapter();
        if (adapter != null) {
            // header
            View header = getHeaderView();
            if (header != null) {
                // The header is added before the adapter is attached through the wrapper below.
                listView.addHeaderView(header, null, false);
            }
            // for adapter
            listWrapper.setAdapter(adapter);
            if (adapter instanceof AnimatedListAdapter && isStickyHeaderEnabled()) {
                ((AnimatedListAdapter) adapter).setListView(listView);
            }
        }
        // The wrapper reacts only to load callbacks whose request is this same object, compared by
        // identity in onLoadFailure and onLoadSuccess.
        if (dataProvider.getCurrentApi() instanceof PagedRequest) {
            listWrapper.setPagedAPI((PagedRequest) dataProvider.getCurrentApi());
        }

        listView.setOnItemClickListener(this);
    }

    /**
     * 子类需要重写这个，返回listView的适配器
     */
    protected abstract BaseListAdapter createAdapter();

    /** 是否启用粘性头部，有此需求的需要重写这个 */
    public boolean isStickyHeaderEnabled() {
        return true;
    }

    /** 如果有添加头部view，需要重写这个 */
    protected View getHeaderView() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onLastItemVisible() {
        loadNextPage();
    }

    protected void loadNextPage() {
        // Non-paged requests are ignored, so scrolling to the end loads nothing more for them.
        ApiRequest param = dataProvider.getDataApi();
        if (param instanceof PagedRequest) {
            ((PagedRequest) param).nextPage();
            dataProvider.loadData(param);
        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        super.onLoadFailure(e, request);
        if (request == listWrapper.getPagedAPI()) {
            listWrapper.onLoadFailure();
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        if (request == listWrapper.getPagedAPI()) {
            listWrapper.onLoadComplete();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        ApiRequest api = dataProvider.getDataApi();
        if (api instanceof PagedRequest) {
            ((PagedRequest) api).resetPage();
            dataProvider.loadData(api);
        }
    }

    /**
     * 刷新（重新加载数据）
     */
    @Override
    protected void refreshData() {
        // Does nothing when the provider has no current request.
        Resettable api = dataProvider.getCurrentApi();// 数据接口
        if (api != null) {
            // 清空旧数据
            if (api instanceof PagedRequest)
                ((PagedRequest) api).resetPage();
            // Old items are cleared and the adapter is notified before reloading, so the list
            // shows no stale rows during the load. Nothing is cleared when the request is already
            // empty or there is no adapter.
            if ((!api.isEmpty() && adapter != null)) {
                api.clear();
                adapter.notifyDataSetChanged();
            }
            // loadData is called without an argument here, while the paging paths pass the request
            // explicitly.
            dataProvider.loadData();
        }
    }

    /**
     * False when there is no wrapper; otherwise whether the wrapper is flinging.
     */
    public boolean isAbsListViewWrapperActive() {
        return listWrapper == null ? false : listWrapper.isFlinging();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.m4399_common_wrapper_listview;
    }
}
