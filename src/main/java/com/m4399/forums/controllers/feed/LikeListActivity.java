/*
 * Lists the users who liked one feed. handleIntent builds a ClickUserRequest for the feed id from
 * the intent and gives it to dataProvider. The adapter is built over the request's visitor list
 * and is redrawn on each successful load. Tapping a row opens that user's home page.
 */
package com.m4399.forums.controllers.feed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.m4399.forums.base.adapter.personal.VisitorAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.request.feed.ClickUserRequest;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.models.personal.VisitorUserModel;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;

import java.util.List;

/**
 * Description:用户点赞列表页面
 */
public class LikeListActivity extends ForumsCommonListActivity {

    private ClickUserRequest likeApi;
    private List<VisitorUserModel> visitorList;
    private int feedId;

    @Override
    protected BaseListAdapter createAdapter() {
        adapter = new VisitorAdapter(this, visitorList);
        return adapter;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Falls back to 0 when the extra is missing, and the request is still built with that id.
        feedId = intent.getIntExtra("intent.extra.feed_model_id", 0);

        likeApi = new ClickUserRequest();
        likeApi.setFeedId(feedId);

        dataProvider.setApi(likeApi);
        dataProvider.setOnProviderListener(this);
        // createAdapter wraps this same reference, so it depends on handleIntent having run first;
        // if it ran before, it would receive null.
        visitorList = likeApi.getVisitors();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VisitorUserModel visitorUserModel = (VisitorUserModel) parent.getAdapter().getItem(position);
        // Rows without a visitor, or whose visitor has no common user model, are ignored on click.
        if (visitorUserModel != null) {
            FeedCommonUserModel feedCommonUserModel = visitorUserModel.getFeedCommonUserModel();
            if (feedCommonUserModel != null) {
                RouterUtil.goToPersonHomepage(this, feedCommonUserModel.getUid());
                EventUtils.onEvent("visitors_click_visitor");
            }
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        adapter.notifyDataSetChanged();
    }
}
