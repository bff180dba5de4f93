/*
 * A Glide bitmap transformation that keeps only the angle and rotates the whole source bitmap each
 * time it runs.
 */
package com.m4399.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 把图片顺时针旋转指定角度
 */
public class RotateTransformation extends BitmapTransformation {

    private final float rotateDegrees;

    public RotateTransformation(Context context, float rotateDegrees) {
        super(context);
        this.rotateDegrees = rotateDegrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegrees);
        // With a rotation matrix, createBitmap returns a new bitmap sized to the rotated bounds,
        // so 90 degrees turns 200x100 into 100x200; filter=true smooths the result.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key, so instances with the same angle share cached
        // results and different angles never do.
        return "RotateTransformation.degrees=" + rotateDegrees;
    }
}
