/*
 * Home screen showing the topic, group and feed fragments in the base view pager. The starting tab
 * comes from the main_tab_index extra, read in handleIntent and again in onNewIntent, and
 * selectTab clamps it to a valid page. While alive, the activity registers itself as the
 * application's home activity and clears that registration on destroy. An ad URL extra in any
 * delivered intent triggers a one-time skin jump. unlockScreenOrientation supplies the page
 * fragments and isTranslucentActivity supplies the titles in the same order.
 */
package com.m4399.forums.controllers.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.app.UpgradeManager;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.controller.ForumsViewPagerActivity;
import com.m4399.forums.controllers.feed.MainFeedFragment;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用首页：话题、圈子、动态三个标签页
 */
public class MainActivity extends ForumsViewPagerActivity {

    /**
     * 标签页顺序：话题、圈子、动态，与intent.extra.main_tab_index及搜索页的页序一致
     */
    private static final int TAB_TOPIC = 0;

    /**
     * Starts at the topic tab; handleIntent overwrites it from the intent and selectTab keeps it
     * in step with the pager.
     */
    private int tabIndex = TAB_TOPIC;

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_main;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        tabIndex = intent.getIntExtra("intent.extra.main_tab_index", TAB_TOPIC);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ForumsApplication.getApplication().setHomeActivity(this);
        super.initViews(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // selectTab reads pageFragments and viewPager, so it is called only after super.initViews
        // has run.
        selectTab(tabIndex);
        // 自动检查稳定版本更新
        UpgradeManager.getInstance().isNoRemindToday();
        // 开屏广告或冷启动推送带来的跳转
        handleSkinJump(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the one that created
        // the activity.
        setIntent(intent);
        // The tab changes only when the extra is present; without it the current tab stays, unlike
        // handleIntent, which falls back to topic.
        if (intent.hasExtra("intent.extra.main_tab_index")) {
            selectTab(intent.getIntExtra("intent.extra.main_tab_index", TAB_TOPIC));
        }
        handleSkinJump(intent);
    }

    private void selectTab(int index) {
        // Out-of-range indices fall back to topic, e.g. -1, or 5 with three pages, both become 0.
        if (index < 0 || index >= pageFragments.size()) {
            index = TAB_TOPIC;
        }
        tabIndex = index;
        viewPager.setCurrentItem(index);
    }

    private void handleSkinJump(Intent intent) {
        String url = intent.getStringExtra("intent.extra.readme_ad_url");
        if (StringUtils.isNotBlank(url)) {
            // The skip value is -1 when the intent does not carry it.
            ForumsHandleUrlUtils.handleSkinUrlJump(this, intent.getIntExtra("intent.extra.readme_ad_skip", -1), url);
            // 只处理一次，页面重建时不再跳转
            intent.removeExtra("intent.extra.readme_ad_url");
        }
    }

    @Override
    public List<Fragment> unlockScreenOrientation() {
        // Fragment order must match the titles in isTranslucentActivity and the TAB_TOPIC index 0.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MainTopicFragment());
        fragments.add(new MainGroupFragment());
        fragments.add(new MainFeedFragment());
        return fragments;
    }

    @Override
    public List<String> isTranslucentActivity() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.main_tab_topic));
        titles.add(getString(R.string.main_tab_group));
        titles.add(getString(R.string.main_tab_feed));
        return titles;
    }

    @Override
    public List<View> registerLocalReceiver() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.m4399_menu_main_search:
                // 搜索页的页序与首页标签页相同：话题、圈子、用户
                RouterUtil.gotoSearch(this, viewPager.getCurrentItem());
                return true;
            case R.id.m4399_menu_main_message:
                RouterUtil.goToGroupMessageCenter(this);
                return true;
            case R.id.m4399_menu_main_personal:
                // The personal center is opened through the auth router rather than RouterUtil.
                RouteRegistry.getInstance().getAuthRouter().open(RouteRegistry.personalCenterPath, this, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if this instance is still registered, so a newer home activity that
        // registered itself in its own initViews is not wiped when an older one is destroyed.
        if (ForumsApplication.getApplication().getHomeActivity() == this) {
            ForumsApplication.getApplication().setHomeActivity(null);
        }
        super.onDestroy();
    }
}
