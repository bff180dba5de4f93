/*
 * Styles a text view as a level badge: rounded yellow background, level icon at the left, white
 * text and 2dp side padding. Every constructor runs init after the parent constructor, so these
 * settings replace any background, text color or padding given in XML.
 */
package com.m4399.forums.ui.views.person;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.DensityUtils;

/**
 * 等级
 * 
 */
public class LvTextView extends TextView {
    public LvTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.setBackgroundResource(R.drawable.m4399_shape_round_yellow);
        this.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.m4399_ic_personal_level),
                null, null, null);
        this.setCompoundDrawablePadding(DensityUtils.dip2px(context, 2));
        this.setTextColor(getResources().getColor(R.color.m4399_bai_FFFFFFFF));
        this.setPadding(DensityUtils.dip2px(context, 2), 0, DensityUtils.dip2px(context, 2), 0);
    }

    public LvTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LvTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This constructor needs API 21, where the four-argument TextView constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LvTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
}
