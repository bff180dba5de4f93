/*
 * Base row view for a feed list. Each constructor inflates the subclass's layout into this
 * LinearLayout and then looks up the shared child views, so a subclass supplies getLayoutId and
 * may extend findViews. setItemData binds one FeedModel in a fixed order: header, content,
 * counters, more-recommend bar, forward comment and, for type 6 feeds, the forwarded original.
 * Most listeners point back at the FeedAdapter with the model stored as the view's tag, so the
 * adapter decides what a tap does. Only taps on the forwarded-original block are handled here.
 * When the list moves a row to its scrap heap under low memory, the views from getRecyclableViews
 * are released.
 */
package com.m4399.forums.ui.views.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.feed.FeedUtils;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forums.utils.text.DisableLinkMovementMethod;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MemoryHandler;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forumslib.utils.ViewUtils;

public abstract class FeedItemView extends LinearLayout implements AbsListView.RecyclerListener, View.OnClickListener
{


    public FeedItemView(Context context)
    {
        super(context);
        inflateLayout(context);
    }

    public FeedItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FeedItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }

    /**
     * Called from every constructor, so it runs inside the superclass constructor of any subclass.
     * A subclass's field initializers run only after this returns, so a field set in an overridden
     * findViews must have no initializer, or it would be reset afterwards. The layout is inflated
     * with this view as its root.
     */
    protected void inflateLayout(Context context)
    {
        int layoutId = getLayoutId();
        LayoutInflater inflater = ViewUtils.getLayoutInflater(context);
        inflater.inflate(layoutId, this);

        findViews();
    }

    /**
     * A view whose id is missing from the subclass layout leaves its field null.
     * bindForwardComment and bindForwardOriginal check their views for null, while the other bind
     * steps use their views without a check.
     */
    protected void findViews()
    {
        mIconImv = (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_icon_imv);
        mNickNameTv = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_nick_name_tv);
        mTimeTv = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_at_time_tv);
        mRecommendIv = (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_iv);
        mFollowTv = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_follow_tv);
        mHeadgearIv = (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_headgear_iv);
        mCommentCountTv = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_comment_count_tv);
        mLikeCountTv = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_like_count_tv);
        mRepeatCountTv = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_repeat_count_tv);
        mMoreRecommendView = findViewById(R.id.m4399_activity_feed_adapter_item_more_recommend_fl);
        mForwardCommentTv = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_forward_comment_tv);
        mRecommendTopView = findViewById(R.id.m4399_activity_feed_adapter_item_recommend_top);
        mRecommendBottomView = findViewById(R.id.m4399_activity_feed_adapter_item_recommend_bottom);
        mContentTv = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_content_tv);
        mForwardOriginalView = findViewById(R.id.m4399_activity_feed_adapter_item_forward_original_feed);
        mMoreView = findViewById(R.id.m4399_activity_feed_adapter_item_more_fl);
        mVerifiedView = findViewById(R.id.m4399_activity_feed_adapter_item_verified_iv);

        findViewById(R.id.m4399_activity_feed_adapter_item_delete_tv);
    }

    /**
     * Read once per construction by inflateLayout. The layout must contain the ids that the bind
     * methods use without null checks.
     */
    protected abstract int getLayoutId();

    /**
     * Runs each time the adapter hands this row a model. For type 6 feeds bindForwardOriginal runs
     * after bindContent and writes mContentTv, so its text replaces anything bindContent put in
     * that view.
     */
    public void setItemData(FeedAdapter adapter, FeedModel data)
    {
        bindHeader(adapter, data);
        bindContent(adapter, data);
        bindCounters(adapter, data);
        bindMoreRecommend(adapter, data);
        bindForwardComment(adapter, data);

        // type 6 is a forwarded feed
        if (data.getType() == 6) {
            // Passes both the forwarding feed and its original, and subclasses may substitute the
            // second argument.
            bindForwardOriginal(adapter, data, data.getOriginalFeed());
        }
    }

    protected void bindHeader(FeedAdapter adapter, FeedModel data)
    {
        GlideUtil.getInstance().loadUserIcon(mIconImv, data.getAvatar(), !adapter.isListWrapperReady());
        mIconImv.setOnClickListener(adapter);
        // The icon keeps the model under a keyed tag slot, while the other clickable views in this
        // class use the plain tag.
        mIconImv.setTag(R.id.forum_view_set_tag_key_1, data);

        mNickNameTv.setText(data.getMark());
        mTimeTv.setText(DateUtil.getTime(data.getPostTime()));
        String headGearUrl = data.getHeadgear();
        if (StringUtils.isNotBlank(headGearUrl)) {
            mHeadgearIv.setVisibility(VISIBLE);
            GlideUtil.getInstance().loadImage(mHeadgearIv, headGearUrl, !adapter.isListWrapperReady(),
                    R.color.m4399_transparent, R.color.m4399_transparent, null, null, DiskCacheStrategy.SOURCE);
        } else {
            mHeadgearIv.setVisibility(GONE);
        }


        UserSession session = adapter.getSession();
        // A logged-out viewer compares as uid "0", so on a recommended feed the follow button
        // appears whenever the author's uid is not "0".
        String uid = session.isLogin2() ? session.getCurrentUser().getUid() : "0";

        mMoreView.setOnClickListener(adapter);
        mMoreView.setTag(data);

        if (data.isRecommend()) {
            mRecommendIv.setVisibility(VISIBLE);
            // Hides the follow button on the viewer's own recommended feeds, and non-recommended
            // feeds hide both the badge and the button.
            if (!StringUtils.equals(uid, data.getUid())) {
                mFollowTv.setVisibility(VISIBLE);
                mFollowTv.setOnClickListener(adapter);
                mFollowTv.setTag(data);
                FeedUtils.updateFollowState(mFollowTv, data.getFollowStatus(), data, adapter);
            } else {
                mFollowTv.setVisibility(GONE);
            }

        } else {
            mRecommendIv.setVisibility(GONE);
            mFollowTv.setVisibility(GONE);
        }

        mVerifiedView.setVisibility(data.isVerified() ? View.VISIBLE : View.GONE);
    }

    protected abstract void bindContent(FeedAdapter adapter, FeedModel data);

    /**
     * Each counter shows its number formatted by ForumsStringUtil and sends taps to the adapter
     * with the model as tag. The like icon switches to the clicked drawable when isClicked is
     * true; it sits on the left side, and 0 means no drawable for the other sides.
     */
    protected void bindCounters(FeedAdapter adapter, FeedModel data)
    {
        mCommentCountTv.setText(ForumsStringUtil.format(data.getCommentNum()));
        mCommentCountTv.setOnClickListener(adapter);
        mCommentCountTv.setTag(data);

        mLikeCountTv.setText(ForumsStringUtil.format(data.getLike()));
        int likeResId = data.isClicked() ? R.drawable.m4399_ic_like_clicked : R.drawable.m4399_ic_like;
        mLikeCountTv.setCompoundDrawablesWithIntrinsicBounds(likeResId, 0, 0, 0);
        mLikeCountTv.setOnClickListener(adapter);
        mLikeCountTv.setTag(data);

        mRepeatCountTv.setText(ForumsStringUtil.format(data.getForward()));
        mRepeatCountTv.setOnClickListener(adapter);
        mRepeatCountTv.setTag(data);
    }

    protected void bindMoreRecommend(FeedAdapter adapter, FeedModel data)
    {
        // The more-recommend bar and its top and bottom views are always shown or hidden together.
        if (data.isShowMoreRecommend()) {
            mMoreRecommendView.setVisibility(VISIBLE);
            mMoreRecommendView.setOnClickListener(adapter);
            mRecommendTopView.setVisibility(View.VISIBLE);
            mRecommendBottomView.setVisibility(View.VISIBLE);
        } else {
            mMoreRecommendView.setVisibility(GONE);
            mRecommendTopView.setVisibility(View.GONE);
            mRecommendBottomView.setVisibility(View.GONE);
        }
    }

    protected void bindForwardComment(FeedAdapter adapter, FeedModel data)
    {
        // Layouts without this view skip the step entirely.
        if (mForwardCommentTv == null) return;
        // For feeds of any type other than 6 the view's visibility is left as it was.
        if (data.getType() != 6) return;
        String forwardComment = data.getContent();

        if (StringUtils.isBlank(forwardComment)) {
            mForwardCommentTv.setVisibility(GONE);
            return;
        } else {
            mForwardCommentTv.setVisibility(VISIBLE);
        }

        // Spans are layered on one builder in order: emoji, URLs, then nicknames from
        // getForwardUsers. Feed theme spans are added only when adapter.canLoadMore() is true.
        SpannableStringBuilder ssb = new SpannableStringBuilder(forwardComment);
        SpannableStringUtil.matchEmoji(mForwardCommentTv, ssb);
        SpannableStringUtil.matchUrl(ssb);
        SpannableStringUtil.matchNick(ssb, data.getForwardUsers());
        if (adapter.canLoadMore()) {
            SpannableStringUtil.matchFeedTheme(ssb, data.getThemeModel());
        }
        mForwardCommentTv.setText(ssb);
    }

    /**
     * forward is the row's feed and becomes the click tag, so onClick opens
     * forward.getOriginalFeed(). data supplies the nick, content, theme and uid drawn into
     * mContentTv. Example: nick "abc" with blank content gives "abc: " followed by the
     * empty-content string resource.
     */
    protected void bindForwardOriginal(FeedAdapter adapter, FeedModel forward, FeedModel data)
    {
        // Without this view nothing is bound, and mContentTv keeps what bindContent set.
        if (mForwardOriginalView == null) return;
        mForwardOriginalView.setTag(forward);
        mForwardOriginalView.setOnClickListener(this);

        String forwardTo = data.getNick() + ": ";
        String forwardContent = data.getContent();
        if (StringUtils.isBlank(forwardContent)) {
            forwardContent = getContext().getString(R.string.m4399_feed_forward_content_empty);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(forwardTo + forwardContent);

        if (adapter.canLoadMore()) {
            SpannableStringUtil.matchFeedTheme(ssb, data.getThemeModel());
        }
        SpannableStringUtil.matchALink(ssb, null);
        SpannableStringUtil.matchUrl(ssb);
        // matchNick receives the "nick: " prefix and the original author's uid.
        SpannableStringUtil.matchNick(ssb, forwardTo, data.getUid());
        // Emoji matching is given mContentTv, the view the text is then set on.
        SpannableStringUtil.matchEmoji(mContentTv, ssb);
        mContentTv.setText(ssb);

        mContentTv.setVisibility(View.VISIBLE);
        // The text view is made non-focusable, non-clickable and non-long-clickable, so it does
        // not take taps itself.
        mContentTv.setMovementMethod(DisableLinkMovementMethod.getInstance());
        mContentTv.setFocusable(false);
        mContentTv.setClickable(false);
        mContentTv.setLongClickable(false);
    }

    @Override
    public void onClick(View v)
    {
        // Only the forwarded-original block is handled here. Its tag is the forwarding feed, so
        // the detail screen opens for that feed's original, and a tracking event is logged; other
        // ids are ignored.
        int id = v.getId();
        if (id == R.id.m4399_activity_feed_adapter_item_forward_original_feed) {
            FeedModel data = (FeedModel) v.getTag();
            RouterUtil.goToFeedDetail(v.getContext(), data.getOriginalFeed(), false, true);
            EventUtils.onEvent("main_feed_goto_original_feed", v.getContext());
        }
    }

    @Override
    public void onMovedToScrapHeap(View view)
    {
        // Does nothing unless MemoryHandler reports low memory. In that case each view is released
        // and any non-blank TextView is emptied, and the next setItemData rebinds them.
        if (MemoryHandler.isLowMemory()) {
            for (View view1 : getRecyclableViews()) {
                // An entry is null when the layout lacks that view, for example mForwardCommentTv.
                if (view1 == null) continue;
                MemoryHandler.rReleaseResource(view1, false);
                if (view1 instanceof TextView) {
                    TextView textView = (TextView) view1;
                    if (StringUtils.isNotBlank(textView.getText())) {
                        textView.setText("");
                    }
                }
            }
        }

    }

    /**
     * Subclasses can override this to add their own views to the release list.
     */
    protected View[] getRecyclableViews()
    {
        return new View[]{mIconImv, mHeadgearIv, mForwardCommentTv};
    }

    /**
     * All view fields are assigned in findViews during construction and stay null for ids the
     * layout lacks.
     */
    protected ImageView mIconImv;
    protected TextView mNickNameTv;
    protected TextView mTimeTv;
    protected ImageView mRecommendIv;
    protected TextView mFollowTv;
    protected TextView mCommentCountTv;
    protected TextView mLikeCountTv;
    protected TextView mRepeatCountTv;
    protected View mMoreRecommendView;
    protected TextView mForwardCommentTv;
    protected ImageView mHeadgearIv;
    protected View mRecommendTopView;
    protected View mRecommendBottomView;
    protected View mForwardOriginalView;

    protected TextView mContentTv;
    protected View mMoreView;
    protected View mVerifiedView;
}
