/*
 * Abstract pull-to-refresh search screen that stacks a paged result list, a load-state view and a
 * hidden search-history view, all driven by one network data provider. Subclasses supply the paged
 * request and the adapter. performSearch puts the keyword on the request, resets paging, loads,
 * hides the history and the keyboard, and records the keyword. The provider's
 * onLoadStart/End/Failure/Success callbacks toggle the refresh indicator, the load-state view and
 * the list, and onLastItemVisible loads the next page. The context must be a BaseActivity, because
 * initViews casts it to that and to Activity.
 */
package com.m4399.forums.ui.views.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.m4399.forums.R;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.base.request.feed2.FeedUserListRequest;
import com.m4399.forums.base.network.request.search.KeywordSearchRequest;
import com.m4399.forums.ui.views.ForumsLoadStateView;
import com.m4399.forums.ui.views.abslistview.ForumsListViewWrapper;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;

public abstract class SearchContentPtrView extends PullToRefreshLayout
		implements PullToRefreshBase.OnLastItemVisibleListener, OnProviderLoadListener,
		SearchHistoryView.ItemClickListener, AdapterView.OnItemClickListener{
	
	protected Context context;
	protected ForumsListViewWrapper resultListView;
	protected ForumsLoadStateView loadStateView;
	protected SearchHistoryView searchHistoryView;
	protected NetworkDataProvider dataProvider;
	protected BaseAdapter searchAdapter;
	protected PagedRequest searchApi;
	/**
	 * Key under which history is saved and loaded; it stays null until setSearchHistoryType is
	 * called.
	 */
	protected String historyType;
	protected EditText editText;
	/**
	 * Controls only whether onLoadStart shows the refresh indicator.
	 */
	protected boolean needRefreshable;
	protected String currentKey;	
	
	public SearchContentPtrView(Context context) {
		super(context);
		initViews(context);
	}
	
	public SearchContentPtrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SearchContentPtrView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}
	
	/**
	 * Runs from the constructors, so subclass overrides of createSearchApi and createSearchAdapter
	 * run before the subclass's own field initialisers. The request and adapter are made before
	 * the list view because it binds to searchApi. The order of addView calls fixes child indexes,
	 * which subclasses rely on when inserting views.
	 */
	protected void initViews(Context context) {
		this.context = context;
		this.dataProvider = new NetworkDataProvider((BaseActivity)context);
		this.dataProvider.setOnProviderListener(this);
		searchApi = createSearchApi();
		searchAdapter = createSearchAdapter();
		initResultListView();
		initLoadStateView();
		initSearchHistoryView();
		ActionBarPullToRefresh.from((Activity)context)
		.options(Options.create().scrollDistance(0.4f).build())
		.setup(this);
	}

	public abstract PagedRequest createSearchApi();

	public abstract BaseAdapter createSearchAdapter();
	
	private void initResultListView() {
		resultListView = new ForumsListViewWrapper(context);
		resultListView.setOnLastItemVisibleListener(this);
		resultListView.getAbsListView().setOnItemClickListener(this);
		resultListView.setPagedAPI(searchApi);
		((ListView)resultListView.getAbsListView()).setAdapter(createSearchAdapter());
		addView(resultListView);
	}
	
	private void initSearchHistoryView() {
		searchHistoryView = new SearchHistoryView(context);
		searchHistoryView.setItemClickListener(this);
		addView(searchHistoryView);
		searchHistoryView.setVisibility(View.GONE);
	}

	private void initLoadStateView() {
		loadStateView = new ForumsLoadStateView(context);
		loadStateView.setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty2);
		this.addView(loadStateView);
		loadStateView.setVisibility(View.GONE);	
	}
	
	public void recordHistory(String query) {
		searchHistoryView.saveHistoryWord(query, historyType); 
	}
	
	public void clearHistory() {
		// Only calls hideSearch on the history view.
		searchHistoryView.hideSearch();
    }
	
	public void showHistory() {
		searchHistoryView.loadHistory(historyType);
	}
	
	public void showEmptyState() {
		resultListView.setVisibility(View.GONE);
		loadStateView.setVisibility(View.VISIBLE);	
	}

	public void showResultList() {
		resultListView.setVisibility(View.VISIBLE);
        searchHistoryView.setVisibility(View.GONE);
	}
	
	/**
	 * 获取当前关键字
	 * @return 关键字
	 */
	public String getCurrentKey() {
		return currentKey;
	}
	
	/**
	 * 获取创建的适配器
	 * @return
	 */
	public BaseAdapter getSearchAdapter() {
		return searchAdapter;
	}
	
	/**
	 * @return 获取数据接口
	 */
	public PagedRequest getSearchApi() {
		return searchApi;
	}

	@Override
	public void onLastItemVisible() {
		// Advances the same request one page and reloads it through the shared provider.
		searchApi.nextPage();
		dataProvider.loadData(searchApi);
	}

	@Override
	public void onLoadStart(ApiRequest request) {
		// Only cache-saving, valid requests change the UI here; the full loading state is shown
		// only while the request holds no data.
		if (request.shouldSaveCache() && request.isValid()) {
			setRefreshing(needRefreshable);
			if (request.isEmpty()) {
				loadStateView.setVisibility(View.VISIBLE);			
				loadStateView.showLoading(request);
			}
		}
	}

	@Override
	public void onLoading(ApiRequest request, int total, int current) {
	}

	@Override
	public void onLoadEnd(ApiRequest request) {
		setRefreshComplete();
		loadStateView.stopAnimationOnLoadEnd(request);
	}

	@Override
	public void onLoadFailure(Throwable e, ApiRequest request) {
		setRefreshComplete();
		// With no data yet, the failure takes over the whole page; otherwise the rows stay, a
		// toast shows the request message, and the list is told the load failed.
		if (request.isEmpty()) {
			loadStateView.setVisibility(View.VISIBLE);
			loadStateView.showLoadFailed(request);
		} else {
			ForumsToastUtil.showWarning(request.getMessage());
			resultListView.onLoadFailure();
		}
	}

	@Override
	public void onLoadSuccess(ApiRequest request) {
		setRefreshComplete();
		// The provider is shared with other requests, so only responses to searchApi touch the
		// list.
		if (request == searchApi) {
			if (request.shouldSaveCache()) {
				// A cache-saving load with rows reinstalls the real adapter and jumps to the first
				// row.
				if (searchAdapter.getCount() > 0) {
					((ListView)resultListView.getAbsListView()).setAdapter(searchAdapter);
					resultListView.getAbsListView().setSelection(0);
				}	
			}
			searchAdapter.notifyDataSetChanged();
			resultListView.onLoadComplete();
			if (searchApi.isEmpty()) {
				loadStateView.setVisibility(View.VISIBLE);
				loadStateView.showEmpty(request);
			}else {
				loadStateView.setVisibility(View.GONE);
			}
		}		
	}
	
	/**
	 * 是否需要添加上拉刷新组件
	 * @param needRefreshable
	 */
	public void setNeedRefreshable(boolean needRefreshable) {
		this.needRefreshable = needRefreshable;
	}

	/**
	 * 设置搜索接口api
	 * @param searchRequest
	 */
	public void setSearchApi(KeywordSearchRequest searchRequest) {
		// Also points the provider's data API at the new request, replacing the one from
		// createSearchApi.
		this.searchApi = searchRequest;
		dataProvider.setDataApi(searchApi);
	}
	
	/**
	 * 按关键字执行搜索
	 */
	public void performSearch(String key) {
		currentKey = key;
		// Paging is reset and then set to 1 explicitly before the load. Only the two request types
		// below take the keyword; any other type reloads with whatever keyword it already has.
		searchApi.resetPage();
		
		if (searchApi instanceof KeywordSearchRequest) {
			((KeywordSearchRequest)searchApi).setKeyword(key);
		}
		
		if(searchApi instanceof FeedUserListRequest) {
			((FeedUserListRequest)searchApi).setKeyword(key);
		}
		searchApi.setPage(1);
		dataProvider.setApi(searchApi);
		dataProvider.loadData(searchApi);
		searchHistoryView.setVisibility(View.GONE);
		KeyboardUtils.hideKeyboard(getContext(), editText);
		// Records the keyword even when it is empty.
		recordHistory(key);
	
	}
	
	/**
	 * 设置搜索提示信息
	 * @param emptyTips
	 */
	public void setSearchEmptyTips(String emptyTips) {
		loadStateView.setEmptyStr(emptyTips);
	}
	
	/**
	 * 设置EditText
	 * @param editText 
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
		searchHistoryView.setInputView(this.editText);
	}
	
	/**
	 * 设置搜索历史结果类型
	 * @param type
	 */
	public void setSearchHistoryType(String type) {
		this.historyType = type;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onSuggestionClick(AdapterView<?> parent, View view,
			int position, long id) {
		Object object = parent.getAdapter().getItem(position);
		// Only String items trigger a search; the text goes into the field, the cursor moves to
		// its end, and the search reads the field back.
		if(object != null && object instanceof String) {
			String key = (String)parent.getAdapter().getItem(position);
			if(null != key) {
				editText.setText(key);
				editText.setSelection(key.length());
				performSearch(editText.getText().toString());
			}
		}
	}
	
	public void onReceive(Context context, Intent intent){
	}

}
