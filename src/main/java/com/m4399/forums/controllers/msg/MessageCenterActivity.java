/*
 * Message center showing unread counts for each message group, with entries into each group list
 * and into short messages. One counter request fills the badges through bindCounter. It is loaded
 * on prepare, on pull-to-refresh, on returning after a pause, and whenever the group-message
 * data-change broadcast arrives, such as after deletions in a group list. Pushed count models
 * update the badges directly without a request.
 */
package com.m4399.forums.controllers.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsPtrNetWorkActivity;
import com.m4399.forums.base.notice.NoticeCounterRequest;
import com.m4399.forums.manager.push.PushListener;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.http.ApiRequest;

/**
 * 消息中心：各分组消息(@我、小组、粉丝、评论、赞、好友请求)的未读数，以及短消息入口
 */
public class MessageCenterActivity extends ForumsPtrNetWorkActivity implements View.OnClickListener, PushListener {

    private NoticeCounterRequest counterRequest;

    private TextView atMeNumView;
    private TextView groupNumView;
    private TextView fansNumView;
    private TextView feedNumView;
    private TextView likeNumView;
    private TextView friendReqNumView;

    /** 离开页面后回来时重新获取未读数 */
    private boolean needReload;

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_message_center;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        counterRequest = new NoticeCounterRequest();
        dataProvider.setApi(counterRequest);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_message_center_title);
        atMeNumView = (TextView) findViewById(R.id.m4399_activity_message_center_at_me_num_tv);
        groupNumView = (TextView) findViewById(R.id.m4399_activity_message_center_group_num_tv);
        fansNumView = (TextView) findViewById(R.id.m4399_activity_message_center_fans_num_tv);
        feedNumView = (TextView) findViewById(R.id.m4399_activity_message_center_feed_num_tv);
        likeNumView = (TextView) findViewById(R.id.m4399_activity_message_center_like_num_tv);
        friendReqNumView = (TextView) findViewById(R.id.m4399_activity_message_center_friend_req_num_tv);
        findViewById(R.id.m4399_activity_message_center_at_me_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_message_center_group_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_message_center_fans_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_message_center_feed_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_message_center_like_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_message_center_friend_req_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_message_center_short_msg_ll).setOnClickListener(this);
    }

    @Override
    protected void onPrepareData() {
        // Every reload path (refresh, resume, broadcast) goes through this single load.
        dataProvider.loadData(counterRequest);
    }

    @Override
    public void onRefreshStarted(View view) {
        onPrepareData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) {
            // Reset before loading, so one return triggers exactly one reload.
            needReload = false;
            onPrepareData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needReload = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m4399_activity_message_center_at_me_ll) {
            RouterUtil.goToGroupMessageAtMe(this);
        } else if (id == R.id.m4399_activity_message_center_group_ll) {
            RouterUtil.goToGroupMessageGroup(this);
        } else if (id == R.id.m4399_activity_message_center_fans_ll) {
            RouterUtil.goToGroupMessageFollow(this);
        } else if (id == R.id.m4399_activity_message_center_feed_ll) {
            RouterUtil.goToGroupMessageFeed(this);
        } else if (id == R.id.m4399_activity_message_center_like_ll) {
            RouterUtil.gotoGroupMsgLike(this);
        } else if (id == R.id.m4399_activity_message_center_friend_req_ll) {
            RouterUtil.gotoGroupMsgFriendReq(this);
        } else if (id == R.id.m4399_activity_message_center_short_msg_ll) {
            RouterUtil.gotoShortMsg(this);
        }
    }

    private void showCount(TextView view, int count) {
        // Counts of zero or less hide the badge, e.g. 0 hides it and 3 shows "3".
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(String.valueOf(count));
    }

    private void bindCounter(ForumsMsgNumModel counter) {
        showCount(atMeNumView, counter.getAtMeMessageCount());
        showCount(groupNumView, counter.getGroupMessageCount());
        showCount(fansNumView, counter.getFansMessageCount());
        showCount(feedNumView, counter.getFeedMessageCount());
        showCount(likeNumView, counter.getLikeMessageCount());
        showCount(friendReqNumView, counter.getFriendReqCount());
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        // A null counter after success leaves the badges showing their previous values.
        if (request == counterRequest && counterRequest.getCounter() != null) {
            bindCounter(counterRequest.getCounter());
        }
    }

    /**
     * 推送的未读数直接显示，不拦截优先级更低的监听者
     */
    @Override
    public boolean onPush(ForumsMsgNumModel data) {
        // Pushed counts replace the shown ones at once, with no counter request.
        bindCounter(data);
        return false;
    }

    @Override
    protected String[] getReceiverActions() {
        // The same action that MessageBaseActivity broadcasts after deleting notices.
        return new String[]{"com.m4399.forums.base.constance.BroadcastAction.group_message_data_set_change"};
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new GroupMessageReceiver();
    }

    /**
     * Any matching broadcast just reloads the counters; the intent's extras are not read.
     */
    private class GroupMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPrepareData();
        }
    }
}
