package com.m4399.forums.controllers.personal.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.request.feed.FeedListRequest;
import com.m4399.forums.controllers.feed.BaseFeedBroadcastReceiver;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 个人主页 -> 某个用户发表的动态列表
 */
public class FeedListActivity extends ForumsCommonListActivity {

    private FeedListRequest feedListApi;
    /** 与feedListApi的数据是同一个列表 */
    private List<FeedModel> feeds;
    private String ouid;
    private boolean isOthers;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        ouid = intent.getStringExtra("intent.extra.others_info_ouid");
        UserSession session = LoginManager.getInstance().getSession();
        String myUid = session.getCurrentUser() != null ? session.getCurrentUser().getUid() : "";
        isOthers = !StringUtils.isBlank(ouid) && !ouid.equals("0") && !ouid.equals(myUid);
        feedListApi = new FeedListRequest();
        feedListApi.setOwnerUid(isOthers ? ouid : myUid);
        feeds = feedListApi.getItems();
        dataProvider.setApi(feedListApi);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        if (adapter == null) {
            adapter = new FeedAdapter(this, feeds, listWrapper);
        }
        return adapter;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(getString(isOthers ? R.string.m4399_feed_list_others_title : R.string.m4399_feed_list_my_title));
        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_feed_list_empty);
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new BaseFeedBroadcastReceiver(feeds, (FeedAdapter) createAdapter());
    }

    @Override
    protected String[] getReceiverActions() {
        return BaseFeedBroadcastReceiver.FEED_ACTIONS;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((FeedAdapter) adapter).onItemClick(parent, view, position, id);
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        adapter.notifyDataSetChanged();
    }
}
