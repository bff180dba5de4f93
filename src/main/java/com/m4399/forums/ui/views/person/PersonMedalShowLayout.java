/*
 * A LinearLayout, horizontal by default, that adds no behavior; both constructors only forward to
 * the parent for creation from code or XML.
 */
package com.m4399.forums.ui.views.person;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 勋章显示layout
 *
 */

public class PersonMedalShowLayout extends LinearLayout{

    public PersonMedalShowLayout(Context context) {
        super(context);
    }

    public PersonMedalShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
