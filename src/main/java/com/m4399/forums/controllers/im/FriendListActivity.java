/*
 * Lists the user's friends from FriendListRequest, whose own friends list backs the adapter, so
 * loads fill it in place and onLoadSuccess only refreshes the view. Tapping a friend opens a chat;
 * a long press opens a context dialog whose numeric item ids lead to edit remark, shield/unshield
 * or delete. None of those actions changes the list directly; FriendChangeReceiver applies the
 * delete, shield, unshield and remark broadcasts to friends and refreshes the adapter.
 */
package com.m4399.forums.controllers.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.im.FriendListRequest;
import com.m4399.forums.models.im.FriendDataModel;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.api.ImOpeartionAPIUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友：点击进入聊天，长按修改备注、拉黑或删除好友
 */
public class FriendListActivity extends ForumsCommonListActivity implements ContextDialog.ContextItemClickListener {

    private FriendListRequest friendListApi;
    /**
     * This is the list object the request fills; createAdapter uses it, so handleIntent must have
     * set it first.
     */
    private List<FriendDataModel> friends;
    /**
     * Typed reference kept for the ImOpeartionAPIUtil helpers and the remark update in the
     * receiver.
     */
    private ForumsViewHolderAdapter<FriendDataModel> friendsAdapter;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        friendListApi = new FriendListRequest();
        friends = friendListApi.getFriends();
        dataProvider.setApi(friendListApi);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        friendsAdapter = new ForumsViewHolderAdapter<FriendDataModel>(this, friends, R.layout.m4399_view_common_user_info_list_item) {
            @Override
            protected void convert(ForumsViewHolder holder, FriendDataModel friend) {
                holder.setUserIcon(R.id.m4399_activity_common_user_info_list_item_header_icon_imv, friend.getAvatar(), isAbsListViewWrapperActive());
                holder.setText(R.id.m4399_activity_common_user_info_list_item_nick_tv, friend.getMark());
                // A shielded friend shows the "shielded" text instead of the signature; the line
                // is hidden when the resulting text is blank.
                String sign = friend.isBlack() ? getString(R.string.m4399_im_shielded) : friend.getSign();
                holder.setVisible(R.id.m4399_activity_common_user_info_list_item_sign_tv, !StringUtils.isBlank(sign));
                holder.setText(R.id.m4399_activity_common_user_info_list_item_sign_tv, sign);
            }
        };
        return friendsAdapter;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_im_my_friends);
        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_im_no_friend);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter and type-checked, so rows that aren't
        // friends are ignored.
        Object object = parent.getAdapter().getItem(position);
        if (object instanceof FriendDataModel) {
            RouterUtil.goToChat(this, (FriendDataModel) object);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        // Returning false leaves long presses on rows that aren't friends unhandled.
        if (!(object instanceof FriendDataModel)) {
            return false;
        }
        FriendDataModel friend = (FriendDataModel) object;
        List<ContextDialog.ContextDialogItem> items = new ArrayList<ContextDialog.ContextDialogItem>();
        // Ids 1 to 4 must match the cases in onItemClick below; cancel (4) falls to default and
        // does nothing.
        items.add(new ContextDialog.ContextDialogItem(1, getString(R.string.m4399_im_edit_remark)));
        // The label follows the current shield state, the same flag case 2 uses to pick the call.
        items.add(new ContextDialog.ContextDialogItem(2, getString(friend.isBlack() ? R.string.m4399_im_unshield : R.string.m4399_im_shield)));
        items.add(new ContextDialog.ContextDialogItem(3, getString(R.string.m4399_im_delete_friend_item)));
        items.add(new ContextDialog.ContextDialogItem(4, getString(R.string.common_cancel)));
        // The friend is passed as the dialog tag and comes back as tag in onItemClick.
        DialogUtils.showContextDialog(this, friend.getMark(), items, friend, this).show();
        return true;
    }

    @Override
    public void onItemClick(ContextDialog.ContextDialogItem item, Object tag) {
        FriendDataModel friend = (FriendDataModel) tag;
        switch (item.getId()) {
            case 1:
                // Passes both the nickname and the current remark so EditRemarkActivity can tell
                // whether a real remark exists.
                RouterUtil.gotoEditRemark(this, friend.getNickName(), friend.getMark(), friend.getUid());
                break;
            case 2:
                if (friend.isBlack()) {
                    ImOpeartionAPIUtil.unShieldFriend(this, friend.getUid(), null);
                } else {
                    ImOpeartionAPIUtil.shieldFriend(this, friend.getUid(), null);
                }
                break;
            case 3:
                ImOpeartionAPIUtil.deleteFriend(this, friend.getUid(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        // The request has already filled friends, so only the view needs refreshing.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{
                "com.m4399.forums.base.constance.BroadcastAction.im_delete_friend",
                "com.m4399.forums.base.constance.BroadcastAction.im_shield_friend",
                "com.m4399.forums.base.constance.BroadcastAction.im_unshield_friend",
                "com.m4399.forums.base.constance.BroadcastAction.im_update_friend_mark"
        };
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new FriendChangeReceiver();
    }

    private class FriendChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.m4399.forums.base.constance.BroadcastAction.im_delete_friend".equals(action)) {
                // Removes the friend from friends; when the last one is gone, the empty view
                // replaces the list.
                ImOpeartionAPIUtil.handleDeleteFriend(intent.getStringExtra("intent.extra.friend_uid"), friends, friendsAdapter);
                if (friends.isEmpty()) {
                    ptrView.showLoadState(true);
                    ptrView.showEmptyView(friendListApi);
                }
            } else if ("com.m4399.forums.base.constance.BroadcastAction.im_shield_friend".equals(action)) {
                ImOpeartionAPIUtil.handleFriend(intent.getStringExtra("intent.extra.friend_uid"), true, friendsAdapter);
            } else if ("com.m4399.forums.base.constance.BroadcastAction.im_unshield_friend".equals(action)) {
                ImOpeartionAPIUtil.handleFriend(intent.getStringExtra("intent.extra.friend_uid"), false, friendsAdapter);
            } else if ("com.m4399.forums.base.constance.BroadcastAction.im_update_friend_mark".equals(action)) {
                String ouid = intent.getStringExtra("intent.extra.edit_remark_ouid");
                String mark = intent.getStringExtra("intent.extra.edit_remark_nick");
                // Every friend with the matching uid gets the new remark; with no match the list
                // is unchanged but still refreshed.
                for (FriendDataModel friend : friends) {
                    if (StringUtils.equals(friend.getUid(), ouid)) {
                        friend.setMark(mark);
                    }
                }
                friendsAdapter.notifyDataSetChanged();
            }
        }
    }
}
