/*
 * VideoItem variant for forwarded videos. It inflates its own layout and binds the video content
 * from the original feed; only bindContent swaps in the original here.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedModel;

public class ForwardVideoItem extends VideoItem
{


    public ForwardVideoItem(Context context) {
        super(context);
    }

    public ForwardVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForwardVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ForwardVideoItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void bindContent(FeedAdapter adapter, FeedModel data)
    {
        // Assumes getOriginalFeed() is non-null, because VideoItem's binding receives the original
        // in place of the forwarding feed.
        super.bindContent(adapter, data.getOriginalFeed());
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.m4399_view_feed_item_forward_video;
    }

}
