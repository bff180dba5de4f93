/*
 * Builds its two children in code: a 60dp centre-cropped thumbnail with a 6dp margin on every
 * side, and the delete icon at the frame's top-right corner, inside that margin. setPicturePath
 * stores the PictureInfo and loads its file into the thumbnail. A click on the icon passes that
 * same object to the listener, so the owner can find the picture and remove it.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.m4399.forums.models.PictureInfo;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.DensityUtils;

import java.io.File;

/**
 * Thumbnail of one chosen picture with a delete button at its top-right corner; the delete
 * button hands the picture to the {@link OnPictureDeleteListener}.
 */
public class PictureCellView extends FrameLayout implements View.OnClickListener {

    public interface OnPictureDeleteListener {
        void removePicture(PictureInfo pictureInfo);
    }

    private ImageView pictureImage;
    private ImageView deleteButton;
    /**
     * Null until setPicturePath is called; a delete click before then does nothing.
     */
    private PictureInfo pictureInfo;
    private OnPictureDeleteListener deleteListener;

    public PictureCellView(Context context) {
        super(context);
        initView(context);
    }

    public PictureCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        int size = DensityUtils.dip2px(context, 60);
        int margin = DensityUtils.dip2px(context, 6);
        pictureImage = new ImageView(context);
        pictureImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams pictureParams = new LayoutParams(size, size);
        pictureParams.setMargins(margin, margin, margin, margin);
        addView(pictureImage, pictureParams);

        deleteButton = new ImageView(context);
        deleteButton.setImageResource(android.R.drawable.ic_delete);
        // The icon is drawn on top of the thumbnail because it is added second.
        LayoutParams deleteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        addView(deleteButton, deleteParams);
        deleteButton.setOnClickListener(this);
    }

    public void setPicturePath(PictureInfo pictureInfo) {
        this.pictureInfo = pictureInfo;
        // Needs a non-null PictureInfo whose path names a file on disk.
        GlideUtil.getInstance().loadImage(pictureImage, new File(pictureInfo.getPath()), true);
    }

    public PictureInfo getPictureInfo() {
        return pictureInfo;
    }

    public void setOnPictureDeleteListener(OnPictureDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the delete icon registers this listener. Without a listener or a picture, the click
        // is dropped.
        if (deleteListener != null && pictureInfo != null) {
            deleteListener.removePicture(pictureInfo);
        }
    }
}
