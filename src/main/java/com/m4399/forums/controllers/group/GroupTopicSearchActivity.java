/*
 * Searches topics inside one group: a search bar placed in the action bar drives a
 * ForumsSearchContentTopicInGroupView that shows history, preview or results. initViews links the
 * bar's edit text to the content view and limits its ThreadSearchRequest to this group's tag id.
 * The bar's callbacks then switch the content view between history, preview and a search. A
 * topic_read broadcast redraws the results when the read topic is among them.
 */
package com.m4399.forums.controllers.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.base.network.request.search.ThreadSearchRequest;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.ui.views.ForumsActionBarSearchView;
import com.m4399.forums.ui.views.search.ForumsSearchContentTopicInGroupView;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 圈子内搜索帖子：搜索栏在ActionBar上，结果只含本圈子的帖子
 */
public class GroupTopicSearchActivity extends ForumsBaseActivity implements ForumsActionBarSearchView.SearchBarOperateListener {

    private GroupSimpleDataModel group;
    private ForumsActionBarSearchView actionBarSearchView;
    private EditText searchEditText;
    private ForumsSearchContentTopicInGroupView searchContentView;

    @Override
    protected void handleIntent(Intent intent) {
        group = intent.getParcelableExtra("intent.extra.group_simple_data");
        // An empty model keeps getTagName() and getTagId() callable when the extra is missing.
        if (group == null) {
            group = new GroupSimpleDataModel();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_group_topic_search;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        actionBarSearchView = new ForumsActionBarSearchView(this);
        actionBarSearchView.setOnSearchBarOperateListenr(this);
        searchEditText = actionBarSearchView.getEditText();
        if (StringUtils.isNotBlank(group.getTagName())) {
            // The hint names the group only when it has a name; otherwise the hint is left
            // unchanged.
            searchEditText.setHint(getString(R.string.m4399_group_topic_search_hint, group.getTagName()));
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom search view fills the action bar in both directions.
        actionBar.setCustomView(actionBarSearchView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

        searchContentView = (ForumsSearchContentTopicInGroupView) findViewById(R.id.m4399_activity_group_topic_search_content);
        // The content view is linked to the action bar's EditText rather than an input of its own.
        searchContentView.setEditText(searchEditText);
        // 只搜索本圈子的帖子
        ((ThreadSearchRequest) searchContentView.getSearchApi()).setTagId(group.getTagId());
        searchContentView.showHistory();
    }

    @Override
    protected void onPrepareData() {
        searchContentView.loadPreview();
    }

    @Override
    public void onSearchClick(View v, String key) {
        // Blank keys start no search and log no event.
        if (StringUtils.isNotBlank(key)) {
            EventUtils.onEvent("group_detail_search_topic");
            searchContentView.performSearch(key);
        }
    }

    @Override
    public void onSearchEditClick(EditText v) {
        // History shows only when the box is empty; a tap in a box with text leaves the current
        // view as it is.
        if (StringUtils.isBlank(v.getText())) {
            searchContentView.showHistory();
        }
    }

    @Override
    public void onSearchEditFocused(EditText v) {
        searchContentView.showHistory();
    }

    @Override
    public void onSearchClearClick() {
        // After clearing, the preview and history come back and the keyboard reopens for a new
        // query.
        searchContentView.showPreview();
        searchContentView.showHistory();
        KeyboardUtils.showKeyboard(searchEditText, this);
    }

    @Override
    public void onSearchHomeAsUpClick(View v) {
        closePage(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the page pauses, for example when a result topic opens.
        KeyboardUtils.hideKeyboard(this, searchEditText);
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 更新帖子已读状态
                if (TopicUtil.existsTopicId(searchContentView.getTopicResultList(), intent)) {
                    // Reached only when the read topic is among the current results, so other
                    // broadcasts cause no redraw.
                    searchContentView.getSearchAdapter().notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{"com.m4399.forums.base.constance.BroadcastAction.topic_read"};
    }
}
