/*
 * Adds a preview request, created lazily by the subclass, alongside the search request; both share
 * one data provider whose target loadPreview and performSearch switch. Subclasses decide what
 * showing and hiding the preview means. The success and failure handlers switch between the
 * preview and the results according to which request answered.
 */
package com.m4399.forums.ui.views.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.m4399.forumslib.http.ApiRequest;

/**
 * 带热词预览的的搜索页面
 * 
 */
public abstract class SearchContentWithPreview extends SearchContentPtrView {
	protected com.m4399.forums.base.request.ApiRequest previewApi;
	
    public SearchContentWithPreview(Context context) {
		super(context);
	}

	public SearchContentWithPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchContentWithPreview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * 创建预览数据接口
	 */
	public abstract com.m4399.forums.base.request.ApiRequest createPreviewApi();
	
	/**
	 * 隐藏预览
	 */
	public abstract void hidePreview();
	
	public void loadPreview() {
		// Created once and reused; every call re-points the shared provider and reloads.
		if (previewApi == null) {
			previewApi = createPreviewApi();
			dataProvider.setApi(previewApi);
			dataProvider.loadData();
		} else {
			dataProvider.setApi(previewApi);
			dataProvider.loadData();	
		}
	}
	
	/**
	 * 显示预览
	 */
	public abstract void showPreview();

	@Override
	public void onLoadFailure(Throwable e, ApiRequest request) {
		super.onLoadFailure(e, request);
		// After the base handling, a failed cache-saving search hides the preview and shows the
		// failed page.
		if (request == searchApi) {
			if(searchApi.shouldSaveCache()) {
				hidePreview();
				showEmptyState();
				loadStateView.showLoadFailed(request);		
			}
		}
	}

	@Override
	public void onLoadStart(ApiRequest request) {
		super.onLoadStart(request);
		if (request == searchApi) {
			// previewApi is read here, so loadPreview must run before any search starts.
			if (!previewApi.isEmpty()) {
				loadStateView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoadSuccess(ApiRequest request) {
		super.onLoadSuccess(request);
		if (request == searchApi) {
			if(searchApi.shouldSaveCache()) {
				hidePreview();
				showResultList();	
			}
		} 
		// Not an else, so when the two requests are the same object both branches run.
		if (request == previewApi) {
			if(previewApi.shouldSaveCache()) {
				showPreview();
			}
			
			if (previewApi.isEmpty()) {
				loadStateView.setVisibility(View.VISIBLE);
				loadStateView.showEmpty(request);
			} else {
				loadStateView.setVisibility(View.GONE);
			}
		}
		// Asks for a fresh layout after the visibility changes above.
		requestLayout();
	}
}
