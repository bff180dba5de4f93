/*
 * Row for a forwarded feed whose original is shown as deleted. The original's content goes into an
 * extra title view that is looked up after the base views, and the repeat counter is disabled
 * after the base counter binding.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedModel;

public class ForwardDeletedItem extends FeedItemView
{
    public ForwardDeletedItem(Context context)
    {
        super(context);
    }

    public ForwardDeletedItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ForwardDeletedItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public ForwardDeletedItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void bindContent(FeedAdapter adapter, FeedModel data)
    {
        // Assumes getOriginalFeed() is non-null, and shows that feed's content as the title.
        mDeleteTitleTv.setText(data.getOriginalFeed().getContent());
    }

    @Override
    protected void bindCounters(FeedAdapter adapter, FeedModel data)
    {
        super.bindCounters(adapter, data);
        // Disabled after super, so the listener set there stays but the view no longer reacts to
        // taps.
        mRepeatCountTv.setEnabled(false);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.m4399_view_feed_item_forward_deleted;
    }

    @Override
    protected void findViews()
    {
        super.findViews();
        mDeleteTitleTv = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_delete_title_tv);
    }

    /**
     * Assigned in findViews during the base constructor. It has no initializer, which would
     * otherwise reset it after findViews.
     */
    protected TextView mDeleteTitleTv;
}
