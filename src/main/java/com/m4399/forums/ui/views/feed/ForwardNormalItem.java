/*
 * Row for a forwarded ordinary feed. It reuses NormalItem with the forward layout, and its only
 * change is that the summary images are bound from the original feed rather than from the
 * forwarding one.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedModel;

public class ForwardNormalItem extends NormalItem
{
    public ForwardNormalItem(Context context)
    {
        super(context);
    }

    public ForwardNormalItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ForwardNormalItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    protected int getLayoutId()
    {
        return R.layout.m4399_view_feed_item_forward_normal;
    }

    @Override
    protected void bindSummaryImages(FeedAdapter adapter, FeedModel data)
    {
        // Assumes getOriginalFeed() is non-null. This is the only place in this class where the
        // original replaces the forwarding feed.
        super.bindSummaryImages(adapter, data.getOriginalFeed());
    }

    public ForwardNormalItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
