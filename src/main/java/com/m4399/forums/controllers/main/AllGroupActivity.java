/*
 * Lists all groups page by page, two per row, on top of the shared list activity. handleIntent
 * gives a group-list request to the data provider, and createAdapter binds a recommend-group
 * adapter to lineItems. After each successful page, lineItems is rebuilt from the request's groups
 * and the adapter is notified.
 */
package com.m4399.forums.controllers.main;

import android.content.Intent;
import android.os.Bundle;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.group.RecommendGroupAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.home.GroupListRequest;
import com.m4399.forums.utils.group.GroupItemUtils;
import com.m4399.forums.utils.group.LineItem;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部圈子：分页列出所有圈子，每行两个
 */
public class AllGroupActivity extends ForumsCommonListActivity {

    private GroupListRequest groupListApi;
    /**
     * The adapter keeps this same list instance, so it is filled in place by convert2LineItem and
     * never reassigned.
     */
    private List<LineItem> lineItems = new ArrayList<>();

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        groupListApi = new GroupListRequest();
        dataProvider.setApi(groupListApi);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.all_group_title);
        listView.setDivider(null);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new RecommendGroupAdapter(this, listWrapper, lineItems);
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        // Only the group-list request rebuilds the rows; any other request gets only the base
        // handling.
        if (request == groupListApi) {
            // 请求的列表按页追加，每次都整体转换为两个一行的数据
            GroupItemUtils.convert2LineItem(lineItems, groupListApi.getGroups());
            adapter.notifyDataSetChanged();
        }
    }
}
