/*
 * Lists notices of likes on the user's feed posts. handleIntent switches both paging controllers
 * to offset paging and types the shared delete request as "good". Each row is bound from the
 * liker's profile, the liked post's text and image, and an unread flag kept per group type.
 * Tapping a row opens the liked feed.
 */
package com.m4399.forums.controllers.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forumslib.adapter.BaseViewAdapter;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

public class LikeMsgActivity extends MessageBaseActivity {

    private int textColor;

    @Override
    protected BaseViewAdapter createAdapter() {
        return new ForumsViewHolderAdapter<NoticeModel>(this, notices, R.layout.m4399_activity_feed_msg_item) {

            @Override
            protected void convert(ForumsViewHolder holder, NoticeModel item) {
                item.setSkip(3);
                // Avatar, nickname and the verified badge come from the liker's profile model, not
                // from the notice's own fields.
                UserInfoModel userInfo = item.getFromInfoModel();
                holder.setUserIcon(R.id.m4399_activity_group_msg_item_icon_imv, userInfo.getAvatar(), isAbsListViewWrapperActive());
                holder.setText(R.id.m4399_activity_group_msg_item_nick_name_tv, userInfo.getNickName());
                holder.setText(R.id.m4399_activity_group_msg_item_at_time_tv, DateUtil.getTime(item.getDateline()));
                holder.setText(R.id.m4399_activity_group_msg_item_group_name_tv, item.getTagName());
                holder.setVisible(R.id.m4399_activity_group_msg_item_msg_content_tv, true);
                // The unread dot is looked up by the notice id together with this screen's group
                // type, "good".
                holder.setVisible(R.id.m4399_activity_group_msg_item_unread_imv, unreadManager.isUnread(item.getNid(), getGroupType()));
                // The post thumbnail is shown only when the feed image URL is not blank.
                holder.setVisible(R.id.m4399_activity_group_msg_item_topic_img, !StringUtils.isBlank
                        (item.getFeedImg()));
                holder.setImageUrl(R.id.m4399_activity_group_msg_item_topic_img, item.getFeedImg(), isAbsListViewWrapperActive());
                ImageView deleteIv = (ImageView) holder.getView(R.id.m4399_activity_group_msg_item_delete_iv);
                // Outside edit mode the checkbox is only hidden. Its tag and listener stay from
                // earlier binds.
                if (isEditMode) {
                    deleteIv.setVisibility(View.VISIBLE);
                    deleteIv.setImageResource(item.isSelected() ? R.drawable.m4399_ic_check_checked : R.drawable.m4399_ic_check_uncheck);
                    deleteIv.setOnClickListener(LikeMsgActivity.this);
                    deleteIv.setTag(item);
                } else {
                    deleteIv.setVisibility(View.GONE);
                }
                holder.setText(R.id.m4399_activity_group_msg_item_msg_content_tv, "赞了你的动态");
                holder.setText2(R.id.m4399_activity_group_msg_item_topic_tv, SpannableStringUtil.removeUnderLine(item.getFeedContent()));
                holder.setTextColor(R.id.m4399_activity_group_msg_item_topic_tv, textColor);
                holder.setVisible(R.id.m4399_activity_common_user_info_list_item_v_iv, item.getFromInfoModel().isVerified());
            }
        };
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_group_msg_like_title);
        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_group_msg_no_message);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Both the history and new-message controllers page by offset here. The delete request is
        // typed "good", matching getGroupType.
        historyController.setPagingMode("offset");
        newController.setPagingMode("offset");
        deleteRequest.setType("good");
        // The colour is read once and then applied to every row's post text during binding.
        textColor = getResources().getColor(R.color.m4399_hei_333333);
    }

    @Override
    public boolean onPush(ForumsMsgNumModel data) {
        MyLog.d("LikeMsgActivity", "{} onReceive data:{}", this, data);
        MyLog.d("LikeMsgActivity", "消息推送时间:{}, 最后一次界面刷新时间:{}", data.getTime(), lastClearTime);
        // A push older than lastClearTime returns true and changes nothing. A positive like count
        // shows the tip, and zero hides it unless isClearedPush(data) holds.
        if (data.getTime() < lastClearTime) {
            MyLog.d("LikeMsgActivity", "消息推送时间小于最后一次界面刷新时间忽略");
            return true;
        }
        if (data.getLikeMessageCount() > 0) {
            newMsgCount = data.getLikeMessageCount();
            showNewMessageTip(newMsgCount);
        } else if (data.getLikeMessageCount() == 0 && !isClearedPush(data)) {
            hideNewMessageTip();
        }
        return false;
    }

    @Override
    protected void openTopicDetail(NoticeModel item) {
        // Opens the liked feed by its id rather than a topic.
        RouterUtil.goToFeedDetail(this, item.getLikefeedId());
    }

    @Override
    protected int getDeleteMessageRes() {
        return R.string.m4399_group_msg_like_delete_confirm;
    }

    @Override
    public String getGroupType() {
        // Key used both for unread lookups and by the delete request type.
        return "good";
    }
}
