/*
 * Binds FeedModel rows to a set of feed layouts, choosing each row's layout from the feed type
 * and, for forwarded feeds, from the type of the feed they wrap. Row views bind themselves through
 * FeedItemView.setItemData and send their clicks back to onClick, which opens screens, toggles
 * likes or starts network requests. Every request goes through one NetworkDataProvider whose
 * callbacks on this adapter show and dismiss a shared progress dialog, roll back failed likes and
 * announce deletes, likes and follows by broadcast. currentFeed carries the feed from the "more"
 * popup click to the later menu selection in onItemSelected.
 */
package com.m4399.forums.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.request.feed.CommentDeleteRequest;
import com.m4399.forums.base.request.feed.FeedDeleteRequest;
import com.m4399.forums.base.request.feed.FeedClickRequest;
import com.m4399.forums.base.feed.FeedFollowRequest;
import com.m4399.forums.base.request.feed2.FeedRecommendRequest;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.models.feed.FeedCommentModel;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.ui.views.PopupMenu;
import com.m4399.forums.ui.views.SpinnerPopup;
import com.m4399.forums.ui.views.abslistview.ForumsAbsListViewWrapper;
import com.m4399.forums.ui.views.feed.FeedItemView;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsClickableUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MemoryHandler;
import com.m4399.forumslib.utils.ViewUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedAdapter extends ScaleAnimationAdapter<FeedModel> implements View.OnClickListener,
        OnProviderLoadListener, AdapterView.OnItemClickListener, SpinnerPopup.OnItemSelectListener {

    /**
     * Order matters: getFeedViewType returns indexes into this array (plus typeOffset), so
     * reordering or inserting entries changes which layout each feed type gets.
     */
    public static final int[] itemLayouts = {R.layout.m4399_activity_feed_adapter_item_deleted,
            R.layout.m4399_activity_feed_adapter_item_normal,
            R.layout.m4399_activity_feed_adapter_item_topic,
            R.layout.m4399_activity_feed_adapter_item_forward_normal,
            R.layout.m4399_activity_feed_adapter_item_forward_deleted,
            R.layout.m4399_activity_feed_adapter_item_recommend_user,
            R.layout.m4399_activity_feed_adapter_item_share,
            R.layout.m4399_activity_feed_adapter_item_video,
            R.layout.m4399_activity_feed_adapter_item_forward_topic,
            R.layout.m4399_activity_feed_adapter_item_forward_topic_deleted,
            R.layout.m4399_activity_feed_adapter_item_forward_video};

    /**
     * Read by isListWrapperReady; setListWrapper can replace it after construction.
     */
    private ForumsAbsListViewWrapper listWrapper2;

    /**
     * One dialog is shared by all requests: onLoadStart shows it for follow and some other
     * requests, and onLoadEnd dismisses it for every request.
     */
    private CommonProgressDialog loadingDialog;

    private NetworkDataProvider dataProvider;
    /**
     * Holds up to five spans keyed by integer; in the code here it is only emptied, on every
     * notifyDataSetChanged.
     */
    private LruCache<Integer, SpannableStringBuilder> spanCache = new LruCache<>(5);

    private UserSession session;
    private FeedDeleteRequest deleteFeedProvider;
    private CommentDeleteRequest deleteCommentProvider;
    private FeedRecommendRequest recommendUsersProvider;
    private FeedFollowRequest followProvider;
    /**
     * This is the number of custom layouts that mergeLayouts places before itemLayouts.
     * getFeedViewType adds it to every type it returns, so each type still points at the matching
     * default layout.
     */
    private int typeOffset;

    public FeedAdapter(Context context, List<FeedModel> models, ForumsAbsListViewWrapper listWrapper) {
        this(context, models, listWrapper, itemLayouts);
    }

    /**
     * Returns true only when a wrapper has been set and that wrapper reports it is flinging.
     */
    public boolean isListWrapperReady() {
        return listWrapper2 != null && listWrapper2.isFlinging();
    }

    /**
     * The same layouts array feeds both mergeLayouts and the typeOffset test, so the superclass
     * layout list and the type numbering stay in step.
     */
    public FeedAdapter(Context context, List<FeedModel> models, ForumsAbsListViewWrapper listWrapper, int... layouts) {
        super(context, models, mergeLayouts(layouts));
        // Passing itemLayouts itself gives offset 0, and so does an empty custom array, which
        // mergeLayouts also turns into itemLayouts. For example, two custom layouts give
        // typeOffset 2, so a type-4 feed maps to 8, which in the merged array is itemLayouts[6].
        typeOffset = (layouts == itemLayouts) ? 0 : layouts.length;
        dataProvider = new NetworkDataProvider(null, null);
        // This adapter receives the start, success, failure and end callbacks for every request
        // loaded through dataProvider.
        dataProvider.setOnProviderListener(this);

        this.listWrapper2 = listWrapper;
        loadingDialog = DialogUtils.createProgressDialog(context, "");

        session = LoginManager.getInstance().getSession();
        deleteFeedProvider = new FeedDeleteRequest();
        deleteCommentProvider = new CommentDeleteRequest();
        recommendUsersProvider = new FeedRecommendRequest();
        // Recommended users are fetched two per page, which matches the two recommended-user
        // follow buttons handled in onClick.
        recommendUsersProvider.setPageSize(2);
        recommendUsersProvider.setIsList(1);

        followProvider = new FeedFollowRequest(context);

        DeviceUtils.getDeviceWidthPixels(context);
        context.getResources().getDimension(R.dimen.m4399_feed_comment_margin);

        // One image view is reused for every like animation. It is measured once here so it
        // already has a size when onClick adds it to the decor view.
        ImageView likeAnimView = new ImageView(context);
        likeAnimView.setImageResource(R.drawable.m4399_ic_like_clicked);
        likeAnimView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.likeAnimView = likeAnimView;
    }

    // custom layouts come first, followed by the default feed layouts
    static int[] mergeLayouts(int[] layouts) {
        // Default, null or empty input returns itemLayouts unchanged. Otherwise, for example,
        // input {A, B} yields {A, B} followed by the eleven default layouts, 13 entries in all.
        if (itemLayouts == layouts || layouts == null || layouts.length == 0) {
            return itemLayouts;
        }
        int offset = layouts.length;
        int[] newLayouts = new int[layouts.length + itemLayouts.length];
        for (int i = 0; i < offset; i++) {
            newLayouts[i] = layouts[i];
        }
        for (int i = 0; i < itemLayouts.length; i++) {
            newLayouts[i + offset] = itemLayouts[i];
        }
        return newLayouts;
    }

    @Override
    public void convert(ForumsViewHolder holder, FeedModel model) {
        // Only FeedItemView rows are bound, receiving this adapter with the model; any other row
        // view is left as inflated.
        View itemView = holder.getConvertView();
        if (itemView instanceof FeedItemView) {
            ((FeedItemView) itemView).setItemData(this, model);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // An empty list reports type 1 without adding typeOffset.
        if (CollectionsUtil.isEmpty(dataList)) {
            return 1;
        }
        FeedModel model = dataList.get(position);
        return getFeedViewType(model);
    }

    // the returned value indexes itemLayouts, shifted past any custom layouts
    public int getFeedViewType(FeedModel model) {
        // Index mapping: -2 gives 5, 0 gives 0, 1 gives 1, 2 and 3 give 2, and 4 and 5 give 6.
        // Type 7 gives 7, or 1 when memory is low, and any other type gives 1, each plus
        // typeOffset.
        int type = model.getType();
        switch (type) {
            case -2:
                return typeOffset + 5;
            case 0:
                return typeOffset + 0;
            case 1:
                return typeOffset + 1;
            case 2:
                return typeOffset + 2;
            case 3:
                return typeOffset + 2;
            case 4:
                return typeOffset + 6;
            case 5:
                return typeOffset + 6;
            case 6:
                // Type 6 wraps another feed, and its layout follows the wrapped feed's type.
                // Wrapped 0 gives 4, or 9 when that feed's own wrapped info is type 2 or 3; 1
                // gives 3; 2 and 3 give 8; 4 and 5 give 6. Wrapped 7 gives 10, or 3 when memory is
                // low, and any other wrapped type falls through to 3.
                FeedModel originalFeed = model.getOriginalFeed();
                if (originalFeed != null) {
                    switch (originalFeed.getType()) {
                        case 0:
                            FeedModel originalFeedInfo = originalFeed.getOriginalFeedInfo();
                            if (originalFeedInfo == null) {
                                return typeOffset + 4;
                            }
                            int originalInfoType = originalFeedInfo.getType();
                            if ((originalInfoType == 2 || originalInfoType == 3)) {
                                return typeOffset + 9;
                            }
                            return typeOffset + 4;
                        case 1:
                            return typeOffset + 3;
                        case 2:
                            return typeOffset + 8;
                        case 3:
                            return typeOffset + 8;
                        case 4:
                            return typeOffset + 6;
                        case 5:
                            return typeOffset + 6;
                        case 7:
                            if (MemoryHandler.isLowMemory()) {
                                return typeOffset + 3;
                            }
                            return typeOffset + 10;
                    }
                } else {
                    // A type-6 feed with no wrapped feed is rewritten to type 1 in the model
                    // itself, so later type checks on it treat it as a normal feed.
                    model.setType(1);
                    return typeOffset + 1;
                }
                return typeOffset + 3;
            case 7:
                if (MemoryHandler.isLowMemory()) {
                    return typeOffset + 1;
                }
                return typeOffset + 7;
            default:
                return typeOffset + 1;
        }
    }

    ImageView likeAnimView;

    public UserSession getSession() {
        return session;
    }

    public void setListWrapper(ForumsAbsListViewWrapper listWrapper) {
        this.listWrapper2 = listWrapper;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is emptied before the rows rebind, so no cached span outlives a data change.
        spanCache.evictAll();
        super.notifyDataSetChanged();
    }

    /**
     * Dispatches on the clicked view's id. The model comes from the view's tag, read with the
     * default key or with forum_view_set_tag_key_1 depending on the view, so the binding code must
     * set the matching tag.
     */
    @Override
    public void onClick(final View arg0) {
        switch (arg0.getId()) {
            case R.id.m4399_activity_feed_adapter_item_icon_imv: {// 头像
                FeedModel feedModel = (FeedModel) arg0.getTag(R.id.forum_view_set_tag_key_1);
                RouterUtil.goToPersonHomepage((Activity) arg0.getContext(), feedModel.getUid());
            }
            break;
            case R.id.m4399_activity_feed_adapter_item_follow_tv: {                                                 // 关注
                // Follow, like and comment actions stop here when verfiyLogin returns false.
                if (!VerifyUtil.verfiyLogin(arg0.getContext())) {
                    return;
                }

                FeedModel feedModel = (FeedModel) arg0.getTag();
                followProvider.setFollow(feedModel.getUid());
                dataProvider.loadData(followProvider);

                EventUtils.onEvent("click_follow", context);
            }
            break;

            case R.id.m4399_activity_feed_adapter_item_more_fl: {                 // 更多
                // Stored for onItemSelected, which runs later when an item in the popup is picked.
                currentFeed = (FeedModel) arg0.getTag();
                // A logged-out user compares as uid "0". The single menu item is delete only when
                // the logged-in user's uid equals the feed's uid, and report otherwise.
                String uid = session.isLogin2() ? session.getCurrentUser().getUid() : "0";
                List<SpinnerPopup.SpinnerItem> items = new ArrayList<>();
                if (uid.equals(currentFeed.getUid()))
                    items.add(new SpinnerPopup.SpinnerItem(R.id.m4399_id_forum_menu_delete, R.drawable.m4399_ic_feed_delete, R.string.m4399_common_delete));
                else
                    items.add(new SpinnerPopup.SpinnerItem(R.id.m4399_id_forum_menu_report, R.drawable.m4399_ic_feed_report, R.string.m4399_common_report));

                PopupMenu popupMenu = new PopupMenu(arg0.getContext(), arg0.getRootView());
                popupMenu.setItemClickListener(this);
                popupMenu.setItemLayout(R.layout.m4399_view_menu_item_feed);
                popupMenu.setItems(items);
                popupMenu.setPopupWidth(DensityUtils.dip2px(arg0.getContext(), 76));
                int deviceWidth = DeviceUtils.getDeviceWidthPixels(context);
                int y = ViewUtils.getScreeLocationY(arg0);
                // The popup is 76dp wide and sits with its left edge 91dp from the screen's right
                // edge, its top just below the clicked view. For instance, if 91dp is 273px on a
                // 1080px-wide screen, x is 807.
                popupMenu.showAt(arg0, Gravity.LEFT | Gravity.TOP, deviceWidth - DensityUtils.dip2px(arg0.getContext(), 91), y + arg0.getMeasuredHeight());

            }
            break;
            case R.id.m4399_activity_feed_adapter_item_repeat_count_tv: {                        // 转发
                FeedModel model = (FeedModel) arg0.getTag();
                // Types above 7 are treated as unsupported here, and also in the like, comment and
                // item-click handlers.
                if (model.getType() > 7) {
                    return;
                }

                Bundle extras = new Bundle();
                extras.putParcelable("intent.extra.feed_model", model);
                // The forward screen opens through the auth router, with the feed passed as a
                // parcelable extra.
                RouteRegistry.getInstance().getAuthRouter().open(RouteRegistry.feedForwardPath, extras, context, true);

                EventUtils.onEvent("feed_click_forward", Integer.toString(model.getType()));
            }
            break;
            case R.id.m4399_activity_feed_adapter_item_like_count_tv: {                        // 赞
                FeedModel model = ((FeedModel) arg0.getTag());
                if (model == null || model.getType() > 7) {
                    return;
                }

                if (!VerifyUtil.verfiyLogin(arg0.getContext())) {
                    return;
                }

                // When allowClick refuses a rapid repeat tap, the like is skipped but the event
                // below is still logged.
                if (ForumsClickableUtil.allowClick()) {
                    final TextView tv = (TextView) arg0;
                    // This is an optimistic update: the flag and the count change before the
                    // request runs, and onLoadFailure reverses them. For example, an unliked feed
                    // with 4 likes becomes liked with 5.
                    boolean clicked = !model.isClicked();
                    final FeedModel tag = model;
                    tag.setClicked(clicked);
                    tag.setLike(tag.getLike() + (clicked ? 1 : -1));
                    FeedClickRequest likeRequest = new FeedClickRequest();
                    likeRequest.setTargetView(tv);
                    likeRequest.setFeed(tag);
                    likeRequest.setOperation(clicked ? "add" : "del");

                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m4399_ic_like_clicked, 0, 0, 0);
                    tv.setText(Integer.toString(tag.getLike()));
                    // The view stays unclickable until onLoadEnd re-enables it, so a second toggle
                    // cannot start while this request is pending.
                    tv.setClickable(false);

                    if (clicked) {
                        int[] positions = new int[2];
                        tv.getLocationOnScreen(positions);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The overlay is placed at the like view's screen coordinates, shifted
                        // down by its top padding, inside the activity's decor view. This requires
                        // context to be an Activity.
                        layoutParams.leftMargin = positions[0];
                        layoutParams.topMargin = positions[1] + tv.getPaddingTop();
                        final ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                        // likeAnimView is shared, so it is detached from any earlier parent first;
                        // addView throws for a child that already has a parent.
                        if (likeAnimView.getParent() != null) {
                            ((ViewGroup) likeAnimView.getParent()).removeView(likeAnimView);
                        }
                        decorView.addView(likeAnimView, layoutParams);
                        final ImageView finalAnimView = likeAnimView;
                        AnimatorSet animatorSet = new AnimatorSet();
                        // Over 500 ms the icon doubles in size and fades to 0.2 alpha. At the end
                        // the overlay is removed and, if the feed is still liked, the liked icon
                        // is set again.
                        animatorSet.playTogether(ObjectAnimator.ofFloat(finalAnimView, "scaleX", 1.0f, 2.0f),
                                ObjectAnimator.ofFloat(finalAnimView, "scaleY", 1.0f, 2.0f),
                                ObjectAnimator.ofFloat(finalAnimView, "alpha", 1.0f, 0.2f));
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (tag.isClicked())
                                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m4399_ic_like_clicked, 0, 0, 0);
                                decorView.removeView(finalAnimView);
                            }
                        });
                        animatorSet.setDuration(500);
                        animatorSet.start();
                    } else {
                        // Unliking only swaps back to the plain icon; no overlay is shown.
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m4399_ic_like, 0, 0, 0);
                    }
                    dataProvider.loadData(likeRequest);
                }

                EventUtils.onEvent("feed_detail_like", Integer.toString(model.getType()));

            }
            break;

            case R.id.m4399_activity_feed_adapter_item_delete_tv: {                                    // 删除
                // The delete request starts only after the user confirms in the dialog. The feed
                // is read from the view's tag at that moment, not when the dialog opened.
                DialogUtils.showMessageDialog(arg0.getContext(), R.string.main_feed_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg01, int arg1) {
                        FeedModel tag = (FeedModel) arg0.getTag();
                        deleteFeedProvider.setFeed(tag);
                        dataProvider.loadData(deleteFeedProvider);
                        arg01.dismiss();
                    }
                }).show();

                EventUtils.onEvent("feed_click_delete", context);
            }
            break;
            case R.id.m4399_activity_feed_adapter_item_comment_count_tv: {                    // 评论
                FeedModel tag = (FeedModel) arg0.getTag();
                if (tag.getType() > 7) {
                    return;
                }

                if (!VerifyUtil.verfiyLogin(arg0.getContext())) {
                    return;
                }

                // The comment button opens feed detail with true as the second argument, while the
                // expand-comments button below passes false; both pass true as the third.
                RouterUtil.goToFeedDetail(arg0.getContext(), tag, true, true);

                EventUtils.onEvent("feed_detail_click_comment", Integer.toString(tag.getType()));
            }
            break;
            case R.id.m4399_activity_feed_adapter_item_expand_comment_tv: {                            // 更多评论
                FeedModel tag = (FeedModel) arg0.getTag();
                RouterUtil.goToFeedDetail(arg0.getContext(), tag, false, true);
                EventUtils.onEvent("tab_feed_click_more");
            }
            break;

            case R.id.m4399_activity_feed_adapter_item_recommend_user_1_follow:                        // 关注推荐用户1
            case R.id.m4399_activity_feed_adapter_item_recommend_user_2_follow: {                                // 关注推荐用户2
                if (!VerifyUtil.verfiyLogin(arg0.getContext())) {
                    return;
                }

                // Recommended-user follow buttons carry a FeedCommonUserModel tag instead of a
                // FeedModel.
                FeedCommonUserModel feedModel = (FeedCommonUserModel) arg0.getTag();
                followProvider.setFollow(feedModel.getUid());
                dataProvider.loadData(followProvider);

                EventUtils.onEvent("click_follow", context);
            }
            break;
            case R.id.m4399_activity_feed_adapter_item_recommend_user_change_tv: {                        // 换一批
                // The returned batch is applied in onLoadSuccess to every type -2 row.
                recommendUsersProvider.resetPage();
                dataProvider.loadData(recommendUsersProvider);

                EventUtils.onEvent("feed_recommend_user_recommend_change");
            }
            break;
            case R.id.m4399_activity_feed_adapter_item_more_recommend_fl: {                        // 查看更多
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.feedRecommendPath, context, true);
                EventUtils.onEvent("feed_click_more_recommend");
            }
            break;
            case R.id.m4399_view_feed_comment_delete_iv: {                                // 删除评论
                FeedCommentModel commentModel = (FeedCommentModel) arg0.getTag();
                // Comment deletion has no confirmation step; success is announced by a broadcast
                // in onLoadSuccess.
                deleteCommentProvider.setComment(commentModel);
                dataProvider.loadData(deleteCommentProvider);
            }
            break;
            case R.id.m4399_activity_feed_adapter_item_single_iv:                                        // 单张图片
            case R.id.m4399_activity_feed_adapter_item_imv_1:                                        // 图片1
            {
                FeedModel feedModel = (FeedModel) arg0.getTag(R.id.forum_view_set_tag_key_1);
                // The single image and the first of the three images both open the gallery at
                // index 0.
                openGallery(feedModel, 0);
            }
            break;
            case R.id.m4399_activity_feed_adapter_item_imv_2: {                                        // 图片2
                FeedModel feedModel = (FeedModel) arg0.getTag(R.id.forum_view_set_tag_key_1);
                openGallery(feedModel, 1);
            }
            break;
            case R.id.m4399_activity_feed_adapter_item_imv_3: {                                        // 图片3
                FeedModel feedModel = (FeedModel) arg0.getTag(R.id.forum_view_set_tag_key_1);
                openGallery(feedModel, 2);
            }
            break;
        }
    }

    /**
     * The feed is looked up through the AdapterView's own adapter rather than dataList, so the
     * position follows that adapter's numbering.
     */
    @Override
    public void onItemClick(AdapterView<?> itemView, View arg1, int position, long arg3) {
        FeedModel feed = (FeedModel) (itemView.getAdapter()).getItem(position);
        if (feed == null)
            return;

        if (!ForumsClickableUtil.allowClick()) {
            return;
        }

        int type = feed.getType();
        // Types above 7 show a warning; types 0, -1 and -2 do nothing; all other types open feed
        // detail.
        if (type > 7) {
            ForumsToastUtil.showWarning(R.string.m4399_group_msg_not_support_type);
            return;
        }

        if (type == 0 || -1 == type || -2 == type) {
            return;
        }

        RouterUtil.goToFeedDetail(context, feed, false, true);
    }

    private void openGallery(final FeedModel feedModel, final int position) {
        // Both the thumbnail and the large-image arrays must be non-empty, or nothing opens.
        // position is the index of the tapped image in those lists.
        String[] imgThumbs = feedModel.getSummaryImages();
        if (imgThumbs == null || imgThumbs.length == 0) {
            return;
        }

        String[] bigImgs = feedModel.getBigSummaryImages();
        if (bigImgs == null || bigImgs.length == 0) {
            return;
        }
        ArrayList<String> previewList = new ArrayList<>(Arrays.asList(imgThumbs));
        ArrayList<String> bigPreviewList = new ArrayList<>(Arrays.asList(bigImgs));
        RouterUtil.goToGallery((Activity) context, bigPreviewList, previewList, position);
        EventUtils.onEvent("feed_detail_click_pic", context);
    }


    @Override
    public void onLoading(ApiRequest currentModel, int progress, int max) {

    }

    /**
     * Like requests run without the dialog, and follow shows the "following" message. Other
     * requests of the forums base ApiRequest type show the dialog only when buildUrl returns a
     * positive value, which is then used as the message resource id.
     */
    @Override
    public void onLoadStart(ApiRequest provider) {
        if (provider instanceof FeedClickRequest) {

        } else if (provider == followProvider) {
            loadingDialog.setMessageResource(R.string.m4399_common_following);
            loadingDialog.show();
        } else if (provider instanceof com.m4399.forums.base.request.ApiRequest) {
            com.m4399.forums.base.request.ApiRequest request = (com.m4399.forums.base.request.ApiRequest) provider;
            if (request.buildUrl() > 0) {
                loadingDialog.setMessageResource(request.buildUrl());
                loadingDialog.show();
            }
        }
    }

    /**
     * Like and follow successes broadcast and return early, so they never reach the success toast
     * at the end; the delete-feed, delete-comment and recommended-user cases fall through to it.
     */
    @Override
    public void onLoadSuccess(ApiRequest provider) {
        if (provider == deleteFeedProvider) {
            Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.feed_delete");
            intent.putExtra("intent.extra.feed_model", deleteFeedProvider.getFeed());
            BroadcastUtil.sendBroadcast(intent);
        } else if (provider == deleteCommentProvider) {
            Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.feed_comment_delete");
            intent.putExtra("intent.extra.feed_comment_model", deleteCommentProvider.getComment());
            BroadcastUtil.sendBroadcast(intent);
        } else if (provider instanceof FeedClickRequest) {
            FeedModel model = ((FeedClickRequest) provider).getFeed();
            Intent intent = new Intent(model.isClicked()
                    ? "com.m4399.forums.base.constance.BroadcastAction.feed_like_click"
                    : "com.m4399.forums.base.constance.BroadcastAction.feed_like_click_cancel");
            intent.putExtra("intent.extra.feed_model_id", model.getId());
            BroadcastUtil.sendBroadcast(intent);
            return;
        } else if (provider == recommendUsersProvider) {
            // Every type -2 row gets the new users, either as a fresh list or by replacing its
            // existing list's contents. notifyDataSetChanged runs once per such row, each time
            // clearing spanCache.
            for (FeedModel feedModel : dataList) {
                if (feedModel.getType() == -2) {
                    List<FeedCommonUserModel> users = feedModel.getRecommendUsers();
                    if (users == null) {
                        feedModel.setLikeUses(recommendUsersProvider.getUsers());
                    } else {
                        users.clear();
                        users.addAll(recommendUsersProvider.getUsers());
                    }
                    notifyDataSetChanged();
                }
            }
        } else if (provider == followProvider) {
            BroadcastUtil.sendFollowOperationBroadcast(followProvider.getFollow(), followProvider.getFollowStatus());
            return;
        }

        // The toast shows the request's message only when buildUrl is positive, the same test
        // onLoadStart uses for the dialog.
        if (provider instanceof com.m4399.forums.base.request.ApiRequest) {
            com.m4399.forums.base.request.ApiRequest request = (com.m4399.forums.base.request.ApiRequest) provider;
            if (request.buildUrl() > 0) {
                ForumsToastUtil.showSuccess(request.getMessage());
            }
        }

    }

    /**
     * For like requests, codes 536 and -536 return before the rollback and before the warning
     * toast, so the optimistic state is kept.
     */
    @Override
    public void onLoadFailure(Throwable e, ApiRequest provider) {
        if (provider instanceof FeedClickRequest) {
            FeedClickRequest likeRequest = (FeedClickRequest) provider;
            int code = likeRequest.getCode();
            if (code == 536) {
                return;
            }
            if (code == -536) {
                return;
            }
            // undo the optimistic like toggle
            FeedModel model = likeRequest.getFeed();
            // This flips the state back; for example, a feed liked optimistically from 4 to 5
            // returns to unliked with 4. Without a target view the whole list is refreshed
            // instead.
            boolean clicked = !model.isClicked();
            int like = model.getLike();
            like += (clicked ? 1 : -1);
            model.setLike(like);
            model.setClicked(clicked);
            TextView followTv = likeRequest.getTargetView();
            if (followTv != null) {
                followTv.setCompoundDrawablesWithIntrinsicBounds(clicked ? R.drawable.m4399_ic_like_clicked
                        : R.drawable.m4399_ic_like, 0, 0, 0);
                followTv.setText(Integer.toString(model.getLike()));
            } else {
                notifyDataSetChanged();
            }
        } else if (provider == followProvider && 531 == provider.getCode()) {
            BroadcastUtil.sendFollowOperationBroadcast(followProvider.getFollow(), followProvider.getFollowStatus());
        }

        ForumsToastUtil.showWarning(provider.getMessage());
    }

    /**
     * Dismisses the shared dialog for every request, including ones that never showed it, and
     * makes the like view clickable again after it was disabled in onClick.
     */
    @Override
    public void onLoadEnd(ApiRequest provider) {
        loadingDialog.dismiss();
        if (provider instanceof FeedClickRequest) {
            TextView likeTv = ((FeedClickRequest) provider).getTargetView();
            if (likeTv != null) {
                likeTv.setClickable(true);
            }
        }
    }

    public boolean canLoadMore() {
        return true;
    }

    public boolean isPagingEnabled() {
        return false;//非分页
    }

    protected FeedModel currentFeed;

    /**
     * Acts on currentFeed as stored when the popup opened. Delete asks for confirmation before
     * loading the request, and report opens the report screen with the feed id as a string.
     */
    @Override
    public void onItemSelected(SpinnerPopup.SpinnerItem spinnerItem) {
        switch (spinnerItem.getId()) {
            case R.id.m4399_id_forum_menu_delete:
                DialogUtils.showMessageDialog(context, R.string.main_feed_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg01, int arg1) {
                        deleteFeedProvider.setFeed(currentFeed);
                        dataProvider.loadData(deleteFeedProvider);
                        arg01.dismiss();
                    }
                }).show();

                EventUtils.onEvent("feed_click_delete", context);
                break;
            case R.id.m4399_id_forum_menu_report:
                RouterUtil.goToReport(context, String.valueOf(currentFeed.getId()), 8);
                break;
        }
    }

}
