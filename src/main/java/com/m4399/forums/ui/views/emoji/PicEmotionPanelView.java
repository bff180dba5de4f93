/*
 * Emotion panel whose cells each show one drawable resource, and which turns a tapped cell into
 * insertable text. createCellView inflates a cell and sets the PicEmotionInfo's resource on its
 * image. buildSpannable later reads that image back as a bitmap and wraps the emotion's pattern
 * text in an ImageSpan drawn as a 20dp square, aligned to the text bottom.
 */
package com.m4399.forums.ui.views.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.models.emoji.CommonEmotionInfo;
import com.m4399.forums.models.emoji.PicEmotionInfo;
import com.m4399.forums.ui.widgets.commonsliding.b.PagingInfo;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.DensityUtils;

/**
 * Desc: 单张图片表情面板
 */
public class PicEmotionPanelView extends CommonEmotionPannelView {
    /**
     * 20dp in pixels; 0 means not yet computed.
     */
    private int iconSize;

    private void initIconSize() {
        iconSize = DensityUtils.dip2px(getContext(), 20);
    }

    @Override
    public Spannable buildSpannable(View view, CommonEmotionInfo emotionInfo) {
        // Computed on first use rather than in the constructors.
        if (iconSize == 0) {
            initIconSize();
        }
        // Expects the cell's first child to be the image; any other view shape yields an empty
        // result.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildAt(0) instanceof ImageView) {
                SpannableStringBuilder builder = new SpannableStringBuilder(emotionInfo.getPattern());
                ImageView imageView = (ImageView) viewGroup.getChildAt(0);
                Bitmap bm = BitmapUtils.drawable2Bitmap(imageView.getDrawable());
                // Without a bitmap the plain pattern text is returned, with no image.
                if (bm == null) {
                    return builder;
                }
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bm);
                bitmapDrawable.setBounds(0, 0, iconSize, iconSize);
                ImageSpan imageSpan = new ImageSpan(bitmapDrawable, ImageSpan.ALIGN_BOTTOM);
                // The span covers the whole pattern, so a 6-character pattern gets a span over 0
                // to 6; the image replaces the text on screen while the pattern stays in the
                // string.
                builder.setSpan(imageSpan, 0, emotionInfo.getPattern().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return builder;
            }
        }
        return new SpannableStringBuilder();
    }

    @Override
    public View createCellView(PagingInfo pagingInfo, int position) {
        View view = inflater.inflate(R.layout.m4399_view_emotion_cell, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.m4399_view_emotion_cell_imv);
        // The page's items must be PicEmotionInfo instances.
        PicEmotionInfo emotionInfo = (PicEmotionInfo) pagingInfo.getItems().get(position);
        imageView.setImageResource(emotionInfo.getResId());
        return view;
    }

    public PicEmotionPanelView(Context context) {
        super(context);
    }

    public PicEmotionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicEmotionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
