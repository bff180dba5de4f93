/*
 * Stand-in for the ViewPagerIndicator fork's PageIndicatorImpl: a horizontally scrolling row of
 * tab views, one per page of a ViewPager. Subclasses make the tab views (createTabView) and fill
 * them (setTabContent). The current page's tab is selected; tapping a tab moves the ViewPager to
 * that page; the ViewPager's page events are passed on to the listener set here.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class PageIndicatorImpl<T extends View> extends HorizontalScrollView
        implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabLayout;
    private final List<T> tabs = new ArrayList<T>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public PageIndicatorImpl(Context context) {
        this(context, null);
    }

    public PageIndicatorImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes one empty tab view. */
    protected abstract T createTabView();

    /** Fills a tab with the page's title and icon (0 = no icon). */
    protected abstract void setTabContent(T tabView, CharSequence text, int iconResId, int index);

    public void setViewPager(ViewPager view) {
        if (viewPager != view) {
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(this);
            }
            viewPager = view;
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(this);
            }
        }
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the tabs from the ViewPager's adapter. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        tabs.clear();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        for (int i = 0; i < count; i++) {
            T tab = createTabView();
            CharSequence title = adapter.getPageTitle(i);
            int icon = iconAdapter == null ? 0 : iconAdapter.getIconResId(i);
            setTabContent(tab, title == null ? "" : title, icon, i);
            int background = iconAdapter == null ? 0 : iconAdapter.getTabBackgroundResId(i);
            if (background != 0) {
                tab.setBackgroundResource(background);
            }
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            ViewGroup.LayoutParams lp = tab.getLayoutParams();
            LinearLayout.LayoutParams params = lp == null
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(lp.width, lp.height);
            tabLayout.addView(tab, params);
            tabs.add(tab);
        }
        if (viewPager != null) {
            selectedIndex = viewPager.getCurrentItem();
        }
        setCurrentItem(Math.max(0, Math.min(selectedIndex, count - 1)));
        requestLayout();
    }

    /** Selects the tab of the given page and moves the ViewPager there. */
    public void setCurrentItem(int item) {
        selectedIndex = item;
        if (viewPager != null && viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == item);
        }
        final T tab = getTab(item);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    /** The tab view of the given page, or null when there is none. */
    public T getTab(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
