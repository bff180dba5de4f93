/*
 * Fragment pager adapter backed by parallel fragment and title lists, which are either handed in
 * directly or built by reflection from fragment classes. Titles supply both the page labels and
 * the item ids.
 */
package com.m4399.forumslib.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The count comes from fragments alone, so titles needs at least as many entries, or
        // getPageTitle and getItemId throw for the extra positions.
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and re-add every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id adds the title hash to this adapter's hashCode, so equal titles in different
        // adapters get different ids while equal titles within one adapter share an id. For
        // example, a title hash of 10 plus an adapter hash of 5 gives 15.
        int uuid = titles.get(position).hashCode();
        return uuid + this.hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager, Class<?>[] classes, String[] titles) {
        super(fragmentManager);
        fragments = new ArrayList<>();
        // Each class needs an accessible no-arg constructor. A class that fails to instantiate, or
        // is not a Fragment, is skipped with a stack trace, and titles is not trimmed to match.
        for (Class<?> aClass : classes) {
            try {
                Object instance = aClass.newInstance();
                if (instance instanceof Fragment) {
                    fragments.add((Fragment) instance);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // This is a fixed-size list view over the given array, so later writes to the array show
        // up as titles.
        this.titles = Arrays.asList(titles);
    }
}
