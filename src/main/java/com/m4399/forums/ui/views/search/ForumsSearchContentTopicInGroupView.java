/*
 * Topic search scoped to a group: all search, list and click behaviour comes from the topic search
 * view, with its own history key and a fresh thread request per search.
 */
package com.m4399.forums.ui.views.search;

import android.content.Context;
import android.util.AttributeSet;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.base.network.request.search.ThreadSearchRequest;

public class ForumsSearchContentTopicInGroupView extends ForumsSearchContentTopicView {
    public ForumsSearchContentTopicInGroupView(Context context) {
        super(context);
    }

    public ForumsSearchContentTopicInGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // Called after super.initViews so it replaces the "search_topic" key the parent set.
        setSearchHistoryType("group_search_topic");
    }

    @Override
    public PagedRequest createSearchApi() {
        ThreadSearchRequest api = new ThreadSearchRequest();
        topicList = api.getThreads();
        return api;
    }
}
