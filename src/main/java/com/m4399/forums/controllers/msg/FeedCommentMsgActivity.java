/*
 * Lists comment notices on feeds. Each row shows the sender, time, tag name and comment text, plus
 * an optional reply-to quote, an optional feed image and the feed or subject it belongs to.
 * initViews caches the topic text color that every bound row uses. Tapping a row opens the feed
 * detail built from the notice and logs an event. Push handling looks only at the feed count, and
 * the group type is "feed".
 */
package com.m4399.forums.controllers.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forumslib.adapter.BaseViewAdapter;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 回帖评论的消息列表
 */
public class FeedCommentMsgActivity extends MessageBaseActivity {
    private int textColor;

    @Override
    protected BaseViewAdapter createAdapter() {
        ForumsViewHolderAdapter<NoticeModel> adapter = new ForumsViewHolderAdapter<NoticeModel>(this, notices,
                R.layout.m4399_activity_feed_msg_item) {

            @Override
            protected void convert(ForumsViewHolder holder, NoticeModel item) {
                item.setSkip(3);
                // The sender's avatar, nickname and verified badge all come from the from-info
                // model rather than from the notice's own fields.
                UserInfoModel uim = item.getFromInfoModel();
                holder.setUserIcon(R.id.m4399_activity_group_msg_item_icon_imv, uim.getAvatar(), FeedCommentMsgActivity.this.isAbsListViewWrapperActive());
                holder.setText(R.id.m4399_activity_group_msg_item_nick_name_tv, uim.getNickName());
                holder.setText(R.id.m4399_activity_group_msg_item_at_time_tv, DateUtil.getTime(item.getDateline()));
                holder.setText(R.id.m4399_activity_group_msg_item_group_name_tv, item.getTagName());

                holder.setVisible(R.id.m4399_activity_group_msg_item_msg_content_tv, true);
                holder.setVisible(R.id.m4399_activity_group_msg_item_unread_imv, unreadManager.isUnread(item.getNid(), getGroupType()));

                // The feed thumbnail appears only for a non-blank image url. With a blank url the
                // view is hidden and no image is loaded.
                boolean shown = !StringUtils.isBlank(item.getExtraFeedImg());
                holder.setVisible(R.id.m4399_activity_group_msg_item_topic_img, shown);
                if (shown) {
                    holder.setImageUrl(R.id.m4399_activity_group_msg_item_topic_img, item.getExtraFeedImg(), FeedCommentMsgActivity.this.isAbsListViewWrapperActive());
                }

                ImageView deleteIcon = (ImageView) holder.getView(R.id.m4399_activity_group_msg_item_delete_iv);
                // Edit mode shows a check icon that reflects selection and is tagged with the
                // notice. Outside edit mode the icon is only hidden, and its tag is left as it
                // was.
                if (isEditMode) {
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setImageResource(item.isSelected() ? R.drawable.m4399_ic_check_checked : R.drawable.m4399_ic_check_uncheck);
                    deleteIcon.setOnClickListener(FeedCommentMsgActivity.this);
                    deleteIcon.setTag(item);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }

                holder.setText(R.id.m4399_activity_group_msg_item_msg_content_tv, item.getContent());
                // The topic line prefers the feed text and runs the subject through
                // matchFeedSubject only when the feed is blank. For example, a notice with feed
                // "hi" shows "hi" whatever its subject is.
                holder.setText(R.id.m4399_activity_group_msg_item_topic_tv, StringUtils.isBlank(item.getFeed())
                        ? SpannableStringUtil.matchFeedSubject(item.getSubject()) : item.getFeed()
                );
                holder.setTextColor(R.id.m4399_activity_group_msg_item_topic_tv, textColor);

                // 有回复对象时才显示回复对象并留出内边距
                boolean hasReplyTo = !StringUtils.isBlank(item.getReplyTo());
                // The 10 dp value is converted to pixels for the screen density. A blank reply-to
                // gives zero padding on all four sides and a GONE label.
                int padding = hasReplyTo ? DensityUtils.dip2px(FeedCommentMsgActivity.this, 10.0F) : 0;
                int visibility = hasReplyTo ? View.VISIBLE : View.GONE;
                holder.getView(R.id.m4399_activity_group_msg_item_msg_ll).
                        setPadding(padding, padding, padding, padding);
                holder.setVisibility2(R.id.m4399_activity_group_msg_item_msg_replayto_tv, visibility);
                holder.setText(R.id.m4399_activity_group_msg_item_msg_replayto_tv, item.getReplyTo());

                holder.setVisible(R.id.m4399_activity_common_user_info_list_item_v_iv, item.getFromInfoModel().isVerified());
            }
        };
        return adapter;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_group_msg_feed_title);
        ForumsPtrNetWorkView netWorkView = (ForumsPtrNetWorkView) ptrView;
        netWorkView.setEmptyResId(R.string.m4399_group_msg_no_message);
        // Cached once here, so each row bind reuses the color instead of looking up the resource
        // again.
        textColor = getResources().getColor(R.color.m4399_hei_333333);
    }

    @Override
    public boolean onPush(ForumsMsgNumModel data) {
        MyLog.d("FeedCommentMsgActivity", " {} onReceive data:{}", this, data);
        MyLog.d("FeedCommentMsgActivity", "消息推送时间:{}, 最后一次界面刷新时间:{}", data.getTime(), lastClearTime);
        // A push stamped earlier than lastClearTime returns true and leaves the tip unchanged.
        if (data.getTime() < lastClearTime) {
            MyLog.d("FeedCommentMsgActivity", "消息推送时间小于最后一次界面刷新时间忽略");
            return true;
        }
        // A feed count of 3 stores 3 in newMsgCount and shows the tip. A zero count hides the tip
        // only when the push is not a cleared one.
        if (data.getFeedMessageCount() > 0) {
            newMsgCount = data.getFeedMessageCount();
            showNewMessageTip(newMsgCount);
        } else if (data.getFeedMessageCount() == 0 && !isClearedPush(data)) {
            hideNewMessageTip();
        }
        return false;
    }

    @Override
    protected void openTopicDetail(NoticeModel model) {
        // Every row goes to the feed detail page without checking a feed id, unlike the mention
        // list.
        RouterUtil.goToFeedDetail(this, new FeedModel(model), false, false);
        EventUtils.onEvent("feed_message_click_feed");
    }


    @Override
    protected int getDeleteMessageRes() {
        return R.string.m4399_group_msg_feed_delete_confirm;
    }

    @Override
    public String getGroupType() {
        return "feed";
    }

}
