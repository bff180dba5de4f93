/*
 * A floating back-to-top button that hides by shifting itself right by its own measured width plus
 * end margin, and slides back in when a list scrolls down far enough. Clicks are routed through
 * the view itself to a listener stored by the overridden setOnClickListener. onScroll compares the
 * first visible item with lastScrollTop, which is reset to the visible row count whenever the list
 * is at its top.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.m4399.forumslib.ui.widgets.ScrollListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 返回顶部view
 */
public class BackTopView extends FrameLayout implements ScrollListener, View.OnClickListener, AbsListView.OnScrollListener {

    private OnClickListener clickListener;

    private ObjectAnimator slideAnimator;

    private float hideOffset;
    private int lastScrollTop;

    public BackTopView(Context context) {
        super(context);
        initView();
    }

    public BackTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BackTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Registers this view as the real listener through super, because the override below only
        // stores the caller's listener; without this, clickListener would never be called.
        super.setOnClickListener(this);
        // Measuring with unspecified specs gives a measured width before any layout pass;
        // hideOffset is computed once here and never updated.
        measure(0, 0);
        // getLayoutParams() is typically still null while the constructor runs, so the end margin
        // is taken as 0 when params are absent.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        float marginRight = params != null ? MarginLayoutParamsCompat.getMarginEnd(params) : 0;
        hideOffset = getMeasuredWidth() + marginRight;
        // Animates translationX from hideOffset (hidden) to 0 (fully visible).
        slideAnimator = ObjectAnimator.ofFloat(this, "translationX", hideOffset, 0);
        slideAnimator.setDuration(500);
        slideAnimator.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void setOnScrollTop(int scrollY) {

    }

    @Override
    public void setOnScrollFling(boolean isFling) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int TotalItemCount) {
        if (firstVisibleItem == 0) {
            lastScrollTop = visibleItemCount;
        }
        float currentTranslate = ViewHelper.getTranslationX(this);
        // Example: at the top with 8 visible rows, lastScrollTop becomes 8. Once firstVisibleItem
        // reaches 8 this is true and the button may slide in; below 8 it may hide.
        boolean isScrollUp = firstVisibleItem >= lastScrollTop;
        // slide in
        if (currentTranslate == hideOffset && isScrollUp) {
            // Starting only from the exact hidden position means repeated scroll callbacks do not
            // restart the animation while it runs or after it has finished.
            slideAnimator.start();
        }
        // slide out
        if (currentTranslate == 0 && !isScrollUp) {
            removeCallbacks(translateRunnable);
            // Hiding jumps straight to hideOffset without animation, and only once the slide-in
            // has fully reached 0.
            ViewHelper.setTranslationX(this, hideOffset);
        }
    }

    /**
     * When run, moves the view to its hidden offset; onScroll removes any pending post of it
     * before hiding directly.
     */
    private Runnable translateRunnable = new Runnable() {
        @Override
        public void run() {
            ViewHelper.setTranslationX(BackTopView.this, hideOffset);
        }
    };
}
