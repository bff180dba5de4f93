/*
 * Compound view showing a rounded image above a caption, with a flag icon that marks it as
 * selected. Selection is kept in its own field and only drives the flag's visibility. Each of the
 * three constructors inflates the same layout through initView and looks up the three child views.
 */
package com.m4399.forums.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.DensityUtils;
import com.makeramen.RoundedImageView;

public class SelectableTextRoundImageView extends LinearLayout{
    private RoundedImageView imageView;
    private TextView textView;
    private ImageView flagView;
    private boolean selected = false;

    public SelectableTextRoundImageView(Context context) {
        super(context);
        initView(context);
    }
    private void initView(Context context) {
        LinearLayout.inflate(context, R.layout.m4399_view_common_text_round_image_selectable, this);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        // Adds 3dp of horizontal padding on each side and none vertically.
        int dpPaddingOffSet = DensityUtils.dip2px(context,3.0F);
        setPadding(dpPaddingOffSet,0, dpPaddingOffSet, 0);
        imageView = (RoundedImageView) findViewById(R.id.m4399_view_common_text_round_image_selectable_imv);
        textView = (TextView) findViewById(R.id.m4399_view_common_text_round_image_selectable_tv);
        flagView = (ImageView)findViewById(R.id.m4399_view_common_text_round_image_selectable_flag);
    }
    public void setContent(String text, String imageUrl){
        setText(text);
        setImageUrl(imageUrl);
    }
    public void setImageUrl(String url){
        // The third argument is passed unchanged to GlideUtil.loadImage, which decides its
        // meaning.
        GlideUtil.getInstance().loadImage(imageView,url,true);
    }
    /**
     * This state is kept apart from View's own selected state. bringToFront keeps the flag drawn
     * above the image.
     */
    public void setMSelected(boolean state) {
        selected = state;
        if(state){
            flagView.setVisibility(View.VISIBLE);
            flagView.bringToFront();
        } else {
            flagView.setVisibility(View.GONE);
        }
    }
    public void setText(String text){
        textView.setText(text);
    }
    /**
     * Flips the state and returns the new value; for example, false becomes true and the flag is
     * shown.
     */
    public boolean toggleSelected() {
        setMSelected(!selected);
        return selected;
    }
    public SelectableTextRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    @SuppressLint("NewApi")
    public SelectableTextRoundImageView(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
}
