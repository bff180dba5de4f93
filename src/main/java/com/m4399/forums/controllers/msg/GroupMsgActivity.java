/*
 * Shows group messages that do not mention the user, on top of the shared message list behaviour.
 * It adds the screen title and empty text, click tracking, and handling of code-0 load failures.
 * Push counts for group messages drive the new-message tip.
 */
package com.m4399.forums.controllers.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.m4399.forums.R;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.http.StatusCode;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;

public class GroupMsgActivity extends MessageBaseActivity {

    @Override
    public boolean onPush(ForumsMsgNumModel data) {
        MyLog.d("GroupMsgActivity", "{} onReceive data:{}", this, data);
        MyLog.d("GroupMsgActivity", "消息推送时间:{}, 最后一次界面刷新时间:{}", data.getTime(), lastClearTime);
        // A push older than lastClearTime is ignored and reported with true. A positive count
        // shows the tip, and zero hides it unless isClearedPush(data) holds.
        if (data.getTime() < lastClearTime) {
            MyLog.d("GroupMsgActivity", "消息推送时间小于最后一次界面刷新时间忽略");
            return true;
        }
        if (data.getGroupMessageCount() > 0) {
            newMsgCount = data.getGroupMessageCount();
            showNewMessageTip(newMsgCount);
        } else if (data.getGroupMessageCount() == 0 && !isClearedPush(data)) {
            hideNewMessageTip();
        }
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_group_msg_group_title);
        listView.setHeaderDividersEnabled(false);
        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_group_msg_no_message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        EventUtils.onEvent("group_msg_not_at_me_topic_list");
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        // A code-0 failure only shows the request's message as a warning and ends the
        // pull-to-refresh. Every other failure goes to the base handler.
        if (request.getCode() == StatusCode.HTTP_STATUS_CODE_0.getCode()) {
            ForumsToastUtil.showWarning(request.getMessage());
            ptrView.setRefreshComplete();
        } else {
            super.onLoadFailure(e, request);
        }
    }

    @Override
    protected int getDeleteMessageRes() {
        return R.string.m4399_group_msg_not_at_delete_confirm;
    }

    @Override
    public String getGroupType() {
        return "notAt";
    }
}
