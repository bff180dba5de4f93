/*
 * An emoticon drawn from an app drawable resource, matched by its name and rendered as an
 * ImageSpan built from the application context.
 */
package com.m4399.forums.models.emoji;

import android.content.Context;
import android.text.style.ImageSpan;

import com.m4399.forums.base.ForumsApplication;

public class PicEmotionInfo extends CommonEmotionInfo {

    private int resId;
    private Context mContext;

    /**
     * Example: resId 5 gives the name "[emoji:5]".
     */
    public PicEmotionInfo(int resId) {
        this("[emoji:" + resId + "]", resId);
    }

    public PicEmotionInfo(String name, int resId) {
        this.resId = resId;
        this.name = name;
        mContext = ForumsApplication.getApplication();
    }

    /**
     * Equality depends only on resId, so two instances with different names are equal; hashCode
     * uses the same field to stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (PicEmotionInfo.class != obj.getClass())
            return false;
        PicEmotionInfo other = (PicEmotionInfo) obj;
        if (resId != other.resId)
            return false;
        return true;
    }

    /**
     * Builds a new span on each call, aligned to the bottom of the text line.
     */
    public ImageSpan getImageSpan() {
        return new ImageSpan(mContext, resId, ImageSpan.ALIGN_BOTTOM);
    }

    @Override
    public String getPattern() {
        return this.name;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: resId 5 gives 31 * 1 + 5 = 36.
        result = prime * result + resId;
        return result;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "PicEmotionInfo [resId=" + resId + ", position=" + this.position
                + ", name=" + name + "]";
    }

}
