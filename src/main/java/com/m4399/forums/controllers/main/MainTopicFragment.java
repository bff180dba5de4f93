/*
 * Shows a list of threads from UserThreadsRequest with their tag names, or a login tip in place of
 * the list while the session is logged out. The request's thread list is the adapter's data; after
 * each successful load, read states from TopicReadCache are applied to it and the list is redrawn.
 * Refresh, pull and auth changes check the session before loading. Join, batch join and exit
 * broadcasts call refreshOnVisible, and topic_read broadcasts redraw only when the topic is in the
 * list.
 */
package com.m4399.forums.controllers.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.GroupTopicAdapter;
import com.m4399.forums.base.controller.ForumsCommonListFragment;
import com.m4399.forums.base.home.UserThreadsRequest;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.cache2.TopicReadCache;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.ui.views.HavntLoginedView;
import com.m4399.forums.utils.ForumsClickableUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forumslib.adapter.ListDataAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.NetworkUtils;

import java.util.List;

/**
 * @Desc: 应用首页我关注的话题页面
 */
public class MainTopicFragment extends ForumsCommonListFragment implements UserSession.AuthListener, View.OnClickListener {

    private UserThreadsRequest topicListApi;

    private List<TopicSimpleDataModel> topicList;
    private HavntLoginedView loginTipView;
    private UserSession loginStateChecker;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m4399_activity_group_detail_adapter_item_topic_author_nick_tv) {
            TopicSimpleDataModel topic = (TopicSimpleDataModel) v.getTag();
            GroupSimpleDataModel group = new GroupSimpleDataModel();
            group.setTagId(topic.getTagId());
            RouterUtil.goToGroupDetail(getActivity(), group);
            EventUtils.onEvent("main_topic_click_data_label");
        } else {
            RouterUtil.goToAllGroup(getActivity());
            EventUtils.onEvent("topic_empty_click_goto_list");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginStateChecker = LoginManager.getInstance().getSession();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // allowClick gates repeated taps; a null item is ignored, and the position is sent with
        // the event.
        if (!ForumsClickableUtil.allowClick()) return;
        TopicSimpleDataModel topic = (TopicSimpleDataModel) parent.getAdapter().getItem(position);
        if (topic == null) return;
        RouterUtil.goToTopicDetail(getActivity(), topic);
        EventUtils.onEvent("topic_topic_list", String.valueOf(position));
    }

    @Override
    public void onLoadSuccess(ApiRequest api) {
        // Applies read states after the base class has filled topicList, then redraws so read
        // topics are drawn as read.
        super.onLoadSuccess(api);
        TopicReadCache.getInstance().loadTopicStates(topicList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull while logged out starts no load.
        if (loginStateChecker.isLogin2()) {
            super.onRefreshStarted(view);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) return;
        // 未登录时显示登录提示
        if (NetworkUtils.isNetworkAvailable() && loginStateChecker != null && !loginStateChecker.isLogin2()) {
            if (loginTipView != null) {
                loginTipView.setVisibility(View.VISIBLE);
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
                if (ptrView != null) {
                    ptrView.hideLoadState();
                }
            }
        }
    }

    @Override
    protected void refreshData() {
        if (!loginStateChecker.isLogin2()) {
            loginTipView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ptrView.hideLoadState();
        } else {
            super.refreshData();
        }
    }

    @Override
    protected ListDataAdapter createAdapter() {
        GroupTopicAdapter adapter = new GroupTopicAdapter(this, topicList);
        adapter.setShowTagName(true);
        return adapter;
    }

    @Override
    protected void validateIntent(Intent intent) {
        super.validateIntent(intent);
        topicListApi = new UserThreadsRequest();
        topicList = topicListApi.getThreads();
        dataProvider.setApi(topicListApi);
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new TopicReadReceiver();
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);

        listView.setFooterDividersEnabled(true);
        listView.setHeaderDividersEnabled(true);
        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.main_group_havent_join_any_group_title);
        ((ForumsPtrNetWorkView) ptrView).setSubEmptyResId(R.string.main_group_havent_join_any_group_sub_title);

        // The login tip is added over the root view, which must be a ViewGroup, and fills it with
        // match-parent size.
        loginTipView = new HavntLoginedView(getActivity());
        loginTipView.setLoginTip(R.string.main_topic_havent_login_title, R.string.main_topic_havent_login_sub_title);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        ((ViewGroup) v).addView(loginTipView, params);
        if (!loginStateChecker.isLogin2()) {
            loginTipView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ptrView.hideLoadState();
        } else {
            loginTipView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        ((ForumsPtrNetWorkView) ptrView).setGoListener(this);
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    public void onAuthChanged(boolean isRead) {
        if (!isRead) {
            loginTipView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ptrView.hideLoadState();
            topicList.clear();
            adapter.notifyDataSetChanged();
        } else {
            loginTipView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (!topicListApi.isEmpty()) {
                listView.setAdapter(adapter);
            }
            refreshOnVisible();
        }
    }

    @Override
    protected String[] getFilterActions() {
        // Keep in step with TopicReadReceiver: topic_read only redraws, and every other listed
        // action refreshes.
        return new String[] {
                "com.m4399.forums.base.constance.BroadcastAction.join_group",
                "com.m4399.forums.base.constance.BroadcastAction.join_batch_group",
                "com.m4399.forums.base.constance.BroadcastAction.exit_group",
                "com.m4399.forums.base.constance.BroadcastAction.topic_read"
        };
    }

    private class TopicReadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.m4399.forums.base.constance.BroadcastAction.topic_read".equals(action)) {
                // Redraws only when the broadcast names a topic that is in the current list.
                if (TopicUtil.existsTopicId(topicList, intent)) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                refreshOnVisible();
            }
        }
    }
}
