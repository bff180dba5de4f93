/*
 * Stacks an emotion panel above its page-indicator bar in a vertical LinearLayout and links the
 * two through setSplitCommonLightbar. The panel must be given at construction, and the bar's
 * visibility can be changed later.
 */
package com.m4399.forums.ui.views.emoji;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.m4399.forums.R;
import com.m4399.forums.ui.widgets.commonsliding.CommonLightbar;
import com.m4399.forumslib.exception.ForumsException;
import com.m4399.forumslib.utils.DensityUtils;

/**
 * 包括表情分页类型点的容器
 */
public class EmotionContainerView extends LinearLayout {
    private CommonLightbar lightbar;
    private CommonEmotionPannelView panelView;
    public EmotionContainerView(Context context,CommonEmotionPannelView view) {
        super(context);
        this.panelView=view;
        initView(context);
    }

    private void initView(Context context){
        setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes the panel take all the height the bar leaves free.
        LinearLayout.LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,0);
        layoutParams.weight=1;
        int margin= DensityUtils.dip2px(context,5);
        lightbar=new CommonLightbar(context);
        lightbar.setNormalLighter(R.drawable.m4399_shape_round_lightbar_normal);
        lightbar.setSelectedLighter(R.drawable.m4399_shape_round_lightbar_select);
        lightbar.setPotMargin(margin,0,margin,0);
        if(panelView!=null){
            panelView.setSplitCommonLightbar(lightbar);
        }else{
            // A null panel throws before any view is added, so construction fails without a panel.
            throw new ForumsException("attach view is null");
        }
        addView(panelView,layoutParams);
        layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // The same 5dp margin, converted to pixels, spaces the bar's dots and sits below the bar.
        layoutParams.setMargins(0,0,0,margin);
        lightbar.setGravity(Gravity.CENTER);
        addView(lightbar, layoutParams);
    }

    public void setLightbarVisiable(int visiable) {
        if(lightbar != null) {
            lightbar.setVisibility(visiable);
        }
    }
}
