/*
 * Shows one feed theme: a header with the theme's logo, title, feed count, linked description,
 * optional icon and "start" button, above a list of that theme's feeds loaded by a cached
 * FeedSubjectDetailRequest. handleIntent must run first: it takes the theme from the intent,
 * builds the loader and makes feedList the loader's own item list, which the adapter and the
 * broadcast receiver then share. The cache and success callbacks rebind the header and switch
 * between the feed list and an empty view. Feed add and delete broadcasts edit feedList in place,
 * keeping the hot and newest section title rows consistent. The action bar background swaps as the
 * header scrolls.
 */
package com.m4399.forums.controllers.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.controller.ForumsTransparentListActivity;
import com.m4399.forums.base.request.feed.FeedSubjectDetailRequest;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.feed.FeedThemeModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnLoadCacheListener;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.List;

/**
 * 动态专题详情
 */
public class FeedThemeDetailActivity extends ForumsTransparentListActivity
        implements View.OnClickListener, ForumsTransparentListActivity.TransparencyListener, OnLoadCacheListener,
        UserSession.AuthListener {

    /**
     * Set in handleIntent; its getItems() list is the one aliased by feedList, and it also holds
     * the hot feeds and the "newest" title row.
     */
    private FeedSubjectDetailRequest feedLoader;
    /**
     * Seeded from the intent, then replaced by the loader's theme on each cache or network result.
     */
    private FeedThemeModel themeModel;
    private List<FeedModel> feedList;

    private View headerView;
    private ImageView postFeedButton;
    private View infoLayout;
    private ImageView logoImage;
    private TextView titleText;
    private TextView feedCountText;
    private TextView descText;
    private ImageView iconImage;
    private TextView startButton;

    /**
     * The list's original divider height, saved before it is zeroed so it can be restored once
     * feeds exist.
     */
    private int savedDividerHeight;
    private View emptyView;

    /**
     * Gradient used while the action bar is not transparent; the transparent state uses the
     * inherited actionBarBackground.
     */
    private Drawable actionBarBackground2;

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        // The list seems to be laid out as [hot title, hot feeds..., newest title, new feeds...];
        // the index math below relies on that order.
        return new BaseFeedBroadcastReceiver(feedList, (FeedAdapter) createAdapter()) {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.m4399.forums.base.constance.BroadcastAction.feed_add".equals(action)) {
                    FeedModel feedModel = intent.getParcelableExtra("intent.extra.feed_model");
                    // Only feeds posted to this theme are inserted.
                    if (feedModel != null && feedModel.getThemeId() == themeModel.getId()) {
                        // With no rows yet, the newest title row is added first, so the new feed
                        // goes at index 1, and onLoadSuccess is called again to hide the empty
                        // view and restore dividers.
                        if (feedList.isEmpty()) {
                            feedLoader.addNewHeader();
                            intent.putExtra("intent.extra.new_feed_model_list_index", 1);
                            super.onReceive(context, intent);
                            FeedThemeDetailActivity.this.onLoadSuccess(feedLoader);
                        } else {
                            int hotFeedCount = feedLoader.getHotFeeds().size();
                            // True when the list holds only the hot title and hot feeds, with no
                            // newest title yet; e.g. 3 hot feeds and 4 rows.
                            if (hotFeedCount > 0 && hotFeedCount + 1 == feedList.size()) {
                                // 热门动态在顶部,把"最新动态"标题也加上
                                feedLoader.addNewHeader();
                            }
                            // Insert position skips the hot title, hot feeds and newest title:
                            // with 3 hot feeds it is 0 + 3 + 1, so 5; with no hot feeds it is 1,
                            // just after the newest title.
                            intent.putExtra("intent.extra.new_feed_model_list_index", hotFeedCount > 0 ? hotFeedCount + 2 : 1);
                            super.onReceive(context, intent);
                        }
                    }
                } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_delete".equals(action)) {
                    FeedModel feedModel = intent.getParcelableExtra("intent.extra.feed_model");
                    // Removed from the flat list and, below, from the hot list, since a feed may
                    // sit in both.
                    feedList.remove(feedModel);

                    List<FeedModel> hotFeeds = feedLoader.getHotFeeds();
                    if (hotFeeds.size() > 0) {
                        hotFeeds.remove(feedModel);
                        if (hotFeeds.size() == 0) { // 已删除所有的"热门动态"
                            // Row 0 is the hot title, dropped once its section has no feeds.
                            feedList.remove(0);
                        }
                    }
                    FeedModel newFeedHeader = feedLoader.getNewHeader();
                    int allFeedsCount = feedList.size();
                    // Compared by reference: if the last row is the newest title itself, no new
                    // feeds follow it, so the orphan title goes too.
                    if (allFeedsCount > 0 && feedList.get(allFeedsCount - 1) == newFeedHeader) {
                        // 当前只剩#最新动态#标题
                        feedList.remove(allFeedsCount - 1);
                    }
                    // An emptied list goes through onLoadSuccess so the empty view and zero
                    // dividers come back.
                    if (feedList.isEmpty()) {
                        FeedThemeDetailActivity.this.onLoadSuccess(feedLoader);
                    } else {
                        FeedThemeDetailActivity.this.adapter.notifyDataSetChanged();
                    }
                } else {
                    super.onReceive(context, intent);
                }
            }
        };
    }

    @Override
    protected String[] getReceiverActions() {
        return BaseFeedBroadcastReceiver.FEED_ACTIONS;
    }

    @Override
    protected boolean isStickyHeaderEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_feed_theme_detail;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        if (adapter == null) {
            // Built once and cached in adapter, so calls from both createLocalReceiver and the
            // base class get the same instance bound to feedList.
            adapter = new FeedAdapter(this, feedList, listWrapper,
                    R.layout.m4399_activity_feed_adapter_item_type) {

                @Override
                public int getItemViewType(int position) {
                    // Type 1 marks the empty-state view; type 0 marks title rows (null or feed
                    // type -1); other feeds keep FeedAdapter's types.
                    if (CollectionsUtil.isEmpty(items)) { // 无任何数据时,当前是空提示View
                        return 1;
                    }
                    FeedModel feedModel = items.get(position);
                    if (feedModel == null) {
                        return 0;
                    }
                    if (feedModel.getType() == -1) { // 类型为-1的是"最新动态"标题项
                        return 0;
                    } else {
                        return super.getItemViewType(position);
                    }
                }

                @Override
                public void convert(ForumsViewHolder viewHolder, FeedModel item) {
                    int position = viewHolder.getPosition();
                    // Non-title rows use FeedAdapter's normal binding; title rows only set the
                    // spacer, icon and name.
                    if (getItemViewType(position) != 0) {
                        super.convert(viewHolder, item);
                    } else {
                        viewHolder.setVisible(R.id.m4399_activity_feed_adapter_item_type_blank_v,
                                position != 0); // 顶部标题，不显示顶部间距，底部标题，显示顶部间距
                        TextView typeNameText = (TextView) viewHolder.getView(R.id.m4399_activity_feed_adapter_item_type_name_tv);
                        typeNameText.setCompoundDrawablesWithIntrinsicBounds(item.getFeedTypeIcon(), 0, 0, 0);
                        typeNameText.setText(item.getFeedTypeName());
                    }
                }

                @Override
                public boolean isPagingEnabled() {
                    // Paging and load-more are off: all feeds come from a single request.
                    return false;
                }

                @Override
                public boolean canLoadMore() {
                    return false;
                }
            };
        }
        return adapter;
    }

    @Override
    protected View getHeaderView() {
        // Kept in a field because initViews looks up every header child in it.
        headerView = ViewUtils.getLayoutInflater(this).inflate(R.layout.m4399_activity_feed_theme_detail_header, listView, false);
        return headerView;
    }

    @Override
    public int getScrollOffset() {
        // The info block's height is the scroll offset reported to the transparent-list base
        // class.
        return infoLayout.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_view_post_feed_btn:// 发布话题
                // Opens the post-feed page prefilled with this theme's title and id.
                RouterUtil.goToPostFeed(this, themeModel.getTitle(), String.valueOf(themeModel.getId()));
                break;
            case R.id.m4399_activity_feed_theme_detail_header_start_tv:
                // 立即参与,跳转到指定页面
                ForumsHandleUrlUtils.handleUrlJump(FeedThemeDetailActivity.this, themeModel.getUrl());
                EventUtils.onEvent("theme_detail_click_go_right_now");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((FeedAdapter) adapter)
                .onItemClick(parent, view, position, id);
    }

    private void bindThemeHeader() {
        // Guards the call made from initViews when the intent carried no usable theme.
        if (themeModel == null) {
            return;
        }
        GlideUtil.getInstance()
                .loadImage(logoImage, themeModel.getPic(), true);
        titleText.setText(themeModel.getTitle());
        String feedCountStr = getResources().getString(R.string.m4399_feed_theme_list_feed_count,
                themeModel.getTotalFeedCount());
        feedCountText.setText(feedCountStr);

        String desc = themeModel.getDesc();
        if (StringUtils.isNotBlank(desc)) {
            // A-link markup is converted first, then bare URLs become links.
            SpannableStringBuilder sb = new SpannableStringBuilder(desc);
            SpannableStringUtil.matchALink(sb, null);
            SpannableStringUtil.matchUrl(sb);
            descText.setText(sb);
        }

        String descIcon = themeModel.getDescIcon();
        if (StringUtils.isNotBlank(descIcon)) {
            GlideUtil.getInstance()
                    .loadImage(iconImage, descIcon, true);
        } else {
            // The icon is hidden when no URL is given; a later non-blank URL does not make it
            // visible again.
            iconImage.setVisibility(View.GONE);
        }

        // The start button shows only when the theme has a jump URL, which is what its click
        // opens.
        startButton.setVisibility(StringUtils.isNotBlank(themeModel.getUrl()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadCache(ApiRequest apiRequest) {
        // Callbacks for other requests are ignored.
        if (feedLoader == apiRequest) {
            themeModel = feedLoader.getTheme();
            bindThemeHeader();
            if (!feedLoader.isEmpty()) {
                postFeedButton.setVisibility(View.VISIBLE);
                // Header dividers are turned off so no divider line is drawn below the header.
                listView.setDividerHeight(savedDividerHeight);
                listView.setHeaderDividersEnabled(false);
                emptyView.setVisibility(View.GONE);
            } else {
                // Zero dividers while empty so only the header and empty view show.
                listView.setDividerHeight(0);
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFailure(Throwable error, ApiRequest apiRequest) {
        // A warning toast is shown only when there is nothing to display or the server returned
        // 403; other failures, such as when cached data is present, go to the base handling.
        if (feedLoader == apiRequest && (feedLoader.isEmpty() || feedLoader.getCode() == 403)) {
            ForumsToastUtil.showWarning(apiRequest.getMessage());
            if (feedLoader.getCode() == 403) {
                // A 403 closes the page after the toast.
                closePage(true);
            }
        } else {
            super.onLoadFailure(error, apiRequest);
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest apiRequest) {
        // The base class updates its own state first; the header and empty view are then refreshed
        // from the loader's result.
        super.onLoadSuccess(apiRequest);
        if (feedLoader == apiRequest) {
            themeModel = feedLoader.getTheme();
            bindThemeHeader();
            if (!feedLoader.isEmpty()) {
                postFeedButton.setVisibility(View.VISIBLE);
                // Dividers are reset only when they differ, e.g. after the empty state zeroed
                // them.
                if (listView.getDividerHeight() != savedDividerHeight) {
                    listView.setDividerHeight(savedDividerHeight);
                    listView.setHeaderDividersEnabled(false);
                }
                emptyView.setVisibility(View.GONE);
            } else {
                listView.setDividerHeight(0);
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        setStateViewEnabled(true);
        // Must carry a theme: its id is read right away to build the request.
        themeModel = intent.getParcelableExtra("intent.extra.feed_theme_model");
        feedLoader = new FeedSubjectDetailRequest(themeModel.getId());
        feedLoader.setCacheEnabled(true);
        // Aliases the loader's list, so each load updates the adapter's data directly.
        feedList = feedLoader.getItems();
        dataProvider.setApi(feedLoader);
        // Cached results are delivered to onLoadCache before the network result arrives.
        dataProvider.setOnLoadCacheListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        ViewUtils.getLayoutInflater(this)
                .inflate(R.layout.m4399_view_post_feed_btn, (ViewGroup) rootView);
        postFeedButton = (ImageView) rootView.findViewById(R.id.m4399_view_post_feed_btn);
        postFeedButton.setVisibility(View.VISIBLE);
        postFeedButton.setOnClickListener(this);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) postFeedButton.getLayoutParams();
        layoutParams.bottomMargin = DensityUtils.dip2px(this, 27f);
        // Lifts the back-to-top button to 99dp so it sits above the post button at 27dp.
        listWrapper.setBackToTopMarginBottom(DensityUtils.dip2px(this, 99f), false);

        logoImage = (ImageView) headerView.findViewById(R.id.m4399_activity_feed_theme_detail_header_logo_iv);
        View logoContainerLayout = headerView.findViewById(R.id.m4399_activity_feed_theme_detail_header_logo_container_iv);
        ViewGroup.LayoutParams logoLayoutParams = logoContainerLayout.getLayoutParams();
        logoLayoutParams.width = DeviceUtils.getDeviceWidthPixels(this);
        // Logo area keeps a 720:480 ratio at full width, e.g. a 1080px screen gives 720px height.
        logoLayoutParams.height = (int) (logoLayoutParams.width * 480f / 720f);

        titleText = (TextView) headerView.findViewById(R.id.m4399_activity_feed_theme_detail_header_title_tv);
        feedCountText = (TextView) headerView.findViewById(R.id.m4399_activity_feed_theme_detail_header_feed_count_tv);
        descText = (TextView) headerView.findViewById(R.id.m4399_activity_feed_theme_detail_header_desc_iv);
        iconImage = (ImageView) headerView.findViewById(R.id.m4399_activity_feed_theme_detail_header_icon_iv);
        startButton = (TextView) headerView.findViewById(R.id.m4399_activity_feed_theme_detail_header_start_tv);
        startButton.setOnClickListener(this);

        infoLayout = headerView.findViewById(R.id.m4399_activity_feed_theme_detail_header_info_ll);
        ViewGroup.MarginLayoutParams infoLayoutParamsp = (ViewGroup.MarginLayoutParams) infoLayout.getLayoutParams();
        // The info block starts 84dp above the logo's bottom edge, so it overlaps the picture.
        infoLayoutParamsp.topMargin = logoLayoutParams.height - DensityUtils.dip2px(this, 84f);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 低版本上手动让logo区域高度与信息区域对齐
            headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View logoLayout = headerView.findViewById(R.id.m4399_activity_feed_theme_detail_header_logo_ll);
                    // On each layout pass the logo layout's height is set to the info block's
                    // height plus its top margin.
                    logoLayout.getLayoutParams().height = infoLayout.getMeasuredHeight() +
                            ((ViewGroup.MarginLayoutParams) infoLayout.getLayoutParams()).topMargin;
                }
            });
        }

        emptyView = headerView.findViewById(R.id.m4399_activity_feed_theme_detail_header_empty_tv);
        savedDividerHeight = listView.getDividerHeight();
        // Dividers stay hidden until a load shows there are feeds.
        listView.setDividerHeight(0);

        // Fills the header from the intent's theme before any data arrives.
        bindThemeHeader();

        actionBarBackground2 = getResources().getDrawable(R.drawable.m4399_shape_gradient_bg);
        getSupportActionBar().setBackgroundDrawable(actionBarBackground2);
        setTransparencyListener(this);
    }

    @Override
    public void onAuthChanged(boolean login) {
        // Login or logout reloads the list with the new session.
        onRefreshStarted(null);
    }

    @Override
    public void onTransparencyChanged(boolean transparent) {
        if (transparent) {
            getSupportActionBar().setBackgroundDrawable(actionBarBackground);
        } else {
            getSupportActionBar().setBackgroundDrawable(actionBarBackground2);
        }
        // Menu items are redrawn to suit the new background.
        invalidateOptionsMenu();
    }
}
