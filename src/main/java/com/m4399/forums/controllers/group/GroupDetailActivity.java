/*
 * Shows one group: a header with its details and top topics above a paged list of its normal
 * topics, filtered by kind. A single GroupThreadListRequest, set up in handleIntent from the
 * intent's group, feeds the list provider, and the adapter is built on that request's
 * normalTopics. The first page also fills the header, loads read states for top topics and
 * rebuilds the options menu. The post and kind items stay hidden until group details arrive.
 * Choosing a kind, or a post or delete broadcast, triggers onRefreshStarted.
 */
package com.m4399.forums.controllers.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.GroupTopicAdapter;
import com.m4399.forums.base.adapter.multitype.LayoutIdMerger;
import com.m4399.forums.base.adapter.multitype.MultiTypeItem;
import com.m4399.forums.base.adapter.multitype.topic.GroupAdItem;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.request.group.GroupThreadListRequest;
import com.m4399.forums.cache2.TopicReadCache;
import com.m4399.forums.models.group.GroupDetailInfo;
import com.m4399.forums.models.group.GroupKindDataModel;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.KindListDialogBuilder;
import com.m4399.forums.ui.views.group.GroupDetailHeaderView;
import com.m4399.forums.utils.ForumsClickableUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子详情：圈子信息（加入、签到、置顶帖）与按分类分页的帖子列表
 */
public class GroupDetailActivity extends ForumsCommonListActivity implements ContextDialog.ContextItemClickListener {

    private GroupSimpleDataModel group;
    private GroupThreadListRequest threadListApi;
    private GroupDetailHeaderView headerView;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        group = intent.getParcelableExtra("intent.extra.group_simple_data");
        if (group == null) {
            // An empty model keeps the getters below callable when the extra is missing; the
            // request is then built from whatever tag and kind ids it holds.
            group = new GroupSimpleDataModel();
        }
        threadListApi = new GroupThreadListRequest();
        threadListApi.setTagId(group.getTagId());
        threadListApi.setKindId(group.getKindId());
        // The provider uses this one request for every page load and refresh.
        dataProvider.setApi(threadListApi);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        if (StringUtils.isNotBlank(group.getTagName())) {
            setTitle(group.getTagName());
        }
    }

    @Override
    protected View getHeaderView() {
        // Kept in a field so onLoadSuccess and onResume update the same header.
        headerView = new GroupDetailHeaderView(this);
        return headerView;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        List<MultiTypeItem> providers = new ArrayList<>();
        GroupAdItem adItem = new GroupAdItem();
        // The ad item takes the group name from the intent, before any details load.
        adItem.setTitle(group.getTagName());
        providers.add(adItem);
        // Combines the ad item's layouts with the normal topic row layout into the ids the adapter
        // is given.
        int[] layoutIds = LayoutIdMerger.mergeLayoutIds(providers, R.layout.m4399_activity_group_detail_adapter_item);
        // The adapter gets the request's normalTopics list; later loads only call
        // notifyDataSetChanged and never hand it a new list.
        return new GroupTopicAdapter(this, threadListApi.getNormalTopics(), providers, layoutIds);
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        // Other requests reaching this callback are left to the parent.
        if (request == threadListApi) {
            // The header, the top-topic read states and the menu are refreshed on the first page
            // only; every page loads read states for its normal topics.
            if (threadListApi.isFirstPage()) {
                GroupDetailInfo groupDetail = threadListApi.getGroupDetail();
                if (groupDetail != null) {
                    setTitle(groupDetail.getTagName());
                }
                headerView.setGroupDetailData(threadListApi);
                TopicReadCache.getInstance().loadTopicStates(threadListApi.getTopTopics());
                // Makes onPrepareOptionsMenu run again so the post and kind items can appear now
                // that group details may exist.
                invalidateOptionsMenu();
            }
            TopicReadCache.getInstance().loadTopicStates(threadListApi.getNormalTopics());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ForumsClickableUtil.allowClick()) return;
        TopicSimpleDataModel topic = (TopicSimpleDataModel) parent.getAdapter().getItem(position);
        // 广告条由其列表项处理点击
        if (topic == null || topic.getGroupAdInfo() != null) return;
        RouterUtil.goToTopicDetail(this, topic, true);
        EventUtils.onEvent("group_detail_topic_list", String.valueOf(position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_group_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items stay hidden until getGroupDetail() returns details; posting passes those
        // details on.
        boolean loaded = threadListApi.getGroupDetail() != null;
        menu.findItem(R.id.m4399_menu_group_detail_post).setVisible(loaded);
        menu.findItem(R.id.m4399_menu_group_detail_kind).setVisible(loaded);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.m4399_menu_group_detail_post) {
            // Returns true even when not logged in, so the selection still counts as handled.
            if (!VerifyUtil.verfiyLogin(this)) {
                return true;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent.extra.group.info", threadListApi.getGroupDetail());
            bundle.putBoolean("intent.extra.is_from_group_detail", true);
            // Opens the post page through the auth router with the loaded details and a flag
            // marking this page as the source.
            RouteRegistry.getInstance().getAuthRouter().open(RouteRegistry.postTopicPath, bundle, this, true);
            EventUtils.onEvent("group_detail_post_topic");
        } else if (itemId == R.id.m4399_menu_group_detail_search) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent.extra.group_simple_data", group);
            RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.groupTopicSearchPath, bundle, this, true);
        } else if (itemId == R.id.m4399_menu_group_detail_kind) {
            showKindDialog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 分类列表，项的id为分类在列表中的位置（全部与精华的分类id都为0）
     */
    private void showKindDialog() {
        List<GroupKindDataModel> kinds = threadListApi.getKinds();
        List<ContextDialog.ContextDialogItem> items = new ArrayList<>();
        // The dialog item id is the index into kinds, because the all and digest kinds share kind
        // id 0 and could not be told apart by id.
        for (int i = 0; i < kinds.size(); i++) {
            items.add(new ContextDialog.ContextDialogItem(i, kinds.get(i).getKindName()));
        }
        KindListDialogBuilder builder = new KindListDialogBuilder(this);
        builder.setItems(items);
        builder.setItemListener(this);
        builder.build().show();
    }

    @Override
    public void onItemClick(ContextDialog.ContextDialogItem item, Object data) {
        // Looks the kind up by index. For example, with kinds [all 0, digest 0, news 5], choosing
        // item 1 sets kindId 0 with digest true, and item 2 sets kindId 5; the adapter then learns
        // the kind and onRefreshStarted reloads.
        GroupKindDataModel kind = threadListApi.getKinds().get(item.getId());
        threadListApi.setKindId(kind.getKindId());
        threadListApi.setDigest(kind.isDigest());
        ((GroupTopicAdapter) adapter).setGroupKind(kind);
        onRefreshStarted(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从帖子返回后刷新已读状态
        if (headerView != null) {
            headerView.refreshTopList();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 发帖或删帖后重新加载
                onRefreshStarted(null);
            }
        };
    }

    @Override
    protected String[] getReceiverActions() {
        // Either broadcast triggers the reload in the receiver above.
        return new String[]{"com.m4399.forums.base.constance.BroadcastAction.post_thread",
                "com.m4399.forums.base.constance.BroadcastAction.delete_thread"};
    }

    @Override
    protected boolean isRefreshOnShow() {
        return true;
    }
}
