/*
 * Keeps an in-memory feed list and its adapter in step with app-wide feed broadcasts: feed and
 * comment add or delete, like and unlike, forward, follow status and friend remarks. Each branch
 * changes the shared List<FeedModel> in place and then calls notifyDataSetChanged so the adapter
 * redraws. The registering screen decides which actions arrive; FEED_ACTIONS lists eight of them,
 * and the follow-status branch must be registered separately. setListView is optional and only
 * lets a newly added feed scroll the list to the top.
 */
package com.m4399.forums.controllers.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedCommentModel;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forumslib.utils.MyLog;

import java.util.List;

/**
 * 更新动态内容的通用的数据接收器
 */
public class BaseFeedBroadcastReceiver extends BroadcastReceiver {

    /**
     * Eight actions a registrant can subscribe to; onReceive also handles
     * feed_follow_status_update, which is not in this array, so a screen must add that action
     * itself to receive it.
     */
    public static final String[] FEED_ACTIONS = {
            "com.m4399.forums.base.constance.BroadcastAction.feed_delete",
            "com.m4399.forums.base.constance.BroadcastAction.feed_add",
            "com.m4399.forums.base.constance.BroadcastAction.feed_comment_delete",
            "com.m4399.forums.base.constance.BroadcastAction.feed_comment_add",
            "com.m4399.forums.base.constance.BroadcastAction.feed_like_click",
            "com.m4399.forums.base.constance.BroadcastAction.feed_forward",
            "com.m4399.forums.base.constance.BroadcastAction.im_update_friend_mark",
            "com.m4399.forums.base.constance.BroadcastAction.feed_like_click_cancel"
    };

    /**
     * Optional; while it is null, adding a feed still updates the data but does not move the list.
     */
    private ListView listView;

    /**
     * The very list the adapter shows, so each change here appears after notifyDataSetChanged.
     */
    private List<FeedModel> feedList;
    private FeedAdapter feedAdapter;
    /**
     * The session is taken once, at construction, and is then used to check feed ownership.
     */
    private UserSession userSession;

    public BaseFeedBroadcastReceiver(List<FeedModel> feedList, FeedAdapter feedAdapter) {
        this.feedList = feedList;
        this.feedAdapter = feedAdapter;
        userSession = LoginManager.getInstance().getSession();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.m4399.forums.base.constance.BroadcastAction.feed_delete".equals(action)) { // 删除动态
            FeedModel model = intent.getParcelableExtra("intent.extra.feed_model");
            // List.remove matches by equals, so the parcelled copy removes the equal entry in the
            // list.
            feedList.remove(model);
            feedAdapter.notifyDataSetChanged();
        } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_add".equals(action)) { // 添加动态
            FeedModel model = intent.getParcelableExtra("intent.extra.feed_model");
            if (model == null) {
                return;
            }
            // A new feed is inserted only while logged in, and only when it belongs to the current
            // user.
            if (!userSession.isLogin2()) {
                MyLog.warn("当前非登录状态, 忽略添加动态数据");
                return;
            }
            String currentUid = userSession.getCurrentUser().getUid();
            if (!currentUid.equals(model.getUid())) {
                MyLog.warn("动态用户id:{},当前登录用户id:{}", model.getUid(), currentUid);
                return;
            }
            // Defaults to 0, the top. An index past the end appends instead; for example, with 5
            // feeds an index of 7 adds at position 5.
            int index =
                    intent.getIntExtra("intent.extra.new_feed_model_list_index", 0);
            if (index < feedList.size()) {
                // A clone is stored so the list does not share the object that came from the
                // intent.
                feedList.add(index, model.clone());
            } else {
                feedList.add(model.clone());
            }
            feedAdapter.notifyDataSetChanged();
            if (listView != null) {
                listView.clearFocus();
                // Posted so the selection runs after the adapter has laid out the changed data,
                // leaving the first row selected and focused.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.requestFocusFromTouch();
                        listView.setSelection(0);
                        listView.requestFocus();
                    }
                });
            }
        } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_comment_delete".equals(action)) { // 删除评论
            FeedCommentModel commentModel =
                    intent.getParcelableExtra("intent.extra.feed_comment_model");

            for (FeedModel feedModel : feedList) {
                // A comment's pid is matched against feed ids, and only the first matching feed is
                // changed.
                if (feedModel.getId() == commentModel.getPid()) {
                    feedModel.getComment().remove(commentModel);

                    int commentNum = feedModel.getCommentNum();
                    // The count never goes below zero: 5 becomes 4, while 1 and 0 both become 0.
                    feedModel.setCommentNum(commentNum > 1 ? commentNum - 1 : 0);

                    break;
                }
            }

            feedAdapter.notifyDataSetChanged();

        } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_comment_add".equals(action)) { // 添加评论
            FeedCommentModel commentModel =
                    intent.getParcelableExtra("intent.extra.feed_comment_model");

            for (FeedModel feedModel : feedList) {
                if (feedModel.getId() == commentModel.getPid()) {
                    feedModel.setCommentNum(feedModel.getCommentNum() + 1);

                    // Only paged feeds keep an inline comment preview. The new comment goes first
                    // and the preview is cut to three, so [a,b,c] plus d gives [d,a,b].
                    if (feedAdapter.isPagingEnabled()) {  //是否启用分页
                        //最多保存列表多少条问题
                        List<FeedCommentModel> comment = feedModel.getComment();
                        comment.add(0, commentModel.clone());
                        if (comment.size() > 3) {
                            comment.remove(3);
                        }
                    }
                    // Refreshes only when a feed matched; an unknown pid changes nothing.
                    feedAdapter.notifyDataSetChanged();
                    return;
                }
            }
        } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_like_click".equals(action)) {
            int fModelId = intent.getIntExtra("intent.extra.feed_model_id", 0);
            for (FeedModel feedModel : feedList) {
                // The isClicked flag stops a second like on the same feed from counting twice.
                if (feedModel.getId() == fModelId && !feedModel.isClicked()) {
                    feedModel.setLike(feedModel.getLike() + 1);
                    feedModel.setClicked(true);
                    feedAdapter.notifyDataSetChanged();
                    return;
                }

            }
        } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update".equals(action)) {
            // 更新关注状态
            String uid = intent.getStringExtra("intent.extra.uid");
            // The default is 0 when the extra is missing, and the state is compared against each
            // feed's follow status.
            int status = intent.getIntExtra("intent.extra.state", 0);

            boolean needRefresh = false;
            for (FeedModel feedModel : feedList) {
                if (uid.equals(feedModel.getUid())) {
                    if (feedModel.getFollowStatus() != status) {
                        feedModel.setFollowStatus(status);
                        needRefresh = true;
                    }
                }
                // Feeds of type -2 hold a list of recommended users, whose follow status is
                // updated too.
                if (feedModel.getType() == -2) {
                    List<FeedCommonUserModel> recommend = feedModel.getRecommendUsers();
                    if (recommend != null) {
                        for (FeedCommonUserModel recommendModel : recommend) {
                            if (uid.equals(recommendModel.getUid())) {
                                if (recommendModel.getFollowStatus() != status) {
                                    recommendModel.setFollowStatus(status);
                                    needRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
            // The adapter is refreshed only if some status really changed.
            if (needRefresh) {
                feedAdapter.notifyDataSetChanged();
            }
        } else if ("com.m4399.forums.base.constance.BroadcastAction.im_update_friend_mark".equals(action)) { // 更新好友备注
            String mark = intent.getStringExtra("intent.extra.edit_remark_nick");
            String ouid = intent.getStringExtra("intent.extra.edit_remark_ouid");
            for (FeedModel feedModel : feedList) {
                // Every feed from that user gets the new remark, not only the first one.
                if (ouid.equals(feedModel.getUid())) {
                    feedModel.setMark(mark);
                }
            }
            feedAdapter.notifyDataSetChanged();
        } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_forward".equals(action)) {
            int fModelId = intent.getIntExtra("intent.extra.feed_model_id", 0);
            for (FeedModel feedModel : feedList) {
                if (feedModel.getId() == fModelId) {
                    feedModel.setForward(feedModel.getForward() + 1);
                    feedAdapter.notifyDataSetChanged();
                    return;
                }

            }
        } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_like_click_cancel".equals(action)) {
            int fModelId = intent.getIntExtra("intent.extra.feed_model_id", 0);
            for (FeedModel feedModel : feedList) {
                // Mirrors the like branch: only a feed already marked as clicked loses a like, so
                // a repeated cancel has no effect.
                if (feedModel.getId() == fModelId && feedModel.isClicked()) {//处理重复取消的问题
                    feedModel.setLike(feedModel.getLike() - 1);
                    feedModel.setClicked(false);
                    feedAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
