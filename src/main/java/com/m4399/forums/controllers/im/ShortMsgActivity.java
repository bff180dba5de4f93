/*
 * Shows the private-message conversation list from MessageListRequest, whose messages list backs
 * the adapter. Tapping a conversation clears its unread count locally, broadcasts that it was read
 * and opens the chat; a long press offers delete or shield/unshield through ImOpeartionAPIUtil.
 * ShortMsgReceiver keeps the list current without a reload: a new message moves its conversation
 * to the top, a delete removes it, shield and remark changes update matching rows, and a refresh
 * broadcast reloads the whole list.
 */
package com.m4399.forums.controllers.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.im.MessageListRequest;
import com.m4399.forums.models.im.ShortMsgDataModel;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.api.ImOpeartionAPIUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 短消息(私信)会话列表：点击进入聊天，长按删除会话或拉黑
 */
public class ShortMsgActivity extends ForumsCommonListActivity implements ContextDialog.ContextItemClickListener {

    private MessageListRequest messageListApi;
    /**
     * This is the object the request fills, so loads update the adapter's data in place.
     */
    private List<ShortMsgDataModel> messages;
    /**
     * Kept so onOptionsItemSelected can match it by identity.
     */
    private MenuItem friendMenuItem;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        messageListApi = new MessageListRequest();
        messages = messageListApi.getMessages();
        dataProvider.setApi(messageListApi);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new ForumsViewHolderAdapter<ShortMsgDataModel>(this, messages, R.layout.m4399_activity_short_msg_item) {
            @Override
            protected void convert(ForumsViewHolder holder, ShortMsgDataModel message) {
                holder.setUserIcon(R.id.m4399_activity_short_msg_item_icon_imv, message.getAvatar(), isAbsListViewWrapperActive());
                holder.setText(R.id.m4399_activity_short_msg_item_nick_tv, message.getMark());
                holder.setVisible(R.id.m4399_activity_short_msg_item_v_iv, message.isVerified());
                holder.setText(R.id.m4399_activity_short_msg_item_time_tv, DateUtil.getTime(message.getLastTimeLong()));
                holder.setText(R.id.m4399_activity_short_msg_item_content_tv, message.getLastMessage());
                // The unread badge shows only for a positive count; its text is set every time so
                // it is current whenever it shows.
                holder.setVisible(R.id.m4399_activity_short_msg_item_num_tv, message.getNumNew() > 0);
                holder.setText(R.id.m4399_activity_short_msg_item_num_tv, String.valueOf(message.getNumNew()));
            }
        };
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_im_short_msg_title);
        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_im_no_short_msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        friendMenuItem = menu.add(R.string.m4399_im_my_friends);
        friendMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == friendMenuItem) {
            RouterUtil.gotoFriendList(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        if (!(object instanceof ShortMsgDataModel)) {
            return;
        }
        ShortMsgDataModel message = (ShortMsgDataModel) object;
        // Only a conversation with unread messages is changed and announced, so opening a read one
        // sends no broadcast.
        if (message.getNumNew() > 0) {
            message.setNumNew(0);
            adapter.notifyDataSetChanged();
            BroadcastUtil.sendReadShortMsgBroadcast(message);
        }
        RouterUtil.goToChat(this, message.getFriendDataModel());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        if (!(object instanceof ShortMsgDataModel)) {
            return false;
        }
        ShortMsgDataModel message = (ShortMsgDataModel) object;
        List<ContextDialog.ContextDialogItem> items = new ArrayList<ContextDialog.ContextDialogItem>();
        // These ids differ from the ones in FriendListActivity's dialog: 1 deletes the chat, 2
        // toggles shield, 3 cancels.
        items.add(new ContextDialog.ContextDialogItem(1, getString(R.string.m4399_im_delete_chat)));
        items.add(new ContextDialog.ContextDialogItem(2, getString(message.isBlack() ? R.string.m4399_im_unshield : R.string.m4399_im_shield)));
        items.add(new ContextDialog.ContextDialogItem(3, getString(R.string.common_cancel)));
        DialogUtils.showContextDialog(this, message.getMark(), items, message, this).show();
        return true;
    }

    @Override
    public void onItemClick(ContextDialog.ContextDialogItem item, Object tag) {
        ShortMsgDataModel message = (ShortMsgDataModel) tag;
        switch (item.getId()) {
            case 1:
                // Deletion is keyed by tid; the row itself is removed only when the delete-chat
                // broadcast reaches the receiver.
                ImOpeartionAPIUtil.deleteChat(this, message.getTid(), null, message.getMark(), R.string.m4399_im_delete_chat_confirm);
                break;
            case 2:
                if (message.isBlack()) {
                    // Shielding targets the other party's uid from getToUid, the same field that
                    // setBlack and the remark handler match on.
                    ImOpeartionAPIUtil.unShieldFriend(this, message.getToUid(), null);
                } else {
                    ImOpeartionAPIUtil.shieldFriend(this, message.getToUid(), null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{
                "com.m4399.forums.base.constance.BroadcastAction.create_new_msg",
                "com.m4399.forums.base.constance.BroadcastAction.short_msg_list_refresh",
                "com.m4399.forums.base.constance.BroadcastAction.im_delete_chat",
                "com.m4399.forums.base.constance.BroadcastAction.im_shield_friend",
                "com.m4399.forums.base.constance.BroadcastAction.im_unshield_friend",
                "com.m4399.forums.base.constance.BroadcastAction.im_update_friend_mark"
        };
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new ShortMsgReceiver();
    }

    /**
     * Every conversation with that uid is updated, since more than one row may share it.
     */
    private void setBlack(String uid, boolean black) {
        for (ShortMsgDataModel message : messages) {
            if (StringUtils.equals(message.getToUid(), uid)) {
                message.setBlack(black);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class ShortMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.m4399.forums.base.constance.BroadcastAction.create_new_msg".equals(action)) {
                // 新发的消息所在会话移到最前
                ShortMsgDataModel message = intent.getParcelableExtra("intent.extra.shortmsg");
                if (message != null) {
                    messages.remove(message);
                    messages.add(0, message);
                    // Hides the empty view, which the delete handler shows when the list becomes
                    // empty.
                    ptrView.hideLoadState();
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.m4399.forums.base.constance.BroadcastAction.short_msg_list_refresh".equals(action)) {
                // Reuses the pull-to-refresh path, with no view, to reload the whole list.
                onRefreshStarted(null);
            } else if ("com.m4399.forums.base.constance.BroadcastAction.im_delete_chat".equals(action)) {
                // A missing extra gives 0, so only conversations whose tid is 0 would be removed.
                int tid = intent.getIntExtra("intent.extra.im_chat_id", 0);
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getTid() == tid) {
                        messages.remove(i);
                        // Stepping back after a removal checks the element that shifted into index
                        // i; with matches at 2 and 3, removing 2 moves the other to 2 and i--
                        // makes the loop look at it.
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
                // Once the last conversation is gone, the empty view is shown instead of the list.
                if (messages.isEmpty()) {
                    ptrView.showLoadState(true);
                    ptrView.showEmptyView(messageListApi);
                }
            } else if ("com.m4399.forums.base.constance.BroadcastAction.im_shield_friend".equals(action)) {
                setBlack(intent.getStringExtra("intent.extra.friend_uid"), true);
            } else if ("com.m4399.forums.base.constance.BroadcastAction.im_unshield_friend".equals(action)) {
                setBlack(intent.getStringExtra("intent.extra.friend_uid"), false);
            } else if ("com.m4399.forums.base.constance.BroadcastAction.im_update_friend_mark".equals(action)) {
                String ouid = intent.getStringExtra("intent.extra.edit_remark_ouid");
                // Rows are matched on the other party's uid, and every match gets the new remark.
                for (ShortMsgDataModel message : messages) {
                    if (StringUtils.equals(message.getToUid(), ouid)) {
                        message.setMark(intent.getStringExtra("intent.extra.edit_remark_nick"));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
