/*
 * Lists new-follower notices and lets the user follow a follower back from the row. handleIntent
 * sets offset paging on both list controllers, sets the delete type and creates the followLoader
 * shared by all rows. Tapping a row's follow button puts that row's follow uid into followLoader,
 * loads it through dataProvider and shows the deleting dialog with a following message meanwhile.
 * When that load succeeds, or fails with code 531, every notice with the same follow uid is set to
 * status 3 and the list is redrawn. Tapping the row itself opens the follower's homepage, and push
 * handling looks only at the fans count.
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
import com.m4399.forums.base.feed.FeedFollowRequest;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.adapter.BaseViewAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 粉丝消息列表
 */
public class FansMsgActivity extends MessageBaseActivity {

    /**
     * 分组名一栏显示的文字
     */
    private String groupName;

    /**
     * 关注人
     */
    private FeedFollowRequest followLoader;

    @Override
    protected BaseViewAdapter createAdapter() {
        ForumsViewHolderAdapter<NoticeModel> adapter = new ForumsViewHolderAdapter<NoticeModel>(this, notices,
                R.layout.m4399_activity_group_msg_item) {

            @Override
            protected void convert(ForumsViewHolder holder, NoticeModel item) {
                holder.setUserIcon(R.id.m4399_activity_group_msg_item_icon_imv, item.getAvatar(), FansMsgActivity.this.isAbsListViewWrapperActive());
                holder.setText(R.id.m4399_activity_group_msg_item_nick_name_tv, item.getNick());
                holder.setText(R.id.m4399_activity_group_msg_item_at_time_tv, DateUtil.getTime(item.getDateline()));
                // Every row shows the same groupName text, set once in handleIntent.
                holder.setText(R.id.m4399_activity_group_msg_item_group_name_tv, groupName);

                // The content and topic blocks are always hidden in this list, and the unread dot
                // depends on the notice's nid together with this group type.
                holder.setVisible(R.id.m4399_activity_group_msg_item_msg_content_tv, false);
                holder.setVisible(R.id.m4399_activity_group_msg_item_topic_ll, false);
                holder.setVisible(R.id.m4399_activity_group_msg_item_unread_imv, unreadManager.isUnread(item.getNid(), getGroupType()));

                View b = holder.getView(R.id.m4399_activity_group_msg_item_follow_ll);
                TextView dtv = (TextView) holder.getView(R.id.m4399_activity_group_msg_item_follow_tv);
                ImageView div = (ImageView) holder.getView(R.id.m4399_activity_group_msg_item_follow_iv);
                // Status 3 shows the grey mutual-follow label and status 1 the grey followed
                // label, both with no click listener and no tag. Any other status shows the blue
                // follow button, which sends taps to this activity's onClick with the notice as
                // its tag. After a follow completes, matching notices become 3.
                if (item.getStatus() == 3) {
                    dtv.setText(R.string.m4399_common_mutual_followed);
                    dtv.setTextColor(getResources().getColor(R.color.m4399_hui_bbbbbb));
                    div.setImageResource(R.drawable.m4399_ic_follow_mutual);
                    b.setOnClickListener(null);
                    b.setTag(null);
                } else if (item.getStatus() == 1) {
                    dtv.setText(R.string.m4399_common_followed);
                    dtv.setTextColor(getResources().getColor(R.color.m4399_hui_bbbbbb));
                    div.setImageResource(R.drawable.m4399_ic_followed);
                    b.setOnClickListener(null);
                    b.setTag(null);
                } else {
                    dtv.setText(R.string.m4399_common_follow);
                    dtv.setTextColor(getResources().getColor(R.color.m4399_lan_4eb6f2));
                    div.setImageResource(R.drawable.m4399_ic_follow);
                    b.setOnClickListener(FansMsgActivity.this);
                    b.setTag(item);
                }

                ImageView deleteIcon = (ImageView) holder.getView(R.id.m4399_activity_group_msg_item_delete_iv);
                // In edit mode the follow button gives way to a check icon that shows selection.
                // The icon is tagged with the notice, and since its id is not the follow button,
                // taps on it pass through onClick to super.onClick. Outside edit mode the icon's
                // tag is cleared and the follow button is shown again.
                if (isEditMode) {
                    b.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setImageResource(item.isSelected() ? R.drawable.m4399_ic_check_checked : R.drawable.m4399_ic_check_uncheck);
                    deleteIcon.setOnClickListener(FansMsgActivity.this);
                    deleteIcon.setTag(item);
                } else {
                    holder.setVisible(R.id.m4399_activity_group_msg_item_follow_ll, true);
                    deleteIcon.setTag(null);
                    deleteIcon.setVisibility(View.GONE);
                    b.setVisibility(View.VISIBLE);
                }

                // The verified badge uses the sender's info model when present and falls back to
                // the notice's own verified flag when that model is null.
                holder.setVisible(R.id.m4399_activity_common_user_info_list_item_v_iv,
                        item.getFromInfoModel() == null ? item.getVerified() : item.getFromInfoModel().isVerified());
            }
        };
        return adapter;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_group_msg_fans_title);

        ForumsPtrNetWorkView netWorkView = (ForumsPtrNetWorkView) ptrView;
        netWorkView.setEmptyResId(R.string.m4399_group_msg_no_follow);
    }


    @Override
    public void onClick(View v) {
        // Only the follow button is handled here. Its tag is set only on unfollowed rows, so the
        // cast gives the notice to follow back.
        if (v.getId() != R.id.m4399_activity_group_msg_item_follow_ll) {
            super.onClick(v);
        } else {
            NoticeModel model = (NoticeModel) v.getTag();
            // followLoader is created in handleIntent, so this path relies on that having run
            // first. The notice is marked read right away, before the follow request finishes.
            followLoader.setFollow(model.getFollow());
            dataProvider.loadData(followLoader);
            EventUtils.onEvent("new_funs_click_follow");
            unreadManager.markRead(getGroupType(), new NoticeModel[]{model});
        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        super.onLoadFailure(e, request);
        // A follow request that fails with code 531 is treated like a success, marking matching
        // notices as status 3. Any other failure gets only the base handling.
        if (request == followLoader && 531 == request.getCode()) {
            setFollowStatus(followLoader.getFollow(), 3);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadStart(ApiRequest loader) {
        // The start of any FeedFollowRequest shows the dialog with the following text in place of
        // the base start handling. All other loads go to super.
        if (loader instanceof FeedFollowRequest) {
            deletingDialog.setMessageResource(R.string.m4399_common_following);
            deletingDialog.show();
        } else {
            super.onLoadStart(loader);
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest loader) {
        // Matching by identity sends every request other than followLoader down the base success
        // path.
        if (loader == followLoader) {
            setFollowStatus(followLoader.getFollow(), 3);
            adapter.notifyDataSetChanged();
        } else {
            super.onLoadSuccess(loader);
        }
    }

    /**
     * Sets the status on every notice whose follow uid equals uid, so several notices from the
     * same follower all change together.
     */
    private void setFollowStatus(String uid, int status) {
        for (NoticeModel model : notices) {
            if (StringUtils.equals(model.getFollow(), uid)) {
                model.setStatus(status);
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Both controllers page by offset, and delete requests use type "zone". One followLoader
        // is created per handled intent and reused for every follow tap.
        historyController.setPagingMode("offset");
        newController.setPagingMode("offset");
        followLoader = new FeedFollowRequest(this);
        deleteRequest.setType("zone");

        groupName = getString(R.string.m4399_common_followed_you);

    }


    @Override
    protected void openTopicDetail(NoticeModel model) {
        // Rows open the follower's homepage by follow uid instead of a topic.
        RouterUtil.goToPersonHomepage(this, model.getFollow());
    }

    @Override
    public boolean onPush(ForumsMsgNumModel data) {
        MyLog.d("FansMsgActivity", " {} onReceive data:{}", this, data);
        MyLog.d("FansMsgActivity", "消息推送时间:{}, 最后一次界面刷新时间:{}", data.getTime(), lastClearTime);
        // The filtering matches the other message lists but uses the fans count. A stale push
        // returns true, a positive count shows the tip, and a zero count hides the tip unless
        // isClearedPush holds.
        if (data.getTime() < lastClearTime) {
            MyLog.d("FansMsgActivity", "消息推送时间小于最后一次界面刷新时间忽略");
            return true;
        }
        if (data.getFansMessageCount() > 0) {
            newMsgCount = data.getFansMessageCount();
            showNewMessageTip(newMsgCount);
        } else if (data.getFansMessageCount() == 0 && !isClearedPush(data)) {
            hideNewMessageTip();
        }
        return false;
    }


    @Override
    protected int getDeleteMessageRes() {
        return R.string.m4399_group_msg_follow_delete_confirm;
    }

    @Override
    public String getGroupType() {
        return "follow";
    }

}
