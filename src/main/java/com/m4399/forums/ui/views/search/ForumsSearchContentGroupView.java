/*
 * Group search page on top of the hot-word search base. initViews sets the history key, the
 * empty-result tip and a hot-word request for "mtag", then shows the preview. createSearchApi
 * makes a group search request and keeps its result list in groupList, which createSearchAdapter
 * binds, so the request must be created before the adapter. A tapped row opens that group, and a
 * search that returns exactly one group opens it at once.
 */
package com.m4399.forums.ui.views.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.base.network.request.search.HotWordRequest;
import com.m4399.forums.base.network.request.search.MtagSearchRequest;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forumslib.http.ApiRequest;

import java.util.List;

/**
 * 小组搜索内容模块
 */
public class ForumsSearchContentGroupView extends SearchContentWithHotwordView {

    /**
     * Same list object the current MtagSearchRequest holds; null until createSearchApi runs.
     */
    private List<GroupSimpleDataModel> groupList;

    public ForumsSearchContentGroupView(Context context) {
        super(context);
    }

    public ForumsSearchContentGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        setSearchHistoryType("seach_group");
        setSearchEmptyTips(getResources().getString(R.string.m4399_search_group_none));
        hotwordCloudApi = new HotWordRequest("mtag");
        showPreview();
    }

    @Override
    public PagedRequest createSearchApi() {
        MtagSearchRequest api = new MtagSearchRequest();
        groupList = api.getGroups();
        return api;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
        // A null item, or an item of any other type, does nothing.
        Object obj = parent.getAdapter().getItem(position);
        if (obj == null) {
            return;
        }
        if (obj instanceof GroupSimpleDataModel) {
            RouterUtil.goToGroupDetail(context, (GroupSimpleDataModel) obj);
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        // 如果只有一条数据则直接跳转到小组
        if (request == searchApi && searchApi.shouldSaveCache() && historyType.equals("seach_group")
            && ((MtagSearchRequest)searchApi).getGroups().size() == 1) {

            // Only the reply to the current search triggers this, and only when the history view
            // has a click listener; onItemClick with position 0 then opens the single group from
            // the result list's own adapter.
            if (searchHistoryView.getHistoryItemClickListener() != null) {
                onItemClick(resultListView.getAbsListView(), null, 0, 0);
            }
        }
    }

    @Override
    public BaseAdapter createSearchAdapter() {
        return new ForumsViewHolderAdapter<GroupSimpleDataModel>(context, groupList, R.layout.m4399_activity_search_group_item) {
            @Override
            protected void convert(ForumsViewHolder holder, GroupSimpleDataModel groupSimpleDataModel) {
                // The group name is highlighted where it matches the text now in the search box,
                // which is read at bind time.
                SpannableStringBuilder nameSsb = SpannableStringUtil.getHighLightString(groupSimpleDataModel.getTagName(), editText.getText().toString());
                // Member and topic counts go through ForumsStringUtil.format before being placed
                // in their string templates.
                String memberNum = getResources().getString(R.string.m4399_search_group_item_member_num, ForumsStringUtil.format(groupSimpleDataModel.getNumMember()));
                String topicNum = getResources().getString(R.string.m4399_search_group_item_topic_num, ForumsStringUtil.format(groupSimpleDataModel.getNumTopic()));
                holder.setText2(R.id.m4399_activity_search_group_item_title_tv, nameSsb);
                holder.setImageUrl(R.id.m4399_activity_search_group_item_icon_imv, groupSimpleDataModel.getIconUrl());
                holder.setText(R.id.m4399_activity_search_group_item_member_num_tv, memberNum);
                holder.setText(R.id.m4399_activity_search_group_item_topic_num_tv, topicNum);
            }
        };
    }

}
