/*
 * Shows a user's homepage: a header with the avatar, background, counters and follow button, above
 * a paged list of that user's topics with date labels. handleIntent works out whether the page
 * belongs to someone else and builds the profile, topic and follow requests. The first load
 * fetches the profile. Only a fresh, successful, public profile response then starts the topic
 * list. The onLoad callbacks branch on the request type to bind the header, refresh the list or
 * update the follow state. Dialog choices come back through onItemClick by numeric item id. Local
 * broadcasts update the background and profile text, and the header stays in step with the
 * logged-in user's session data.
 */
package com.m4399.forums.controllers.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsTransparentListActivity;
import com.m4399.forums.base.request.SortOption;
import com.m4399.forums.base.feed.FeedFollowRequest;
import com.m4399.forums.base.request.friend.FriendAddRequest;
import com.m4399.forums.base.request.feed2.PersonalZoneRequest;
import com.m4399.forums.base.request.feed2.TopicDateListRequest;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.controllers.permission.PermissionManager;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.guide.GuidePageManager;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.models.im.FriendDataModel;
import com.m4399.forums.models.personal.PersonalHomepageUserInfoModel;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.ui.views.pulltorefresh.PullAndRotateRefreshView;
import com.m4399.forums.ui.views.pulltorefresh.PullRefreshListener;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.MediaScanner;
import com.m4399.forums.utils.PhotoUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.api.ForumsEditAvatarOperationUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forums.utils.settings.SettingsUtil;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnLoadCacheListener;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.forumslib.utils.MemoryHandler;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.makeramen.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 版块名称：个人空间
 */

public class PersonalHomepageActivity extends ForumsTransparentListActivity implements OnProviderLoadListener, View.OnClickListener,
        UserSession.AuthListener, PullRefreshListener, ContextDialog.ContextItemClickListener, AdapterView.OnItemClickListener, OnLoadCacheListener, View.OnLongClickListener, ForumsTransparentListActivity.TransparencyListener {

    /**
     * Header widgets are looked up in initViews, and the placeholder bind there reads them, so
     * they must be found before bindUserInfo first runs.
     */
    private RoundedImageView headerImage;
    private TextView nicknameView;
    private TextView topicNumView;
    private TextView commentNumView;
    private TextView digestNumView;
    private TextView levelView;
    private TextView medalView;
    private TextView groupsNumView;
    private TextView followNumView;
    private TextView funsNumView;
    private TextView feedNumView;
    private TextView signView;
    private TextView footprintView;
    private TextView myTopicView;
    private TextView followView;
    private ImageView backgroundImage;
    private ImageView headgearImage;
    private ImageView verifiedView;
    private View tipsLayout;
    /**
     * Set only when the menu is inflated for the user's own page. On other users' pages it stays
     * null, so the identity check in onOptionsItemSelected never matches.
     */
    private MenuItem editMenuItem;

    /**
     * The profile request; its getUserInfo result is also read by the click handlers and the
     * follow-success branch, so those paths assume a profile has loaded.
     */
    private PersonalZoneRequest userInfoApi;
    /**
     * Paged topic request; its getThreads list becomes topicList, which the adapter displays.
     */
    private TopicDateListRequest feedDataApi;
    /**
     * Follow request aimed at othersUid; setAction is called with 0 or 1 right before each load.
     */
    private FeedFollowRequest followApi;
    /**
     * Raw uid from the intent; a blank value or "0" means the page is the viewer's own.
     */
    private String othersUid;
    private PullAndRotateRefreshView refreshView;

    private View headerView;
    private List<TopicSimpleDataModel> topicList;

    /**
     * True only when othersUid is non-blank, not "0" and differs from the logged-in uid;
     * recomputed in onAuthChanged after a login.
     */
    private boolean isOthers;
    /**
     * Written only by updateFollowButton, which sets it to true exactly when the status code it
     * receives is 0; the follow click uses it to choose between the confirm dialog and an
     * immediate request.
     */
    private boolean isFollowing;
    /**
     * Set in bindUserInfo from privacy == 0; the navigation clicks return early while it is true.
     */
    private boolean isPrivate;
    /**
     * Starts as the placeholder built in initViews and is replaced by the cached or network
     * profile; it is also passed as a parcelable to the background crop and recommendation
     * screens.
     */
    private PersonalHomepageUserInfoModel userInfo;
    /**
     * Kept so onTransparencyChanged can put the gradient back once the bar stops being
     * transparent.
     */
    private Drawable titleBarDrawable;
    private View followLayout;
    private View bottomLayout;
    private View dividerView;

    /**
     * 请求照片需要缓存链接
     */
    private String savedImagePath;
    /**
     * Measured together with myTopicView to produce the scroll offset used for title-bar
     * transparency.
     */
    private View dataLayout;
    private ForumsEditAvatarOperationUtil avatarOperation;
    /**
     * Lazily cached by getScrollOffset; 0 means it has not been measured yet.
     */
    private int headerHeight;
    private ImageView headerGifImage;

    /*初始化列表*/
    @Override
    protected BaseListAdapter createAdapter() {
        // The adapter holds the topicList reference, which handleIntent points at feedDataApi's
        // thread list; new pages show up when onLoadSuccess calls notifyDataSetChanged.
        adapter = new ForumsViewHolderAdapter<TopicSimpleDataModel>(this, topicList, R.layout.m4399_activity_personal_homepage_feed_thread_list_item) {

            @Override
            protected void convert(ForumsViewHolder holder, final TopicSimpleDataModel data) {

                //标题
                TextView titleView = (TextView) holder.getView(R.id.m4399_activity_personal_homepage_feed_thread_list_item_title_tv);
                // TopicUtil builds the title from the subject, the topic type and the poll flag,
                // and is handed the view to render into.
                titleView.setText(TopicUtil.getTopicTitle(PersonalHomepageActivity.this, data.getSubject(), data.getStype(), data.isPoll(), titleView));


                holder.setText(R.id.m4399_fragment_digest_adapter_item_topic_comment_count_tv, String.valueOf(data.getNumReply()));
                //板块
                holder.setText(R.id.m4399_activity_personal_homepage_feed_thread_list_item_tag_tv, data.getTagName());
                //图片
                final boolean hasPic = data.getSummaryImages() != null && (data.getSummaryImages().length != 0) && SettingsUtil.isShowImage();
                // A picture needs a non-null, non-empty image array and the show-image setting.
                // Only the first image is used, so ["a","b"] loads "a"; with the setting off the
                // view is hidden whatever the data.
                if (hasPic) {
                    String imgUrl = data.getSummaryImages()[0];
                    ImageView imageView = (ImageView) holder.getView(R.id.m4399_activity_personal_homepage_feed_thread_list_item_pic_img);
                    // The same gray is passed as placeholder and error colour, so a failed load
                    // looks like an empty slot.
                    holder.loadImageWithPlaceholder(imageView, imgUrl, PersonalHomepageActivity.this.isAbsListViewWrapperActive(), R.color.m4399_hui_f3f4f5, R.color.m4399_hui_f3f4f5);
                }
                // Visibility is set on every bind because a recycled row may still show the
                // previous topic's picture.
                holder.setVisible(R.id.m4399_activity_personal_homepage_feed_thread_list_item_pic_img, hasPic);

                //日期
                boolean showDate = data.isShowDate();
                // Rows with showDate false get empty strings rather than being skipped, which
                // clears labels left over from a recycled row.
                String month = showDate ? getString(R.string.personal_homepage_month, String.valueOf(data.getPostMonth())) : "";
                String day = showDate ? getString(R.string.personal_homepage_day, String.valueOf(data.getPostDay())) : "";
                holder.setText(R.id.m4399_activity_personal_homepage_feed_thread_list_item_month_tv, month);
                holder.setText(R.id.m4399_activity_personal_homepage_feed_thread_list_item_day_tv, day);

                //当前月份
                int dayColor = data.isCurrentMonth() ? R.color.m4399_hei_333333 : R.color.m4399_hui_808080;
                // Month and day share one colour: dark for topics in the current month, gray
                // otherwise.
                holder.setTextColor(R.id.m4399_activity_personal_homepage_feed_thread_list_item_month_tv, PersonalHomepageActivity.this.getResources().getColor(dayColor));
                holder.setTextColor(R.id.m4399_activity_personal_homepage_feed_thread_list_item_day_tv, PersonalHomepageActivity.this.getResources().getColor(dayColor));
            }
        };

        return adapter;
    }

    @Override
    protected View getHeaderView() {
        // Inflated with no parent and kept in headerView; the header widgets found later live
        // inside it.
        headerView = getLayoutInflater().inflate(R.layout.m4399_view_personal_homepage_header, null);
        return headerView;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_personal_homepage;
    }

    /**
     * 模块初始化
     */
    @Override
    protected void prepareData() {
        // Loads with the provider's default request, which handleIntent set to userInfoApi, so the
        // profile comes first and the topic list follows from onLoadEnd.
        dataProvider.loadData();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Reads isOthers, so handleIntent must already have run for the title to be right.
        setTitle(isOthers ? R.string.personal_homepage_others_label : R.string.personal_homepage_label);
        // Stored in a field so the gradient can be restored after the bar has been made
        // transparent.
        titleBarDrawable = getResources().getDrawable(R.drawable.m4399_shape_gradient_bg);
        getSupportActionBar().setBackgroundDrawable(titleBarDrawable);
        setTransparencyListener(this);
        // A pull on this view calls onRefreshTriggered, which reloads the profile only.
        refreshView = (PullAndRotateRefreshView) rootView.findViewById(R.id.m4399_activity_personal_homepage_pull_refresh);
        refreshView.setRefreshListener(this);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        headerGifImage = (ImageView) findViewById(R.id.m4399_activity_personal_homepage_header_gif_imv);
        headerImage = (RoundedImageView) findViewById(R.id.m4399_activity_personal_homepage_header_imv);
        topicNumView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_topic_num_tv);
        commentNumView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_comment_num_tv);
        digestNumView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_digest_num_tv);
        nicknameView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_nickname_tv);
        levelView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_level);
        groupsNumView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_groups_num_tv);
        followNumView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_follow_num_tv);
        funsNumView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_funs_num_tv);
        feedNumView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_feed_num_tv);
        signView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_sign_tv);
        footprintView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_foot_tv);
        backgroundImage = (ImageView) findViewById(R.id.m4399_activity_personal_homepage_custom_bg);
        myTopicView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_my_topic);
        medalView = (TextView) findViewById(R.id.m4399_activity_personal_homepage_medal);
        followView = (TextView) findViewById(R.id.m4399_activity_homepage_follow);
        headgearImage = (ImageView) findViewById(R.id.m4399_activity_personal_homepage_headgear);
        verifiedView = (ImageView) findViewById(R.id.m4399_activity_personal_homepage_v);
        tipsLayout = findViewById(R.id.m4399_activity_personal_homepage_tips_ll);
        followLayout = findViewById(R.id.m4399_activity_homepage_follow_ll);
        dataLayout = findViewById(R.id.m4399_activity_others_info_data_ll);
        findViewById(R.id.m4399_activity_personal_homepage_funs_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_personal_homepage_groups_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_personal_homepage_foot_rl).setOnClickListener(this);
        findViewById(R.id.m4399_activity_personal_homepage_medal_fl).setOnClickListener(this);
        findViewById(R.id.m4399_activity_homepage_send_message_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_personal_homepage_follow_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_personal_homepage_feed_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_personal_homepage_v).setOnClickListener(this);
        medalView.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        headerGifImage.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        signView.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        backgroundImage.setOnLongClickListener(this);

        bottomLayout = findViewById(R.id.m4399_activity_personal_homepage_bottom_ll);
        dividerView = findViewById(R.id.m4399_activity_personal_homepage_div);

        /*初始化userinfo*/
        userInfo = new PersonalHomepageUserInfoModel();
        // The placeholder shows zeros and "--" until real data arrives. Its privacy 0 makes
        // bindUserInfo set isPrivate to true, which blocks navigation taps during that time.
        userInfo.setNumDigest(0);
        userInfo.setNumFollow(0);
        userInfo.setNumFuns(0);
        userInfo.setNumMedal(0);
        userInfo.setNumVisitor(0);
        userInfo.setNick("--");
        userInfo.setNumThread("0");
        userInfo.setNumReply("0");
        userInfo.setPrivacy(0);
        bindUserInfo(userInfo);

        // measure(0, 0) passes UNSPECIFIED specs, giving the text's natural height, which is then
        // copied onto the level background.
        levelView.measure(0, 0);
        findViewById(R.id.m4399_activity_personal_homepage_level_bg).getLayoutParams().height = levelView.getMeasuredHeight();

        // Only below API 14: after each layout the head background's height is pinned to its
        // measured height. requestLayout is called only when the two differ, so the listener does
        // not trigger endless layouts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final View headBg = findViewById(R.id.m4399_activity_personal_homepage_head_bg_ll);
            headBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (headBg.getLayoutParams().height != headBg.getMeasuredHeight()) {
                                headBg.getLayoutParams().height = headBg.getMeasuredHeight();
                                headBg.requestLayout();
                            }
                        }
                    }
            );
        }

        ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
        // Integer division runs first: a width of 1080 gives 1080 / 9 * 10 = 1200, and 1085 also
        // gives 1200 because the division truncates.
        params.height = DeviceUtils.getDeviceWidthPixels(this) / 9 * 10;
        backgroundImage.setLayoutParams(params);

        // Both avatar views are handed over so the animated and static avatars are updated
        // together after an edit.
        avatarOperation = new ForumsEditAvatarOperationUtil(this, headerGifImage, headerImage);
        avatarOperation.setProgressDialogEnable(true);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Bundle b = intent.getExtras();
        // The uid extra drives both the request setup and the own-or-other decision below.
        othersUid = b.getString("intent.extra.others_info_ouid");
        UserSession session = LoginManager.getInstance().getSession();
        String currentUId = session != null && session.getCurrentUser() != null ?
                session.getCurrentUser().getUid() : "";
        // Example: othersUid "0" or blank means the own page. With no session the current uid is
        // "", so any other valid uid counts as someone else's page.
        isOthers = !StringUtils.isBlank(othersUid) && !othersUid.equals("0");
       /*判断是否是自己的个人中心*/
        if (isOthers && othersUid.equals(currentUId)) {
            isOthers = false;
        }
        b.getBoolean("intent.extra.others_is_from_chat", false);
        userInfoApi = new PersonalZoneRequest();
        userInfoApi.setOuid(othersUid);
        userInfoApi.setCacheEnabled(true);
        // The topic list is filtered to othersUid and sorted by the name of SortOption.dl.
        feedDataApi = new TopicDateListRequest(0);
        feedDataApi.setOwnerUid(othersUid);
        feedDataApi.setOrder(SortOption.dl.name());
        // Follow requests always target othersUid; the action is chosen at click time.
        followApi = new FeedFollowRequest(this);
        followApi.setFollow(othersUid);
        followApi.setFollowable(false);
        topicList = new ArrayList<>();
        // topicList takes the list returned by getThreads; onLoadSuccess never adds to topicList
        // itself and only calls notifyDataSetChanged.
        topicList = feedDataApi.getThreads();
        // The profile is the provider's default request and the topic request is its data request.
        dataProvider.setApi(userInfoApi);
        dataProvider.setDataApi(feedDataApi);
    }

    /**
     * 加载数据
     */
    private void loadTopicList() {
        // Called only from onLoadEnd after a fresh, successful profile with privacy 1, so private
        // profiles never fetch topics.
        dataProvider.loadData(feedDataApi);
    }

    /**
     * 加载下一页帖子列表
     */
    @Override
    protected void loadNextPage() {
        // The page is advanced before loading, so each call fetches the page after the last one
        // loaded.
        feedDataApi.nextPage();
        dataProvider.loadData(feedDataApi);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop: under low memory the images are cleared on stop, so they are reloaded
        // here from the last profile the request holds.
        if (MemoryHandler.isLowMemory() && userInfoApi != null) {
            PersonalHomepageUserInfoModel userInfo = userInfoApi.getUserInfo();
            if (userInfo != null) {
                /*加载头饰*/
                if (!StringUtils.isBlank(userInfo.getHeadgear())) {
                    GlideUtil.getInstance().loadImage(headgearImage, userInfo.getHeadgear(), true,
                            R.color.m4399_transparent, R.color.m4399_transparent, null, null, DiskCacheStrategy.SOURCE);
                }
                //加载背景图片
                if (!StringUtils.isBlank(userInfo.getBackGround())) {
                    GlideUtil.getInstance().loadImage(backgroundImage, userInfo.getBackGround(), true,
                            R.color.m4399_hui_ebebeb, R.color.m4399_transparent);
                }
                if (!StringUtils.isBlank(userInfo.getAvatar())) {
                    GlideUtil.getInstance().loadUserIconWithBorder(headerGifImage, userInfo.getAvatar(), 2.5f, headerImage);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MemoryHandler.isLowMemory()) {
            // Frees the four Glide-backed images while the screen is hidden, only under low
            // memory; onStart reloads them.
            GlideUtil.clear(headgearImage, backgroundImage, headerImage, headerGifImage);
        }
    }

    @Override
    protected String[] getReceiverActions() {
        // The two local actions handled by PersonalHomepageReceiver: a background change and an
        // edit of the user's own profile.
        return new String[]{"com.m4399.forums.base.constance.BroadcastAction.personal_home_refresh_background",
                "com.m4399.forums.base.constance.BroadcastAction.personal_info_edit_notify"};
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new PersonalHomepageReceiver();
    }

    /**
     * Updates the header in place from broadcasts, without a new profile request.
     */
    class PersonalHomepageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.m4399.forums.base.constance.BroadcastAction.personal_home_refresh_background".equals(action)) {
                String bgUrl = intent.getStringExtra("intent.extra.personal_home_background");
                // A recommended-image id (> -1) means bgUrl is loaded as a URL; without it bgUrl
                // is loaded as a local file, for example a cropped image's path.
                int resId = intent.getIntExtra("intent.extra.recommended_image_id", -1);
                if (StringUtils.isNotBlank(bgUrl)) {
                    if (resId > -1) {
                        GlideUtil.getInstance().loadImage(backgroundImage, bgUrl, true);
                    } else {
                        GlideUtil.getInstance().loadImage(backgroundImage, new File(bgUrl), true);
                    }
                }
                // Rewrites result.background in the cached profile JSON and caches it again, so
                // the next cache load shows the new background. This runs even when bgUrl is
                // blank; any exception, such as a missing JSON result, is printed and swallowed.
                try {
                    JSONObject jsonObject = JSONUtils.getJSONObject("result", userInfoApi.getJsonResult());
                    jsonObject.remove("background");
                    jsonObject.put("background", bgUrl);
                    userInfoApi.getJsonResult().remove("result");
                    userInfoApi.getJsonResult().put("result", jsonObject);
                    userInfoApi.cacheResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.m4399.forums.base.constance.BroadcastAction.personal_info_edit_notify".equals(action)) {
                // Only the owner's page reacts, reading sign, nickname and avatar from the session
                // user rather than reloading the profile.
                if (!isOthers) {
                    UserDataModel dataModel = LoginManager.getInstance().getSession().getCurrentUser();
                    if (dataModel != null) {
                        UserInfoModel userInfo = dataModel.getUserInfo();
                        if (userInfo != null) {
                            // The !isOthers test always holds here, so a blank sign becomes the
                            // default self sign.
                            String showedSign = StringUtils.isBlank(userInfo.getSign()) && !isOthers
                                    ? getString(R.string.personal_homepage_default_self_sign) : userInfo.getSign();
                            signView.setText(showedSign);
                            // A blank nickname falls back to showing the uid.
                            String showName = StringUtils.isBlank(userInfo.getNickName()) ? userInfo.getUid() : userInfo.getNickName();
                            nicknameView.setText(showName);
                            GlideUtil.getInstance().loadUserIconWithBorder(headerGifImage, userInfo.getAvatar(), 2.5f, headerImage);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here, so neither the crop flow nor avatarOperation sees
        // them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // A photo picked by album or camera goes to cropping; only the first path is used.
        List<String> paths = PhotoUtil.onActivityResult(this, requestCode, resultCode, data);
        if (CollectionsUtil.isNotEmpty(paths)) {
            cropImage(paths.get(0));
        }
        // avatarOperation also receives every OK result, so both handlers must tell requests apart
        // by requestCode.
        avatarOperation.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefreshing() {
        // The follow button is disabled while refreshing and enabled again in onRefreshComplete.
        followLayout.setClickable(false);
    }

    @Override
    public void onRefreshTriggered() {
        // A pull refreshes only the profile; topics are reloaded through onLoadEnd if the profile
        // is public.
        dataProvider.loadData(userInfoApi);
    }

    @Override
    public void onRefreshComplete() {
        followLayout.setClickable(true);
    }

    @Override
    public void onClick(View view) {
        // The target uid is packed for every navigation case below, including on the user's own
        // page, where it is the raw intent value.
        Bundle b = new Bundle();
        b.putString("intent.extra.others_info_ouid", othersUid);
        boolean bool;
        switch (view.getId()) {

            // Only the owner can change the background: the dialog offers items 4 (recommended), 2
            // (album), 1 (camera) and 3 (cancel), handled in onItemClick.
            case R.id.m4399_activity_personal_homepage_custom_bg:
                if (isOthers) {
                    return;
                }
                EventUtils.onEvent("person_homepage_click_bacaground");
                List<ContextDialog.ContextDialogItem> backgroundDialogItems = new ArrayList<>();
                backgroundDialogItems.add(new ContextDialog.ContextDialogItem(4, getString(R.string.personal_homepage_recommend_photo)));
                backgroundDialogItems.add(new ContextDialog.ContextDialogItem(2, getString(R.string.personal_center_open_album)));
                backgroundDialogItems.add(new ContextDialog.ContextDialogItem(1, getString(R.string.personal_center_take_photo)));
                backgroundDialogItems.add(new ContextDialog.ContextDialogItem(3, getString(R.string.common_cancel)));
                DialogUtils.showContextDialog(this, R.string.personal_center_select_photo, backgroundDialogItems, null, this).show();
                break;
            case R.id.m4399_activity_personal_homepage_header_imv:
            case R.id.m4399_activity_personal_homepage_header_gif_imv:
                // The event is logged for both avatar views, but the edit dialog opens only on the
                // user's own page.
                EventUtils.onEvent("person_homepage_click_hearder");
                if (!isOthers) {
                    avatarOperation.showDialog();
                }
                break;
            case R.id.m4399_activity_personal_homepage_medal:
            case R.id.m4399_activity_personal_homepage_medal_fl: {
                EventUtils.onEvent("person_homepage_click_medal");
                // On a private profile the tap stops after logging. Otherwise a zero medal count
                // opens the medal link in a web page, and any other count opens the medal wall.
                if (isPrivate) {
                    return;
                }
                PersonalHomepageUserInfoModel userInfo = userInfoApi.getUserInfo();
                if (userInfo.getNumMedal() == 0) {
                    String medalUrl = userInfoApi.getUserInfo().getMedalHref();
                    ForumsHandleUrlUtils.handleWapUrlJump(this, medalUrl);
                    return;
                }
                UserSession session = LoginManager.getInstance().getSession();
                // On the own page the uid comes from the session user instead of othersUid.
                String uid = isOthers ? othersUid : session.getCurrentUser().getUid();
                RouterUtil.goToMedalWall(this, uid);
                break;
            }
            case R.id.m4399_activity_homepage_send_message_ll: {
                EventUtils.onEvent("person_homepage_click_send_message");
                // Needs a loaded profile, someone else's page and a login; without a login only
                // the login progress dialog is shown.
                final PersonalHomepageUserInfoModel userInfo = userInfoApi.getUserInfo();
                if (userInfo == null) {
                    return;
                }
                if (!isOthers) {
                    return;
                }
                UserSession session = LoginManager.getInstance().getSession();
                if (!session.isLogin()) {
                    LoginManager.getInstance().showProgressDialog(this);
                    return;
                }
                // Non-friends get a confirm dialog whose OK sends a FriendAddRequest through the
                // provider; friends go straight to chat, built from the profile's nick and avatar.
                if (!userInfo.getIsFriend()) {
                    DialogInterface.OnClickListener okClicked = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FriendAddRequest addRequest = new FriendAddRequest(PersonalHomepageActivity.this, userInfo.getUid());
                            dataProvider.loadData(addRequest);
                            EventUtils.onEvent("person_homepage_click_popup", getString(R.string.personal_homepage_add_friend_ok_tips));
                        }
                    };

                    DialogInterface.OnClickListener cancelClicked = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventUtils.onEvent("person_homepage_click_popup", getString(R.string.common_cancel));
                        }
                    };
                    DialogUtils.showMessageDialog(this, getString(R.string.personal_homepage_add_friend_tips),
                            getString(R.string.personal_homepage_add_friend_ok_tips), getString(R.string.common_cancel), okClicked, cancelClicked).show();
                } else {
                    FriendDataModel friend = new FriendDataModel();
                    friend.setUid(othersUid);
                    friend.setNickName(userInfo.getNick());
                    friend.setAvatar(userInfo.getAvatar());
                    RouterUtil.goToChat(this, friend);
                }
                return;
            }
            case R.id.m4399_activity_personal_homepage_feed_ll: {
                // Private profiles and other users with no feeds do nothing; the owner can always
                // open the list, even when it is empty.
                if (isPrivate || (isOthers && userInfoApi.getUserInfo().getNumFeed() == 0)) {
                    return;
                }
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.feedListPath, b, this, true);
                EventUtils.onEvent("person_homepage_click_feed");
                break;
            }
            case R.id.m4399_activity_personal_homepage_follow_ll: {
                // Same rule as feeds: blocked when private, or on another user's page with a zero
                // follow count.
                if (isPrivate || (isOthers && userInfoApi.getUserInfo().getNumFollow() == 0)) {
                    return;
                }
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.followsPath, b, this, true);
                EventUtils.onEvent("person_homepage_click_follows");
                break;
            }
            case R.id.m4399_activity_personal_homepage_sign_tv: {
                EventUtils.onEvent("person_homepage_click_sign");
                break;
            }
            case R.id.m4399_activity_personal_homepage_funs_ll: {
                // Blocked when private, or on another user's page with no fans.
                if (isPrivate || (isOthers && userInfoApi.getUserInfo().getNumFuns() == 0)) {
                    return;
                }
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.funsPath, b, this, true);
                EventUtils.onEvent("person_homepage_click_funs");
                break;
            }
            case R.id.m4399_activity_personal_homepage_groups_ll: {
                // Unlike the other navigation cases, the event is logged before the privacy and
                // count checks.
                EventUtils.onEvent("others_userinfo_click_group");
                if (isPrivate || (isOthers && userInfoApi.getUserInfo().getNumTag() == 0)) {
                    return;
                }
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.othersGroupPath, b, this, true);
                break;
            }
            case R.id.m4399_activity_personal_homepage_foot_rl: {

                // Visitors follow the same rule: private, or another user's page with zero
                // visitors, means nothing opens.
                if (isPrivate) {
                    return;
                }
                if (isOthers && userInfoApi.getUserInfo().getNumVisitor() == 0) {
                    return;
                }

                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.visitorPath, b, this, true);
                EventUtils.onEvent("person_homepage_click_visitor");
                break;
            }
            case R.id.m4399_activity_homepage_follow_ll: {
                // When isFollowing is false, a dialog offers item 7 and cancel, and the request is
                // sent from onItemClick. Otherwise the request is sent at once; in that branch
                // bool is true, so action is 0 and the follow event is logged.
                bool = isFollowing;
                if (!bool) {
                    List<ContextDialog.ContextDialogItem> dialogItems = new ArrayList<>();
                    dialogItems.add(new ContextDialog.ContextDialogItem(7, getString(R.string.personal_homepage_followed)));
                    dialogItems.add(new ContextDialog.ContextDialogItem(3, getString(R.string.common_cancel)));
                    DialogUtils.showContextDialog(this, userInfo.getNick(), dialogItems, null, this).show();
                } else {
                    int action = bool ? 0 : 1;
                    String event = bool ? "person_homepage_click_follow" : "person_homepage_click_unfollow";
                    followApi.setAction(action);
                    // The provider's default request is switched to followApi before loading, so
                    // the default request is no longer the profile.
                    dataProvider.setApi(followApi);
                    dataProvider.loadData();
                    EventUtils.onEvent(event);
                }
                break;
            }
            case R.id.m4399_activity_personal_homepage_v: {
                // Tapping the verified badge only shows a toast and logs an event.
                ForumsToastUtil.showSuccess(getString(R.string.personal_homepage_v));
                EventUtils.onEvent("person_center_click_v_certification");
                break;
            }
        }
    }


    /*设置菜单*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the owner gets the edit menu; returning true shows the menu in both cases.
        if (!isOthers) {
            getSupportMenuInflater().inflate(R.menu.m4399_menu_personal_center, menu);
            editMenuItem = menu.findItem(R.id.m4399_menu_personal_center_edit);
        }
        return true;
    }

    @Override
    public void onItemClick(final ContextDialog.ContextDialogItem item, Object data) {
        // Ids come from the dialogs built in onClick and onLongClick; 3 (cancel) falls through to
        // default and does nothing.
        switch (item.getId()) {

            case 2:
                PhotoUtil.openAlbum(this, 1, null);
                EventUtils.onEvent("person_homepage_selete_photo_album");
                break;
            case 1:
                PhotoUtil.openCamera(this);
                EventUtils.onEvent("person_homepage_selete_photo_take_photo");
                break;
            case 7:
                // Same mapping as the direct follow path: action 0 when isFollowing is true,
                // otherwise 1.
                int action = isFollowing ? 0 : 1;
                String event = isFollowing ? "person_homepage_click_follow" : "person_homepage_click_unfollow";
                followApi.setAction(action);
                dataProvider.setApi(followApi);
                dataProvider.loadData();
                EventUtils.onEvent(event);
                break;
            case 5:
                // The bitmap is taken from the background on the UI thread. Saving and media
                // scanning run on a worker thread, and the toasts are posted back through handler
                // because they must show on the main thread.
                final Bitmap bitmap = BitmapUtils.drawable2Bitmap(backgroundImage.getDrawable());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 首先保存图片
                        savedImagePath = PhotoUtil.saveImageToGallery(bitmap);
                        if (savedImagePath != null) {
                            // 其次把文件插入到系统图库
                            MediaScanner.scanFile(savedImagePath, "image/jpeg");// 扫描指定路径的图片
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ForumsToastUtil.showSuccess(R.string.m4399_topic_detail_save_photo_success);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ForumsToastUtil.showWarning(R.string.m4399_topic_detail_save_photo_failed);
                                }
                            });
                        }
                    }
                }).start();
                break;
            case 4:
                // The recommendation screen receives the current profile model as a parcelable.
                Bundle b = new Bundle();
                b.putParcelable("intent.extra.personal_home_user_info", userInfo);
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.recommendBgPath, b, this);
                EventUtils.onEvent("person_homepage_selete_photo_recommend");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only another user's background reacts, offering item 5 (save) and cancel. Returning
        // false leaves the press unconsumed, so a click may follow; onClick ignores background
        // taps on other users' pages.
        switch (v.getId()) {
            case R.id.m4399_activity_personal_homepage_custom_bg: {
                EventUtils.onEvent("person_homepage_long_click_bacaground");
                if (isOthers) {
                    List<ContextDialog.ContextDialogItem> backgroundDialogItems = new ArrayList<>();
                    backgroundDialogItems.add(new ContextDialog.ContextDialogItem(5, getString(R.string.m4399_topic_detail_save_photo)));
                    backgroundDialogItems.add(new ContextDialog.ContextDialogItem(3, getString(R.string.common_cancel)));
                    DialogUtils.showContextDialog(this, R.string.m4399_topic_detail_pic_edit, backgroundDialogItems, null, this).show();
                }
                break;
            }
        }
        return false;
    }

    @Override
    public int getScrollOffset() {
        // Computed once the layouts have real sizes, e.g. 300 + 48 = 348. A result of 0 is
        // measured again on the next call.
        if (headerHeight == 0) {
            headerHeight = dataLayout.getMeasuredHeight() + myTopicView.getMeasuredHeight();
        }
        return headerHeight;
    }

    @Override
    public void onTransparencyChanged(boolean transparency) {
        // Transparent uses the base class's actionBarBackground and opaque uses the gradient; the
        // menu is rebuilt so it can match the new bar.
        if (transparency) {
            getSupportActionBar().setBackgroundDrawable(actionBarBackground);
        } else {
            getSupportActionBar().setBackgroundDrawable(titleBarDrawable);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View current, int position, long id) {
        // Position 0 is the header, so list position 1 maps to topic 0. The bounds check skips the
        // header (-1) and anything past the list, but the event is logged either way.
        position--;
        if (position <= topicList.size() - 1 && position >= 0) {
            TopicSimpleDataModel simple = topicList.get(position);
            // A fresh model carrying only tid, tagId and, on another user's page, the owner uid is
            // passed to the detail screen.
            TopicSimpleDataModel mThreadDataModel = new TopicSimpleDataModel();
            mThreadDataModel.setTid(simple.getTid());
            mThreadDataModel.setTagId(simple.getTagId());
            if (isOthers) {
                mThreadDataModel.setUid(othersUid);
            }
            RouterUtil.goToTopicDetail(this, mThreadDataModel);
        }
        EventUtils.onEvent("person_homepage_click_topic");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Identity comparison with the stored item; true is returned even for other items.
        if (item == editMenuItem) {
            EventUtils.onEvent("person_homepage_click_edit");
            RouteRegistry.getInstance().getAuthRouter().open(RouteRegistry.editPersonalInfoPath, this, true);
        }
        return true;
    }

    /**
     * 填充资料信息
     */
    private void bindUserInfo(final PersonalHomepageUserInfoModel userInfo) {
        GlideUtil.getInstance().loadUserIconWithBorder(headerGifImage, userInfo.getAvatar(), 2.5f, headerImage);
        // Privacy 0 is treated as private; onLoadEnd loads topics only for privacy 1.
        isPrivate = userInfo.getPrivacy() == 0;
        nicknameView.setText(userInfo.getNick());
        nicknameView.requestLayout();
        int vState = userInfo.isVerified() ? View.VISIBLE : View.GONE;
        verifiedView.setVisibility(vState);
        String ntTopic = getString(R.string.personal_center_topic_num, userInfo.getNumThread());
        String ntComment = getString(R.string.personal_center_comment_num, userInfo.getNumReply());
        String ntDigest = getString(R.string.personal_center_digest_num, userInfo.getNumDigest());
        // Own and other pages use different labels, both filled with the thread count.
        String myTopic = getString(!isOthers ? R.string.personal_homepage_topic : R.string.personal_homepage_others_topic, userInfo.getNumThread());
        topicNumView.setText(ntTopic);
        commentNumView.setText(ntComment);
        digestNumView.setText(ntDigest);
        levelView.setText(String.valueOf(userInfo.getGrade()));
        medalView.setText(String.valueOf(userInfo.getNumMedal()));
        myTopicView.setText(myTopic);
        // Counts go through ForumsStringUtil.format, and visitors through formatHundredThousand.
        groupsNumView.setText(ForumsStringUtil.format(userInfo.getNumTag()));
        followNumView.setText(ForumsStringUtil.format(userInfo.getNumFollow()));
        funsNumView.setText(ForumsStringUtil.format(userInfo.getNumFuns()));
        feedNumView.setText(ForumsStringUtil.format(userInfo.getNumFeed()));
        footprintView.setText(ForumsStringUtil.formatHundredThousand(userInfo.getNumVisitor()));
        // A blank sign becomes the default only on the own page. For another user a blank sign
        // skips setText, so the previous text stays.
        String sign = StringUtils.isBlank(userInfo.getSign()) && !isOthers ? getString(R.string.personal_homepage_default_self_sign) : userInfo.getSign();
        if (!StringUtils.isBlank(sign)) {
            signView.setText(sign);
        }

        // Headgear loads only when non-blank, while the background is always requested, even for a
        // blank value.
        if (!StringUtils.isBlank(userInfo.getHeadgear())) {
            GlideUtil.getInstance().loadImage(headgearImage, userInfo.getHeadgear(), true,
                    R.color.m4399_transparent, R.color.m4399_transparent, null, null, DiskCacheStrategy.SOURCE);
        }
        //加载背景图片
        GlideUtil.getInstance().loadImage(backgroundImage, userInfo.getBackGround(), true,
                R.color.m4399_hui_ebebeb, R.color.m4399_transparent);
        // The follow button reflects the isBeenFollow status code; see updateFollowButton for the
        // mapping.
        updateFollowButton(userInfo.getIsBeenFollow());
    }

    @Override
    public void onLoadCache(ApiRequest request) {
        // Only the profile is bound from cache, so the header fills in before the network
        // response.
        if (request instanceof PersonalZoneRequest) {
            PersonalZoneRequest zoneRequest = (PersonalZoneRequest) request;
            userInfo = zoneRequest.getUserInfo();
            bindUserInfo(userInfo);
        }
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        super.onLoadEnd(request);
        // Cached responses and codes other than 100 return here, after the base handling.
        if (request.isFromCache() || request.getCode() != 100) {
            return;
        }
        // The bottom bar is shown only on other users' pages. Privacy 1 starts the topic load and
        // hides the empty state; otherwise refreshing stops, the private empty state shows, the
        // list is cleared and a warning toast appears.
        if (request instanceof PersonalZoneRequest) {
            bottomLayout.setVisibility(isOthers ? View.VISIBLE : View.GONE);
            dividerView.setVisibility(isOthers ? View.VISIBLE : View.GONE);
            userInfo = ((PersonalZoneRequest) request).getUserInfo();
            if (userInfo.getPrivacy() == 1) {
                loadTopicList();
                showEmptyState(false, true);
            } else {
                refreshView.setRefreshComplete();
                showEmptyState(true, true);
                if (topicList != null) {
                    topicList.clear();
                    adapter.notifyDataSetChanged();

                }
                ForumsToastUtil.showWarning(R.string.personal_homepage_private_tips);
            }
        }
    }

    @Override
    public void onLoadFailure(Throwable error, ApiRequest request) {
        super.onLoadFailure(error, request);
        // Any failure stops the refresh spinner; a failed profile also leaves the follow button
        // disabled until a later topic load succeeds or a refresh completes.
        refreshView.setRefreshComplete();
        if (request instanceof PersonalZoneRequest) {
            followLayout.setClickable(false);
        }
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        super.onLoadStart(request);
        // The spinner is driven only by profile loads, including the first one from prepareData.
        if (request instanceof PersonalZoneRequest) {
            refreshView.setOnRefreshing();
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        refreshView.setRefreshComplete();
        // Set on every success, whatever the request type.
        bottomLayout.setVisibility(isOthers ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(isOthers ? View.VISIBLE : View.GONE);
        if (request instanceof TopicDateListRequest) {
            followLayout.setClickable(true);
            adapter.notifyDataSetChanged();
            // After topics load, the non-private empty state appears only if topicList is empty.
            showEmptyState(topicList.isEmpty(), false);
        } else if (request instanceof PersonalZoneRequest){
            userInfo = ((PersonalZoneRequest) request).getUserInfo();
            bindUserInfo(userInfo);
            // Bound first, then copied into the session if the profile is the logged-in user's
            // own.
            syncUserInfo(userInfo);
        } else if (request instanceof FeedFollowRequest) {
            if (userInfoApi.getUserInfo() != null) {
                // Action 0 counts as a follow: fans + 1, otherwise - 1, clamped at 0. Example: 0
                // fans and an unfollow gives -1, shown as 0.
                boolean followed = followApi.getAction() == 0;
                int num = followed ? (userInfoApi.getUserInfo().getNumFuns() + 1) : (userInfoApi.getUserInfo().getNumFuns() - 1);
                num = num < 0 ? 0 : num;
                funsNumView.setText(String.valueOf(num));
                userInfoApi.getUserInfo().setNumFuns(num);
                /*关注成功*/
                ForumsToastUtil.showSuccess(followApi.getMessage());
                // The button and other screens, through the broadcast, take the status returned by
                // the server.
                updateFollowButton(followApi.getFollowStatus());
                BroadcastUtil.sendFollowOperationBroadcast(followApi.getFollow(), followApi.getFollowStatus());
            }
        } else if (request instanceof FriendAddRequest) {
            ForumsToastUtil.showSuccess(request.getMessage());
        }
        // The guide page is requested after every success on another user's page; the setting key
        // is passed in with it.
        if (isOthers) {
            GuidePageManager.getInstance().show(this, SettingKey.HAD_SHOW_GUIDE_PAGE_PERSONAL_HOME);
        }
    }

    @Override
    public void onRefreshStarted(View view) {

    }

    @Override
    public void onAuthChanged(boolean isLogin) {
        // A login can make othersUid equal to the current uid, so isOthers and the title are
        // recomputed and the profile reloaded; logouts are ignored.
        if (isLogin) {
            UserSession session = LoginManager.getInstance().getSession();
            String currentUId = session != null && session.getCurrentUser() != null ?
                    session.getCurrentUser().getUid() : "";
            isOthers = !StringUtils.isBlank(othersUid) && !othersUid.equals("0");
       /*判断是否是自己的个人中心*/
            if (isOthers && othersUid.equals(currentUId)) {
                isOthers = false;
            }
            setTitle(isOthers ? R.string.personal_homepage_others_label : R.string.personal_homepage_label);
            dataProvider.loadData(userInfoApi);
        }
    }

    private void showEmptyState(boolean visible, boolean isPrivate) {
        // The parameter shadows the isPrivate field. Hiding returns early; showing picks the
        // private or empty artwork and text.
        int visibility = visible ? View.VISIBLE : View.GONE;
        tipsLayout.setVisibility(visibility);
        if (!visible) {
            return;
        }
        ImageView emptyImage = (ImageView) findViewById(R.id.m4399_activity_personal_homepage_empty_img);
        TextView emptyText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_empty_tv);
        int id = isPrivate ? R.drawable.m4399_activity_personal_homepage_private : R.drawable.m4399_activity_personal_homepage_empty;
        emptyImage.setBackgroundResource(id);
        int stringId = isPrivate ? R.string.personal_homepage_private : R.string.personal_homepage_empty;
        emptyText.setText(getResources().getText(stringId));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are all forwarded to PermissionManager, without the permissions or
        // grant arrays.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode);
    }

    /**
     * 裁剪图片
     *
     * @param filePath 图片本地路径
     */
    private void cropImage(String filePath) {

        // A blank path is only logged.
        if (StringUtils.isBlank(filePath)) {
            MyLog.warn("crop image path is null");
            return;
        }

        // The crop screen is opened from the application's current activity, not necessarily this
        // one, and returns with request code 102.
        BaseActivity activity = ForumsApplication.getApplication().getCurrentActivity2();
        if (activity == null) {
            MyLog.warn("getTopActivity return null");
            return;
        }

        Bundle b = new Bundle();
        b.putString("intent.extra.image.path", filePath);
        // The profile model travels with the image path so the crop screen has the user's data.
        b.putParcelable("intent.extra.personal_home_user_info", userInfo);
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.backgroundCropPath, b, activity, true, 102);
    }

    /**
     * Status 3 shows mutual follow, 0 shows not followed and any other value shows followed;
     * isFollowing ends up true only for 0.
     */
    private void updateFollowButton(int action) {
        int bgResId;
        int colorResId;
        int textResId;
        Drawable drawable;
        boolean unfollowed = action == 0;
        boolean eachOther = action == 3;
        if (eachOther) {
            /*已互相关注*/
            bgResId = R.drawable.m4399_ic_follow_mutual;
            colorResId = R.color.m4399_hei_333333;
            textResId = R.string.m4399_common_mutual_followed;
        } else if (unfollowed) {
            /*未关注*/
            bgResId = R.drawable.m4399_ic_personal_homepage_follow;
            colorResId = R.color.m4399_lan_0084e0;
            textResId = R.string.personal_homepage_follow;
        } else {
            /*已关注*/
            bgResId = R.drawable.m4399_ic_already_follow;
            colorResId = R.color.m4399_hei_333333;
            textResId = R.string.m4399_common_followed;
        }
        drawable = getResources().getDrawable(bgResId);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        followView.setText(getText(textResId));
        followView.setCompoundDrawables(drawable, null, null, null);
        followView.setTextColor(getResources().getColor(colorResId));
        isFollowing = unfollowed;
    }


    /**
     * 当Activity被回收的时候
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the camera and avatar state after recreation; avatarOperation must already
        // exist, which initViews ensures.
        super.onRestoreInstanceState(savedInstanceState);
        PhotoUtil.onRestoreInstanceState(savedInstanceState);
        avatarOperation.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 当Activity被回收的时候，保存拍照的图片的路径，免得后续得不到该路径
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the photo paths so a camera result can still be matched after the activity is
        // recreated.
        super.onSaveInstanceState(outState);
        PhotoUtil.onSaveInstanceState(outState);
        avatarOperation.onSaveInstanceState(outState);
    }

    /*在当前用户个人中心时，同步个人信息*/
    private void syncUserInfo(PersonalHomepageUserInfoModel userInfo) {
        // Returns unless the session user and this profile share a uid. Sign, nickname and avatar
        // are copied only when one differs, then the edit broadcast tells listeners, this
        // activity's receiver included, to refresh from the session.
        if (userInfo == null) {
            return;
        }
        UserDataModel currentDataModel = LoginManager.getInstance().getSession().getCurrentUser();
        if (currentDataModel == null) {
            return;
        }
        UserInfoModel currentInfo = currentDataModel.getUserInfo();
        if (currentInfo == null) {
            return;
        }
        if (!currentInfo.getUid().equals(userInfo.getUid())) {
            return;
        }
        if (!StringUtils.equals(currentInfo.getAvatar(), userInfo.getAvatar())
                || !StringUtils.equals(currentInfo.getNickName(), userInfo.getNick())
                || !StringUtils.equals(currentInfo.getSign(), userInfo.getSign())) {
            currentInfo.setSign(userInfo.getSign());
            currentInfo.setNickName(userInfo.getNick());
            currentInfo.setAvatar(userInfo.getAvatar());
            currentDataModel.setUserInfo(currentInfo);
            BroadcastUtil.sendPersonalInfoEditBroadcast();
        }
    }


}
