/*
 * Feed row for a deleted entry. It inflates its own layout, shows the model's content in a title
 * view in place of the normal content, and disables the repeat counter after the base class binds
 * the counters.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedModel;

public class DeletedItem extends FeedItemView {

    protected TextView titleView;

    public DeletedItem(Context context) {
        super(context);
    }

    @Override
    protected void findViews() {
        // The base views are looked up first, since bindCounters uses mRepeatCountTv.
        super.findViews();
        titleView = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_delete_title_tv);

    }

    @Override
    protected void bindCounters(FeedAdapter adapter, final FeedModel model) {
        super.bindCounters(adapter, model);
        // Runs after super so it overrides whatever state the base binding set.
        mRepeatCountTv.setEnabled(false);
    }

    public DeletedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeletedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindContent(FeedAdapter adapter, final FeedModel model) {
        titleView.setText(model.getContent());
    }

    public DeletedItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected int getLayoutId() {
        return R.layout.m4399_view_feed_item_deleted;
    }
}
