/*
 * Lists the threads of one home sub-tab. handleIntent reads the SubTab parcel, puts its id on a
 * thread request and hands the request to the data provider. createAdapter builds a multi-type
 * adapter directly over that request's thread list, adding item types for the weekly highlight and
 * a group ad. Cache loads and network loads both just redraw, and item clicks open topic detail
 * only for plain topics.
 */
package com.m4399.forums.controllers.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.DigestTopicAdapter;
import com.m4399.forums.base.adapter.multitype.LayoutIdMerger;
import com.m4399.forums.base.adapter.multitype.MultiTypeItem;
import com.m4399.forums.base.adapter.multitype.topic.GroupAdItem;
import com.m4399.forums.base.adapter.multitype.topic.WeeklyTopicItem;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.home.HomeThreadsRequest;
import com.m4399.forums.models.main.SubTab;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.ui.views.abslistview.ForumsListViewWrapper;
import com.m4399.forums.utils.ForumsClickableUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnLoadCacheListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页子频道：按标签(intent.extra.sub_tab)列出帖子，带每周精彩与广告条
 */
public class SubTabActivity extends ForumsCommonListActivity implements OnLoadCacheListener {

    private SubTab subTab;
    private HomeThreadsRequest threadsApi;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        subTab = intent.getParcelableExtra("intent.extra.sub_tab");
        threadsApi = new HomeThreadsRequest();
        // Without a SubTab extra, the request is sent with no tab id and the default title stays.
        if (subTab != null) {
            threadsApi.setTabId(subTab.getId());
        }
        dataProvider.setApi(threadsApi);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        if (subTab != null) {
            setTitle(subTab.getName());
        }
    }

    @Override
    protected BaseListAdapter createAdapter() {
        // A null-safe tab name, shared by both extra item types.
        String tabName = subTab == null ? null : subTab.getName();
        List<MultiTypeItem> providers = new ArrayList<>();
        // 标题用于统计点击的频道
        WeeklyTopicItem weeklyItem = new WeeklyTopicItem();
        weeklyItem.setTitle(tabName);
        providers.add(weeklyItem);
        GroupAdItem adItem = new GroupAdItem();
        adItem.setTitle(tabName);
        providers.add(adItem);
        // Combines the extra providers' layouts with the plain topic row layout into one id array
        // for the adapter.
        int[] layoutIds = LayoutIdMerger.mergeLayoutIds(providers, R.layout.m4399_fragment_main_digest_adapter_item);
        // The adapter reads threadsApi.getThreads() directly, so a redraw is enough after loads;
        // this needs handleIntent to have created threadsApi first.
        return new DigestTopicAdapter(this, threadsApi.getThreads(), (ForumsListViewWrapper) listWrapper, false, null, providers, layoutIds);
    }

    @Override
    public void onLoadCache(ApiRequest request) {
        // Cached threads arrive in the same list the adapter shows, so only a redraw is needed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        if (request == threadsApi) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ForumsClickableUtil.allowClick()) return;
        // The item is looked up through parent.getAdapter(), so any list header offset is already
        // applied; null covers rows that carry no item.
        TopicSimpleDataModel topic = (TopicSimpleDataModel) parent.getAdapter().getItem(position);
        // 每周精彩与广告条由各自的列表项处理点击
        if (topic == null || topic.getWeeklyDataMode() != null || topic.getGroupAdInfo() != null) return;
        RouterUtil.goToTopicDetail(this, topic);
    }
}
