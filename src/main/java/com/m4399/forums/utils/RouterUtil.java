/*
 * Navigation helpers. Each static method packs its arguments into a Bundle under fixed string keys
 * and opens a route path from RouteRegistry, through either the base router or the auth router.
 * Some calls also pass a request code, and several record an EventUtils event right after the open
 * call. The key strings and Parcelable types are the contract with the destination screens, so
 * renaming a key here changes what those screens receive.
 */
package com.m4399.forums.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.m4399.forums.R;
import com.m4399.forums.router.BaseRouter;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.controllers.topic.PostTopicActivity;
import com.m4399.forums.controllers.topic.TopicDetailActivity;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.feed.FeedThemeModel;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.models.im.FriendDataModel;
import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.models.personal.MyCollectionDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;

/**
 * 公共类，包含共用的跳转路由方法
 */

public class RouterUtil {


    /******************** 主页 ********************/

    /**
     * 跳转至主页
     *
     * @param context
     */
    public static final void goToMainPage(Context context, Bundle bundle) {
        // Opens homePath with the caller's Bundle; the tab helpers below build that Bundle and
        // delegate here.
        RouteRegistry
                .getInstance()
                .getBaseRouter()
                .open(RouteRegistry.homePath, bundle, context, true);
    }
    /**
     * 跳转至主页
     *
     * @param context
     */
    public static final void goToMainDigestPage(Context context) {
        Bundle bundle = new Bundle();
        // Sends tab index 0 under "intent.extra.main_tab_index"; goToMainGroupPage sends 1 under
        // the same key.
        bundle.putInt("intent.extra.main_tab_index", 0);
        goToMainPage(context, bundle);
    }

    /**
     * 跳转至主页
     *
     * @param context
     */
    public static final void goToMainGroupPage(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.main_tab_index", 1);
        goToMainPage(context, bundle);
    }

    /**
     * 跳转至主页
     *
     * @param context
     */
    public static final void goToMainPage(Context context) {
        // Unlike the Bundle overload, this sends no extras, so no tab index reaches the home
        // screen.
        RouteRegistry
                .getInstance()
                .getBaseRouter()
                .open(RouteRegistry.homePath, context, true);
    }
    /******************** 主页 ********************/


    /******************** 个人主页 ********************/


    /**
     * 跳转至个人主页
     *
     * @param context
     * @param ouid
     */
    public static final void goToPersonHomepage(Context context, String ouid) {
        // The ouid goes under "intent.extra.others_info_ouid", the same key goToMedalWall uses.
        // This overload records the event with the Context.
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.others_info_ouid", ouid);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.othersInfoPath, bundle, context);
        EventUtils.onEvent("goto_person_homepage", context);
    }

    /**
     * 跳转至个人主页
     *
     * @param context
     * @param ouid
     * @param eventLabel 统计事件参数
     */
    public static final void goToPersonHomepage(Context context, String ouid, String eventLabel) {
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.others_info_ouid", ouid);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.othersInfoPath, bundle, context);
        // Uses the same route and extras as the overload above; only the event call differs,
        // passing eventLabel in place of the Context.
        EventUtils.onEvent("goto_person_homepage", eventLabel);
    }
    /******************** 个人主页 ********************/


    /********************帖子详情********************/

    /**
     * 跳转到帖子详情页面
     *
     * @param activity
     * @param data     帖子信息
     */
    public static final void goToTopicDetail(Activity activity, TopicSimpleDataModel data, boolean isFromGroupDetail) {
        // Every goToTopicDetail overload sends a TopicSimpleDataModel under
        // "intent.extra.topic.data". They differ only in the flag or id they add.
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.topic.data", data);
        bundle.putBoolean("intent.extra.is_from_group_detail", isFromGroupDetail);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.topicDetailPath, bundle, activity,true);
    }

    /**
     * 跳转到帖子详情页面
     *
     * @param activity
     * @param data     帖子信息
     */
    public static final void goToTopicDetail(Activity activity, MyCollectionDataModel data, String fid) {
        // The collection item is converted with the TopicSimpleDataModel constructor, so the
        // detail screen gets the same Parcelable type as from the other overloads; fid is added as
        // a String.
        TopicSimpleDataModel topicDataModel = new TopicSimpleDataModel(data);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.topic.data", topicDataModel);
        bundle.putString("intent.extra.topic.fid", fid);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.topicDetailPath, bundle, activity, true);
    }

    /**
     * 跳转到帖子详情页面
     *
     * @param activity
     * @param data     帖子信息
     */
    public static final void goToTopicDetail(Activity activity, TopicSimpleDataModel data, int hostOnly) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.topic.data", data);
        // hostOnly is sent as an int under "intent.extra.topic.hostonly", not as a boolean.
        bundle.putInt("intent.extra.topic.hostonly", hostOnly);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.topicDetailPath, bundle, activity, true);
    }


/**
     * 跳转到帖子详情页面
     *
     * @param activity
     * @param data     帖子信息
     */
    public static final void goToTopicDetail(Activity activity, NoticeModel data, boolean isFromNotice) {
        // The notice is converted to TopicSimpleDataModel the same way, with isFromNotice under
        // "intent.extra.isFromNotice".
        TopicSimpleDataModel topicDataModel = new TopicSimpleDataModel(data);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.topic.data", topicDataModel);
        bundle.putBoolean("intent.extra.isFromNotice", isFromNotice);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.topicDetailPath, bundle, activity, true);
    }

    /**
     * 跳转到帖子详情页面
     *
     * @param activity
     * @param data     帖子信息
     */
    public static final void goToTopicDetail(Activity activity, NoticeModel data) {
        // Delegates with isFromNotice set to false.
        goToTopicDetail(activity, data, false);
    }

    /**
     * 跳转到帖子详情页面
     *
     * @param context
     * @param data     帖子基本信息
     */
    public static final void goToTopicDetail(Context context, TopicSimpleDataModel data) {
        // Accepts any Context rather than an Activity and adds nothing beyond the topic data.
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.topic.data", data);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.topicDetailPath, bundle, context, true);
    }


    /********************帖子详情********************/


    /********************验证码********************/

    /**
     * 进入验证码页面，帖子详情和发帖页面以外显示提示
     *
     * @param activity
     * @param captchaData
     */
    public static final void goToCaptchaActivity(Activity activity, CaptchaDataModel captchaData) {
        // showToast is false only when the caller is a TopicDetailActivity or PostTopicActivity,
        // and because instanceof is used this includes their subclasses. Any other activity sends
        // true. The screen opens through the auth router with request code 105.
        boolean showToast = !(activity instanceof TopicDetailActivity) && !(activity instanceof PostTopicActivity);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.captcha_id", captchaData);
        bundle.putBoolean("intent.extra.show_toast", showToast);
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.captchaPath, bundle, activity, true, 105);
    }
    /********************验证码********************/


    /********************编辑备注名********************/

    /**
     * 进入编辑备注名
     *
     * @param context
     * @param remarkName
     */
    public static final void gotoEditRemark(Context context,
                                            String nickName,
                                            String remarkName,
                                            String ouid) {
        // All three strings are stored as given, null included, and the screen opens through the
        // auth router with request code 109.
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.edit_remark_nick", nickName);
        bundle.putString("intent.extra.edit_remark_remark", remarkName);
        bundle.putString("intent.extra.edit_remark_ouid", ouid);
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.editRemarkPath, bundle, context, true, 109);
    }
    /********************编辑备注名********************/


    /********************好友列表********************/
    /**
     * 进入好友列表
     *
     * @param context
     */
    public static final void gotoFriendList(Context context) {
        // Opens the friend list through the auth router with no extras.
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.friendListPath, context, true);
    }
    /********************好友列表********************/

    /********************聊天页面********************/
    public static final void goToChat(Activity activity, FriendDataModel friendData) {
        // The FriendDataModel goes as a Parcelable under "intent.extra.friend.data", and the chat
        // opens through the auth router.
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.friend.data", friendData);
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.chatPath, bundle, activity, true);
    }
    /********************聊天页面********************/


    /********************有人赞我分类消息********************/

    public static final void gotoGroupMsgLike(Context context) {
        // Opens likeMsgPath through the auth router with no extras.
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.likeMsgPath, context, true);
    }
    /********************有人赞我分类消息********************/


    /********************好友请求分类消息********************/

    public static final void gotoGroupMsgFriendReq(Context context) {
        // Follows the same pattern as gotoGroupMsgLike, for friendReqMsgPath.
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.friendReqMsgPath, context, true);
    }
    /********************好友请求分类消息********************/






    /********************贴吧跳转********************/


    /**
     * 加载贴吧全部版块
     *
     * @param activity
     */
    public static final void goToAllGroup(Activity activity) {
        // Opens allGroupPath through the base router with no extras.
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.allGroupPath, activity, true);
    }


    /**
     * 进入贴吧详情
     *
     * @param context
     * @param data
     */
    public static final void goToGroupDetail(Context context, GroupSimpleDataModel data) {
        // The GroupSimpleDataModel is sent as a Parcelable under "intent.extra.group_simple_data".
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.group_simple_data", data);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.groupDetailPath, bundle, context, true);
    }


    /********************贴吧跳转********************/

    /**
     * 跳转到发表动态页面
     *
     * @param context
     */
    public static final void goToPostFeed(Context context, String themeTitle) {
        // Delegates with a null itemId, so only the theme title can be added.
        goToPostFeed(context, themeTitle, null);
    }

    /**
     * 跳转到发表动态页面
     *
     * @param context
     */
    public static final void goToPostFeed(Context context, String themeTitle, String itemId) {
        Bundle bundle = new Bundle();
        // Blank values are left out instead of being stored as empty. For example, with themeTitle
        // "" and itemId null the Bundle stays empty, and the destination finds neither key.
        if (StringUtils.isNotBlank(themeTitle)) {
            bundle.putString("intent.extra.feed_theme_title", themeTitle);
        }
        if (StringUtils.isNotBlank(itemId)) {
            bundle.putString("intent.extra.feed_theme_id", itemId);
        }
        // Opens through the auth router, then records the event with the Context.
        RouteRegistry.getInstance().getAuthRouter().open(RouteRegistry.postFeedPath, bundle, context, true);
        EventUtils.onEvent("tab_feed_post_feed", context);
    }

    /**
     * 跳转到动态话题详情
     *
     * @param context
     * @param themeModel
     */
    public static final void goToFeedThemeDetail(Context context, FeedThemeModel themeModel) {
        // The FeedThemeModel is sent as a Parcelable, and the event is recorded after the open
        // call.
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.feed_theme_model", themeModel);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.feedThemeDetailPath, bundle, context, true);
        EventUtils.onEvent("tab_feed_goto_theme_detail", context);
    }

    /**
     * 跳转到动态详情
     *
     * @param context
     */
    public static final void goToFeedDetail(Context context, int examineId){
        // Builds a FeedModel with only its id set from examineId, then opens the detail with the
        // keyboard and from-list flags both false.
        FeedModel model = new FeedModel();
        model.setId(examineId);
        goToFeedDetail(context, model, false, false);
    }

    /**
     * 跳转到动态详情
     *
     * @param context
     * @param examineModel
     */
    public static final void goToFeedDetail(Context context, FeedModel examineModel, boolean isNeedShowKeyBoard, boolean fromFeedList) {
        Bundle bundle = new Bundle();
        // Both flags are always written. The model is added only when non-null, so a null model
        // opens the detail with the flags but no feed data.
        bundle.putBoolean("intent.extra.feed_detail_show_keyboard", isNeedShowKeyBoard);
        bundle.putBoolean("intent.extra.feed_from_feed_list", fromFeedList);
        if (examineModel != null) {
            bundle.putParcelable("intent.extra.feed_model", examineModel);
        }
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.feedDetailPath, bundle, context, true);
        EventUtils.onEvent("tab_feed_goto_feed_detail", context);
    }


    /********************搜索********************/

    /**
     * 进入搜索页面
     *
     * @param context
     * @param screenIndex
     */
    public static final void gotoSearch(Context context, int screenIndex) {
        // screenIndex is sent as an int under "intent.extra.screen_index".
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.screen_index", screenIndex);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.searchPath, bundle, context, true);
    }
    /********************搜索********************/



    /******************** 活动跳转 *******************/

    public static final void goToCommonCelebrationActivity(Context context, String activitiesUrl) {
        Bundle bundle = new Bundle();
        // The URL goes under "intent.extra.activities_url", and open is called without the boolean
        // argument most other helpers pass.
        bundle.putString("intent.extra.activities_url", activitiesUrl);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.commonCelebrationPath, bundle, context);
    }

    public static final void goToTopicThemeActivity(Context context, String topicId) {
        Bundle bundle = new Bundle();
        // topicId is stored under the same "intent.extra.activities_url" key as in
        // goToCommonCelebrationActivity, but the route is fullCelebrationPath.
        bundle.putString("intent.extra.activities_url", topicId);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.fullCelebrationPath, bundle, context);
    }
    /******************** 活动跳转 *******************/

    /********************举报功能********************/

    /**
     * 根据传入的举报类型进入举报页面
     *
     * @param context    上下文
     * @param reportId   举报Id 帖子Id,贴吧Id用户Id
     * @param reportType 举报类型
     */
    public static void goToReport(Context context, String reportId, int reportType) {
        // reportId and reportType are sent as given, and the screen opens through the auth router.
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.report_id", reportId);
        bundle.putInt("intent.extra.report_type", reportType);
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.reportPath, bundle, context, true);
    }
    /********************举报功能********************/

    /********************跳转至图片画廊选择图片********************/
    public static void goToPictureGallery(Context context, ArrayList<String> selectedUrls,
                                          ArrayList<String> urls, int index, boolean showActionBar,
                                          int maxSelect) {
        // Sends the start index, both URL lists, the action-bar flag and the selection limit, and
        // opens with request code 110. The selected_urls key is the same one PhotoUtil reads first
        // from album results.
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.picture.url.index", index);
        bundle.putStringArrayList("intent.extra.picture.selected_urls", selectedUrls);
        bundle.putStringArrayList("intent.extra.picture.urls", urls);
        bundle.putBoolean("intent.extra.show_action_bar", showActionBar);
        bundle.putInt("intent.extra.max_select_picture", maxSelect);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.pictureGalleryRoutePath,
                bundle, context, true, 110);
    }
    /********************跳转至图片画廊选择图片********************/

    /* *************************
     * 播放视频界面
     * *************************/
    public static void goToPlayVideo(Context context, FeedModel selectedFeed) {
        // Passes false where most helpers pass true, together with request code 111.
        Bundle data = new Bundle();
        data.putParcelable("intent.extra.feed_model", selectedFeed);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.playVideoPath, data,
                context, false, 111);
    }

    public static final void goToGallery(Activity activity,ArrayList<String> urls,ArrayList<String> urls_icon,int index){
        // Uses the same gallery route as goToPictureGallery but adds icon URLs. It then casts the
        // base router to BaseRouter to call openActivity, passing -1 and null followed by the
        // center-in and center-out animation resources.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("intent.extra.picture.urls", urls);
        bundle.putStringArrayList("intent.extra.picture.urls_icon", urls_icon);
        bundle.putInt("intent.extra.picture.url.index", index);
        ((BaseRouter)RouteRegistry.getInstance().getBaseRouter()).openActivity(RouteRegistry.pictureGalleryRoutePath, bundle, activity, true,-1,null, R.anim.m4399_center_in,R.anim.m4399_center_out);
    }

    /**
     * 跳转至勋章墙
     *
     * @param ouid
     */
    public static final void goToMedalWall(Activity activity, String ouid) {
        // Reuses "intent.extra.others_info_ouid", the same key the person homepage helpers use for
        // ouid.
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.others_info_ouid", ouid);
        RouteRegistry
                .getInstance()
                .getBaseRouter()
                .open(RouteRegistry.medalWallPath, bundle, activity);
    }
    /**
     * 跳转至群消息界面
     *
     * @param activity
     */
    public static final void goToGroupMessageCenter(Activity activity){
        // Each group message helper from here on opens one path through the auth router with no
        // extras; they differ only in the path.
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.groupMessagePath,
                        activity, true);
    }
    /**
     * 跳转至@我分类消息
     *
     * @param activity
     */
    public static final void goToGroupMessageAtMe(Activity activity){
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.groupMsgAtMePath,
                        activity, true);
    }

    /**
     * 跳转至群消息动态界面
     *
     * @param activity
     */
    public static final void goToGroupMessageFeed(Activity activity){
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.groupFeedPath,
                        activity, true);
    }

    /**
     * 跳转至群消息关注
     *
     * @param activity
     */
    public static final void goToGroupMessageFollow(Activity activity){
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.groupFollowPath,
                        activity, true);
    }

    /**
     * 跳转至群消息分类
     *
     * @param activity
     */
    public static final void goToGroupMessageGroup(Activity activity){
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.groupMsgPath,
                        activity, true);
    }

    /**
     * 进入群消息--群消息（分类消息）
     *
     * @param context
     */
    public static final void goToGroupMessageGroupMsg(Activity context) {
        // Opens the same groupMsgPath with the same arguments as goToGroupMessageGroup.
        RouteRegistry.getInstance()
                .getAuthRouter()
                .open(RouteRegistry.groupMsgPath,
                        context,
                        true);
    }

    /**
     * 进入短消息页面
     *
     * @param context
     */
    public static final void gotoShortMsg(Context context) {
        // Opens shortMsgPath through the auth router with no extras.
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.shortMsgPath, context, true);
    }

    /**
     * 跳转至动态话题广场
     * @param context
     */
    public static final void gotoThemeList(Context context){
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.feedThemeListPath, context, true);
        // This event call passes no Context, unlike the other feed helpers.
        EventUtils.onEvent("tab_feed_goto_all_theme");
    }

    /**
     * 选择用户
     * @param callActivity
     */
    public static final void goToFollowListForSelect(Context callActivity, ArrayList<String>selectedNicks){

        // Sends from_post_reply as true along with the nicks already selected. open is called with
        // request code 106 and without the boolean argument.
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent.extra.from_post_reply", true);
        bundle.putStringArrayList("intent.extra.selected_follow_nick", selectedNicks);
        RouteRegistry
                .getInstance()
                .getAuthRouter()
                .open(RouteRegistry.atUserPath, bundle, callActivity, 106);
    }
}
