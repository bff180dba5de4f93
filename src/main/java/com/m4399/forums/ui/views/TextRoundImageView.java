/*
 * Compound view showing a rounded image with a caption, loading the image by URL through
 * GlideUtil. Each constructor inflates the same layout into this view, looks up both children and
 * centers them.
 */
package com.m4399.forums.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.m4399.forums.R;
import com.m4399.forums.utils.glide.GlideUtil;
import com.makeramen.RoundedImageView;

public class TextRoundImageView extends LinearLayout{
    private RoundedImageView imageView;
    private CustTextView textView;
    public TextRoundImageView(Context context) {
        super(context);
        initView(context);
    }
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // This view is passed as the parent, so the layout's views are attached directly and
        // findViewById on this view finds them.
        inflater.inflate(R.layout.m4399_view_common_text_round_image, this);
        imageView = (RoundedImageView) findViewById(R.id.m4399_view_common_text_round_image_imv);
        textView = (CustTextView) findViewById(R.id.m4399_view_common_text_round_image_tv);
        setGravity(Gravity.CENTER);
    }
    public void setContent(String text,String imageUrl){
        setText(text);
        setImageUrl(imageUrl);
    }
    public void setImageUrl(String url){
        // The third argument is passed unchanged to GlideUtil.loadImage, which decides its
        // meaning.
        GlideUtil.getInstance().loadImage(imageView,url,true);
    }
    public void setText(String text){
        textView.setText(text);
    }
    public TextRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    @SuppressLint("NewApi")
    public TextRoundImageView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
}
