/*
 * Pager adapter whose pages are ready-made views held in a list, with optional titles. Each page's
 * key object is the view itself, which ties instantiateItem, isViewFromObject and destroyItem
 * together.
 */
package com.m4399.forumslib.adapter.pager;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.forumslib.utils.MyLog;

import java.util.List;

/**
 * Provides a {@link View} instance（{@link List}） as a data item for {@link ViewPager}.
 */
public class BasePagerAdapter extends PagerAdapter {
    private List<? extends View> views;
    private List<String> titles;

    public BasePagerAdapter(List<? extends View> views) {
        this(views, null);
    }

    public BasePagerAdapter(List<? extends View> views, List<String> titles) {
        this.titles = titles;
        this.views = views;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check is enough because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed so that it can be added again when the page comes back; a view that
        // still has a parent cannot be added.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without a titles list every title is empty; with one, the list must cover each position.
        if (titles != null) {
            return titles.get(position);
        }
        return "";
    }

    /**
     * This uses the older View-container overload and casts the container, so it only works when
     * the container is a ViewPager.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Any exception from the superclass is logged and swallowed instead of reaching the
        // caller.
        try {
            super.unregisterDataSetObserver(observer);
        } catch (Exception e) {
            MyLog.e(e);
        }
    }
}
