/*
 * The main feed tab. A list fragment whose FeedListRequest (subscribe set to 1, offset paging)
 * fills feedList, shown through a FeedAdapter under a header that holds an empty-follow prompt and
 * two theme slots. onLoadSuccess switches between the list and empty layouts and shows the post
 * button and guide page. On cache-saving loads it also scrolls to the top and fills the theme
 * slots of every header created. A BaseFeedBroadcastReceiver shares feedList and the adapter to
 * apply feed broadcasts, and auth changes start a full refresh.
 */
package com.m4399.forums.controllers.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.base.controller.ForumsCommonListFragment;
import com.m4399.forums.base.request.feed.FeedListRequest;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.guide.GuidePageManager;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.feed.FeedThemeModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 首页动态 Fragment
 */
public class MainFeedFragment extends ForumsCommonListFragment implements View.OnClickListener, UserSession.AuthListener {

    private FeedListRequest feedApi;
    /**
     * The same list object the request fills. The adapter and the broadcast receiver are built
     * around it, so it must be set in validateIntent before either is created.
     */
    List<FeedModel> feedList;

    private ImageView postButton;
    private BaseFeedBroadcastReceiver feedReceiver;
    private View emptyLayout;
    private View emptyGoButton;

    /**
     * Divider height read from the list in initView. showEmptyFeed sets the divider to 0, and
     * showFeedList restores this saved value.
     */
    private int dividerHeight;
    /**
     * Every header inflated by createHeaderView, kept so that theme data can be written into each
     * of them.
     */
    private ArrayList<View> headerViews = new ArrayList<>();

    @Override
    protected void validateIntent(Intent intent) {
        super.validateIntent(intent);

        LoginManager.getInstance().getSession();

        feedApi = new FeedListRequest();
        feedApi.setSubscribe(1);
        feedApi.setPagingMode("offset");
        feedList = feedApi.getItems();

        dataProvider.setApi(feedApi);
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        // Calls createAdapter so that the receiver and the list share one FeedAdapter, because
        // createAdapter builds it only once.
        feedReceiver = new BaseFeedBroadcastReceiver(feedList, (FeedAdapter) createAdapter()) {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // After a delete, an empty list reruns onLoadSuccess to show the empty layout. A
                // list left with a single recommended feed is refreshed from the server instead.
                if ("com.m4399.forums.base.constance.BroadcastAction.feed_delete".equals(action)) {
                    super.onReceive(context, intent);
                    if (feedList.isEmpty()) {
                        onLoadSuccess(feedApi);
                    } else if (feedList.size() == 1 && feedList.get(0).isRecommend()) {
                        onRefreshStarted(null);
                    }
                } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_add".equals(action)) {
                    super.onReceive(context, intent);
                    // After an add, a non-empty list hides the empty prompt and restores the
                    // dividers.
                    if (!feedList.isEmpty()) {
                        showFeedList();
                    }
                } else {
                    super.onReceive(context, intent);
                }
            }
        };
        return feedReceiver;
    }

    @Override
    protected String[] getFilterActions() {
        // Listens to the base feed actions plus the follow-status update, which the receiver
        // handles in its default branch.
        return CollectionsUtil.add(BaseFeedBroadcastReceiver.FEED_ACTIONS,
                new String[]{"com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update"});
    }

    @Override
    protected BaseListAdapter createAdapter() {
        // Built lazily once, so createReceiver and the list base class get the same instance.
        if (adapter == null) {
            adapter = new FeedAdapter(getActivity(), feedList, listWrapper);
        }
        return adapter;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The base setup and the post-button inflation both target contentContainer, so the button
        // sits in the same container as the list.
        super.initView(contentContainer, savedInstanceState);
        ViewUtils.getLayoutInflater(getActivity()).inflate(R.layout.m4399_view_post_feed_btn, contentContainer);
        postButton = (ImageView) contentContainer.findViewById(R.id.m4399_view_post_feed_btn);
        postButton.setOnClickListener(this);

        // Raises the back-to-top button by 99 dp, converted to pixels for this screen.
        listWrapper.setBackToTopMarginBottom(DensityUtils.dip2px(getActivity(), 99.0f), false);
        ((ForumsPtrNetWorkView) ptrView).setGoListener(this);
        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_feed_empty_tips);
        ((ForumsPtrNetWorkView) ptrView).setSubEmptyResId(R.string.m4399_feed_follows_empty_sub_tips);

        // feedReceiver must already exist here, so createReceiver has to run before initView.
        feedReceiver.setListView(listView);

        dividerHeight = listView.getDividerHeight();

        ((FeedAdapter) adapter).setListWrapper(listWrapper);
    }

    private void showFeedList() {
        emptyLayout.setVisibility(View.GONE);
        // Only resets the dividers when showEmptyFeed has changed them.
        if (listView.getDividerHeight() != dividerHeight) {
            listView.setDividerHeight(dividerHeight);
            listView.setHeaderDividersEnabled(true);
        }
        // Moves the post button to its normal bottom offset; the empty state uses a separate
        // dimension.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) postButton.getLayoutParams();
        marginLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.m4399_feed_post_btn_bottom);
    }

    private void showEmptyFeed() {
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setDividerHeight(0);
        listView.setHeaderDividersEnabled(false);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) postButton.getLayoutParams();
        marginLayoutParams.bottomMargin =
                getResources().getDimensionPixelOffset(R.dimen.m4399_feed_post_btn_empty_bottom);
    }

    @Override
    protected View getHeaderView() {
        // Each call inflates a new header and rebinds emptyLayout and emptyGoButton to it, so
        // those fields refer only to the latest header.
        View headerView = createHeaderView();
        emptyLayout = headerView.findViewById(R.id.m4399_fragment_main_feed_follow_empty_ll);
        emptyGoButton = headerView.findViewById(R.id.m4399_fragment_main_feed_follow_empty_go_tv);
        emptyGoButton.setOnClickListener(this);
        return headerView;
    }

    protected View createHeaderView() {
        View v = ViewUtils.getLayoutInflater(getActivity()).inflate(R.layout.m4399_fragment_main_feed_header, null);
        headerViews.add(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //去添加关注
            case R.id.m4399_fragment_main_feed_follow_empty_go_tv:
                RouteRegistry.getInstance().getAuthRouter().open(RouteRegistry.addFollowPath, getActivity(), true);
                EventUtils.onEvent("tab_feed_null_click_go_rightnow", getActivity());
                break;
            case R.id.m4399_fragment_main_feed_header_theme1_ll:
            case R.id.m4399_fragment_main_feed_header_theme2_ll:
                //跳转到话题(主题)详情
                FeedThemeModel feedTheme = (FeedThemeModel) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putParcelable("intent.extra.feed_theme_model", feedTheme);
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.feedThemeDetailPath, bundle, getActivity(), true);
                EventUtils.onEvent("tab_feed_goto_theme_detail", this);
                break;
            //跳转到话题总列表
            case R.id.m4399_fragment_main_feed_header_theme_all:
                RouterUtil.gotoThemeList(getActivity());
                break;
            // 跳转到发动态
            case R.id.m4399_view_post_feed_btn:
                // Stops here, without opening the post page, when the login check fails.
                if (!VerifyUtil.verfiyLogin(v.getContext())) {
                    return;
                }
                RouterUtil.goToPostFeed(getActivity(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedModel feed = (FeedModel) parent.getAdapter().getItem(position);
        // A non-recommended feed is marked with follow status 1 before the adapter handles the
        // click.
        if (feed != null && !feed.isRecommend()) {
            feed.setFollowStatus(1);
        }
        ((FeedAdapter) adapter).onItemClick(parent, view, position, id);
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);

        // 显示发动态按钮, 显示引导页
        if (!feedApi.isEmpty()) {
            postButton.setVisibility(View.VISIBLE);
            if (getUserVisibleHint()) {
                GuidePageManager.getInstance().show(getActivity(), SettingKey.HAD_SHOW_GUIDE_PAGE_MAIN_FEED);
            }
        }

        // 判读为空数据的位置
        if (!feedList.isEmpty()) {
            showFeedList();
        } else {
            showEmptyFeed();
        }
        adapter.notifyDataSetChanged();

        /**
         * 滚动顶部和填充话题
         */
        if (request.shouldSaveCache()) {
            // The scroll to the top is posted 50 ms later, so it runs after this method and the
            // adapter refresh above.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            }, 50);

            // The four arrays run in parallel: index i names slot i's container, image, title and
            // type-icon views.
            final int[] themes = new int[]{R.id.m4399_fragment_main_feed_header_theme1_ll, R.id.m4399_fragment_main_feed_header_theme2_ll};
            final int[] themeIvs = new int[]{R.id.m4399_fragment_main_feed_header_theme1_iv, R.id.m4399_fragment_main_feed_header_theme2_iv};
            final int[] themeTvs = new int[]{R.id.m4399_fragment_main_feed_header_theme1_tv, R.id.m4399_fragment_main_feed_header_theme2_tv};
            final int[] themeTypeIvs = new int[]{R.id.m4399_fragment_main_feed_header_theme1_type_iv, R.id.m4399_fragment_main_feed_header_theme2_type_iv};
            List<FeedThemeModel> feedThemeList = feedApi.getThemes();
            for (View headerView : headerViews) {
                GlideUtil glideUtil = GlideUtil.getInstance();
                // Fills at most two slots. With one theme, only slot 0 is written and slot 1 keeps
                // whatever it showed before.
                for (int i = 0; i < themes.length && i < feedThemeList.size(); i++) {
                    FeedThemeModel feedTheme = feedThemeList.get(i);
                    View themeLl = headerView.findViewById(themes[i]);
                    themeLl.setOnClickListener(this);
                    themeLl.setTag(feedTheme);
                    glideUtil.loadImage((ImageView) themeLl.findViewById(themeIvs[i]),
                            feedTheme.getMainFeedPic(), true,
                            R.drawable.m4399_picture_loading_placeholder_max,
                            R.drawable.m4399_picture_loading_placeholder_max,
                            null, null, DiskCacheStrategy.SOURCE, false);
                    ((TextView) themeLl.findViewById(themeTvs[i])).setText(feedTheme.getTitle());
                    ImageView themeTypeIv = (ImageView) themeLl.findViewById(themeTypeIvs[i]);
                    // The type icon is made visible again on each fill.
                    themeTypeIv.setVisibility(View.VISIBLE);
                    glideUtil.loadImage(themeTypeIv, feedTheme.getTypeIcon(), true,
                            R.color.m4399_transparent, R.color.m4399_transparent, null, null);
                }

                headerView.findViewById(R.id.m4399_fragment_main_feed_header_theme_all)
                        .setOnClickListener(this);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Becoming visible shows the guide page only when the feed list already has items.
        if (feedList == null || feedList.isEmpty()) {
            return;
        }
        if (visible) {
            GuidePageManager.getInstance().show(getActivity(), SettingKey.HAD_SHOW_GUIDE_PAGE_MAIN_FEED);
        }
    }

    @Override
    public void onAuthChanged(boolean session) {
        // auth变化时重新刷新动态
        onRefreshStarted(null);
    }

    @Override
    public boolean isStickyHeaderEnabled() {
        return false;
    }
}
