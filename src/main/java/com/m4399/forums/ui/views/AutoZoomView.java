/*
 * A linear layout that shrinks itself to 90% scale on touch-down. On touch-up it animates its
 * scale back from 0.9 to 1.0 over 500 ms. The animator is built once per instance by both
 * constructors and reused for every release.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 带点击缩放效果的视图
 */
public class AutoZoomView extends LinearLayout {
    private ValueAnimator animator;

    public AutoZoomView(Context context) {
        super(context);
        initAnimator();
    }

    public AutoZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0.9f, 1.0f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Both axes get the same animated value, so the view scales uniformly around its
                // pivot.
                ViewHelper.setScaleY(AutoZoomView.this, (Float) animation.getAnimatedValue());
                ViewHelper.setScaleX(AutoZoomView.this, (Float) animation.getAnimatedValue());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewHelper.setScaleY(AutoZoomView.this, 0.9f);
                ViewHelper.setScaleX(AutoZoomView.this, 0.9f);
                break;
            case MotionEvent.ACTION_UP:
                // Each start runs from 0.9 again, matching the scale set on touch-down.
                animator.start();
                break;
        }

        // The event still goes to LinearLayout, so normal click and touch handling keeps working
        // alongside the zoom.
        return super.onTouchEvent(event);
    }
}
