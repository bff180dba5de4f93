/*
 * Pager adapter that serves a list of views through its base class and answers the indicator's
 * per-page icon and tab background lookups from two parallel resource-id arrays, with no page
 * titles.
 */
package com.m4399.forums.base.adapter.emoji;

import android.view.View;

import com.m4399.forumslib.adapter.pager.BasePagerAdapter;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/** 
 * 包含为每页分配图标的 {@link com.viewpagerindicator.IconPagerAdapter}
 *
 */
public class ForumsIconPagerAdapter extends BasePagerAdapter implements IconPagerAdapter {
    private int[] iconResIds;// 每一页面相关联的图标Ids
    private int[] tabBackgroundResIds;// tab的背景

    public ForumsIconPagerAdapter(List<? extends View> views) {
        super(views);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIconResId(int index) {
        // A null array or an index past its end yields 0, so the indicator gets no resource for
        // that page; e.g. with three ids, index 3 returns 0.
        if(iconResIds != null && iconResIds.length > index) {
            return iconResIds[index];
        }
        return 0;
    }

    /**
     * 获取 pager tab 背景资源id
     */
    @Override
    public int getTabBackgroundResId(int index) {
        if (tabBackgroundResIds != null && tabBackgroundResIds.length > index) {
            return tabBackgroundResIds[index];
        }
        return 0;
    }

    // 我们不需要pager tab title这个属性
    @Override
    public CharSequence getPageTitle(int index) {
        return null;
    }
}
