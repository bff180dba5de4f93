/*
 * Text view for the not-joined-a-group prompt, with a fixed icon above the text, horizontally
 * centred text and dp-based padding and line spacing; its text is set by the caller.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.DensityUtils;

/**
 * 未加入圈子时的提示界面
 */
public class HavntJoinGroupView extends TextView {
    public HavntJoinGroupView(Context context){
        super(context);
        init(context);
    }

    public HavntJoinGroupView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        int lineSpacingExtra = DensityUtils.dip2px(context, 5);
        int paddingTop = DensityUtils.dip2px(context, 27);
        int paddingLeft = DensityUtils.dip2px(context, 50);
        int paddingRight = DensityUtils.dip2px(context, 50);
        int paddingBottom = DensityUtils.dip2px(context, 7);

        // Places the drawable above the text at its intrinsic size, with no drawable on the other
        // three sides.
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.m4399_png_main_group_havent_join_group, 0, 0);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Adds 5dp between lines, and a multiplier of 1 keeps the normal line height.
        setLineSpacing(lineSpacingExtra, 1);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
