package com.m4399.forums.controllers.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.m4399.forums.R;
import com.m4399.forums.helper.LoginGuard;
import com.m4399.forums.helper.TopicNavigator;
import com.m4399.forums.base.adapter.ForumsListAdapter;
import com.m4399.forums.base.provider.api.personal.TopicDataProvider;
import com.m4399.forums.base.controller.ForumsCommonListFragment;
import com.m4399.forums.manager.account.AccountManager;
import com.m4399.forums.manager.account.listener.UserChangeListener;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.loader.DataLoader;
import com.m4399.forumslib.stats.StatsHelper;

import java.util.List;

/**
 * One tab of the user's topics. topicType 0 lists all topics and 1 lists digest topics. It reloads
 * on account changes and on thread-delete broadcasts.
 */
public class MyTopicFragment extends ForumsCommonListFragment implements AdapterView.OnItemClickListener, UserChangeListener {

    private List<TopicSimpleDataModel> topicList;
    private ForumsListAdapter<TopicSimpleDataModel> adapter;
    private TopicDataProvider dataProvider;
    private DataLoader dataLoader;

    private int topicType;

    @Override
    protected final void initData(Intent intent) {
        super.initData(intent);

        Bundle arguments = getArguments();
        // Requires the arguments bundle set by MyTopicActivity; without it getArguments() is null
        // and this throws.
        topicType = arguments.getInt("intent.extra.my_topic_type");

        dataProvider = new TopicDataProvider(topicType);
        // The adapter shares the provider's list, so loads show up after notifyDataSetChanged.
        topicList = dataProvider.getDataList();
        adapter = new MyTopicAdapter(this, getActivity(), topicList);

        dataLoader = new DataLoader((BaseActivity) getActivity(), dataProvider);
        dataLoader.setListener(this);

        // Registered here and removed in onDestroy, so the singleton dispatcher does not keep a
        // destroyed fragment.
        AccountManager.getInstance().getUserChangeDispatcher().addListener(this);
    }

    @Override
    public final void loadFirstPage() {
        dataProvider.prepareFirstPage();
        dataLoader.load();
    }

    @Override
    protected final void initViews(View content, Bundle savedInstanceState) {
        super.initViews(content, savedInstanceState);
        pagedView.setPagedAPI(dataProvider);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // A type other than 0 or 1 keeps the view's default empty text.
        switch (topicType) {
            case 0:
                ((ForumsPtrNetWorkView) networkView).setEmptyResId(R.string.personal_center_no_topic);
                break;
            case 1:
                ((ForumsPtrNetWorkView) networkView).setEmptyResId(R.string.personal_center_no_digest);
                break;
        }
    }

    @Override
    public final void onLoadFinished(com.m4399.forumslib.task.LoadTask loader) {
        super.onLoadFinished(loader);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshStarted(View view) {
        dataProvider.reset();
        dataLoader.load();
    }

    @Override
    protected final void loadMore() {
        // Skips the request if one is already running, so scrolling cannot start duplicate page
        // loads.
        if (!dataLoader.isLoading()) {
            dataLoader.load();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Nothing happens, not even the stats event, unless LoginGuard.check() passes.
        if (LoginGuard.check()) {
            switch (topicType) {
                case 0:
                    StatsHelper.onEvent("userinfo_mytopic_click_all_item");
                    break;
                case 1:
                    StatsHelper.onEvent("userinfo_mytopic_click_digest_item");
                    break;
            }
            TopicSimpleDataModel dataModel = (TopicSimpleDataModel) adapterView.getAdapter().getItem(position);
            TopicNavigator.openTopic(getActivity(), dataModel);
        }
    }

    @Override
    protected final String[] getBroadcastActions() {
        return new String[] { "com.m4399.forums.base.constance.BroadcastAction.delete_thread" };
    }

    @Override
    protected final BroadcastReceiver createBroadcastReceiver() {
        return new TopicDeleteReceiver();
    }

    @Override
    public final void onAccountChanged(boolean sessionChanged) {
        // Only a real session change drops the old user's rows and reloads. onRefreshStarted
        // ignores its view, so null is passed.
        if (sessionChanged) {
            dataProvider.clear();
            onRefreshStarted(null);
        }
    }

    @Override
    public void onDestroy() {
        AccountManager.getInstance().getUserChangeDispatcher().removeListener(this);
        super.onDestroy();
    }


    /**
     * When a thread is deleted, the all tab always reloads. The digest tab reloads only if the
     * deleted topic carries the 0x80 digest bit, e.g. stype 0x81 does and 0x01 does not.
     */
    private final class TopicDeleteReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            TopicSimpleDataModel topicsDetail = intent.getParcelableExtra("intent.extra.topic.data");
            int requestFrom = topicsDetail.getStype();

            // 0x80 marks a digest topic
            if ((requestFrom & 0x80) == 128
                    && topicType == 1) {
                MyTopicFragment.this.refreshData();
            }

            if (topicType == 0) {
                MyTopicFragment.this.refreshData();
            }
        }
    }
}
