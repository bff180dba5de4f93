/*
 * Adds no behavior to LinearLayout and exists as a distinct type. Its three constructors match
 * LinearLayout's, so it can be built in code or inflated from XML with attributes and a default
 * style.
 */
package com.m4399.forumslib.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout used as a pullable child of the pull-to-refresh layout (the load-state layout).
 * It never scrolls, so a pull that starts on it always reaches the refresh layout.
 */
public class PtrLinearLayout extends LinearLayout {

    public PtrLinearLayout(Context context) {
        super(context);
    }

    public PtrLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
