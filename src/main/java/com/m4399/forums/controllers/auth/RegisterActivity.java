/*
 * Shows the two registration tabs, phone and name, in a ViewPager with a tab indicator, keeping
 * the page title in step with the selected tab. When the name tab reports a chosen nickname
 * through OnNameSelectedListener, the phone fragment's requests are cancelled. The view that
 * cancelRequests returns gets the nickname, and the pager scrolls back to the phone tab.
 */
package com.m4399.forums.controllers.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forumslib.adapter.pager.BaseFragmentPagerAdapter;
import com.m4399.forumslib.utils.EventUtils;
import com.viewpagerindicator.PageIndicatorImpl;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 注册页面
 *
 */
public class RegisterActivity extends ForumsBaseActivity implements ViewPager.OnPageChangeListener {

    private String[] titles;
    /**
     * The order must match titles and the casts in initViews: index 0 is the phone fragment, index
     * 1 the name fragment.
     */
    private Class<?>[] fragmentClasses = new Class[]{RegisterPhoneFragment.class, RegisterNameFragment.class};
    private ViewPager viewPager = null;
    private BaseFragmentPagerAdapter pagerAdapter = null;

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_common_paged;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.viewPager = (ViewPager) this.findViewById(R.id.m4399_activity_common_paged_pager);
        this.titles = new String[]{getString(R.string.register_phone_title),
                getString(R.string.register_user_title)};
        this.pagerAdapter = new BaseFragmentPagerAdapter(
                this.getSupportFragmentManager(), fragmentClasses, titles);
        this.viewPager.setAdapter(pagerAdapter);
        // A limit of titles.length - 1 (1 for two tabs) keeps the other tab's fragment in memory
        // while one is shown.
        this.viewPager.setOffscreenPageLimit(titles.length - 1);
        PageIndicatorImpl pageIndicator = (TabPageIndicator) this.findViewById(R.id.m4399_activity_common_paged_indicator);
        pageIndicator.setViewPager(this.viewPager);
        pageIndicator.setOnPageChangeListener(this);

        final RegisterPhoneFragment phoneFragment = ((RegisterPhoneFragment) this.pagerAdapter
                .getItem(0));
        RegisterNameFragment reNickFragment = ((RegisterNameFragment) this.pagerAdapter
                .getItem(1));
        // The listener links the name tab to the phone tab: the chosen nickname is passed into the
        // phone fragment, then the pager returns to it.
        reNickFragment.setListener(new OnNameSelectedListener() {
            @Override
            public void onNameSelected(String nickname) {
                phoneFragment.cancelRequests().setText(nickname);
                viewPager.setCurrentItem(0, true);
            }
        });
        this.setTitle(titles[0]);
    }

    @Override
    protected boolean isResumeCheckSkipped() {
        return true;
    }

    @Override
    protected void handleIntent(Intent intent) {
        //不需要处理
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The title and the analytics event both use the tab title at the selected position.
        this.setTitle(titles[position]);
        EventUtils.onEvent("auth_register_tab", titles[position]);
    }

    public interface OnNameSelectedListener {
        void onNameSelected(String nickname);
    }

}
