/*
 * Keeps a web view's measured height between half and four fifths of the screen height. The limits
 * are computed once at construction, and onMeasure lets the superclass measure first, then
 * replaces the height. Below Android 6.0 the view reports the minimum height until a pass measures
 * a height different from the first recorded one.
 */
package com.m4399.forums.ui.widgets.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import common.log.Logger;

/**
 * 特殊计算高度(最高屏幕高度的百分之八十，最低百分之五十)
 *
 */
public class PrivacyWebView extends MyWebView {

    private int minHeight;
    private int maxHeight;

    /**
     * Height recorded by the first measure pass below Android 6.0; 0 means none is recorded yet.
     */
    private int firstHeight = 0;

    public PrivacyWebView(Context context) {
        super(context);
        initLimits();
    }

    public PrivacyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLimits();
    }

    public PrivacyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLimits();
    }

    private void initLimits() {
        // A 1920 px screen gives minHeight 960 and maxHeight 1536, with the casts truncating any
        // fraction.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        //屏幕高度的百分之五十
        minHeight = (int) (screenHeight * 0.5);
        //屏幕高度的百分之八十
        maxHeight = (int) (screenHeight * 0.8);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        // 6.0以下在高度未变化前先记录首次高度并使用最小高度
        if ((firstHeight == 0 || firstHeight == measuredHeight) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            firstHeight = measuredHeight;
            Logger.debug("measuredHeight:" + measuredHeight + ", mFirstHeight:" + firstHeight);
            setMeasuredDimension(getMeasuredWidth(), minHeight);
        } else {
            // With limits 960 and 1536, a measured 2000 becomes 1536, 500 becomes 960, and 1200 is
            // kept.
            if (measuredHeight > maxHeight) {
                measuredHeight = maxHeight;
            } else if (measuredHeight < minHeight) {
                measuredHeight = minHeight;
            }
            Logger.debug("measuredHeight:" + measuredHeight);
            setMeasuredDimension(getMeasuredWidth(), measuredHeight);
        }
    }

}
