/*
 * Stand-in for the ViewPagerIndicator fork's TabPageIndicator: one TextView tab per page showing
 * the adapter's page title (and the IconPagerAdapter icon, when there is one) above its text.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class TabPageIndicator extends PageIndicatorImpl<TextView> {

    public TabPageIndicator(Context context) {
        super(context);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TextView createTabView() {
        TextView tab = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        tab.setPadding(padding, padding, padding, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setSingleLine(true);
        tab.setClickable(true);
        return tab;
    }

    @Override
    protected void setTabContent(TextView tabView, CharSequence text, int iconResId, int index) {
        tabView.setText(text);
        if (iconResId != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        }
    }

    /** Sets the text colour of one tab; ignored for an index without a tab. */
    public void setTabTextColor(int index, int color) {
        TextView tab = getTab(index);
        if (tab != null) {
            tab.setTextColor(color);
        }
    }
}
