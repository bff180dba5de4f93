/*
 * Topic search page on the hot-word base. createSearchApi makes a thread search request and keeps
 * its thread list in topicList, which the adapter binds; once a search succeeds, the read states
 * of those threads are loaded so rows can draw read topics grey and unread ones dark. Tapping a
 * topic opens its detail page, subject to a click guard.
 */
package com.m4399.forums.ui.views.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.base.network.request.search.HotWordRequest;
import com.m4399.forums.base.network.request.search.ThreadSearchRequest;
import com.m4399.forums.cache2.TopicReadCache;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.utils.ForumsClickableUtil;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.DateUtil;

import java.util.List;

/**
 * 帖子搜索内容模块
 */
public class ForumsSearchContentTopicView extends SearchContentWithHotwordView {

    /**
     * Protected so subclasses that build their own request can point it at that request's thread
     * list.
     */
    protected List<TopicSimpleDataModel> topicList;

    public ForumsSearchContentTopicView(Context context) {
        super(context);
    }

    public ForumsSearchContentTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        setSearchHistoryType("search_topic");
        setSearchEmptyTips(getResources().getString(R.string.m4399_search_topic_none));
        hotwordCloudApi = new HotWordRequest("thread");
        // Shows the preview right after setup, before any search is run.
        showPreview();
    }

    @Override
    public PagedRequest createSearchApi() {
        ThreadSearchRequest api = new ThreadSearchRequest();
        topicList = api.getThreads();
        return api;
    }

    /**
     * Returns the field itself, so callers see whatever list the latest search request holds.
     */
    public List<TopicSimpleDataModel> getTopicResultList(){
        return topicList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
        Object obj = parent.getAdapter().getItem(position);
        if (obj == null) {
            return;
        }
        if (obj instanceof TopicSimpleDataModel) {
            // ForumsClickableUtil.allowClick can refuse the tap, in which case nothing opens.
            if (!ForumsClickableUtil.allowClick()) {
                return;
            }
            RouterUtil.goToTopicDetail(context, (TopicSimpleDataModel) obj);
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        if (request == searchApi) {
            // Only the current search's reply loads read states, for the threads it returned.
            TopicReadCache.getInstance().loadTopicStates(((ThreadSearchRequest) searchApi).getThreads());
        }
    }

    @Override
    public BaseAdapter createSearchAdapter() {
        return new ForumsViewHolderAdapter<TopicSimpleDataModel>(context, topicList, R.layout.m4399_activity_search_topic_item) {
            @Override
            protected void convert(ForumsViewHolder holder, TopicSimpleDataModel topicSimpleDataModel) {
                // The read flag from TopicReadCache picks the colour of both title and group name:
                // grey 808080 when read, dark 333333 otherwise.
                boolean isRead = TopicReadCache.getInstance().isRead(topicSimpleDataModel.getTid());
                Resources res = context.getResources();
                // The subject is highlighted where it matches the search box text at bind time.
                SpannableStringBuilder subjectSsb = SpannableStringUtil.getHighLightString(topicSimpleDataModel.getSubject(), editText.getText().toString());
                TextView titleTv = (TextView) holder.getView(R.id.m4399_activity_search_topic_item_title_tv);
                titleTv.setText(subjectSsb);
                titleTv.setTextColor(isRead ? res.getColor(R.color.m4399_hui_808080) : res.getColor(R.color.m4399_hei_333333));
                TextView tagTv = (TextView) holder.getView(R.id.m4399_activity_search_topic_item_group_title_tv);
                tagTv.setText(topicSimpleDataModel.getTagName());
                tagTv.setTextColor(isRead ? res.getColor(R.color.m4399_hui_808080) : res.getColor(R.color.m4399_hei_333333));
                // Reply count is formatted by ForumsStringUtil and the last post time rendered by
                // DateUtil.getTime.
                holder.setText(R.id.m4399_activity_search_topic_item_group_comment_num_tv, ForumsStringUtil.format(topicSimpleDataModel.getNumReply()));
                holder.setText(R.id.m4399_activity_search_topic_item_group_comment_time_tv, DateUtil.getTime(topicSimpleDataModel.getLastPostTime()));
            }
        };
    }
}
