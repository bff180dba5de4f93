/*
 * Grid view that shows full-width header rows above the adapter's items and footer rows below
 * them. Each added view is wrapped in a HeaderFooterContainer and stored with its data in a
 * FixedViewInfo list. When either list is non-empty, setAdapter wraps the caller's adapter in
 * HeaderViewListAdapter2, which lays out positions as the header cells (numColumns per header),
 * then the wrapped items padded to a full row, then the footer cells. The first cell of each
 * header or footer row holds the container, stretched to the grid's width, and the other cells in
 * that row hold zero-width placeholders of the same height. addFooterView works only before
 * setAdapter or after setAdapter has wrapped the adapter.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView with header(support header to each column)
 */
public class HeaderGridView extends GridView {

    /**
     * These list objects are handed to HeaderViewListAdapter2 by reference, so later adds and
     * removes change what an existing wrapper counts; replacing a list through the setters does
     * not reach a wrapper that was already created.
     */
    private ArrayList<FixedViewInfo> headerViewInfos;
    private ArrayList<FixedViewInfo> footerViewInfos;

    /**
     * Copy of the column count taken in setNumColumns; the wrapper adapter uses it for all of its
     * position arithmetic.
     */
    private int numColumns;

    public HeaderGridView(Context context){
        super(context);
        init(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        headerViewInfos = new ArrayList<FixedViewInfo>();
        footerViewInfos = new ArrayList<FixedViewInfo>();
        // A transparent selector, so pressed cells show no highlight.
        setSelector(new ColorDrawable(0));
    }

    /**
     * The null check covers lists set to null through setmFooterViewInfos.
     */
    public int getFooterViewCount() {
        return footerViewInfos == null ? 0 : footerViewInfos.size();
    }

    public int getHeaderViewCount() {
        return headerViewInfos == null ? 0 : headerViewInfos.size();
    }

    public ArrayList<FixedViewInfo> getmFooterViewInfos() {
        return footerViewInfos;
    }

    public ArrayList<FixedViewInfo> getmHeaderViewInfos() {
        return headerViewInfos;
    }

    /**
     * A match is found through indexOfChild, so view must be the view passed to addFooterView, not
     * its container; the first match gets the data, and an unknown view changes nothing.
     */
    public void setFooterViewData(View view, Object data) {
        for (com.m4399.forums.ui.views.HeaderGridView.FixedViewInfo info : footerViewInfos) {
            HeaderFooterContainer frame = (HeaderFooterContainer) info.view;
            if (frame instanceof HeaderFooterContainer && frame.indexOfChild(view) != -1) {
                info.data = data;
                break;
            }
        }
    }

    /**
     * The data stored here is what the wrapper's getItem returns for the first cell of that
     * header's row.
     */
    public void setHeaderViewData(View view, Object data) {
        for (com.m4399.forums.ui.views.HeaderGridView.FixedViewInfo info : headerViewInfos) {
            HeaderFooterContainer frame = (HeaderFooterContainer) info.view;
            if (frame instanceof HeaderFooterContainer && frame.indexOfChild(view) != -1) {
                info.data = data;
                break;
            }
        }
    }

    public void setmFooterViewInfos(ArrayList<FixedViewInfo> mFooterViewInfos) {
        this.footerViewInfos = mFooterViewInfos;
    }

    public void setmHeaderViewInfos(ArrayList<FixedViewInfo> mHeaderViewInfos) {
        this.headerViewInfos = mHeaderViewInfos;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    /**
     * The adapter is wrapped only if headers or footers exist now; otherwise the grid uses the
     * plain adapter and later addFooterView calls throw.
     */
    public void setAdapter(ListAdapter adapter) {
        if (headerViewInfos.size() > 0 || footerViewInfos.size() > 0) {
            adapter = new com.m4399.forums.ui.views.HeaderGridView.HeaderViewListAdapter2(adapter, headerViewInfos, footerViewInfos);
        }
        super.setAdapter(adapter);
    }

    /**
     * Reuses the view's AbsListView.LayoutParams or creates them with width 0 and view type 0,
     * then sets the height to the value passed as width; it is used to size placeholder cells.
     */
    private View setHeaderHeight(View v, int width) {
        LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
        if (layoutParams == null)
            layoutParams = new LayoutParams(0, width, 0);
        layoutParams.height = width;
        v.setLayoutParams(layoutParams);
        return v;
    }

    private View setFooterHeight(View v, int width) {
        LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
        if (layoutParams == null)
            layoutParams = new LayoutParams(0, width, 0);

        layoutParams.height = width;
        v.setLayoutParams(layoutParams);
        return v;
    }

    public void addFooterView(final View v, Object data) {
        ListAdapter adapter = getAdapter();
        boolean isInit = adapter == null;
        // An adapter that is set but not wrapped means the footer could never be shown, so this
        // fails fast.
        if (!isInit && !(adapter instanceof com.m4399.forums.ui.views.HeaderGridView.HeaderViewListAdapter2)) {
            throw new IllegalStateException("Cannot add header view to list -- setAdapter has already been called.");
        }
        // The container lets the footer be stretched to the full grid width and later found by the
        // view it holds.
        FrameLayout fl = new HeaderFooterContainer(getContext());
        fl.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final FixedViewInfo info = new FixedViewInfo(fl, data);
        footerViewInfos.add(info);
        // The wrapper forwards observers to the wrapped adapter, so notifying that adapter makes
        // the grid count the new footer row.
        if (!isInit) {
            ListAdapter wrapped = ((com.m4399.forums.ui.views.HeaderGridView.HeaderViewListAdapter2) adapter).getWrappedAdapter();
            if (wrapped instanceof BaseAdapter) {
                ((BaseAdapter) wrapped).notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches the footer by the container that holds v; the loop breaks right after the remove, so
     * iteration does not continue over the changed list.
     */
    public void removeFooterView(View v) {
        for (com.m4399.forums.ui.views.HeaderGridView.FixedViewInfo info : footerViewInfos) {
            Object object = info.view;
            HeaderFooterContainer container = (HeaderFooterContainer) object;
            if (container instanceof HeaderFooterContainer && container.indexOfChild(v) != -1) {
                footerViewInfos.remove(info);

                ListAdapter adapter = getAdapter();
                // Unwraps so the notification reaches the adapter whose observers the grid
                // registered.
                if (adapter instanceof com.m4399.forums.ui.views.HeaderGridView.HeaderViewListAdapter2) {
                    adapter = ((com.m4399.forums.ui.views.HeaderGridView.HeaderViewListAdapter2) adapter).getWrappedAdapter();
                }
                if(adapter instanceof BaseAdapter) {
                    BaseAdapter baseAdapter = (BaseAdapter) adapter;
                    baseAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Pairs a header or footer container with caller data; the grid shares these objects with its
     * wrapper adapter.
     */
    protected final class FixedViewInfo {
        public View view;

        public Object data;

        private FixedViewInfo(View view, Object data) {
            this.view = view;
            this.data = data;
        }
    }

    /**
     * Fills the non-first cells of a header or footer row: it measures to width 0 and takes its
     * height from its layout params, so the row height matches the real header.
     */
    private class PlaceholderView extends View {

        public PlaceholderView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = (LayoutParams) getLayoutParams();
            setMeasuredDimension(0, lp == null ? 0 : lp.height);
        }

    }

    /**
     * Wraps each header or footer view so it can be measured wider than a single grid column.
     */
    private class HeaderFooterContainer extends FrameLayout {
        public HeaderFooterContainer(Context context) {
            super(context);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int mWidth = HeaderGridView.this.getWidth();
            // Forces an exact width equal to the whole grid, not the column width the grid offers;
            // with a 720px grid and 3 columns the container is 720 wide, not 240, and spans the
            // row over the zero-width placeholders.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(mWidth, getMeasuredHeight());

            if (getChildCount() == 0)
                return;
            View childView = getChildAt(0);
            if (childView != null) {
                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                if (layoutParams == null)
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Makes the held view fill the stretched container.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                childView.setLayoutParams(layoutParams);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Repeats the width setup when the size changes, so the child stays full width after a
            // resize.
            super.onSizeChanged(w, h, oldw, oldh);
            if (getChildCount() == 0)
                return;
            View childView = getChildAt(0);
            if (childView != null) {

                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                if (layoutParams == null)
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                childView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Inner class, so it reads the grid's numColumns and context for every position calculation.
     */
    public class HeaderViewListAdapter2 implements WrapperListAdapter {

        private ListAdapter wrappedAdapter;
        ArrayList<FixedViewInfo> headerInfos;
        ArrayList<FixedViewInfo> footerInfos;

        public HeaderViewListAdapter2(ListAdapter adapter, ArrayList<FixedViewInfo> headerInfos,
                                      ArrayList<FixedViewInfo> footerInfos) {

            wrappedAdapter = adapter;
            this.headerInfos = headerInfos;
            this.footerInfos = footerInfos;
        }

        public int getFooterCount() {
            return footerInfos == null ? 0 : footerInfos.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            if (wrappedAdapter != null)
                return wrappedAdapter.areAllItemsEnabled();
            else
                return true;
        }

        public int getHeaderCount() {
            return headerInfos == null ? 0 : headerInfos.size();
        }

        private int getPaddedCount() {
            int count = wrappedAdapter == null ? 0 : wrappedAdapter.getCount();
            // Rounds up to a full row: 10 items in 3 columns give 10 + 3 - 1 = 12, 9 items stay 9,
            // and a column count of 0 returns the raw count.
            return numColumns > 0 && count % numColumns != 0 ? count + numColumns - count % numColumns : count;
        }

        @Override
        public int getCount() {
            int result;
            // With 2 headers, 1 footer, 3 columns and 10 items (padded to 12) the count is
            // 2*3 + 1*3 + 12 = 21.
            if (wrappedAdapter != null)
                result = this.getHeaderCount() * numColumns + this.getFooterCount() * numColumns + getPaddedCount();
            else
                result = this.getHeaderCount() * numColumns + this.getFooterCount() * numColumns;
            return result;
        }

        @Override
        public Object getItem(int position) {

            int numHeaders = this.getHeaderCount() * numColumns;
            // The item range uses the raw wrapped count, so padding and footer cells return null;
            // a header returns its data only from the first cell of its row.
            if (wrappedAdapter != null && position >= numHeaders && position < wrappedAdapter.getCount() + numHeaders) {
                return wrappedAdapter.getItem(position - numHeaders);
            } else if (position < numHeaders && headerInfos != null && position % numColumns == 0) {
                return headerInfos.get(position / numColumns).data;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {

            int numHeaders = this.getHeaderCount() * numColumns;
            if (wrappedAdapter != null && position >= numHeaders && position < wrappedAdapter.getCount() + numHeaders) {
                return wrappedAdapter.getItemId(position - numHeaders);
            } else {
                // Cells that are not wrapped items have id -1.
                return -1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            int numHeaders = this.getHeaderCount() * numColumns;
            if (wrappedAdapter != null && position >= numHeaders && position < wrappedAdapter.getCount() + numHeaders) {
                return wrappedAdapter.getItemViewType(position - numHeaders);
            } else {
                // -2 is AdapterView's header-or-footer view type, so these cells are not passed to
                // the wrapped adapter's view recycling.
                return -2;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int numHeaders = this.getHeaderCount() * numColumns;
            int numFooters = this.getFooterCount() * numColumns;
            // Real items are matched first, so the padding branch below only sees cells after the
            // last item; with 2 headers, 3 columns and 10 items, positions 6 to 15 are items and
            // 16 and 17 are padding.
            if (wrappedAdapter != null && position >= numHeaders && position < wrappedAdapter.getCount() + numHeaders) {
                return wrappedAdapter.getView(position - numHeaders, convertView, parent);
            } else if (position < numHeaders) {
                if (position % numColumns == 0) {
                    return this.headerInfos.get(position / numColumns).view;
                } else {
                    // The placeholder copies the header's current height, which is 0 until that
                    // header has been laid out.
                    return setHeaderHeight(new PlaceholderView(getContext()), this.headerInfos.get(position / numColumns).view.getHeight());
                }
            } else if (position >= numHeaders && position < getPaddedCount() + numHeaders) {
                // Padding cells complete the last item row with zero-height placeholders.
                return setFooterHeight(new PlaceholderView(getContext()), 0);
            } else if (position >= getPaddedCount() + numHeaders && position < getPaddedCount() + numHeaders + numFooters) {
                // With 6 header cells and 10 items padded to 12, position 21 gives footer index 3,
                // the first cell of footer row 1 when there are 3 columns.
                int footerViewIndex = position - (numHeaders + getPaddedCount());
                if (footerViewIndex % numColumns == 0) {
                    return this.footerInfos.get(footerViewIndex / numColumns).view;
                } else {
                    return setFooterHeight(new PlaceholderView(getContext()), this.footerInfos.get(footerViewIndex / numColumns).view.getHeight());
                }
            }

            // Positions beyond the footers fall through to null.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // The count comes only from the wrapped adapter; header and footer cells use the -2
            // type, which is not part of this count.
            if (wrappedAdapter != null)
                return wrappedAdapter.getViewTypeCount();
            else
                return 1;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrappedAdapter;
        }

        @Override
        public boolean hasStableIds() {
            if (wrappedAdapter != null)
                return wrappedAdapter.hasStableIds();
            else
                return false;
        }

        @Override
        public boolean isEmpty() {
            // Only the wrapped adapter decides emptiness; headers and footers are not counted.
            return wrappedAdapter == null || wrappedAdapter.isEmpty();

        }

        @Override
        public boolean isEnabled(int position) {

            int numHeaders = this.getHeaderCount() * numColumns;
            if (wrappedAdapter != null && position >= numHeaders && position < wrappedAdapter.getCount() + numHeaders) {
                return wrappedAdapter.isEnabled(position - numHeaders);
            } else {
                // Header, footer and padding cells all report as enabled.
                return true;
            }
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            if (wrappedAdapter != null) {
                // Observers are attached to the wrapped adapter, so its notifyDataSetChanged calls
                // refresh the grid through this wrapper.
                wrappedAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterDataSetObserver(observer);
            }
        }
    }
}
