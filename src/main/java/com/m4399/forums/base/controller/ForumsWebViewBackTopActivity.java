/*
 * Adds a floating back-to-top button over a web view page. The button is created in code, placed
 * at the bottom right of the window, slides in from the right when the page is scrolled more than
 * one screen height, and hides itself two seconds after it appears. Showing and hiding are driven
 * by the web view's scroll callback, and only while setBackTopEnabled(true) is in force. Tapping
 * the button scrolls the web view back to the top.
 */
package com.m4399.forums.base.controller;

import android.os.Bundle;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forumslib.ui.widgets.ScrollListener;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * webview向上滚动指定距离后，显示返回顶部的按钮。
 */
public abstract class ForumsWebViewBackTopActivity extends ForumsWebViewActivity implements ScrollListener, View.OnClickListener {

    protected ImageView backTopButton;
    private ObjectAnimator showAnimator;
    private boolean backTopEnabled;
    /**
     * The off-screen offset is the button's width plus its end margin, so at this translation the
     * button sits fully past the right edge.
     */
    private int buttonTranslationX;

    /**
     * 初始化位移动画
     */
    private void initAnimator() {
        // Measured with unspecified specs because the button has not been laid out yet, so its
        // width is available before the first layout.
        backTopButton.measure(0, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) backTopButton.getLayoutParams();
        // Example: a 120 px measured width and a 30 px end margin give an offset of 150 px.
        buttonTranslationX = backTopButton.getMeasuredWidth() + MarginLayoutParamsCompat.getMarginEnd(params);
        showAnimator = ObjectAnimator.ofFloat(backTopButton, "translationX", buttonTranslationX, 0);
        showAnimator.setDuration(500);
        showAnimator.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * 初始化按钮
     */
    private void initBackTopButton() {
        backTopButton = new ImageView(this);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setBackgroundResource(R.drawable.m4399_ic_back_to_top);
        backTopButton.setOnClickListener(this);

        int buttonWidth = DensityUtils.dip2px(this, 40);
        int buttonHeight = DensityUtils.dip2px(this, 40);
        int margin = DensityUtils.dip2px(this, 10);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
        params.setMargins(margin, margin, margin, margin);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // Added to the window's content on top of the existing layout, so the subclass layout
        // needs no slot for it.
        getWindow().addContentView(backTopButton, params);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideBackTop();
        }
    };

    /**
     * 隐藏返回顶部按钮
     */
    public void hideBackTop() {
        handler.removeCallbacks(hideRunnable);
        // Parks the button at buttonTranslationX; setOnScrollTop relies on this exact value to
        // tell that the button is hidden.
        ViewHelper.setTranslationX(backTopButton, buttonTranslationX);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setClickable(false);
    }

    /**
     * 显示返回顶部按钮
     */
    public void showBackTop() {
        backTopButton.setVisibility(View.VISIBLE);
        showAnimator.start();
        backTopButton.setClickable(true);
        handler.removeCallbacks(hideRunnable);
        // Any earlier hide is cancelled and rescheduled, so the button hides two seconds after the
        // latest show.
        handler.postDelayed(hideRunnable, 2000);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        initBackTopButton();
        // The animator needs the button to exist, so initBackTopButton must run first.
        initAnimator();
        webView.setStickScrollListener(this);
    }

    /**
     * 当前页面滚动到某高度后，显示返回顶部按钮。展示后2秒后隐藏
     */
    public void setBackTopEnabled(boolean top) {
        backTopEnabled = top;
    }

    @Override
    public void onClick(View view) {
        if (view != null && view == backTopButton) {
            webView.scrollTo(0, 0);
        }
    }

    @Override
    public void setOnScrollTop(int y) {
        if(backTopEnabled) {
            float translationX = ViewHelper.getTranslationX(backTopButton);
            // Example: on a 1920 px tall screen, scrolling to y = 2000 while the button is parked
            // shows it; scrolling back to y = 1500 once it has fully slid in hides it. While the
            // button is mid-animation, neither case matches.
            if (y > DeviceUtils.getDeviceHeightPixels(this) && translationX == buttonTranslationX) {
                showBackTop();
            } else if (y <= DeviceUtils.getDeviceHeightPixels(this) && translationX == 0) {
                hideBackTop();
            }
        }
    }

    @Override
    public void setOnScrollFling(boolean fling) {
    }

    @Override
    public void onRefreshStarted(View view) {

    }

}
