/*
 * Stand-in for the ViewPagerIndicator fork's IconPagerAdapter: a pager adapter that also gives
 * each page a tab icon and a tab background (resource id 0 = none).
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getTabBackgroundResId(int index);

    int getCount();
}
