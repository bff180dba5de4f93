/*
 * Supplies icon-only tabs to the library's PageIndicatorImpl: createTabView builds each fixed-size
 * image tab, setTabContent fills it with an icon and ignores the text, and setCurrentItem restyles
 * every tab after the parent switches pages, giving the selected one its own background and flag.
 */
package com.m4399.forums.ui.views.pageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.ViewUtils;
import com.viewpagerindicator.PageIndicatorImpl;

/**
 * 论坛主页用的图标页签
 * 
 */
public class ForumsIconPageIndicator extends PageIndicatorImpl<ImageView> {

    public ForumsIconPageIndicator(Context context) {
        super(context);
    }

    public ForumsIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ImageView createTabView() {
        ImageView cb = new ImageView(getContext());
        // Tabs are 55dp by 36dp with 5dp top and bottom padding, and the icon is scaled to fit
        // inside.
        cb.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dip2px(getContext(), 55),
                DensityUtils.dip2px(getContext(), 36)));
        int padding = DensityUtils.dip2px(getContext(), 5);
        cb.setPadding(0, padding, 0, padding);
        cb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return cb;
    }

    @Override
    protected void setTabContent(ImageView tabView, CharSequence text, int iconResId, int index) {
        // A zero resource id means no icon, so the tab keeps whatever image it had.
        if (iconResId != 0) {
            tabView.setImageDrawable(getResources().getDrawable(iconResId));
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Any exception from switching or restyling is caught and dropped, leaving tabs already
        // restyled as they are.
        try {
            super.setCurrentItem(item);
            for (int i = 0; i < getTabCount(); i++) {
                ImageView cb = getTab(i);
                int isSelected = i == item ? 1 : 0;
                // bgColorId holds a resolved color value, not a resource id; the selected tab gets
                // one color and all others another.
                int bgColorId = i == item ? getResources().getColor(R.color.m4399_hui_ebebeb) : getResources().getColor(
                        R.color.m4399_hui_f9fafb);
                ViewUtils.setImageUneffectiveColor(cb, isSelected);
                cb.setBackgroundColor(bgColorId);
            }
        } catch (Exception e) {
        }
    }
}
