/*
 * Runs the search screen: a ViewPager of search pages (topic, group, and a user page only when
 * OnlineConfigManager reports a local config) that all share the single EditText from the action
 * bar search view. Search text is always sent to the page at currentPageIndex. Switching pages
 * clears every page's history and re-runs the current text on the new page if that page has not
 * already searched it. pageViews2 is filled before super.initViews is called, and
 * registerLocalReceiver returns that same list. A local broadcast receiver refreshes topic read
 * state and user follow state in the result lists.
 */
package com.m4399.forums.controllers.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsViewPagerActivity;
import com.m4399.forums.settings.OnlineConfigManager;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.ui.views.ForumsActionBarSearchView;
import com.m4399.forums.ui.views.search.ForumsSearchContentGroupView;
import com.m4399.forums.ui.views.search.ForumsSearchContentTopicView;
import com.m4399.forums.ui.views.search.ForumsSearchUserView;
import com.m4399.forums.ui.views.search.SearchContentPtrView;
import com.m4399.forums.ui.views.search.SearchContentWithPreview;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends ForumsViewPagerActivity implements ViewPager.OnPageChangeListener, ForumsActionBarSearchView.SearchBarOperateListener {

    private EditText searchEditText;
    private ForumsActionBarSearchView actionBarSearchView;

    /**
     * Page order is fixed at index 0 topic, 1 group, 2 user (index 2 only exists with a local
     * online config); currentPageIndex and the event switch in onSearchClick rely on this order.
     */
    private List<View> pageViews2;
    private SearchContentWithPreview topicSearchView;
    private SearchContentWithPreview groupSearchView;
    private SearchContentWithPreview userSearchView;
    /**
     * Index into pageViews2 of the visible page, kept in step with the ViewPager by
     * onPageSelected.
     */
    private int currentPageIndex;

    /**
     * 初始化ActionBar上的搜索栏
     */
    private void unregisterLocalReceiver() {
        // Builds the search bar, registers this activity for its callbacks and keeps its EditText,
        // which every search page is later given, so all pages read the same text.
        actionBarSearchView = new ForumsActionBarSearchView(this);
        actionBarSearchView.setOnSearchBarOperateListenr(this);
        searchEditText = actionBarSearchView.getEditText();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarSearchView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    /**
     * 执行搜索
     */
    private void performSearch() {
        String title = searchEditText.getText().toString();
        // Only the current page searches; the other pages keep whatever they showed before.
        SearchContentPtrView pageView2 = (SearchContentPtrView) pageViews2.get(currentPageIndex);
        pageView2.performSearch(title);

        // debug log
        if ("openlog".equals(title)) {
            // 打开Log
            MyLog.openLog();
            SharedPrefsUtil.putValue(SettingKey.SETTING_OPEN_LOG, true);
        }
    }

    /**
     * 重置当前搜索状态
     */
    @Override
    public void onSearchClearClick() {
        // Every page goes back to its preview and history, not just the current one, and then the
        // keyboard is reopened for new input.
        for (int i = 0; i < pageViews2.size(); i++) {
            SearchContentWithPreview pageView2 = (SearchContentWithPreview) pageViews2.get(i);
            pageView2.showPreview();
            pageView2.showHistory();
        }
        KeyboardUtils.showKeyboard(searchEditText, this);
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new SearchActivity.SearchBroadcastReceiver();
    }

    @Override
    public void onPageSelected(int position) {
        // Histories are cleared on all pages only when the page really changes, not when the same
        // index is reported again.
        if (position != currentPageIndex) {
            for (SearchContentWithPreview pageView2 : (List<SearchContentWithPreview>) (List) pageViews2) {
                pageView2.clearHistory();
            }
        }
        currentPageIndex = position;
        SearchContentPtrView pageView2 = (SearchContentWithPreview) pageViews2.get(currentPageIndex);
        String title = searchEditText.getText().toString().trim();

        // The search re-runs only if the text is non-blank and differs from the page's last key;
        // e.g. after searching "abc" on topics and swiping to groups, the group page records
        // "abc", searches it and hides the keyboard, while swiping back to topics does nothing
        // more.
        if (!StringUtils.isBlank(title) && !title.equals(pageView2.getCurrentKey())) {
            pageView2.recordHistory(title);
            performSearch();
            KeyboardUtils.hideKeyboard(this, searchEditText);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(this, searchEditText);
    }

    @Override
    public void onSearchHomeAsUpClick(View homeView) {
        closePage(true);
    }

    @Override
    protected String[] getReceiverActions() {
        // Actions handled by SearchBroadcastReceiver: topic read updates and follow status
        // updates.
        return new String[]{"com.m4399.forums.base.constance.BroadcastAction.topic_read",
                "com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update",
                "com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update"};
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void onPrepareData() {
        groupSearchView.loadPreview();
        topicSearchView.loadPreview();
        // The user page exists only under this same check, so userSearchView is null otherwise and
        // must not be touched.
        if (OnlineConfigManager.getInstance().hasLocalConfig()) {
            userSearchView.loadPreview();
        }
    }

    @Override
    public List<String> isTranslucentActivity() {
        // Picks the tab title array with the same check that decides whether the user page is
        // created.
        int tabsArrays = OnlineConfigManager.getInstance().hasLocalConfig() ? R.array.m4399_search_tabs : R.array.m4399_search_tabs_1;
        return Arrays.asList(getResources().getStringArray(tabsArrays));
    }

    @Override
    public List<View> registerLocalReceiver() {
        return pageViews2;
    }

    @Override
    public List<Fragment> unlockScreenOrientation() {
        return null;
    }

    @Override
    public void onSearchClick(View searchView, String title) {
        if (StringUtils.isNotBlank(title)) {
            // Logs an analytics event for the current page index; an index with no case logs
            // nothing, but the search still runs.
            switch (currentPageIndex) {
                case 0:
                    EventUtils.onEvent("search_topic_click_search_btn");
                    break;
                case 1:
                    EventUtils.onEvent("search_group_click_search_btn");
                    break;
                case 2:
                    EventUtils.onEvent("search_user_click_search");
                    break;
            }
            performSearch();
        }
    }

    @Override
    public void onSearchEditClick(EditText searchText) {
        // With a blank search box, a click shows history on every page.
        if (StringUtils.isBlank(searchText)) {
            for (int i = 0; i < pageViews2.size(); i++) {
                SearchContentWithPreview pageView2 = (SearchContentWithPreview) pageViews2.get(i);
                pageView2.showHistory();
            }
        }
    }

    @Override
    public void onSearchEditFocused(EditText searchText) {
        SearchContentWithPreview pageView2 = (SearchContentWithPreview) pageViews2.get(currentPageIndex);
        pageView2.showHistory();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        unregisterLocalReceiver();

        //收集TabView
        groupSearchView = new ForumsSearchContentGroupView(this);
        groupSearchView.setEditText(searchEditText);
        topicSearchView = new ForumsSearchContentTopicView(this);
        topicSearchView.setEditText(searchEditText);
        pageViews2 = new ArrayList<View>();
        pageViews2.add(topicSearchView);
        pageViews2.add(groupSearchView);
        if (OnlineConfigManager.getInstance().hasLocalConfig()) {
            this.userSearchView = new ForumsSearchUserView(this);
            userSearchView.setEditText(searchEditText);
            pageViews2.add(userSearchView);
        }
        super.initViews(savedInstanceState);

        // The start page comes from the intent extra and defaults to 0; a value past the end is
        // clamped, e.g. 2 with only two pages becomes 1.
        currentPageIndex = getIntent().getIntExtra("intent.extra.screen_index", 0);
        if (currentPageIndex >= pageViews2.size()) {
            currentPageIndex = pageViews2.size() - 1;
        }
        // The page is selected before this activity is set as the listener, so this initial
        // selection does not run onPageSelected.
        viewPager.setCurrentItem(currentPageIndex);
        viewPager.setOnPageChangeListener(this);
    }

    private class SearchBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.m4399.forums.base.constance.BroadcastAction.topic_read".equals(action)) {
                // 更新帖子已读状态
                if (TopicUtil.existsTopicId(((ForumsSearchContentTopicView) topicSearchView).getTopicResultList(), intent)) {
                    topicSearchView.getSearchAdapter().notifyDataSetChanged();
                }
            }
            if ("com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update".equals(action)) {
                // 更新用户关注状态
                if (null != userSearchView) {
                    userSearchView.onReceive(context, intent);
                }
            }
        }
    }

}
