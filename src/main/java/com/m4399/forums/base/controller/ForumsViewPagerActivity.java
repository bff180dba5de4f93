/*
 * Base activity for a tabbed pager page: initViews asks the subclass for titles, views and
 * fragments, picks an adapter, and binds a TabPageIndicator to the pager. A non-empty view list
 * wins and is shown through BasePagerAdapter; otherwise the fragment list is paged by
 * BaseFragmentPagerAdapter with the support fragment manager. The activity registers itself as the
 * page transformer with a transform that does nothing, which subclasses can override.
 */
package com.m4399.forums.base.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.m4399.forums.R;
import com.m4399.forumslib.adapter.pager.BaseFragmentPagerAdapter;
import com.m4399.forumslib.adapter.pager.BasePagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public abstract class ForumsViewPagerActivity extends ForumsBaseActivity implements ViewPager.PageTransformer {

  protected List<Fragment> pageFragments;
  protected List<String> pageTitles;
  protected List<View> pageViews;
  protected ViewPager viewPager;
  protected TabPageIndicator tabIndicator;

  protected PagerAdapter pagerAdapter;

  /**
   * @return 页面Fragment列表，页面View列表为空时使用
   */
  public abstract List<Fragment> unlockScreenOrientation();

  /**
   * @return 页面标题列表
   */
  public abstract List<String> isTranslucentActivity();

  /**
   * @return 页面View列表
   */
  public abstract List<View> registerLocalReceiver();

  @Override
  protected int getLayoutId2() {
    return R.layout.m4399_activity_common_paged;
  }

  @Override
  protected void handleIntent(Intent intent) {
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    tabIndicator = (TabPageIndicator) findViewById(R.id.m4399_activity_common_paged_indicator);
    viewPager = (ViewPager) findViewById(R.id.m4399_activity_common_paged_pager);
    viewPager.setPageTransformer(true, this);
    pageTitles = isTranslucentActivity();
    pageViews = registerLocalReceiver();
    pageFragments = unlockScreenOrientation();
    // Views take priority, and the fragment list is used only when the view list is null or empty,
    // so in that case the fragment list must be non-null.
    if (pageViews == null || pageViews.isEmpty()) {
      pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), pageFragments, pageTitles);
      viewPager.setAdapter(pagerAdapter);
      // The offscreen limit equals the page count, so every page is kept alive once created and
      // switching tabs does not rebuild it.
      viewPager.setOffscreenPageLimit(pageFragments.size());
    } else {
      pagerAdapter = new BasePagerAdapter(pageViews, pageTitles);
      viewPager.setAdapter(pagerAdapter);
      viewPager.setOffscreenPageLimit(pageViews.size());
    }
    // Bound after the adapter is set, because the indicator reads its pages and titles from the
    // pager's adapter.
    tabIndicator.setViewPager(viewPager);
  }

  @Override
  public void transformPage(View view, float position) {
  }
}
