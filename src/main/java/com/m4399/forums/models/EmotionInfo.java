/*
 * Represents one emoticon as a drawable resource id plus the text it stands for, and builds image
 * spans that draw the drawable over that text. The context comes from the application object
 * rather than from a caller. Equality and hashing use resId alone, so name and position never
 * affect whether two instances match.
 */
package com.m4399.forums.models;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.ui.widgets.commonsliding.b.PositionAware;

public class EmotionInfo implements PositionAware {

    private int resId;
    // 记住emotiondata对象中的位置
    private int position;

    private String name;
    private Context mContext;

    public EmotionInfo(int resId) {
        // The default name embeds the id; for example, resId 12 gives "[emoji:12]".
        this("[emoji:" + resId + "]", resId);
    }

    public EmotionInfo(String name, int resId) {
        this.resId = resId;
        this.name = name;
        this.mContext = ForumsApplication.getApplication();
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    public SpannableStringBuilder getSsb() {
        ImageSpan span = new ImageSpan(mContext, resId);
        SpannableStringBuilder ssb = new SpannableStringBuilder(name);
        // The span covers the whole name, so name must be non-empty, since Android rejects
        // zero-length exclusive spans; exclusive bounds keep text typed at either edge outside the
        // image.
        ssb.setSpan(span, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public ImageSpan getImageSpan() {
        return new ImageSpan(mContext, resId);
    }

    @Override
    public String toString() {
        return "EmotionInfo [resId=" + resId + ", position=" +
                position + ", name=" + name + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 + resId, in step with equals, which also compares only resId.
        result = prime * result + resId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EmotionInfo other = (EmotionInfo) obj;
        if (resId != other.resId) {
            return false;
        }
        return true;
    }

}
