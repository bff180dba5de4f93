/*
 * Hosts two MyTopicFragment pages in a tabbed ViewPager, one per topic type, and logs a statistics
 * event when the user switches tabs. initViews builds both fragments with their type in the
 * arguments and pairs them in the pager adapter with titles from a string array. It then binds the
 * tab indicator to the pager and registers this activity for page changes through the indicator.
 * The page index and the fragment's type follow the same order: 0 is all topics, 1 is digest.
 */
package com.m4399.forums.controllers.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forumslib.adapter.pager.BaseFragmentPagerAdapter;
import com.m4399.forumslib.utils.EventUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyTopicActivity extends ForumsBaseActivity implements ViewPager.OnPageChangeListener {

    @Override
    protected final int getLayoutId2() {
        // This layout must supply both the pager id and the indicator id looked up in initViews.
        return R.layout.m4399_activity_common_paged;
    }

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private BaseFragmentPagerAdapter pagerAdapter;

    private List<Fragment> fragments;
    private List<String> tabTitles;

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.m4399_activity_common_paged_pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.m4399_activity_common_paged_indicator);

        tabTitles = Arrays.asList(getResources().getStringArray(R.array.my_topic_tabs));
        fragments = new ArrayList<Fragment>();
        MyTopicFragment topicAll = new MyTopicFragment();
        Bundle args = new Bundle();
        // The key matches the one MyTopicFragment reads in validateIntent; a fragment added
        // without it would read 0 and act as the all tab.
        args.putInt("intent.extra.my_topic_type", 0);
        topicAll.setArguments(args);
        fragments.add(topicAll);

        MyTopicFragment topicDigest = new MyTopicFragment();
        Bundle args1 = new Bundle();
        args1.putInt("intent.extra.my_topic_type", 1);
        topicDigest.setArguments(args1);
        fragments.add(topicDigest);

        pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments,
                tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // The pager gets its adapter first because the indicator builds its tabs from that adapter
        // when bound.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
    }

    @Override
    protected final void handleIntent(Intent intent) {
        // nop yet
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Positions 0 and 1 map to the all and digest tabs in the order built in initViews; other
        // positions log nothing.
        switch (arg0) {
            case 0:
                EventUtils.onEvent("userinfo_mytopic_click_tab", "all");
                break;
            case 1:
                EventUtils.onEvent("userinfo_mytopic_click_tab", "digest");
                break;
            default:
                break;
        }
    }
}
