/*
 * Builds intents for in-app events and posts them through one LocalBroadcastManager, so only
 * receivers registered in this process get them. Each helper fixes an action string and, where it
 * needs to, attaches a model, id or bundle under a fixed extra key; receivers must read back the
 * same key with the matching type. Several actions share one extra key, so receivers tell them
 * apart by action. Two generic overloads send a caller-chosen action with no extras, or an intent
 * the caller built.
 */
package com.m4399.forums.utils.broadcast;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.models.feed.FeedCommentModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.models.im.ShortMsgDataModel;

import java.util.ArrayList;

public class BroadcastUtil {

    /**
     * Initialised when the class loads, from the application object, so
     * ForumsApplication.getApplication() must already return the application before any method
     * here is first called; using the application context keeps no activity alive.
     */
    private static final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ForumsApplication.getApplication());

    public static void sendAddFeedCommentBroadcast(FeedCommentModel commentModel) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.feed_comment_add");
        // Feed comment add and delete both carry the model under this key; the model's type
        // decides which putExtra overload is used, and the receiver must read it back with the
        // matching getter.
        intent.putExtra("intent.extra.feed_comment_model", commentModel);
        // LocalBroadcastManager queues the intent and delivers it later on the main thread, so
        // receivers have not run yet when this call returns.
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendAlreadyNewVersionBroadcast() {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.setting_already_new_version");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 发送批量加入圈子广播
     *
     * @param groupSimpleDataModels 批量加入的数据
     */
    public static void sendBatchJoinGroupBroadcast(ArrayList<GroupSimpleDataModel> groupSimpleDataModels) {

        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.join_batch_group");
        Bundle bundle = new Bundle();
        // The list goes into a Bundle as a parcelable array list, so receivers read it with
        // getParcelableArrayList under this key; the batch-sign broadcast below uses the same key.
        bundle.putParcelableArrayList("intent.extra.group_simple_data_list", groupSimpleDataModels);
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendBatchSignGroupBroadcast(ArrayList<GroupSimpleDataModel> groupSimpleDataModels) {

        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.sign_batch_group");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("intent.extra.group_simple_data_list", groupSimpleDataModels);
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends only the given action with no extras, for events whose receivers need nothing but the
     * action.
     */
    public static void  sendBroadcast(String action){
        Intent intent = new Intent(action);
        broadcastManager.sendBroadcast(intent);
    }


    public static void sendClearUnreadGroupMsgBroadcast() {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.group_message_unread_clear");
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendClearUnreadShortMsgBroadcast() {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.short_msg_unread_clear");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Same action as the overload without a bundle, so receivers of collect_change must cope with
     * both a missing extra and the extras copied from this bundle.
     */
    public static void sendCollectChangeBroadcast(Bundle bundle) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.collect_change");
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendCollectChangeBroadcast() {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.collect_change");
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendCreateNewMsgBroadcast(ShortMsgDataModel shortMsgDataModel) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.create_new_msg");
        intent.putExtra("intent.extra.shortmsg", shortMsgDataModel);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendDeleteChatBroadcast(int chatId) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.im_delete_chat");
        // The chat id is stored as an int, so receivers must use getIntExtra rather than a string
        // getter.
        intent.putExtra("intent.extra.im_chat_id", chatId);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendDeleteFeedBroadcast(FeedModel feedModel) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.feed_delete");
        intent.putExtra("intent.extra.feed_model", feedModel);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendDeleteFeedCommentBroadcast(FeedCommentModel commentModel) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.feed_comment_delete");
        intent.putExtra("intent.extra.feed_comment_model", commentModel);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendDeleteFriendBroadcast(String friendUid) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.im_delete_friend");
        // Delete, shield and unshield friend broadcasts all put the uid under this one key; only
        // the action tells them apart.
        intent.putExtra("intent.extra.friend_uid", friendUid);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendFollowOperationBroadcast(String answerOuid,int statusFollow) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update");
        intent.putExtra("intent.extra.uid", answerOuid);
        // The follow status is an int under the state key, next to the uid it applies to.
        intent.putExtra("intent.extra.state", statusFollow);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendGroupMessageBroadcast(String action, String groupMessageType) {
        Intent intent = new Intent(action);
        // The action comes from the caller, so one helper serves several group-message actions
        // that all carry the type string under the same key.
        intent.putExtra("intent.extra.group_message_type", groupMessageType);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendNewVersionBroadcast() {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.setting_new_version");
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendNewVersionInstallBroadcast(Bundle bundle) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.setting_install_new_version");
        // Every mapping in the caller's bundle is copied into the intent as extras, so the install
        // receiver reads whatever keys the caller chose.
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }


    public static void sendPersonalInfoEditBroadcast() {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.personal_info_edit_notify");
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendPersonalInfoEditClickCancelBroadcast() {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.personal_info_edit_click_cancel");
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendPostTopicBroadcast() {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.post_thread");
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendQuitGroupBroadcast(GroupSimpleDataModel groupSimpleDataModel) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.exit_group");
        // Quit, sign and single-join group broadcasts all carry one group model under this key.
        intent.putExtra("intent.extra.group_simple_data", groupSimpleDataModel);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 标记已读
     */
    public static void sendReadShortMsgBroadcast(ShortMsgDataModel dataModel) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.short_msg_read_nofity");
        // The create-new-message broadcast uses the same shortmsg key, so a receiver can read
        // either with one getter.
        intent.putExtra("intent.extra.shortmsg", dataModel);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendRefreshShortMsgListBroadcast() {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.short_msg_list_refresh");
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendShieldFriendBroadcast(String friendUid) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.im_shield_friend");
        intent.putExtra("intent.extra.friend_uid", friendUid);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 发送签到圈子广播
     */
    public static void sendSignGroupBroadcast(GroupSimpleDataModel groupSimpleDataModel) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.sign_group");
        intent.putExtra("intent.extra.group_simple_data", groupSimpleDataModel);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 发送单个加入圈子广播
     */
    public static void sendSingleJoinGroupBroadcast(GroupSimpleDataModel groupSimpleDataModel) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.join_group");
        intent.putExtra("intent.extra.group_simple_data", groupSimpleDataModel);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendUpdateFriendMarkBroadcast(String ouid, String newMark) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.im_update_friend_mark");
        intent.putExtra("intent.extra.edit_remark_ouid", ouid);
        // The new remark goes under the edit_remark_nick key, paired with the friend's ouid under
        // edit_remark_ouid.
        intent.putExtra("intent.extra.edit_remark_nick", newMark);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendunShieldFriendBroadcast(String friendUid) {
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.im_unshield_friend");
        intent.putExtra("intent.extra.friend_uid", friendUid);
        broadcastManager.sendBroadcast(intent);
    }


    public static void sendBroadcast(Intent intent){
        // Posts the intent exactly as given, for callers that set their own action and extras.
        broadcastManager.sendBroadcast(intent);
    }




}
