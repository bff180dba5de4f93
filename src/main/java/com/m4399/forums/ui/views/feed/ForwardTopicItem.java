/*
 * TopicItem with the forward-topic layout. Only the layout differs from TopicItem.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.m4399.forums.R;

public class ForwardTopicItem extends TopicItem
{
    public ForwardTopicItem(Context context)
    {
        super(context);
    }

    public ForwardTopicItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ForwardTopicItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public ForwardTopicItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId()
    {
        // Read during construction by inflateLayout, before any model is bound.
        return R.layout.m4399_view_feed_item_forward_topic;
    }
}
