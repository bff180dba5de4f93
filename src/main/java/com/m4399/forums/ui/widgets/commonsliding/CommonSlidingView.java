/*
 * Turns a list of PagingInfo groups into flat screen lists. For each ViewPager position,
 * screenInfos and screenPages hold the group and its page, and the adapter builds a screen from
 * that pair when the pager asks. setList rebuilds both lists, numbers every item with its index
 * and resets the pager. A page change is passed to the group that owns the screen and to the
 * lightbar; scroll-state changes go to every group. Subclasses supply cell views through
 * createView and may prepare themselves in initPanel.
 */
package com.m4399.forums.ui.widgets.commonsliding;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.m4399.forums.ui.widgets.commonsliding.b.PagingInfo;
import com.m4399.forums.ui.widgets.commonsliding.b.PositionAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager of grid screens. Every PagingInfo of the list gives getPageCount() screens of
 * columnCount x rowCount cells; cell i of a screen shows item (page * columns * rows + i) of its
 * PagingInfo, built by {@link #createView}. A click on a cell goes to the
 * {@link OnItemClickListener} with the item's index in its PagingInfo.
 */
public abstract class CommonSlidingView extends ViewPager {

    /**
     * Told about a click on a cell: the cell view, the item's index in pagingInfo's items, the
     * screen's page inside pagingInfo and the row count of that grid.
     */
    public interface OnItemClickListener {
        void onItemClick(View insideView, int position, int selectPage, int pagingRows, PagingInfo pagingInfo);
    }

    private List<PagingInfo> pagingInfos = new ArrayList<>();
    /**
     * One entry per screen: the PagingInfo it belongs to and its page inside that PagingInfo.
     */
    private List<PagingInfo> screenInfos = new ArrayList<>();
    /**
     * Parallel to screenInfos: same length, with each entry at the same position.
     */
    private List<Integer> screenPages = new ArrayList<>();
    /**
     * Read only by scrollToScreen and the canScroll checks; swiping in the pager still stops at
     * its ends.
     */
    private boolean endlessScrolling = true;
    private OnItemClickListener itemClickListener;
    private CommonLightbar splitLightbar;

    public CommonSlidingView(Context context) {
        super(context);
        initView(context);
    }

    public CommonSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonSlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The adapter reads this object's screen lists, which start empty, so the pager shows
        // nothing until setList.
        setAdapter(new ScreenAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A callback can arrive for a position past a list that setList has just
                // shortened.
                if (position < screenInfos.size()) {
                    screenInfos.get(position).onPageSelected(screenPages.get(position));
                }
                updateLightbar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (PagingInfo info : pagingInfos) {
                    info.onScrollStateChanged(state);
                }
            }
        });
        // Runs from the constructor, so a subclass's own field initialisers have not run yet when
        // it is called.
        initPanel(context);
    }

    /**
     * Called once while the view is being built; subclasses set themselves up here.
     */
    protected void initPanel(Context context) {
    }

    /**
     * Builds the view of item index of pagingInfo.
     */
    public abstract View createView(PagingInfo pagingInfo, int index);

    /**
     * Shows the given groups from their first screen on.
     */
    public void setList(List<PagingInfo> list) {
        // The list is kept, not copied, so later changes to it show only after another setList.
        pagingInfos = list == null ? new ArrayList<PagingInfo>() : list;
        screenInfos = new ArrayList<>();
        screenPages = new ArrayList<>();
        for (PagingInfo info : pagingInfos) {
            List<? extends PositionAware> items = info.getItems();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    // Null items are skipped but keep their index, so positions match the indices
                    // passed in cell clicks.
                    if (items.get(i) != null) {
                        items.get(i).setPosition(i);
                    }
                }
            }
            int pageCount = info.getPageCount();
            for (int page = 0; page < pageCount; page++) {
                screenInfos.add(info);
                screenPages.add(page);
            }
            // Each group is told its page count once its screens are listed.
            info.onPageChanged(pageCount);
        }
        // Because getItemPosition returns POSITION_NONE, every live screen is dropped and rebuilt.
        getAdapter().notifyDataSetChanged();
        setCurrentItem(0, false);
        updateLightbar();
    }

    public List<PagingInfo> getList() {
        return pagingInfos;
    }

    public void setEndlessScrolling(boolean endlessScrolling) {
        this.endlessScrolling = endlessScrolling;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The lightbar shows one dot per screen of the current PagingInfo, the current screen lit.
     */
    public void setSplitCommonLightbar(CommonLightbar lightbar) {
        this.splitLightbar = lightbar;
        updateLightbar();
    }

    public int getPageCount() {
        return screenInfos.size();
    }

    public int getCurrentScreen() {
        return getCurrentItem();
    }

    /**
     * With endless scrolling a screen past either end wraps round to the other end.
     */
    public void scrollToScreen(int screen) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        if (endlessScrolling) {
            // Wraps both ways: with 5 screens, -1 becomes 4 and 7 becomes 2.
            screen = ((screen % count) + count) % count;
        } else if (screen < 0 || screen >= count) {
            // Without endless scrolling, a screen out of range is ignored.
            return;
        }
        setCurrentItem(screen, true);
    }

    public boolean canScrollToPrevious() {
        // With endless scrolling, any count above one can move, because scrollToScreen wraps.
        return endlessScrolling ? getPageCount() > 1 : getCurrentItem() > 0;
    }

    public boolean canScrollToNext() {
        return endlessScrolling ? getPageCount() > 1 : getCurrentItem() < getPageCount() - 1;
    }

    private void updateLightbar() {
        if (splitLightbar == null || screenInfos.isEmpty()) {
            return;
        }
        // Clamped in case the pager's current item lies beyond a shortened list.
        int current = Math.min(getCurrentItem(), screenInfos.size() - 1);
        PagingInfo info = screenInfos.get(current);
        int page = screenPages.get(current);
        // The dots count only the current group's screens: with groups of 3 and 2 screens, pager
        // position 4 gives 2 dots with dot 1 lit.
        splitLightbar.updateCount(info.getPageCount(), page);
        splitLightbar.selectItem(page);
    }

    private View createScreen(final PagingInfo info, final int page) {
        Context context = getContext();
        LinearLayout screen = new LinearLayout(context);
        screen.setOrientation(LinearLayout.VERTICAL);
        int columns = info.getColumnCount();
        int rows = info.getRowCount();
        List<? extends PositionAware> items = info.getItems();
        int itemCount = items == null ? 0 : items.size();
        for (int row = 0; row < rows; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < columns; column++) {
                // Items fill row by row across screens: with 4 columns and 2 rows, page 1, row 0,
                // column 3 shows item (1 * 2 + 0) * 4 + 3 = 11.
                final int index = (page * rows + row) * columns + column;
                View cell;
                if (index < itemCount) {
                    cell = createView(info, index);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The group learns of the selection before the listener does.
                            info.onItemSelected(index);
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v, index, page, info.getRowCount(), info);
                            }
                        }
                    });
                } else {
                    // Invisible placeholders keep their share of the row, so a last screen with
                    // few items keeps the full grid's cell widths.
                    cell = new View(context);
                    cell.setVisibility(INVISIBLE);
                }
                // Width 0 with weight 1 splits each row evenly between columns; rows split the
                // height the same way.
                rowLayout.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            screen.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return screen;
    }

    private class ScreenAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return screenInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Screens are built fresh each time the pager needs one and are dropped in
            // destroyItem, so no screen view is reused.
            View screen = createScreen(screenInfos.get(position), screenPages.get(position));
            container.addView(screen);
            return screen;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Screens are rebuilt after setList.
            return POSITION_NONE;
        }
    }
}
