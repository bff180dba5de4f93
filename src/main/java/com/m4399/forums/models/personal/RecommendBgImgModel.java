/*
 * Describes one recommended background image with small and big image strings, a numeric id and a
 * new flag. Equality and hashing use the id alone, so hash-based collections treat entries with
 * the same id as one.
 */
package com.m4399.forums.models.personal;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class RecommendBgImgModel {
    String big;
    String small;
    int imageId;
    boolean isNew;

    public String getBig() {
        return big;
    }

    public String getSmall() {
        return small;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public boolean isNew() {
        return isNew;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so a subclass instance never equals a base instance.
        if (o == null || RecommendBgImgModel.class != o.getClass()) return false;

        RecommendBgImgModel that = (RecommendBgImgModel) o;

        // The image strings and the new flag are ignored, so two entries that both have imageId 3
        // are equal.
        return imageId == that.imageId;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals.
        return imageId;
    }
}
