/*
 * A HorizontalScrollView that decides during a touch whether its parent may intercept the gesture.
 * A drag that first passes the slop horizontally keeps the gesture here. A drag that first passes
 * it vertically, with horizontal travel still within the slop, gives the gesture back to the
 * parent. The slop is set in init from the system paging slop; the touch-down position lives in
 * fields shared across the events of one gesture.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * 自定义HorizontalScrollView，横向滑动时阻止父视图拦截触摸事件
 */
public class CustHorizontalScrollView extends HorizontalScrollView {

    /**
     * 滑动范围值
     */
    private int touchSlop;
    /**
     * 按下时X的位置
     */
    private float downX;
    /**
     * 按下时Y的位置
     */
    private float downY;

    public CustHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public CustHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int maxSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        // Half the paging slop is used, so the direction is decided after a shorter drag; e.g. a
        // paging slop of 48 px gives 24 px.
        touchSlop = (int) (maxSlop * 0.5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // Blocks the parent at touch-down, so it cannot take the gesture before the
                    // direction is known.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Horizontal travel is tested first, so a diagonal drag past the slop on both
                    // axes counts as horizontal.
                    if (Math.abs(ev.getX() - downX) > touchSlop) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (Math.abs(ev.getY() - downY) > touchSlop) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Releases the block when the gesture ends, so the next gesture starts with
                    // the parent free to intercept.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        super.onTouchEvent(ev);
        // Always reports the event as consumed, whatever super returns, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }
    
}
