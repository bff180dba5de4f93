/*
 * Receives the result of DrawableCache.loadDrawable: the decoded image or the download error.
 */
package com.m4399.forums.loader;

import android.graphics.drawable.Drawable;

public interface DrawableLoadListener {

    void onLoadSuccess(Drawable drawable);

    void onLoadFailure(Throwable throwable);
}
