/*
 * List screen for recommended feeds. handleIntent takes the item list from a
 * RecommendDetailRequest, and that same list is handed to the FeedAdapter and to a
 * BaseFeedBroadcastReceiver. The request fills the list, the adapter shows it, and broadcasts edit
 * it in place, so all three share one List<FeedModel>.
 */
package com.m4399.forums.controllers.feed;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.request.feed.RecommendDetailRequest;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;

import java.util.List;

/**
 * 动态推荐列表页面
 *
 */
public class FeedRecommendListActivity extends ForumsCommonListActivity {

    private List<FeedModel> recommendFeeds;
    // 推荐动态接口
    private RecommendDetailRequest recommendApi;

    @Override
    protected boolean isRefreshOnShow() {
        return true;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        // Built once and reused, so createLocalReceiver and the list get the same adapter
        // instance.
        if (adapter == null) {
            adapter = new FeedAdapter(this, recommendFeeds, listWrapper);
        }
        return adapter;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        recommendApi = new RecommendDetailRequest();
        // The request's own item list is used as the backing list, so loaded items appear without
        // any copying.
        recommendFeeds = recommendApi.getItems();

        dataProvider.setApi(recommendApi);
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new BaseFeedBroadcastReceiver(recommendFeeds, (FeedAdapter) createAdapter());
    }

    @Override
    protected String[] getReceiverActions() {
        // Subscribes to the feed actions minus feed_add, since new feeds do not belong in this
        // list, plus the follow-status action that FEED_ACTIONS leaves out.
        return CollectionsUtil.add(CollectionsUtil.sub(BaseFeedBroadcastReceiver.FEED_ACTIONS,
                new String[] { "com.m4399.forums.base.constance.BroadcastAction.feed_add" }),
                new String[] { "com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update" });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(
                R.menu.m4399_menu_feed_recommemd, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 执行适配器中绑定的点击操作
        ((FeedAdapter) adapter).onItemClick(parent, view, position, id);
    }

    @Override
    public void onLoadSuccess(ApiRequest mRequest) {
        super.onLoadSuccess(mRequest);

        // Notifies after the base handling, because the request has already filled the shared
        // list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.m4399_menu_feed_recommend) {
            // The menu item opens the feed rule page through the app's web URL handler.
            ForumsHandleUrlUtils.handleWapUrlJump(this,
                    "http://zone.example/zone/feed-rule?event_type=events");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
