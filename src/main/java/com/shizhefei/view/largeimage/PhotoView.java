/*
 * A large image view that forwards photo tap listeners to an attacher bound to itself.
 */
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Support the photo tap listener
 */
public class PhotoView extends LargeImageView {
    /**
     * The attacher is created with this view during field initialisation, which runs for every
     * constructor.
     */
    private PhotoViewAttacher<PhotoView> attacher = new PhotoViewAttacher<>(this);

    public PhotoView(Context context) {
        super(context);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener photoTapListener) {
        attacher.setOnPhotoTapListener(photoTapListener);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
