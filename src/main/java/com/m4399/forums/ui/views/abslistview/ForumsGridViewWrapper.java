/*
 * Binds the wrapper to a HeaderGridView from the grid layout. Adding, removing and counting the
 * footer go through the grid's own footer support, showing and hiding toggle the footer's
 * visibility, and the idle-time refresh notifies the underlying adapter.
 */
package com.m4399.forums.ui.views.abslistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.m4399.forums.R;
import com.m4399.forums.ui.views.HeaderGridView;

public class ForumsGridViewWrapper extends ForumsAbsListViewWrapper {

    public ForumsGridViewWrapper(Context context) {

        super(context);
    }

    public ForumsGridViewWrapper(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * The list from the grid layout must be a HeaderGridView; the footer is added with null data.
     */
    @Override
    protected void addFooterView(View footerView) {
        ((HeaderGridView) absListView).addFooterView(footerView,null);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
    }

    @Override
    public int getAbsListViewLayoutId() {
        return R.layout.m4399_forums_gridview_pk;
    }

    /**
     * Unwraps the header/footer adapter so that notifyDataSetChanged reaches the inner
     * BaseAdapter; adapters of any other type are not notified.
     */
    @Override
    protected void refreshAdapter(AbsListView view) {
        ListAdapter adapter = view.getAdapter();
        if (adapter instanceof HeaderGridView.HeaderViewListAdapter2) {
            adapter = ((HeaderGridView.HeaderViewListAdapter2) adapter).getWrappedAdapter();
        }

        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }


    @Override
    public void setDivider(Drawable divider) {
    }

    @Override
    public void setDividerHeight(int i) {
    }

    @Override
    public void hideFooter() {
        footerView.setVisibility(GONE);
    }

    @Override
    protected int getFooterViewsCount() {
        return ((HeaderGridView)absListView).getFooterViewCount();
    }

    @Override
    protected int getHeaderViewsCount() {
        return ((HeaderGridView)absListView).getHeaderViewCount();
    }

    @Override
    public void removeFooter() {
        // Does nothing when the grid has no footers.
        if(footerView!=null && getFooterViewsCount()>0){
            ((HeaderGridView)absListView).removeFooterView(footerView);
        }
    }

    @Override
    public void showFooter() {
        footerView.setVisibility(VISIBLE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is re-added, if the content overflows, before the new adapter is set.
        updateFooter();
        ((GridView)absListView).setAdapter(adapter);
    }

    @Override
    public void setHeaderDividersEnabled(boolean enabled) {

    }

    @Override
    public void setFooterDividersEnabled(boolean enabled) {
    }
}
