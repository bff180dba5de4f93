/*
 * Renders a topic card for a feed entry: a title built by TopicUtil from subject, stype and the
 * vote flag, plus an optional picture. findViews extends the base lookup with the card views,
 * bindContent and bindForwardComment fill them, and onClick sends taps on the card to topic
 * detail. Entries of type 6 take their card data from getOriginalFeed() and leave the forward
 * comment to the base class; all others show their own content as the forward comment. ShareItem
 * reuses these views and fields.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 话题类型的动态
 */

public class TopicItem extends FeedItemView implements View.OnClickListener {

    /**
     * Assigned in findViews; ShareItem also binds and tags these views.
     */
    protected View topicContainer;
    protected TextView titleView;
    protected ImageView topicImage;

    public TopicItem(Context context) {
        super(context);
    }

    public TopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.m4399_view_feed_item_topic;
    }

    @Override
    protected void findViews() {
        super.findViews();
        topicContainer = findViewById(R.id.m4399_activity_feed_adapter_item_topic);
        titleView = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_topic_title_tv);
        topicImage = (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_topic_imv);
    }

    @Override
    protected View[] getRecyclableViews() {
        return new View[]{topicImage};
    }

    @Override
    protected void bindForwardComment(FeedAdapter adapter, FeedModel model) {
        // Type 6 defers to the base class; every other type shows the entry's own content here.
        if (model.getType() == 6) {
            super.bindForwardComment(adapter, model);
        } else {
            String forwardComment = model.getContent();
            // Null or blank content hides the comment view.
            if (StringUtils.isBlank(forwardComment)) {
                mForwardCommentTv.setVisibility(View.GONE);
            } else {
                mForwardCommentTv.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannable = new SpannableStringBuilder(forwardComment);
                // Emoji and URL matching always run here, and theme matching only when
                // canLoadMore() holds; unlike NormalItem, the theme is applied last.
                SpannableStringUtil.matchEmoji(mForwardCommentTv, spannable);
                SpannableStringUtil.matchUrl(spannable);
                if (adapter.canLoadMore()) {
                    SpannableStringUtil.matchFeedTheme(spannable, model.getThemeModel());
                }
                mForwardCommentTv.setText(spannable);
            }
        }
    }

    @Override
    protected void bindContent(FeedAdapter adapter, FeedModel model) {
        // For type 6 the container's tag becomes the original feed, so onClick opens that feed's
        // topic.
        if (model.getType() == 6) {
            model = model.getOriginalFeed();
        }

        topicContainer.setOnClickListener(this);
        topicContainer.setTag(model);
        titleView.setText(TopicUtil.getTopicTitle(getContext(), model.getSubject(), model.getStype(), model.isVotable(), titleView));
        String topicPicUrl = model.getActivityPic();
        // A blank picture URL hides the image; otherwise the image loads with the negation of
        // isListWrapperReady() as its third argument.
        if (StringUtils.isBlank(topicPicUrl)) {
            topicImage.setVisibility(View.GONE);
        } else {
            topicImage.setVisibility(View.VISIBLE);
            GlideUtil.getInstance().loadImage(topicImage, topicPicUrl, !adapter.isListWrapperReady());
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click. Only taps on the topic container then open
        // topic detail and log the feed_detail_goto_topic event.
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.m4399_activity_feed_adapter_item_topic) {
            FeedModel model = (FeedModel) v.getTag();
            RouterUtil.goToTopicDetail(v.getContext(), new TopicSimpleDataModel(model));
            EventUtils.onEvent("feed_detail_goto_topic", getContext());
        }
    }
}
