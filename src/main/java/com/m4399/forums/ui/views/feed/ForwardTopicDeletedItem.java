/*
 * Deleted-original row for forwarded topics. It behaves as ForwardDeletedItem with its own layout,
 * but the forwarded-original block is drawn from the original feed's getOriginalFeedInfo(), while
 * its click tag stays the forwarding feed.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedModel;

public class ForwardTopicDeletedItem extends ForwardDeletedItem
{
    public ForwardTopicDeletedItem(Context context)
    {
        super(context);
    }

    public ForwardTopicDeletedItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ForwardTopicDeletedItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public ForwardTopicDeletedItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void bindForwardOriginal(FeedAdapter adapter, FeedModel forward, FeedModel data)
    {
        // Here data is the original passed in by setItemData, so the text comes from
        // data.getOriginalFeedInfo(). A tap still opens forward.getOriginalFeed(), because forward
        // remains the tag.
        super.bindForwardOriginal(adapter, forward, data.getOriginalFeedInfo());
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.m4399_view_feed_item_forward_topic_deleted;
    }
}
