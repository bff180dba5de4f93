/*
 * Shows the conversation with one friend: the history request loads the latest messages when the
 * screen opens, pulling down inserts older ones at the top, and typed messages are added locally
 * and then sent with their own request. All requests go through the shared dataProvider, and
 * onLoadSuccess/onLoadFailure tell them apart by identity with historyApi or by type
 * SendMessageRequest. chats backs the adapter, so every change to it is followed by
 * notifyDataSetChanged. Shield state lives in isBlack and is refreshed by history responses and by
 * ShieldReceiver; updateBlackState pushes it into the tip view and the menu title.
 */
package com.m4399.forums.controllers.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.im.ChatHistoryRequest;
import com.m4399.forums.base.im.SendMessageRequest;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.models.im.ChatDataModel;
import com.m4399.forums.models.im.FriendDataModel;
import com.m4399.forums.utils.ForumsToastUtil;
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
 * 与好友的聊天：显示最近的消息，下拉加载更早的消息，发送新消息
 */
public class ChatActivity extends ForumsCommonListActivity implements View.OnClickListener {

    /**
     * Friend from the intent; it must be present, because handleIntent dereferences it at once.
     */
    private FriendDataModel friend;
    private ChatHistoryRequest historyApi;
    /**
     * Adapter's backing list, oldest first, so new messages go at the end; history loads and sends
     * both change it.
     */
    private List<ChatDataModel> chats = new ArrayList<ChatDataModel>();
    /** 当前的历史请求是否在加载更早的消息 */
    private boolean loadingOlder;
    /**
     * Starts from the intent, then is overwritten by every history response and by shield/unshield
     * broadcasts.
     */
    private boolean isBlack;
    /**
     * Current user's uid; the adapter compares it with each message's sender to choose the left or
     * right side.
     */
    private String myUid;
    private String myAvatar;

    private EditText inputEdit;
    private TextView blackTipView;
    /**
     * Both items are kept so onOptionsItemSelected can match them by identity; shieldMenuItem is
     * null until the menu is created, which is why updateBlackState checks it.
     */
    private MenuItem homepageMenuItem;
    private MenuItem shieldMenuItem;

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_chat;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        friend = intent.getParcelableExtra("intent.extra.friend.data");
        isBlack = friend.isBlack();
        UserSession session = LoginManager.getInstance().getSession();
        UserDataModel user = session.getCurrentUser();
        if (user != null) {
            myUid = user.getUid();
            if (user.getUserInfo() != null) {
                myAvatar = user.getUserInfo().getAvatar();
            }
        }
        // One request object is reused for every history load; sid and dir are set before each
        // call, and onLoadSuccess recognises it by reference.
        historyApi = new ChatHistoryRequest(friend.getUid());
        dataProvider.setApi(historyApi);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new ForumsViewHolderAdapter<ChatDataModel>(this, chats, R.layout.m4399_activity_chat_item) {
            @Override
            protected void convert(ForumsViewHolder holder, ChatDataModel chat) {
                // Messages from the current user are drawn on the right with the user's avatar;
                // all others go on the left with the avatar carried by the message.
                boolean mine = StringUtils.equals(chat.getFromUid(), myUid);
                holder.setText(R.id.m4399_activity_chat_item_time_tv, DateUtil.getTime2(chat.getTime()));
                holder.setVisible(R.id.m4399_activity_chat_item_left_ll, !mine);
                holder.setVisible(R.id.m4399_activity_chat_item_right_ll, mine);
                if (mine) {
                    holder.setUserIcon(R.id.m4399_activity_chat_item_right_icon_imv, myAvatar, isAbsListViewWrapperActive());
                    holder.setText(R.id.m4399_activity_chat_item_right_content_tv, chat.getMessage());
                    ChatDataModel.SendState state = chat.getSendState();
                    // The state label shows only while sending or after a failure; any other
                    // state, including none, hides it.
                    boolean showState = state == ChatDataModel.SendState.SENDING || state == ChatDataModel.SendState.FAILED;
                    holder.setVisible(R.id.m4399_activity_chat_item_state_tv, showState);
                    if (showState) {
                        holder.setText(R.id.m4399_activity_chat_item_state_tv, getString(state == ChatDataModel.SendState.SENDING
                                ? R.string.m4399_im_sending : R.string.m4399_im_send_failed));
                    }
                    // 发送失败的消息点击后重发
                    holder.setTag(R.id.m4399_activity_chat_item_state_tv, chat);
                    // onClick resends only when the tagged message is FAILED, so tapping a
                    // "sending" label does nothing.
                    holder.setOnClickListener(R.id.m4399_activity_chat_item_state_tv, ChatActivity.this);
                } else {
                    holder.setUserIcon(R.id.m4399_activity_chat_item_left_icon_imv, chat.getAvatar(), isAbsListViewWrapperActive());
                    holder.setText(R.id.m4399_activity_chat_item_left_content_tv, chat.getMessage());
                }
            }
        };
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(friend.getMark());
        // No bottom paging here; older messages come from pull-to-refresh instead.
        listWrapper.setPageable(false);
        // 没有消息时仍显示输入框
        ptrView.setIsNeedShowEmpty(false);
        inputEdit = (EditText) findViewById(R.id.m4399_activity_chat_input_et);
        blackTipView = (TextView) findViewById(R.id.m4399_activity_chat_black_tip_tv);
        findViewById(R.id.m4399_activity_chat_send_btn).setOnClickListener(this);
        // This runs before the menu exists, so only the tip view changes now; onCreateOptionsMenu
        // reads isBlack itself.
        updateBlackState();
    }

    private void updateBlackState() {
        blackTipView.setVisibility(isBlack ? View.VISIBLE : View.GONE);
        if (shieldMenuItem != null) {
            shieldMenuItem.setTitle(isBlack ? R.string.m4399_im_unshield : R.string.m4399_im_shield);
        }
    }

    @Override
    protected void onPrepareData() {
        // Clearing loadingOlder makes onLoadSuccess replace chats with the response instead of
        // prepending it.
        loadingOlder = false;
        historyApi.setSid(0);
        historyApi.setDir(0);
        dataProvider.loadData(historyApi);
    }

    @Override
    public void onRefreshStarted(View view) {
        // With nothing loaded there is no oldest sid to page from, so this falls back to a full
        // reload.
        if (chats.isEmpty()) {
            onPrepareData();
            return;
        }
        // 下拉时加载最早一条之前的消息
        loadingOlder = true;
        // The oldest loaded message, at index 0, is the anchor for fetching the older page.
        historyApi.setSid(chats.get(0).getSid());
        historyApi.setDir(0);
        dataProvider.loadData(historyApi);
    }

    @Override
    public void onLastItemVisible() {
        // 新消息在列表底部，不需要向下分页
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m4399_activity_chat_send_btn) {
            // The input is trimmed, so whitespace-only text is rejected with a warning and nothing
            // is sent.
            String text = inputEdit.getText().toString().trim();
            if (StringUtils.isBlank(text)) {
                ForumsToastUtil.showWarning(R.string.m4399_im_input_empty);
                return;
            }
            ChatDataModel chat = new ChatDataModel();
            chat.setFromUid(myUid);
            chat.setToUid(friend.getUid());
            chat.setMessage(text);
            // The time is stored in seconds, not milliseconds.
            chat.setTime(System.currentTimeMillis() / 1000);
            // 会话摘要显示好友的昵称和头像
            chat.setNick(friend.getMark());
            chat.setAvatar(friend.getAvatar());
            // The message is appended before the request so it appears at once as "sending"; send
            // and the load callbacks then change the state of this same object.
            chats.add(chat);
            inputEdit.setText("");
            send(chat);
        } else if (id == R.id.m4399_activity_chat_item_state_tv) {
            ChatDataModel chat = (ChatDataModel) v.getTag();
            if (chat != null && chat.getSendState() == ChatDataModel.SendState.FAILED) {
                send(chat);
            }
        }
    }

    private void send(ChatDataModel chat) {
        // First sends and resends both pass through here, so a failed message goes back to SENDING
        // and its label updates before the request starts.
        chat.setSendState(ChatDataModel.SendState.SENDING);
        // Clears any load-state view so the list itself, with the new row, is visible.
        ptrView.hideLoadState();
        adapter.notifyDataSetChanged();
        // Scrolls to the last row, where the newest message sits.
        listView.setSelection(chats.size() - 1);
        // Goes through the shared dataProvider, so the result comes back in
        // onLoadSuccess/onLoadFailure as a SendMessageRequest.
        dataProvider.loadData(new SendMessageRequest(chat, friend.getUid()));
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        if (request == historyApi) {
            // The history response carries the current shield state and remark, and these override
            // the values from the intent.
            isBlack = historyApi.isBlack();
            updateBlackState();
            if (!StringUtils.isBlank(historyApi.getMark())) {
                setTitle(historyApi.getMark());
            }
            List<ChatDataModel> list = historyApi.getList();
            if (loadingOlder) {
                // Entries equal to ones in the fetched page are removed first so an overlapping
                // page isn't shown twice; the page is then inserted at the top.
                chats.removeAll(list);
                chats.addAll(0, list);
                adapter.notifyDataSetChanged();
                // Keeps the former first message on screen: after 20 older messages are prepended
                // with no overlap, it sits at index 20, which is list.size().
                listView.setSelection(list.size());
            } else {
                // A full load replaces everything and jumps to the newest message at the bottom.
                chats.clear();
                chats.addAll(list);
                adapter.notifyDataSetChanged();
                listView.setSelection(chats.size() - 1);
            }
        } else if (request instanceof SendMessageRequest) {
            SendMessageRequest sendRequest = (SendMessageRequest) request;
            // Marking the message SUCCESS hides its state label on the next bind.
            sendRequest.getChat().setSendState(ChatDataModel.SendState.SUCCESS);
            adapter.notifyDataSetChanged();
            // Broadcasts the conversation summary returned by the send request so other screens
            // can update.
            BroadcastUtil.sendCreateNewMsgBroadcast(sendRequest.getShortMsg());
        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        super.onLoadFailure(e, request);
        // History failures are left to the base class; only a failed send changes a message,
        // turning its label into a tap-to-resend one.
        if (request instanceof SendMessageRequest) {
            ((SendMessageRequest) request).getChat().setSendState(ChatDataModel.SendState.FAILED);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        homepageMenuItem = menu.add(R.string.m4399_im_view_homepage);
        // The title follows isBlack when the menu is created; later changes are applied by
        // updateBlackState.
        shieldMenuItem = menu.add(isBlack ? R.string.m4399_im_unshield : R.string.m4399_im_shield);
        homepageMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        shieldMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == homepageMenuItem) {
            RouterUtil.goToPersonHomepage(this, friend.getUid());
            return true;
        } else if (item == shieldMenuItem) {
            // isBlack is not changed here; it changes only when ShieldReceiver gets a matching
            // broadcast.
            if (isBlack) {
                ImOpeartionAPIUtil.unShieldFriend(this, friend.getUid(), null);
            } else {
                ImOpeartionAPIUtil.shieldFriend(this, friend.getUid(), null);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{
                "com.m4399.forums.base.constance.BroadcastAction.im_shield_friend",
                "com.m4399.forums.base.constance.BroadcastAction.im_unshield_friend"
        };
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new ShieldReceiver();
    }

    private class ShieldReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts about other friends are ignored.
            if (!StringUtils.equals(intent.getStringExtra("intent.extra.friend_uid"), friend.getUid())) {
                return;
            }
            // Only the shield and unshield actions are registered, so any action other than shield
            // means not shielded.
            isBlack = "com.m4399.forums.base.constance.BroadcastAction.im_shield_friend".equals(intent.getAction());
            friend.setBlack(isBlack);
            updateBlackState();
        }
    }
}
