/*
 * A LinearLayout whose touch handling is switched by a flag. When the flag is set, which is the
 * default, it runs the normal LinearLayout handling and then consumes every event. When the flag
 * is cleared, it skips that handling and consumes none, so events pass back to the parent.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptTouchEventView extends LinearLayout {

    private boolean intercept = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!intercept) {
            return intercept;
        }
        super.onTouchEvent(event);
        return intercept;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
    
    public InterceptTouchEventView(Context context) {
        super(context);
    }

    public InterceptTouchEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
