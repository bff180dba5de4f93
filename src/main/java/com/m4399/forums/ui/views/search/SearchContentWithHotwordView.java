/*
 * Search screen that shows a hot-word panel as its preview before any search. The panel is
 * inserted among the parent's views. createPreviewApi returns hotwordCloudApi, so
 * setHotwordCloudAPI must be called before loadPreview. The first successful or cached hot-word
 * response fills the panel once. Tapping a word logs an event chosen by historyType, puts the word
 * in the field and searches it. The load callbacks are filtered by request, so hot-word failures
 * never reach the search error UI.
 */
package com.m4399.forums.ui.views.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.forums.base.network.request.search.HotWordRequest;
import com.m4399.forums.ui.views.hotword.HotWordCell;
import com.m4399.forums.ui.views.hotword.HotWordView;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnLoadCacheListener;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.EventUtils;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 *云热词搜索页面
 *
 */
public abstract class SearchContentWithHotwordView extends SearchContentWithPreview
implements OnLoadCacheListener, OnRefreshListener {
	protected HotWordRequest hotwordCloudApi;
	private HotWordView hotwordView;

		
	public SearchContentWithHotwordView(Context context) {
		super(context);
		initHotwordView(context);
	}

	public SearchContentWithHotwordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHotwordView(context);
	}
	
	private void initHotwordView(Context context) {
		hotwordView = new HotWordView(context, null);
		hotwordView.setItemClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// historyType must be set before a tap, as equals is called on it; other types log
				// no event.
				if(historyType.equals("search_topic")){
					EventUtils.onEvent("search_topic_click_hot_word");
				}else if(historyType.equals("seach_group")){
					EventUtils.onEvent("search_group_click_hot_word");
				}else if(historyType.equals("group_search_topic")){
					EventUtils.onEvent("group_detail_search_topic_click_hot_word");
				}
				// The cast assumes every clickable item in the panel is a HotWordCell.
				String key = ((HotWordCell)v).getSearchHotKeyDataModel().getTitle();
				editText.setText(key);
				performSearch(key);
			}
		});
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = DensityUtils.dip2px(context, 10);
		layoutParams.rightMargin = DensityUtils.dip2px(context, 10);
		hotwordView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(getContext(), editText);
			}
		});
		// Inserted two below the current child count, ahead of the last two children added so far,
		// with 10 dp side margins.
		addView(hotwordView, (getChildCount() - 1) - 1, layoutParams);
	}
	

	@Override
	protected void initViews(Context context) {
		// Runs inside the superclass constructor, before hotwordView is assigned, which is why
		// showHotwordCloud checks it for null.
		super.initViews(context);
		// Cached responses go through onLoadCache and are handled exactly like fresh successes.
		dataProvider.setOnLoadCacheListener(this);
		// 空页面刷新监听
		loadStateView.setOnRefreshListener(this);
	}

	/**
	 * 获取云热词View
	 * @return
	 */
	public HotWordView getHotwordCloudView() {
		return hotwordView;
	}

	@Override
	public void hidePreview() {
        hotwordView.setVisibility(View.GONE);
	}

	/**
	 * 设置云热词Api
	 * @param hotWordRequest
	 */
	public void setHotwordCloudAPI(HotWordRequest hotWordRequest) {
		hotwordCloudApi = hotWordRequest;
	}

	@Override
	public void onLoadCache(ApiRequest request) {
		onLoadSuccess(request);
	}

	@Override
	public com.m4399.forums.base.request.ApiRequest createPreviewApi() {
        return hotwordCloudApi;
	}

	@Override
	public void showPreview() {
        showHotwordCloud();
	}

	@Override
	public void onLoadStart(ApiRequest request) {
		// Replaces the whole parent chain: only cache-saving search loads start the indicator, and
		// no loading state is shown.
		if(request == searchApi) {
			if (request.shouldSaveCache()) {
				setRefreshing(true);
			}
		}
	}

	@Override
	public void onLoadFailure(Throwable error, ApiRequest request) {
		if (request == hotwordCloudApi) {
			// 云热词加载失败时不做处理
		} else if (request == searchApi) {
			// Search failures go to the preview class's handler, which also shows the failed page.
			super.onLoadFailure(error, request);
		}
	}

	@Override
	public void onLoadSuccess(ApiRequest request) {
		// The parent handles search results and, because previewApi is the same object after
		// loadPreview, the preview's show and empty logic; the panel itself is filled only the
		// first time data arrives.
		super.onLoadSuccess(request);
		if (request == hotwordCloudApi) {
			if (!hotwordView.isDataLoaded()) {
				hotwordView.setSearchHotKeyDataModels(hotwordCloudApi.getHotWords());
				showHotwordCloud();
			}
		}
	}

	/**
	 * 展示云热词
	 */
	public void showHotwordCloud() {
		// The history view is hidden only once the panel exists.
		resultListView.setVisibility(View.GONE);
		if (hotwordView != null) {
			hotwordView.setVisibility(View.VISIBLE);
			searchHistoryView.setVisibility(View.GONE);
		}
		loadStateView.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshStarted(View view) {
		// Both pull-to-refresh and the empty page's refresh re-run the search with the field's
		// current text.
		performSearch(editText.getText().toString());		
	}
}
