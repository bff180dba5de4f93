/*
 * Shows friend requests as notices, so the user can accept one from its row or delete several
 * selected ones in edit mode. Row binding puts the NoticeModel on clickable views as a tag, and
 * onClick reads it back from there. Accepting goes through addLoader and deleting through
 * deleteLoader, both built in handleIntent. When a load succeeds, onLoadSuccess updates the shared
 * notices list and selection state, then broadcasts a data change tagged "friend".
 */
package com.m4399.forums.controllers.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.request.friend.FriendAcceptRequest;
import com.m4399.forums.base.request.friend.FriendIgnoreRequest;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.adapter.BaseViewAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;

public class FriendReqMsgActivity extends MessageBaseActivity {

    /**
     * Both requests are created in handleIntent and reused for every accept or delete, so
     * handleIntent must run before any click or deleteSelected call.
     */
    private FriendIgnoreRequest deleteLoader;
    private FriendAcceptRequest addLoader;
    /**
     * The row whose accept request was last sent; onLoadSuccess marks it accepted when addLoader
     * succeeds.
     */
    private NoticeModel clickedModel;
    private String groupName;

    @Override
    protected BaseViewAdapter createAdapter() {
        return new ForumsViewHolderAdapter<NoticeModel>(this, notices, R.layout.m4399_activity_group_msg_item) {

            @Override
            protected void convert(ForumsViewHolder holder, final NoticeModel model) {
                model.setSkip(3);
                holder.setUserIcon(R.id.m4399_activity_group_msg_item_icon_imv, model.getAvatar(), isAbsListViewWrapperActive());
                holder.setText(R.id.m4399_activity_group_msg_item_nick_name_tv, model.getNick());
                holder.setText(R.id.m4399_activity_group_msg_item_at_time_tv, DateUtil.getTime(model.getDateline()));
                holder.setText(R.id.m4399_activity_group_msg_item_group_name_tv, groupName);

                holder.setVisible(R.id.m4399_activity_group_msg_item_msg_content_tv, false);
                holder.setVisible(R.id.m4399_activity_group_msg_item_topic_ll, false);
                holder.setVisible(R.id.m4399_activity_group_msg_item_unread_imv, false);
                View followLayout = holder.getView(R.id.m4399_activity_group_msg_item_follow_ll);
                TextView followTv = (TextView) holder.getView(R.id.m4399_activity_group_msg_item_follow_tv);
                ImageView followIv = (ImageView) holder.getView(R.id.m4399_activity_group_msg_item_follow_iv);

                // Status 1 is what onLoadSuccess sets after an accept. Any other value shows the
                // add button, with this activity as listener and the model as tag. An accepted row
                // clears both, so a recycled view never carries a stale model into onClick.
                if (model.getStatus() != 1) {
                    followTv.setText(R.string.m4399_group_msg_friend_request_add_tips);
                    followTv.setTextColor(FriendReqMsgActivity.this.getResources().getColor(R.color.m4399_cheng_ffb24f));
                    followIv.setImageResource(R.drawable.m4399_ic_add_friends);
                    followLayout.setOnClickListener(FriendReqMsgActivity.this);
                    followLayout.setTag(model);
                } else {
                    followTv.setText(R.string.m4399_group_msg_friend_request_added_tips);
                    followTv.setTextColor(FriendReqMsgActivity.this.getResources().getColor(R.color.m4399_hui_bbbbbb));
                    followIv.setImageResource(R.drawable.m4399_ic_followed);
                    followLayout.setOnClickListener(null);
                    followLayout.setTag(null);
                }

                ImageView deleteIv = (ImageView) holder.getView(R.id.m4399_activity_group_msg_item_delete_iv);
                // Edit mode swaps the add button for a checkbox whose icon follows the model's
                // selection flag. Leaving edit mode clears the checkbox tag and shows the add
                // button again.
                if (isEditMode) {
                    followLayout.setVisibility(View.GONE);
                    deleteIv.setVisibility(View.VISIBLE);
                    deleteIv.setImageResource(model.isSelected() ? R.drawable.m4399_ic_check_checked : R.drawable.m4399_ic_check_uncheck);
                    deleteIv.setOnClickListener(FriendReqMsgActivity.this);
                    deleteIv.setTag(model);
                } else {
                    holder.setVisible(R.id.m4399_activity_group_msg_item_follow_ll, true);
                    deleteIv.setTag(null);
                    deleteIv.setVisibility(View.GONE);
                    followLayout.setVisibility(View.VISIBLE);
                }
                holder.setVisible(R.id.m4399_activity_common_user_info_list_item_v_iv, model.getVerified());
            }
        };
    }

    @Override
    protected void deleteSelected() {
        // The converter yields the uid of each selected notice and an empty string for the rest,
        // joined with commas. Uids 5 (selected), 6 and 7 (selected) feed "5", "" and "7".
        deleteLoader.setFuids(CollectionsUtil.writeToString(notices, ",", new CollectionsUtil.Converter<NoticeModel>() {
            @Override
            public String toString(NoticeModel item) {
                return item.isSelected() ? item.getUid() : "";
            }
        }));
        dataProvider.loadData(deleteLoader);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_group_msg_friend_req_title);
        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_group_msg_no_message);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.m4399_activity_group_msg_item_follow_ll) {
            // A null tag sends no request; the click event is logged either way.
            clickedModel = (NoticeModel) v.getTag();
            if (null != clickedModel) {
                addLoader.setFuid(clickedModel.getUid());
                dataProvider.loadData(addLoader);
            }
            EventUtils.onEvent("friend_request_click_add");
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // The status changes before the base handler runs, so the model already reads as accepted
        // when the result is processed, and later binds show the grey added state.
        if (request == addLoader) {
            clickedModel.setStatus(1);
        }
        super.onLoadSuccess(request);
        if (request instanceof FriendIgnoreRequest) {
            // Decrementing i after a removal rechecks the same index, which now holds the next
            // element. With selected items at 0 and 1, removing 0 shifts the second to 0 and it is
            // examined next.
            for (int i = 0; i < notices.size(); i++) {
                if (notices.get(i).isSelected()) {
                    notices.remove(i);
                    i--;
                }
            }
            isAllSelected = false;
            refreshSelectState();
            // An emptied list hides the delete bar, starts a refresh and flags the adapter for
            // reset. A non-empty list calls the last-item handler unless a page load is already
            // running.
            if (notices.isEmpty()) {
                deleteBar.setVisibility(View.GONE);
                onRefreshStarted(null);
                needResetAdapter = true;
            } else if (!listWrapper.getPagedAPI().isLoading()) {
                onLastItemVisible();
            }
            BroadcastUtil.sendGroupMessageBroadcast("com.m4399.forums.base.constance.BroadcastAction.group_message_data_set_change", getGroupType());
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        super.onRefreshStarted(view);

    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // onLoadSuccess recognises an accept by comparing against addLoader by reference, and a
        // delete by the FriendIgnoreRequest type.
        deleteLoader = new FriendIgnoreRequest(this);
        addLoader = new FriendAcceptRequest(this);

        groupName = getResources().getString(R.string.m4399_group_msg_friend_request_tips);
    }

    @Override
    protected void openTopicDetail(NoticeModel item) {
        // Opening a friend request shows the requester's home page, keyed by the notice's uid.
        RouterUtil.goToPersonHomepage(this, item.getUid());
    }

    @Override
    public boolean onPush(ForumsMsgNumModel data) {
        MyLog.d("LikeMsgActivity", "{} onReceive data:{}", this, data);
        MyLog.d("LikeMsgActivity", "消息推送时间:{}, 最后一次界面刷新时间:{}", data.getTime(), lastClearTime);
        // Returns true for a push older than lastClearTime, which is ignored; otherwise the tip is
        // updated and false is returned.
        if (data.getTime() < lastClearTime) {
            MyLog.d("LikeMsgActivity", "消息推送时间小于最后一次界面刷新时间忽略");
            return true;
        }
        // A positive count replaces newMsgCount and shows the tip. Zero hides it unless
        // isClearedPush(data) holds, and a negative count leaves the tip unchanged.
        if (data.getFriendReqCount() > 0) {
            newMsgCount = data.getFriendReqCount();
            showNewMessageTip(newMsgCount);
        } else if (data.getFriendReqCount() == 0 && !isClearedPush(data)) {
            hideNewMessageTip();
        }

        return false;
    }
    @Override
    protected int getDeleteMessageRes() {
        return R.string.m4399_group_msg_friend_delete_confirm;
    }
    @Override
    public String getGroupType() {
        return "friend";
    }
}
