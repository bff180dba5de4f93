/*
 * Binds a plain feed entry into a list item: rich text first, then summary images. Text goes
 * through theme, link, emoji and URL matching before display, or is hidden when blank. Images take
 * one of two paths: a lone image with a known size goes into singleImage, sized in several passes
 * between the pixel bounds read in inflateLayout, while any other set fills a grid of up to three
 * views that are looked up lazily. Both image paths set the adapter as click listener and tag each
 * image view with the model.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.ui.widgets.crop.CropTopImageView;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 普通的类型的动态
 */

public class NormalItem extends FeedItemView {

    /**
     * Holds the three-image grid; it is visible only on the multi-image path and hidden whenever
     * the single image is used or there are no images.
     */
    protected View imageContainer;
    protected CropTopImageView singleImage;
    /**
     * Created on the first multi-image bind, so it stays null until then, including when
     * getRecyclableViews runs; once set it holds exactly three slots.
     */
    protected ImageView[] imageViews;

    /**
     * Both bounds are pixel sizes read from dimension resources in inflateLayout, and
     * bindSummaryImages applies them to either side of the single image, not only to its width.
     */
    protected float minImageWidth;
    protected float maxImageWidth;

    public NormalItem(Context context) {
        super(context);

    }

    public NormalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NormalItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void inflateLayout(Context context) {
        super.inflateLayout(context);

        Resources resources = context.getResources();
        maxImageWidth = resources.getDimension(R.dimen.m4399_feed_list_single_image_max_width);
        minImageWidth = resources.getDimension(R.dimen.m4399_feed_list_single_image_min_width);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.m4399_view_feed_item_normal;
    }

    @Override
    protected void findViews() {
        super.findViews();

        mContentTv = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_content_tv);
        imageContainer = findViewById(R.id.m4399_activity_feed_adapter_item_imv_ll);
        singleImage = (CropTopImageView) findViewById(R.id.m4399_activity_feed_adapter_item_single_iv);
    }

    @Override
    protected View[] getRecyclableViews() {
        // Adds the grid views to the content text and single image; imageViews may still be null
        // here if no multi-image entry has been bound yet.
        return CollectionsUtil.add(new View[]{mContentTv, singleImage}, imageViews);
    }

    @Override
    protected void bindContent(FeedAdapter adapter, FeedModel model) {
        // 文本内容
        bindText(adapter, model);
        // 配图
        bindSummaryImages(adapter, model);
    }

    /**
     * 文本内容
     */
    protected void bindText(FeedAdapter adapter, FeedModel model) {
        String content = model.getContent();
        if (StringUtils.isNotBlank(content)) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(content);
            // Theme matching runs only when the adapter reports canLoadMore(); link, emoji and URL
            // matching run for every non-blank content.
            if (adapter.canLoadMore()) {
                SpannableStringUtil.matchFeedTheme(spannable, model.getThemeModel());
            }
            SpannableStringUtil.matchALink(spannable, null);
            SpannableStringUtil.matchEmoji(mContentTv, spannable);
            SpannableStringUtil.matchUrl(spannable);
            mContentTv.setText(spannable);
            mContentTv.setVisibility(View.VISIBLE);
        } else {
            // Null or blank content hides the view rather than clearing its text.
            mContentTv.setVisibility(View.GONE);
        }
    }

    /**
     * 配图
     */
    protected void bindSummaryImages(FeedAdapter adapter, FeedModel model) {
        String[] images = model.getSummaryImages();
        if (images == null || images.length == 0) {
            imageContainer.setVisibility(View.GONE);
            singleImage.setVisibility(View.GONE);
        } else {
            float imageWidth = model.getSingleImageWidth();
            float imageHeight = model.getSingleImageHeight();
            // 单图且已知尺寸时按比例显示，否则以多图方式呈现
            if (images.length == 1 && imageWidth > 0 && imageHeight > 0) {
                boolean isDouleDefaultTypeImage = false;
                // First pass: a wide image is rescaled to 230 wide with its ratio kept, and its
                // height is capped at five times that width. For example, 460x3000 becomes
                // 230x1500, and because 1500/230 is about 6.5 the height is set to 1150.
                if(imageWidth > 230){
                    imageHeight = 230 / imageWidth * imageHeight;
                    if(imageHeight / 230 > 5){
                        imageHeight = 1150;
                    }
                    imageWidth = 230;
                }
                ViewGroup.LayoutParams imageLayoutParams = singleImage.getLayoutParams();
                float newImageWidth;
                float newImageHeight;
                // Second pass fits the longer side into maxImageWidth and keeps the ratio. If the
                // maximum were 200 and the minimum 80, 230x460 would become 100x200.
                if (imageWidth > maxImageWidth || imageHeight > maxImageWidth) {
                    if (imageWidth > imageHeight) {
                        newImageWidth = maxImageWidth;
                        newImageHeight = imageHeight * maxImageWidth / imageWidth;
                    } else {
                        newImageHeight = maxImageWidth;
                        newImageWidth = imageWidth * maxImageWidth / imageHeight;
                    }
                } else {
                    newImageWidth = imageWidth;
                    newImageHeight = imageHeight;
                }
                // Third pass scales the image up so its shorter side reaches minImageWidth, which
                // can push the longer side back over the maximum. With the same bounds, 230x1150
                // becomes 40x200 in the pass above, then 80x400 here.
                if (newImageWidth < minImageWidth || newImageHeight < minImageWidth) {
                    if (newImageWidth < newImageHeight) {
                        newImageHeight = newImageHeight * minImageWidth / newImageWidth;
                        newImageWidth = minImageWidth;
                    } else {
                        newImageWidth = newImageWidth * minImageWidth / newImageHeight;
                        newImageHeight = minImageWidth;
                    }
                }
                // A side that overshoots the maximum, and was already over it before scaling, is
                // clamped and cropped from the top under MATRIX; height is checked before width,
                // so only one side is clamped. The 80x400 case ends as 80x200, cropped. Every
                // other size is stretched to the computed box with FIT_XY, and only then is the
                // flag passed to loadImage true.
                if (newImageHeight > maxImageWidth && imageHeight > maxImageWidth) {
                    newImageHeight = maxImageWidth;
                    isDouleDefaultTypeImage = false;
                    singleImage.setScaleType(ImageView.ScaleType.MATRIX);
                    singleImage.setCropTop(true);
                } else if (newImageWidth > maxImageWidth && imageWidth > maxImageWidth) {
                    newImageWidth = maxImageWidth;
                    isDouleDefaultTypeImage = false;
                    singleImage.setScaleType(ImageView.ScaleType.MATRIX);
                    singleImage.setCropTop(true);
                } else {
                    isDouleDefaultTypeImage = true;
                    singleImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    singleImage.setCropTop(false);
                }
                // The int casts drop fractional pixels.
                imageLayoutParams.width = (int) newImageWidth;
                imageLayoutParams.height = (int) newImageHeight;
                MyLog.debug("single image width:{} height:{}", newImageWidth, newImageHeight);
                singleImage.setVisibility(View.VISIBLE);
                // The adapter handles the click and finds the entry through the tag stored under
                // forum_view_set_tag_key_1; the grid images use the same listener and tag key.
                singleImage.setOnClickListener(adapter);
                singleImage.setTag(R.id.forum_view_set_tag_key_1, model);
                // The third argument is the negation of isListWrapperReady(), and the same colour
                // is given for both placeholder slots.
                GlideUtil.getInstance().loadImage(singleImage, images[0], !adapter.isListWrapperReady(), R.color.m4399_hui_f3f4f5, R.color.m4399_hui_f3f4f5, null, null, DiskCacheStrategy.SOURCE, isDouleDefaultTypeImage);
                imageContainer.setVisibility(View.GONE);
            } else {
                imageContainer.setVisibility(View.VISIBLE);
                singleImage.setVisibility(View.GONE);
                if (imageViews == null) {
                    imageViews = new ImageView[]{
                            (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_imv_1),
                            (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_imv_2),
                            (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_imv_3)
                    };
                }
                // Only the first three images are shown. A slot with no image becomes INVISIBLE
                // rather than GONE, so it keeps its place in the grid. A single image whose width
                // or height is not above zero also lands here and fills slot one.
                for (int i = 0; i < imageViews.length; i++) {
                    ImageView imageView = imageViews[i];
                    if (i < images.length) {
                        GlideUtil.getInstance().loadImage(imageView, images[i], !adapter.isListWrapperReady(),
                                R.drawable.m4399_picture_loading_placeholder_normal,
                                R.drawable.m4399_picture_loading_placeholder_normal, null, null,
                                DiskCacheStrategy.SOURCE, true);
                        imageView.setOnClickListener(adapter);
                        imageView.setTag(R.id.forum_view_set_tag_key_1, model);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
