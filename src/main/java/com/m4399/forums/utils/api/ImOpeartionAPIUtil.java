/*
 * Runs friend and chat actions. Unblocking starts at once, while blocking, friend removal and chat
 * deletion first show a message dialog and create their request only inside its click listener.
 * Each request gets a fresh NetworkDataProvider whose wrapper listener sends the broadcast for
 * that request type on success and forwards every callback to the caller's listener when one is
 * given. Two helpers update local data after such a change: one removes a friend by uid from a
 * list, the other sets the black flag on matching adapter rows, and both refresh the adapter.
 */
package com.m4399.forums.utils.api;

import android.content.DialogInterface;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.im.AddBlackRequest;
import com.m4399.forums.base.im.DeleteMessagesRequest;
import com.m4399.forums.base.im.RemoveBlackRequest;
import com.m4399.forums.base.request.friend.FriendRemoveRequest;
import com.m4399.forums.models.im.FriendDataModel;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 封装好友与聊天相关操作的 API 方法
 */
public class ImOpeartionAPIUtil {


    /**
     * 取消拉黑好友
     *
     * @param baseActivity BaseActivity
     * @param id 好友ID
     * @param listener 请求回调监听
     */
    public static final void unShieldFriend(final BaseActivity baseActivity, String id, OnProviderLoadListener listener) {
        NetworkDataProvider mProvider = new NetworkDataProvider(baseActivity);
        mProvider.setOnProviderListener(new ImOpeartionListener(listener));
        // Unblocking needs no confirmation, so the request is sent immediately.
        mProvider.loadData(new RemoveBlackRequest(id));
    }


    /**
     * 拉黑好友
     *
     * @param baseActivity BaseActivity
     * @param id 好友ID
     * @param listener 请求回调监听
     */
    public static final void shieldFriend(final BaseActivity baseActivity,final String id, OnProviderLoadListener listener) {
        // The request is built only inside the click handler, so nothing is sent until the
        // dialog's listener fires.
        DialogUtils.showMessageDialog(baseActivity, R.string.m4399_im_shield_confirm, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                NetworkDataProvider mProvider = new NetworkDataProvider(baseActivity);
                mProvider.setOnProviderListener(new ImOpeartionListener(listener));
                mProvider.loadData(new AddBlackRequest(id));
            }
        }).show();
    }


    /**
     * 删除好友
     *
     * @param baseActivity BaseActivity
     * @param id 好友ID
     * @param listener 请求回调监听
     */
    public static final void deleteFriend(final BaseActivity baseActivity, final String id, OnProviderLoadListener listener) {
        DialogUtils.showMessageDialog(baseActivity, R.string.m4399_im_delete_friend, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                NetworkDataProvider mProvider = new NetworkDataProvider(baseActivity);
                mProvider.setOnProviderListener(new ImOpeartionListener(listener));
                // A new provider and request are created on each confirmation, so repeated
                // confirmations send separate requests.
                FriendRemoveRequest friendRemoveRequest = new FriendRemoveRequest(baseActivity);
                // The friend id is handed to the request through setFuids before loading.
                friendRemoveRequest.setFuids(id);
                mProvider.loadData(friendRemoveRequest);
            }
        }).show();
    }

    /**
     * 删除聊天
     *
     * @param baseActivity BaseActivity
     * @param id 好友ID
     * @param listener 请求回调监听
     * @param name 好友名称
     * @param message 删除提示文案
     */
    public static final void deleteChat(final BaseActivity baseActivity, int id, OnProviderLoadListener listener, String name, int message) {
        DialogInterface.OnClickListener listener1 = new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                NetworkDataProvider mProvider = new NetworkDataProvider(baseActivity);
                mProvider.setOnProviderListener(new ImOpeartionListener(listener));
                // The chat is identified by the int id passed in, which the success handler later
                // reads back as the request's tid.
                mProvider.loadData(new DeleteMessagesRequest(id));
            }
        };
        // A non-blank name fills the format argument of the message string; a null or blank name
        // uses the string unformatted.
        if (StringUtils.isNotBlank(name)) {
            DialogUtils.showMessageDialog(baseActivity, baseActivity.getString(message,
                    name),
                    listener1).show();
        } else {
            DialogUtils.showMessageDialog(baseActivity, baseActivity.getString(message),
                    listener1).show();
        }
    }


    /**
     * 处理删除好友
     *
     * @param id 好友id
     * @param friends 好友列表
     * @param adapter 好友适配器
     */
    public static void handleDeleteFriend(final String id, final List<FriendDataModel> friends,
                                          final ForumsViewHolderAdapter<FriendDataModel> adapter) {
        // Scans by uid, skips null entries and removes only the first match. The break also stops
        // the loop before it can index past the shrunken list. The id must be non-null, and when
        // nothing matches the list is left unchanged but the adapter is still refreshed.
        int size = friends.size();
        for (int i = 0; i < size; i++) {
            FriendDataModel listModel = friends.get(i);
            if (listModel != null && id.equals(listModel.getUid())) {
                friends.remove(listModel);
                break;
            }
        }
        // The adapter is optional here; with null only the list is changed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理拉黑与取消拉黑
     */
    public static void handleFriend(final String id, final boolean black,
                                    final ForumsViewHolderAdapter<FriendDataModel>
                                            adapter) {
        FriendDataModel friendDataModel;
        // Works through the adapter's own items and updates every row with that uid, not just the
        // first, so the adapter must be non-null.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            friendDataModel = adapter.getItem(i);
            if (friendDataModel != null && friendDataModel.getUid().equals(id)) {
                friendDataModel.setBlack(black);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 内部控制的监听器，其中包含部分共有的业务逻辑处理
     */
    private final static class ImOpeartionListener implements OnProviderLoadListener {

        /**
         * May be null; every callback checks it before forwarding.
         */
        private OnProviderLoadListener listener;

        public ImOpeartionListener(OnProviderLoadListener mListener){
            this.listener = mListener;
        }

        @Override
        public void onLoadEnd(ApiRequest request) {
            if (listener != null) {
                listener.onLoadEnd(request);
            }
        }

        @Override
        public void onLoadFailure(Throwable error, ApiRequest request) {
            if (listener != null) {
                listener.onLoadFailure(error, request);
            }
        }

        @Override
        public void onLoadStart(ApiRequest request) {
            if (listener != null) {
                listener.onLoadStart(request);
            }
        }

        @Override
        public void onLoadSuccess(ApiRequest request) {

            // Separate if statements rather than an else chain; each request type matches at most
            // one, and each broadcast carries the id taken from the request.
            if (request instanceof DeleteMessagesRequest) {
                //发送删除一个聊天的广播
                BroadcastUtil.sendDeleteChatBroadcast(((DeleteMessagesRequest) request).getTid());
            }

            if (request instanceof AddBlackRequest) {
                //发送拉黑广播
                BroadcastUtil.sendShieldFriendBroadcast(((AddBlackRequest) request).getToUid());
            }

            if (request instanceof RemoveBlackRequest) {
                //发送取消拉黑广播
                BroadcastUtil.sendunShieldFriendBroadcast(((RemoveBlackRequest) request).getToUid());
            }

            if (request instanceof FriendRemoveRequest) {
                //发送删除好友广播
                BroadcastUtil.sendDeleteFriendBroadcast(((FriendRemoveRequest) request).getFuids());
            }

            // The caller hears of success only after the broadcast has been sent.
            if (listener!= null) {
                listener.onLoadSuccess(request);
            }

        }

        @Override
        public void onLoading(ApiRequest request, int contentLength, int offset) {
            // Progress is forwarded unchanged; no shared logic runs here.
            if (listener!= null) {
                listener.onLoading(request, contentLength, offset);
            }
        }


    }


}
