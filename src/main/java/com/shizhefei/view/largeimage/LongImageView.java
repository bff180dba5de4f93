/*
 * A large image view that, once the image's size is known, sets its own layout height to keep the
 * image's aspect ratio at the view's current width.
 */
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 长图
 */
public class LongImageView extends LargeImageView {
    public LongImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongImageView(Context context) {
        super(context);
    }


    private void adjustHeight(int w, int h) {
        int width = getWidth();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // For example, a 1000x3000 image in a 500-pixel-wide view gives a height of 3000 * 500 /
        // 1000 = 1500.
        int height = (int) (1.0f * h * width / w);
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    @Override
    public void onImageSizeLoaded(int w, int h) {
        super.onImageSizeLoaded(w, h);

        // 调整当前界面高度
        post(new Runnable() {
            @Override
            public void run() {
                adjustHeight(w, h);
            }
        });
    }
}
