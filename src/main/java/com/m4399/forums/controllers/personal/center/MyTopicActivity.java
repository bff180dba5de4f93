/*
 * Shows two tabs of a user's topics in a ViewPager, with each tab a MyTopicFragment that is given
 * its type, its name and the owner id. handleIntent reads the optional others_info_ouid extra. A
 * non-blank value other than "0" means another user's page, which changes the title and turns off
 * tab analytics. initViews builds the fragments from tabTypes and the m4399_my_topic_tabs string
 * array, then binds the pager, the adapter and the indicator together.
 */
package com.m4399.forums.controllers.personal.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.controllers.personal.MyTopicFragment;
import com.m4399.forumslib.adapter.pager.BaseFragmentPagerAdapter;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户 -> 我的帖子/我的精华 列表页
 */
public class MyTopicActivity extends ForumsBaseActivity implements ViewPager.OnPageChangeListener {

    /** viewPager与topIndicator绑定 */
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private BaseFragmentPagerAdapter pagerAdapter;

    /** 子fragment列表 */
    private List<Fragment> fragments;

    /** 所有标签对应的类型 */
    private int[] tabTypes;

    /** 标签名称 */
    private List<String> tabNames;

    private String ouid;

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_common_paged;
    }

    @Override
    protected void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            ouid = bundle.getString("intent.extra.others_info_ouid");
        }
        // A blank or "0" ouid is treated as the current user's own topics and keeps the default
        // title.
        if(!StringUtils.isBlank(ouid) && !ouid.equals("0")) {
            this.setTitle(this.getResources().getString(R.string.personal_homepage_topic));
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.m4399_activity_common_paged_pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.m4399_activity_common_paged_indicator);

        tabNames = Arrays.asList(getResources().getStringArray(R.array.m4399_my_topic_tabs));
        fragments = new ArrayList<Fragment>();
        // Types 0 and 1 pair by index with the tab names, so the string array needs at least two
        // entries or tabNames.get throws.
        tabTypes = new int[]{0, 1};

        for (int i = 0; i < tabTypes.length; ++i) {
            MyTopicFragment fragment = new MyTopicFragment();
            Bundle b = new Bundle();
            b.putInt("intent.extra.my_topic_type", tabTypes[i]);
            b.putString("intent.extra.others_info_ouid", ouid);
            b.putString("intent.extra.my_topic_type_name", tabNames.get(i));
            fragment.setArguments(b);
            fragments.add(fragment);
        }

        pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabNames);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // Page changes are observed through the indicator, which is bound to the pager on the line
        // before.
        tabIndicator.setOnPageChangeListener(this);
    }

    @Override public void onPageScrolled(int i, float v, int i2) {

    }

    @Override public void onPageSelected(int i) {
        // Tab switches are logged only on the user's own page: page 0 as all and page 1 as digest.
        // Any other index logs nothing.
        if(!StringUtils.isBlank(ouid) && !ouid.equals("0")) {
            return;
        }
        switch (i) {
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

    @Override public void onPageScrollStateChanged(int i) {

    }
}
