/*
 * Shows the notices in which the user was mentioned, built on MessageBaseActivity. It supplies the
 * base with a title, empty-list text, delete-confirm text and group type "at". It reacts only to
 * the mention count in a push and logs an event on each item click. Opening a notice goes to a
 * feed detail page when the notice has a nonzero feed id, and otherwise uses the base class's
 * topic opening.
 */
package com.m4399.forums.controllers.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.m4399.forums.R;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;

/**
 * 收到的@消息
 */
public class AtMeMsgActivity extends MessageBaseActivity {


    @Override
    public boolean onPush(ForumsMsgNumModel data) {
        MyLog.d("AtMeMsgActivity", " {} onReceive data:{}", this, data);
        MyLog.d("AtMeMsgActivity", "消息推送时间:{}, 最后一次界面刷新时间:{}", data.getTime(), lastClearTime);
        // A push older than lastClearTime is dropped and true is returned. For example, a push
        // time of 100 against a lastClearTime of 120 stops here, while 130 goes on.
        if (data.getTime() < lastClearTime) {
            MyLog.d("AtMeMsgActivity", "消息推送时间小于最后一次界面刷新时间忽略");
            return true;
        }
        // A count of 5 stores 5 in newMsgCount and shows the tip. A zero count hides the tip only
        // when isClearedPush is false for this push.
        if (data.getAtMeMessageCount() > 0) {
            newMsgCount = data.getAtMeMessageCount();
            showNewMessageTip(newMsgCount);
        } else if (data.getAtMeMessageCount() == 0 && !isClearedPush(data)) {
            hideNewMessageTip();
        }
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_group_msg_at_me_title);

        ForumsPtrNetWorkView netWorkView = (ForumsPtrNetWorkView) ptrView;
        netWorkView.setEmptyResId(R.string.m4399_group_msg_nobody_at_you);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        EventUtils.onEvent("group_msg_click_tab_click_at_me_item");
    }

    /**
     * 动态里的@打开所在的动态，帖子里的@打开所在的帖子
     */
    @Override
    protected void openTopicDetail(NoticeModel item) {
        if (item.getFeeId() != 0) {
            RouterUtil.goToFeedDetail(this, new FeedModel(item), false, false);
        } else {
            super.openTopicDetail(item);
        }
    }

    @Override
    protected int getDeleteMessageRes() {
        return R.string.m4399_group_msg_at_delete_confirm;
    }

    @Override
    public String getGroupType() {
        return "at";
    }

}
