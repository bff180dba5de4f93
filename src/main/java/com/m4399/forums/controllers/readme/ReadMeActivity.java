/*
 * Runs the launch screen: on the first launch it shows a three-page swipe guide, and on later
 * launches it shows a splash image, which is an online-configured ad when one is active and
 * cached. onCreate reads the first-launch flag and makes the window fullscreen, then initViews
 * builds one of the two layouts and either shows the privacy statement or schedules a permission
 * request 200 ms later. When the permission flow ends, the callback runs the application's startup
 * init and, outside the guide, schedules an automatic move to the main page after 3 s. The skip
 * button, the start button, an ad tap and that timer all leave through startMainPage, which the
 * navigated flag and the privacy agreement gate.
 */
package com.m4399.forums.controllers.readme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.m4399.forums.R;
import com.m4399.forums.controllers.permission.PermissionManager;
import com.m4399.forums.loader.DrawableCache;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.models.online.OnlineConfigItemInfo;
import com.m4399.forums.privacy.PrivacyManager;
import com.m4399.forums.settings.AppSettings;
import com.m4399.forums.settings.OnlineConfigManager;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.ui.views.readme.control.ReadmeControl;
import com.m4399.forums.ui.views.readme.ReadmeOne;
import com.m4399.forums.ui.views.readme.ReadmeThree;
import com.m4399.forums.ui.views.readme.ReadmeTwo;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.adapter.pager.BasePagerAdapter;
import com.m4399.forumslib.handler.ActivityHandler;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReadMeActivity extends Activity implements ViewPager.PageTransformer,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String LOG_TAG = "ReadMeActivity";

    /**
     * Guide pages, built only on the first launch and null otherwise, which is why onDestroy and
     * onWindowFocusChanged check for null; every element is cast to ReadmeControl.
     */
    private List<View> pages;
    private ViewPager pager;
    private CirclePageIndicator pageIndicator;
    private View startButton;

    // separate with guide activity pages
    private View splashLayout;
    private ImageView splashImage;
    private View skipView;

    /**
     * Read from IS_SHOW_GUIDE_PAGE_START in onCreate before any view is built; it decides guide
     * versus splash and whether the 3 s auto-start is scheduled.
     */
    private boolean firstLaunch;
    /**
     * Makes the body of onWindowFocusChanged run on the first focus gain only, since focus can
     * change many times.
     */
    private boolean focusHandled;
    /**
     * Holds the fullscreen-clear and auto-start runnables, so removeCallbacksAndMessages(null) on
     * a back press or ad tap cancels both.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * Set once navigation starts, so a timer firing after a click cannot open the main page a
     * second time.
     */
    private boolean navigated;

    private void schedulePermissionRequest() {
        // Posts on a fresh main-looper Handler rather than the activity handler, so
        // removeCallbacksAndMessages on the activity handler does not cancel this request.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissions();
            }
        }, 200);
    }

    /**
     * 展示开屏广告
     */
    private void showSplashAd() {
        OnlineConfigManager configManager = OnlineConfigManager.getInstance();
        OnlineConfigItemInfo configItemInfo = configManager.getReadMeIconConfig();
        DrawableCache cache = DrawableCache.getInstance();
        // The ad is used only when its config is active and its picture is already in the local
        // DrawableCache; otherwise the bundled splash drawable is shown and the click handler will
        // not navigate either.
        if(configManager.isIconActive(configItemInfo) && cache.isCached(configItemInfo.getPic())) {
            if(!configItemInfo.isFullScreen()) {
                findViewById(R.id.m4399_activity_readme_splash_bottom_ll).setVisibility(View.VISIBLE);
                ImageView logo = (ImageView) findViewById(R.id.m4399_activity_readme_splash_bottom_logo_iv);
                logo.setImageResource(R.drawable.m4399_readme_logo);
                TextView copyrightTv= (TextView) findViewById(R.id.m4399_activity_readme_splash_copyright_tv);
                String copyright = getResources().getString(R.string.setting_aboutas_copyright_en,
                        new SimpleDateFormat("yyyy").format(new Date()));
                copyrightTv.setText(copyright);
            }
            // 设置背景图
            Glide.with(this)
                    .load(new File(cache.getFilePath(configItemInfo.getPic())))
                    .dontAnimate()
                    .into(splashImage);
        } else {
            splashImage.setImageResource(R.drawable.m4399_activity_readme_splash);
        }
    }

    @Override
    public void onBackPressed() {
        // While the guide is visible, back goes straight to the main page, bypassing the privacy
        // check and the navigated flag. On the splash it finishes normally and cancels the pending
        // runnables so they cannot fire after the activity is gone.
        if(pager != null && pager.getVisibility() == View.VISIBLE) {
            RouterUtil.goToMainPage(this);
            finish();
        } else {
            super.onBackPressed();
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The skip case falls through into the start-button case, so both call
            // startMainPage(null).
            case R.id.m4399_activity_readme_skip_tv:
                // 跳过广告
            case R.id.m4399_view_readme_start_btn:
                // 跳过引导页
                startMainPage(null);
                break;
            case R.id.m4399_activity_readme_splash_top_iv:
                OnlineConfigManager configManager = OnlineConfigManager.getInstance();
                OnlineConfigItemInfo configItemInfo = configManager.getReadMeIconConfig();
                // An ad tap navigates only when the config is active and has a non-blank URL.
                // Pending timers are cancelled first, and the skip value and URL are passed to the
                // main page in the bundle.
                if (configManager.isIconActive(configItemInfo) && StringUtils.isNotBlank(configItemInfo.getUrl())) {
                    handler.removeCallbacksAndMessages(null);
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent.extra.readme_ad_skip", configItemInfo.getSkip());
                    bundle.putString("intent.extra.readme_ad_url", configItemInfo.getUrl());
                    startMainPage(bundle);
                    EventUtils.onEvent("startpage_goto_activity");
                }
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // The stored value is cast straight to boolean, so the key must hold a Boolean.
        firstLaunch = (boolean) SharedPrefsUtil.getValue(SettingKey.IS_SHOW_GUIDE_PAGE_START);

        // 非首次启动且已同意隐私协议时，2.9s后取消全屏
        if(!firstLaunch && (boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_PRIVACY_STATEMENT_AGREE)) {
            // Posted on the activity handler, so a back press or an ad tap before 2.9 s cancels
            // it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }, 2900);
        }
        // Flags are set before super.onCreate and setContentView so the first frame is already
        // fullscreen. Above API 11 the layout also extends over the whole screen, ignoring window
        // limits.
        if (Build.VERSION.SDK_INT > 11) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m4399_activity_readme);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guide pages stop their animations, Glide's memory cache is cleared, and the permission
        // manager drops the callback that refers to this activity.
        if(pages != null) {
            for(View v : pages) {
                ((ReadmeControl) v).stopAnimations();
            }
        }
        GlideUtil.getInstance().clearMemoryCache(this);
        PermissionManager.getInstance().clearCallback();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // pages is non-null here because this listener is only registered in the guide branch.
        // Only the selected page gets onShown, and every other page is reset so its animation
        // replays when revisited; with three pages, position 2 hides the indicator and shows the
        // start button.
        int i = 0, size = pages.size();
        for (; i < size ; i++) {
            if(i == position) {
                ((ReadmeControl)pages.get(position)).onShown();
            } else {
                ((ReadmeControl)pages.get(i)).reset();
            }
        }
        if(position == size - 1) {
            pageIndicator.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is passed on, and the manager works out grant state itself.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!focusHandled) {
            focusHandled = true;
            // The skip view exists only on the splash; it appears once the window first has focus.
            if(skipView != null) {
                skipView.setVisibility(View.VISIBLE);
            }

            // The first guide page gets onShown here because onPageSelected does not fire for the
            // page shown initially.
            if(firstLaunch && pages != null && pages.size() > 0 && pages.get(0) != null) {
                ((ReadmeControl)pages.get(0)).onShown();
            }
            // 统计设备的CPU type和cpu版本
            if(!(boolean)SharedPrefsUtil.getValue(SettingKey.HAD_REGISTER_DEVICE_CPU_TYPE_AND_TYPE) && Build.VERSION.SDK_INT >= 14) {
                // Builds a string such as "arm64-v8a armeabi [arm64-v8a armeabi-v7a ]", with the
                // bracketed list added from API 21. It is reported once and then the flag is
                // stored.
                StringBuilder cpuFeature = new StringBuilder();
                cpuFeature.append(Build.CPU_ABI + ' ');
                cpuFeature.append(Build.CPU_ABI2);
                if(Build.VERSION.SDK_INT >= 21) {
                    cpuFeature.append(" [");
                    for(String abi : Build.SUPPORTED_ABIS) {
                        cpuFeature.append(abi + " ");
                    }
                    cpuFeature.append("]");
                }
                TCAgent.onEvent(this, "android_device_cpu_abi_and_version", cpuFeature.toString());
                SharedPrefsUtil.putValue(SettingKey.HAD_REGISTER_DEVICE_CPU_TYPE_AND_TYPE, true);
            }
            // 处理从通知栏打开的情况
            int activityFrom = getIntent().getIntExtra("intent.extra.from_notification", 0);
            // The extra defaults to 0, so only launches carrying a positive value are reported,
            // with that value as a string.
            if(activityFrom > 0) {
                String result = Integer.toString(activityFrom);
                EventUtils.onEvent("notification_bar_click_activation_news", result);
            }
        }
    }

    @Override
    public void transformPage(View view, float position) {
        // ViewPager calls this for each visible page while scrolling, passing 0 for the centred
        // page and -1 or 1 for its neighbours; each page drives its own animation from that value.
        ReadmeControl pageView = (ReadmeControl) view;
        pageView.setProgress(position);
    }

    /**
     * 进入主页
     */
    private void scheduleAutoStart() {
        // 计时3s开始执行
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainPage(null);
            }
        }, 3000);
    }

    private void requestPermissions() {
        MyLog.d(LOG_TAG, "请求权限");
        // The callback fires whether or not permissions were granted. On the guide no timer is
        // scheduled, so leaving waits for the start button.
        PermissionManager.getInstance().requestBasicPermissions(this, new PermissionManager.PermissionCallback() {
            @Override
            public void result(boolean granted, String[] shouldShowRequestPermissionRationales) {
                // 权限获取结束，同步执行ForumsApplication初始化
                ForumsApplication.getApplication().firstActivityStartupInit();
                MyLog.d(LOG_TAG, "权限请求返回");
                if(!firstLaunch) {
                    scheduleAutoStart();
                }
            }
        });
    }

    protected void initViews() {
        // 判断覆盖安装
        if(AppSettings.getInstance().isVersionUpgraded()) {
            MyLog.d(LOG_TAG, "覆盖安装后第一次启动");
            ForumsApplication.getApplication();
            SharedPrefsUtil.putValue(SettingKey.HTTP_ENVIRONMENT, ForumsApplication.getApplication().getStartupConfig().getDefaultEnv());
            // 未开启仅wifi加载图片时，浏览模式设为2
            if (!(boolean) SharedPrefsUtil.getValue(SettingKey.IS_WIFI_LOADIAMGE)) {
                SharedPrefsUtil.putValue(SettingKey.SETTING_USER_BROWSE_TYPE, 2);
            }
        }
        if(firstLaunch) {
            // 新安装或者清除数据后第一次启动
            MyLog.d(LOG_TAG, "新安装或者清除数据后第一次启动");
            pages = new ArrayList<>();
            pages.add(new ReadmeOne(this));
            pages.add(new ReadmeTwo(this));
            pages.add(new ReadmeThree(this));
            pager = (ViewPager) findViewById(R.id.m4399_activity_readme_pager);
            pager.setVisibility(View.VISIBLE);
            pager.setAdapter(new BasePagerAdapter(pages));
            // true reverses the drawing order, so this activity acts as the transformer for every
            // page.
            pager.setPageTransformer(true, this);
            pageIndicator = (CirclePageIndicator) findViewById(R.id.m4399_activity_readme_indicator);
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setCircleMargin(DensityUtils.dip2px(this, 6));
            pageIndicator.setViewPager(pager);
            // The page listener is registered on the indicator, after setViewPager has bound it to
            // the pager.
            pageIndicator.setOnPageChangeListener(this);
            startButton = findViewById(R.id.m4399_view_readme_start_btn);
            startButton.setOnClickListener(this);
        } else {
            MyLog.d(LOG_TAG, "非第一次启动, 显示广告");
            skipView = findViewById(R.id.m4399_activity_readme_skip_tv);
            skipView.setOnClickListener(this);
            splashLayout = findViewById(R.id.m4399_activity_readme_splash_ll);
            splashLayout.setVisibility(View.VISIBLE);
            splashImage = (ImageView) findViewById(R.id.m4399_activity_readme_splash_top_iv);
            splashImage.setOnClickListener(this);
            showSplashAd();
        }
        // 隐私协议同意后请求权限
        if(!PrivacyManager.getInstance().showPrivacyStatement(this, new PrivacyManager.PrivacyAgreeListener() {
            @Override
            public void onAgreed() {
                // Agreeing clears the guide flag so the next launch shows the splash, then
                // requests permissions at once. When showPrivacyStatement returns false, no dialog
                // was shown and the request runs 200 ms later instead.
                SharedPrefsUtil.putValue(SettingKey.IS_SHOW_GUIDE_PAGE_START, false);
                requestPermissions();
            }
        })) {
            // 隐私协议未弹出，延时请求权限
            schedulePermissionRequest();
        }
    }

    /**
     * 进入主页面
     */
    private void startMainPage(Bundle bundle) {
        if (navigated) {
            return;
        }
        // Without privacy agreement nothing happens and navigated stays false, so a later call can
        // still succeed.
        if(! (boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_PRIVACY_STATEMENT_AGREE)) {
            // 如果隐私协议未同意，则不做跳转
            return;
        }
        navigated = true;
        // Fullscreen is cleared before the main page opens.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RouterUtil.goToMainPage(this, bundle);
        finish();
    }
}
