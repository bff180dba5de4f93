/*
 * Builds the app's route table once, binding each page path string to its activity class on one of
 * two shared routers. Paths mapped on authRouter open only for a logged-in session, because
 * AuthRouter's open shows the login dialog otherwise; paths on baseRouter open for anyone.
 * getInstance creates the single registry on its first call, and the constructor performs every
 * map call. Callers then reach the routers through getAuthRouter and getBaseRouter and pass the
 * path constants declared here. The picture chooser and gallery paths switch to compat variants
 * when the device reports low memory at class load.
 */
package com.m4399.forums.router;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.controllers.activities.CommonCelebrationActivity;
import com.m4399.forums.controllers.activities.FullScreenCommonCelebrationActivity;
import com.m4399.forums.controllers.at.ForumsAtActivity;
import com.m4399.forums.controllers.auth.LoginActivity;
import com.m4399.forums.controllers.auth.RegisterActivity;
import com.m4399.forums.controllers.auth.ThirdLoginActivity;
import com.m4399.forums.controllers.feed.FeedDetailActivity;
import com.m4399.forums.controllers.feed.FeedRecommendListActivity;
import com.m4399.forums.controllers.feed.FeedThemeDetailActivity;
import com.m4399.forums.controllers.feed.FeedThemeListActivity;
import com.m4399.forums.controllers.feed.ForwardFeedActivity;
import com.m4399.forums.controllers.feed.LikeListActivity;
import com.m4399.forums.controllers.feed.PlayVideoActivity;
import com.m4399.forums.controllers.feed.PostFeedActivity;
import com.m4399.forums.controllers.feed.ShareToFeedActivity;
import com.m4399.forums.controllers.group.GroupDetailActivity;
import com.m4399.forums.controllers.group.GroupTopicSearchActivity;
import com.m4399.forums.controllers.group.JoinGroupActivity;
import com.m4399.forums.controllers.group.QuickSignActivity;
import com.m4399.forums.controllers.im.ChatActivity;
import com.m4399.forums.controllers.im.EditRemarkActivity;
import com.m4399.forums.controllers.im.FriendListActivity;
import com.m4399.forums.controllers.im.ShortMsgActivity;
import com.m4399.forums.controllers.main.AllGroupActivity;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.main.SubTabActivity;
import com.m4399.forums.controllers.msg.AtMeMsgActivity;
import com.m4399.forums.controllers.msg.FansMsgActivity;
import com.m4399.forums.controllers.msg.FeedCommentMsgActivity;
import com.m4399.forums.controllers.msg.FriendReqMsgActivity;
import com.m4399.forums.controllers.msg.GroupMsgActivity;
import com.m4399.forums.controllers.msg.LikeMsgActivity;
import com.m4399.forums.controllers.msg.MessageCenterActivity;
import com.m4399.forums.controllers.personal.AddFollowActivity;
import com.m4399.forums.controllers.personal.FollowListActivity;
import com.m4399.forums.controllers.personal.FunsListActivity;
import com.m4399.forums.controllers.personal.MyGroupActivity;
import com.m4399.forums.controllers.personal.PersonalCenterActivity;
import com.m4399.forums.controllers.personal.PersonalEditNickOrSignActivity;
import com.m4399.forums.controllers.personal.PersonalHomepageActivity;
import com.m4399.forums.controllers.personal.PersonalInfoEditActivity;
import com.m4399.forums.controllers.personal.VisitorActivity;
import com.m4399.forums.controllers.personal.center.ImageCropActivity;
import com.m4399.forums.controllers.personal.center.MedalWallActivity;
import com.m4399.forums.controllers.personal.center.MyCollectionActivity;
import com.m4399.forums.controllers.personal.center.MyTopicActivity;
import com.m4399.forums.controllers.personal.home.BackgroundImageCropActivity;
import com.m4399.forums.controllers.personal.home.FeedListActivity;
import com.m4399.forums.controllers.personal.home.PersonalHomepagePreviewActivity;
import com.m4399.forums.controllers.personal.home.RecommendBackgroundPicActivity;
import com.m4399.forums.controllers.picture.ChoosePictureActivity;
import com.m4399.forums.controllers.picture.ChoosePictureCompatActivity;
import com.m4399.forums.controllers.picture.PictureGalleryActivity;
import com.m4399.forums.controllers.picture.PictureGalleryCompatActivity;
import com.m4399.forums.controllers.readme.ReadMeActivity;
import com.m4399.forums.controllers.safe.CaptchaActivity;
import com.m4399.forums.controllers.safe.ReportActivity;
import com.m4399.forums.controllers.search.SearchActivity;
import com.m4399.forums.controllers.settings.AboutUsActivity;
import com.m4399.forums.controllers.settings.BrowseSettingActivity;
import com.m4399.forums.controllers.settings.FeedBackActivity;
import com.m4399.forums.controllers.settings.PrivacySettingActivity;
import com.m4399.forums.controllers.settings.PushSettingActivity;
import com.m4399.forums.controllers.settings.SettingsActivity;
import com.m4399.forums.controllers.topic.PostTopicActivity;
import com.m4399.forums.controllers.topic.TopicDetailActivity;
import com.m4399.forumslib.router.LoginRequiredRouter;
import com.m4399.forumslib.router.RouteOpener;
import com.m4399.forumslib.router.RouterProvider;
import com.m4399.forumslib.utils.MemoryHandler;

import java.util.Locale;

/**
 * 路由路径注册中心，所有路由URL都要注册在这
 */
public class RouteRegistry implements RouterProvider {
    /**
     * Every path is built as forums/<segment>/ with a trailing slash; for example,
     * chooseCompatPath becomes forums/choose_picture_compat/. Locale.CHINA does not change the
     * result, because %s with plain strings is not locale sensitive.
     */
    private static final            String chooseCompatPath         = String.format(Locale.CHINA, "%s/%s/", "forums", "choose_picture_compat");
    private static final            String choosePicturePath        = String.format(Locale.CHINA, "%s/%s/", "forums", "choose_picture");
    /**
     * Evaluated once when the class is initialised. A device that reports low memory at that
     * moment keeps forums/choose_picture_compat/ for the whole process, and any other device keeps
     * forums/choose_picture/, even if memory conditions change later.
     */
    public static final             String choosePictureRoutePath   = MemoryHandler.isLowMemory() ? chooseCompatPath : choosePicturePath;
    private static final            String pictureGalleryCompatPath = String.format(Locale.CHINA, "%s/%s/", "forums", "picture_gallery_compat");
    private static final            String pictureGalleryPath       = String.format(Locale.CHINA, "%s/%s/", "forums", "picture_gallery");
    /**
     * Makes the same low-memory choice as choosePictureRoutePath, between
     * forums/picture_gallery_compat/ and forums/picture_gallery/, and is the only public gallery
     * path.
     */
    public static final             String pictureGalleryRoutePath  = MemoryHandler.isLowMemory() ? pictureGalleryCompatPath : pictureGalleryPath;

    /**
     * Static fields initialise in text order, and the path constants at the end are not
     * compile-time constants, so they are still null while the fields above them initialise. The
     * registry is built only from getInstance, after class initialisation, which is why map
     * receives real paths. Creating the instance in a field initialiser here would pass null paths
     * to map.
     */
    private static RouteRegistry instance = null;

    /**
     * Both routers are static and shared, so the routes registered by the single instance stay on
     * them for the whole process.
     */
    private static final BaseRouter baseRouter = new BaseRouter();
    private static final AuthRouter authRouter = new AuthRouter();

    /**
     * Performs all registration; it is private so that getInstance is the only way to trigger it.
     */
    private RouteRegistry() {
        registerAllRoutes();
    }

    /**
     * Routes here are guarded by AuthRouter, so opening one with no logged-in session shows the
     * login dialog instead of the page.
     */
    private void registerAuthRoutes() {
        authRouter.setContext(ForumsApplication.getApplication());
        authRouter.map(personalCenterPath, PersonalCenterActivity.class);
        authRouter.map(postTopicPath, PostTopicActivity.class);
        authRouter.map(myGroupPath, MyGroupActivity.class);
        authRouter.map(myTopicPath, MyTopicActivity.class);
        authRouter.map(myCollectionPath, MyCollectionActivity.class);
        authRouter.map(editPersonalInfoPath, PersonalInfoEditActivity.class);
        authRouter.map(shortMsgPath, ShortMsgActivity.class);
        authRouter.map(friendListPath, FriendListActivity.class);
        authRouter.map(chatPath, ChatActivity.class);
        authRouter.map(groupMsgPath, GroupMsgActivity.class);
        authRouter.map(groupMsgAtMePath, AtMeMsgActivity.class);
        // The captcha screen is also behind the login check, so this route cannot reach it before
        // signing in.
        authRouter.map(captchaPath, CaptchaActivity.class);
        authRouter.map(editNickOrSignPath, PersonalEditNickOrSignActivity.class);
        authRouter.map(groupFollowPath, FansMsgActivity.class);
        authRouter.map(privacySettingPath, PrivacySettingActivity.class);
        authRouter.map(postFeedPath, PostFeedActivity.class);
        authRouter.map(quickSignPath, QuickSignActivity.class);
        authRouter.map(addFollowPath, AddFollowActivity.class);
        authRouter.map(groupFeedPath, FeedCommentMsgActivity.class);
        // Cropping an image under imageCropPath is guarded here, while backgroundCropPath is
        // mapped on baseRouter and needs no login.
        authRouter.map(imageCropPath, ImageCropActivity.class);
        authRouter.map(privacyPushPath, PushSettingActivity.class);
        authRouter.map(feedForwardPath, ForwardFeedActivity.class);
        authRouter.map(shareToFeedPath, ShareToFeedActivity.class);
        authRouter.map(atUserPath, ForumsAtActivity.class);
        authRouter.map(editRemarkPath, EditRemarkActivity.class);
        // The message centre and the friend request, like, feed comment, fans, group and at-me
        // message screens are all mapped here, so each of them needs a login.
        authRouter.map(groupMessagePath, MessageCenterActivity.class);
        authRouter.map(friendReqMsgPath, FriendReqMsgActivity.class);
        authRouter.map(likeMsgPath, LikeMsgActivity.class);
        authRouter.map(reportPath, ReportActivity.class);
    }

    /**
     * Pages reachable without an account: home, sign-in and registration, browsing of groups,
     * topics and feeds, and other users' pages.
     */
    private void registerPublicRoutes() {
        baseRouter.setContext(ForumsApplication.getApplication());
        baseRouter.map(RouteRegistry.homePath, MainActivity.class);
        // Login and registration have to stay on baseRouter; mapped on authRouter, opening them
        // without a session would only show the login dialog.
        baseRouter.map(RouteRegistry.loginPath, LoginActivity.class);
        baseRouter.map(RouteRegistry.thirdLoginPath, ThirdLoginActivity.class);
        baseRouter.map(RouteRegistry.registerPath, RegisterActivity.class);
        baseRouter.map(RouteRegistry.settingsPath, SettingsActivity.class);
        baseRouter.map(RouteRegistry.joinGroupPath, JoinGroupActivity.class);
        baseRouter.map(RouteRegistry.groupDetailPath, GroupDetailActivity.class);
        baseRouter.map(RouteRegistry.topicDetailPath, TopicDetailActivity.class);
        baseRouter.map(RouteRegistry.allGroupPath, AllGroupActivity.class);
        baseRouter.map(RouteRegistry.searchPath, SearchActivity.class);
        baseRouter.map(RouteRegistry.feedbackPath, FeedBackActivity.class);
        baseRouter.map(RouteRegistry.readmePath, ReadMeActivity.class);
        baseRouter.map(RouteRegistry.aboutUsPath, AboutUsActivity.class);
        baseRouter.map(RouteRegistry.groupTopicSearchPath, GroupTopicSearchActivity.class);
        baseRouter.map(RouteRegistry.commonCelebrationPath, CommonCelebrationActivity.class);
        baseRouter.map(RouteRegistry.subTabPath, SubTabActivity.class);
        baseRouter.map(RouteRegistry.medalWallPath, MedalWallActivity.class);
        // Other users' profile, groups and topics reuse PersonalHomepageActivity, MyGroupActivity
        // and MyTopicActivity. The same group and topic activities are login-guarded under
        // myGroupPath and myTopicPath, so the path chosen decides whether a login is needed.
        baseRouter.map(RouteRegistry.othersInfoPath, PersonalHomepageActivity.class);
        baseRouter.map(RouteRegistry.othersGroupPath, MyGroupActivity.class);
        baseRouter.map(RouteRegistry.othersTopicPath, MyTopicActivity.class);
        baseRouter.map(RouteRegistry.fullCelebrationPath, FullScreenCommonCelebrationActivity.class);
        baseRouter.map(RouteRegistry.funsPath, FunsListActivity.class);
        baseRouter.map(RouteRegistry.followsPath, FollowListActivity.class);
        baseRouter.map(RouteRegistry.recommendBgPath, RecommendBackgroundPicActivity.class);
        baseRouter.map(RouteRegistry.backgroundCropPath, BackgroundImageCropActivity.class);
        baseRouter.map(RouteRegistry.personalHomePreviewPath, PersonalHomepagePreviewActivity.class);
        baseRouter.map(RouteRegistry.visitorPath, VisitorActivity.class);
        baseRouter.map(RouteRegistry.browseSettingPath, BrowseSettingActivity.class);
        baseRouter.map(RouteRegistry.feedListPath, FeedListActivity.class);
        baseRouter.map(RouteRegistry.feedDetailPath, FeedDetailActivity.class);
        baseRouter.map(RouteRegistry.feedThemeDetailPath, FeedThemeDetailActivity.class);
        baseRouter.map(RouteRegistry.feedThemeListPath, FeedThemeListActivity.class);
        baseRouter.map(RouteRegistry.feedLikeListPath, LikeListActivity.class);
        baseRouter.map(RouteRegistry.feedRecommendPath, FeedRecommendListActivity.class);
        // Only choosePictureRoutePath is public, so outside code opens the chooser through it; it
        // is mapped to ChoosePictureActivity, and the private compat path to
        // ChoosePictureCompatActivity.
        baseRouter.map(RouteRegistry.choosePictureRoutePath, ChoosePictureActivity.class);
        baseRouter.map(RouteRegistry.chooseCompatPath, ChoosePictureCompatActivity.class);
        // Both gallery paths are private. Outside code reaches one of these two mappings through
        // pictureGalleryRoutePath, whose value equals whichever path the low-memory check picked.
        baseRouter.map(RouteRegistry.pictureGalleryPath, PictureGalleryActivity.class);
        baseRouter.map(RouteRegistry.pictureGalleryCompatPath, PictureGalleryCompatActivity.class);
        baseRouter.map(RouteRegistry.playVideoPath, PlayVideoActivity.class);
    }

    /**
     * Public routes are registered before guarded ones, and the two sets go to different routers.
     */
    private void registerAllRoutes() {
        registerPublicRoutes();
        registerAuthRoutes();
    }


    /**
     * Locks on the class for every call, so concurrent first calls still build one registry and
     * register the routes only once; later calls take the lock but get the same object back.
     */
    public static RouteRegistry getInstance() {
        synchronized (RouteRegistry.class) {
            if (instance == null) {
                instance = new RouteRegistry();
            }
        }

        return instance;
    }

    /**
     * Returned as LoginRequiredRouter; this is the router that checks the session before opening.
     */
    public LoginRequiredRouter getAuthRouter() {
        return authRouter;
    }

    /**
     * Returned as RouteOpener, exposing BaseRouter's open overloads without the login check.
     */
    public RouteOpener getBaseRouter() {
        return baseRouter;
    }

    /**
     * Each path resolves to forums/ plus its segment plus a slash; for example, homePath is
     * forums/home/.
     */
    public static final String homePath = String.format(Locale.CHINA, "%s/%s/", "forums", "home");
    public static final String thirdLoginPath = String.format(Locale.CHINA, "%s/%s/", "forums", "third_login");
    public static final String loginPath = String.format(Locale.CHINA, "%s/%s/", "forums", "login");
    public static final String registerPath = String.format(Locale.CHINA, "%s/%s/", "forums", "register");
    public static final String settingsPath = String.format(Locale.CHINA, "%s/%s/", "forums", "settings");
    public static final String joinGroupPath = String.format(Locale.CHINA, "%s/%s/", "forums", "join_group");
    public static final String groupDetailPath = String.format(Locale.CHINA, "%s/%s/", "forums", "group_detail");
    public static final String topicDetailPath = String.format(Locale.CHINA, "%s/%s/", "forums", "topic_detail");
    public static final String allGroupPath = String.format(Locale.CHINA, "%s/%s/", "forums", "all_group");
    public static final String searchPath = String.format(Locale.CHINA, "%s/%s/", "forums", "search");
    public static final String feedbackPath = String.format(Locale.CHINA, "%s/%s/", "forums", "feedback");
    public static final String readmePath = String.format(Locale.CHINA, "%s/%s/", "forums", "readme");
    public static final String imageCropPath = String.format(Locale.CHINA, "%s/%s/", "forums", "image_crop");
    public static final String personalCenterPath = String.format(Locale.CHINA, "%s/%s/", "forums", "personal_center");
    public static final String postTopicPath = String.format(Locale.CHINA, "%s/%s/", "forums", "post_topic");
    public static final String myGroupPath = String.format(Locale.CHINA, "%s/%s/", "forums", "my_group");
    public static final String myTopicPath = String.format(Locale.CHINA, "%s/%s/", "forums", "my_topic");
    public static final String myCollectionPath = String.format(Locale.CHINA, "%s/%s/", "forums", "my_collection");
    public static final String editPersonalInfoPath = String.format(Locale.CHINA, "%s/%s/", "forums", "edit_personal_info");
    public static final String shortMsgPath = String.format(Locale.CHINA, "%s/%s/", "forums", "short_msg");
    public static final String friendListPath = String.format(Locale.CHINA, "%s/%s/", "forums", "friend_list");
    public static final String chatPath = String.format(Locale.CHINA, "%s/%s/", "forums", "chat");
    public static final String aboutUsPath = String.format(Locale.CHINA, "%s/%s/", "forums", "about_as");
    public static final String groupTopicSearchPath = String.format(Locale.CHINA, "%s/%s/", "forums", "group_topic_search");
    public static final String commonCelebrationPath = String.format(Locale.CHINA, "%s/%s/", "forums", "common_celebration");
    public static final String fullCelebrationPath = String.format(Locale.CHINA, "%s/%s/", "forums", "full_celebration");
    public static final String medalWallPath = String.format(Locale.CHINA, "%s/%s/", "forums", "medal_wall");
    public static final String othersInfoPath = String.format(Locale.CHINA, "%s/%s/", "forums", "others_info");
    public static final String othersTopicPath = String.format(Locale.CHINA, "%s/%s/", "forums", "others_topic");
    public static final String othersGroupPath = String.format(Locale.CHINA, "%s/%s/", "forums", "others_group");
    /**
     * groupMsgPath and groupMsgAtMePath share the group_msg prefix but are separate keys, mapped
     * to GroupMsgActivity and AtMeMsgActivity.
     */
    public static final String groupMsgPath = String.format(Locale.CHINA, "%s/%s/", "forums", "group_msg");
    public static final String groupMsgAtMePath = String.format(Locale.CHINA, "%s/%s/", "forums", "group_msg_at_me");
    public static final String subTabPath = String.format(Locale.CHINA, "%s/%s/", "forums", "sub_tab");
    public static final String captchaPath = String.format(Locale.CHINA, "%s/%s/", "forums", "captcha");
    public static final String editNickOrSignPath = String.format(Locale.CHINA, "%s/%s/", "forums", "edit_nick_or_sign");
    public static final String funsPath = String.format(Locale.CHINA, "%s/%s/", "forums", "funs");
    public static final String followsPath = String.format(Locale.CHINA, "%s/%s/", "forums", "follows");
    public static final String recommendBgPath = String.format(Locale.CHINA, "%s/%s/", "forums", "recommend_bg");
    /**
     * groupFollowPath is mapped to FansMsgActivity and groupFeedPath to FeedCommentMsgActivity, so
     * trace a route by the register methods rather than by its segment.
     */
    public static final String groupFollowPath = String.format(Locale.CHINA, "%s/%s/", "forums", "group_follow");
    public static final String visitorPath = String.format(Locale.CHINA, "%s/%s/", "forums", "visitor");
    public static final String backgroundCropPath = String.format(Locale.CHINA, "%s/%s/", "forums", "background_crop");
    public static final String personalHomePreviewPath = String.format(Locale.CHINA, "%s/%s/", "forums", "personal_home_preview");
    public static final String browseSettingPath = String.format(Locale.CHINA, "%s/%s/", "forums", "browse_setting");
    /**
     * privacySettingPath and privacyPushPath are guarded routes to PrivacySettingActivity and
     * PushSettingActivity, while browseSettingPath just above is public.
     */
    public static final String privacySettingPath = String.format(Locale.CHINA, "%s/%s/", "forums", "privacy_setting");
    public static final String privacyPushPath = String.format(Locale.CHINA, "%s/%s/", "forums", "privacy_push");
    /**
     * Feed paths are split: viewing details, lists, themes, likes and recommendations is public,
     * while posting, forwarding and sharing to the feed need a login.
     */
    public static final String feedDetailPath = String.format(Locale.CHINA, "%s/%s/", "forums", "feed_detail");
    public static final String quickSignPath = String.format(Locale.CHINA, "%s/%s/", "forums", "quick_sign");
    public static final String postFeedPath = String.format(Locale.CHINA, "%s/%s/", "forums", "post_feed");
    public static final String feedListPath = String.format(Locale.CHINA, "%s/%s/", "forums", "feed_list");
    public static final String addFollowPath = String.format(Locale.CHINA, "%s/%s/", "forums", "add_follow");
    public static final String groupFeedPath = String.format(Locale.CHINA, "%s/%s/", "forums", "group_feed");
    public static final String feedThemeDetailPath = String.format(Locale.CHINA, "%s/%s/", "forums", "feed_theme_detail");
    public static final String feedThemeListPath = String.format(Locale.CHINA, "%s/%s/", "forums", "feed_theme_list");
    public static final String feedLikeListPath = String.format(Locale.CHINA, "%s/%s/", "forums", "feed_like_list");
    public static final String feedForwardPath = String.format(Locale.CHINA, "%s/%s/", "forums", "feed_forward");
    public static final String feedRecommendPath = String.format(Locale.CHINA, "%s/%s/", "forums", "feed_recommend");
    public static final String shareToFeedPath = String.format(Locale.CHINA, "%s/%s/", "forums", "share_to_feed");
    /**
     * A new path has to be declared in this list and also mapped in one of the register methods; a
     * path that is only declared is bound to no activity on either router.
     */
    public static final String atUserPath = String.format(Locale.CHINA, "%s/%s/", "forums", "at_user");
    public static final String editRemarkPath = String.format(Locale.CHINA, "%s/%s/", "forums", "edit_remark");
    public static final String groupMessagePath = String.format(Locale.CHINA, "%s/%s/", "forums", "group_message");
    public static final String friendReqMsgPath = String.format(Locale.CHINA, "%s/%s/", "forums", "friend_req_msg");
    public static final String likeMsgPath = String.format(Locale.CHINA, "%s/%s/", "forums", "like_msg");
    public static final String reportPath = String.format(Locale.CHINA, "%s/%s/", "forums", "report");
    /**
     * playVideoPath is mapped on baseRouter, so video playback opens without a login.
     */
    public static final String playVideoPath = String.format(Locale.CHINA, "%s/%s/", "forums", "play_video");
}
