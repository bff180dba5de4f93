/*
 * Lists one topic type for a user, all or digest, as a pull-to-refresh paged list, and opens a
 * topic's detail on tap. validateIntent reads the type and an optional owner uid from the fragment
 * arguments, builds the UserThreadRequest and installs it on the data provider; createAdapter and
 * initView rely on that state. Refresh resets the request's page before loading, next-page loads
 * are skipped while one is in flight, and each successful load redraws the adapter. A
 * delete-thread broadcast and a change of login session both trigger a reload.
 */
package com.m4399.forums.controllers.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.m4399.forums.R;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.provider.UserThreadRequest;
import com.m4399.forums.base.controller.ForumsCommonListFragment;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

public class MyTopicFragment extends ForumsCommonListFragment implements AdapterView.OnItemClickListener, UserSession.AuthListener {

    private List<TopicSimpleDataModel> topicList;
    private UserThreadRequest topicApi;

    private int topicType;

    @Override
    protected final void validateIntent(Intent intent) {
        super.validateIntent(intent);

        Bundle arguments = getArguments();
        // getArguments() must be non-null here; a missing type key yields 0, the all-topics type.
        topicType = arguments.getInt("intent.extra.my_topic_type");

        topicApi = new UserThreadRequest(topicType);
        String ouid = arguments.getString("intent.extra.others_info_ouid");
        // With a blank or absent uid no owner is set, and the request keeps its own default.
        if (!StringUtils.isBlank(ouid)) {
            topicApi.setOwnerUid(ouid);
        }
        // The adapter shares the request's list, so loads show up after notifyDataSetChanged.
        topicList = topicApi.getThreads();
        dataProvider.setApi(topicApi);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        // topicList is assigned in validateIntent, so the adapter gets the request's list only if
        // that method has already run.
        return new MyTopicAdapter(this, getActivity(), topicList);
    }

    @Override
    protected final void initView(View content, Bundle savedInstanceState) {
        super.initView(content, savedInstanceState);

        // Types other than 0 and 1 keep whatever empty text the base view already has.
        switch (topicType) {
            case 0:
                ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.personal_center_no_topic);
                break;
            case 1:
                ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.personal_center_no_digest);
                break;
        }
    }

    @Override
    public final void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshStarted(View view) {
        topicApi.resetPage();
        dataProvider.loadData(topicApi);
    }

    @Override
    protected final void loadNextPage() {
        // Stops a second page request from starting while the current one is still loading.
        if (!topicApi.isLoading()) {
            super.loadNextPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Nothing happens, not even the stats event, unless VerifyUtil.verfiyLogin() passes.
        if (VerifyUtil.verfiyLogin(getActivity())) {
            switch (topicType) {
                case 0:
                    EventUtils.onEvent("userinfo_mytopic_click_all_item");
                    break;
                case 1:
                    EventUtils.onEvent("userinfo_mytopic_click_digest_item");
                    break;
            }
            TopicSimpleDataModel dataModel = (TopicSimpleDataModel) adapterView.getAdapter().getItem(position);
            RouterUtil.goToTopicDetail(getActivity(), dataModel);
        }
    }

    @Override
    protected final String[] getFilterActions() {
        // The single action meant for the receiver returned by createReceiver.
        return new String[] { "com.m4399.forums.base.constance.BroadcastAction.delete_thread" };
    }

    @Override
    protected final BroadcastReceiver createReceiver() {
        return new TopicDeleteReceiver();
    }

    @Override
    public final void onAuthChanged(boolean sessionChanged) {
        // Clearing first drops the previous session's topics; onRefreshStarted does not use its
        // view argument, so null is passed.
        if (sessionChanged) {
            topicApi.clear();
            onRefreshStarted(null);
        }
    }


    private final class TopicDeleteReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            TopicSimpleDataModel topicsDetail = intent.getParcelableExtra("intent.extra.topic.data");
            // Example: stype 0x81 has bit 0x80 set, so a digest tab reloads; stype 0x01 does not,
            // so only an all tab reloads. Because topicType holds a single value, at most one
            // refreshData call runs per broadcast.
            int requestFrom = topicsDetail.getStype();

            // 0x80 marks a digest topic
            if ((requestFrom & 0x80) == 128
                    && topicType == 1) {
                MyTopicFragment.this.refreshData();
            }

            // The all tab reloads on any deletion, whatever the stype.
            if (topicType == 0) {
                MyTopicFragment.this.refreshData();
            }
        }
    }
}
