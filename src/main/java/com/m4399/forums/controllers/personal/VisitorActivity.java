/*
 * Shows the users who visited a user's feed page, built on the shared user-list screen.
 * createListApi builds the VisitorListRequest for otherUid, and createAdapter binds a
 * VisitorAdapter to that request's visitor list. onLoadSuccess copies each loaded list into the
 * list the adapter holds before the base class refreshes. Search is switched off, and tapping a
 * row opens that visitor's homepage.
 */
package com.m4399.forums.controllers.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.personal.VisitorAdapter;
import com.m4399.forums.base.request.feed2.FeedUserListRequest;
import com.m4399.forums.base.request.feed2.VisitorListRequest;
import com.m4399.forums.models.personal.VisitorUserModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed首页访客列表
 *
 */
public class VisitorActivity extends FeedUserCommonListActivity {
	
	private VisitorListRequest visitorProvider;
	private List<VisitorUserModel> visitorList = new ArrayList<VisitorUserModel>();
	
	@Override
	protected BaseListAdapter createAdapter() {
		// Reads visitorProvider, so the base class must call createListApi before this.
		visitorList = visitorProvider.getVisitors();
		// 初始化Adapter
		adapter = new VisitorAdapter(this, visitorList);
		return adapter;
	}
	
	@Override
	public FeedUserListRequest createListApi() {
		visitorProvider = new VisitorListRequest();
		visitorProvider.setOwnerUid(otherUid);
		return visitorProvider;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		//隐藏搜索按钮
		setSearchVisible(false);
		// Only another user's visitors get their own title; your own list keeps the base title.
		if (isOtherUser) {
			setTitle(getString(R.string.m4399_feed_others_visitors));
		}
		//设置空布局
		((ForumsPtrNetWorkView)ptrView).setEmptyResId(R.string.m4399_feed_empty_tips);
		((ForumsPtrNetWorkView)ptrView).setSubEmptyResId(R.string.m4399_feed_visitor_empty_sub_tips);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VisitorUserModel item = (VisitorUserModel) parent.getAdapter().getItem(
				position);
		// Rows that have no item or no user data are ignored.
		if(item!=null&&item.getFeedCommonUserModel()!=null){
			RouterUtil.goToPersonHomepage(this, item.getFeedCommonUserModel().getUid());
			EventUtils.onEvent("visitors_click_visitor");
		}
	}
	
	/**
	 * This list has no search request; initViews hides the search button.
	 */
	@Override
	public FeedUserListRequest createSearchApi() {
		//不需要使用
		return null;
	}
	
	@Override
	public void onLoadSuccess(ApiRequest api) {
		// The adapter holds visitorList, so it is refilled in place and not replaced; each parse
		// gives the request a new list, so clearing visitorList leaves the loaded one intact.
		visitorList.clear();
		visitorList.addAll(visitorProvider.getVisitors());
		super.onLoadSuccess(api);
	}
	
}
