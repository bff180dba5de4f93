/*
 * Draws a row of dot ImageViews that shows which of count pages is current. updateCount adds or
 * removes dots to match the count, and selectItem moves the selected drawable onto one dot. Set
 * the drawables and margins before updateCount, because each dot takes them when it is created and
 * dots already added keep the old ones.
 */
package com.m4399.forums.ui.widgets.commonsliding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CommonLightbar extends LinearLayout {
    private Drawable normalDrawable, selectedDrawable;
    /**
     * Index of the dot that now has the selected drawable, or -1 for none; it starts at 0 before
     * any dots exist, and the null check in updateCount covers that case.
     */
    private int selectedIndex;
    private int itemCount;

    private int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0;

    private Context context;

    public CommonLightbar(Context context) {
        super(context);
        this.context = context;
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public CommonLightbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void updateCount(int count, int curPos){
        // An unchanged count returns early without applying curPos; use selectItem to change only
        // the selection.
        if(itemCount == count) return;

        // The old selection is reset to normal first, because it may be removed or the selection
        // may be reapplied below.
        if(selectedIndex != -1){
            ImageView v = (ImageView)getChildAt(selectedIndex);
            if(v != null){
                v.setImageDrawable(normalDrawable);
            }
        }

        // Example: going from 3 to 5 appends dots 3 and 4; going from 5 to 2 removes 3 views
        // starting at index 2.
        if(itemCount < count){
            for(int i = itemCount; i < count; i++){
                ImageView iv = new ImageView(context);

                LinearLayout.LayoutParams lp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );

                lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                lp.gravity = Gravity.CENTER_VERTICAL;

                iv.setLayoutParams(lp);
                iv.setImageDrawable(normalDrawable);
                addView(iv);
            }

        }else{
            removeViews(count, itemCount - count);
        }

        itemCount = count;
        // Cleared so that selectItem does not skip when curPos equals the old index and does not
        // touch a removed child.
        selectedIndex = -1;
        selectItem(curPos);
        requestLayout();

    }

    public void setNormalLighter(int resId) {
        normalDrawable = context.getResources().getDrawable(resId);
    }

    public void setPotMargin(int left, int top, int right, int bottom){
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    public void setSelectedLighter(int resId) {
        selectedDrawable = context.getResources().getDrawable(resId);
    }


    public void selectItem(int pos){
        // An out-of-range position, including any position while there are no dots, is logged and
        // ignored.
        if(pos < 0 || pos >= itemCount){
            Log.e("CommonLightbar", "pos out of range!!!");
            return;
        }

        if(pos == selectedIndex) return;

        ImageView c = (ImageView) getChildAt(pos);
        c.setImageDrawable(selectedDrawable);

        if(selectedIndex != -1){
            ImageView n = (ImageView) getChildAt(selectedIndex);
            n.setImageDrawable(normalDrawable);
        }
        selectedIndex = pos;
    }


}
