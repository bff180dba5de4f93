/*
 * Renders a shared-activity card in TopicItem's topic layout, filling it with an activity title
 * and picture instead of a topic title. For entries of type 6 the original feed supplies the data,
 * and a click on the card opens a registered route that carries the activity URL.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 分享的类型的动态
 */

public class ShareItem extends TopicItem {

    public ShareItem(Context context) {
        super(context);
    }

    public ShareItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShareItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void bindContent(FeedAdapter adapter, FeedModel model) {
        int type = model.getType();
        // Type 6 swaps in the original feed, so the tag and every field below come from it.
        if(type == 6){
            model = model.getOriginalFeed();
        }

        topicContainer.setOnClickListener(this);
        topicContainer.setTag(model);
        titleView.setText(model.getActivityTitle());
        String topicPicUrl = model.getActivityPic();
        if (StringUtils.isBlank(topicPicUrl)) {
            topicImage.setVisibility(View.GONE);
        } else {
            topicImage.setVisibility(View.VISIBLE);
            GlideUtil.getInstance().loadImage(topicImage, topicPicUrl, !adapter.isListWrapperReady());
        }
    }

    @Override
    public void onClick(View v) {
        // Replaces TopicItem's handler without calling it, so the view's tag must be the FeedModel
        // that bindContent sets on the container.
        FeedModel model = (FeedModel) v.getTag();

        Bundle bundle = new Bundle();
        // The URL is passed under the "intent.extra.activities_url" key to the route at
        // commonCelebrationPath.
        bundle.putString("intent.extra.activities_url", model.getActivityUrl());
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.commonCelebrationPath, bundle, getContext());
    }
}
