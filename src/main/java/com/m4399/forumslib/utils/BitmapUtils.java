package com.m4399.forumslib.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * 图片相关工具类
 */
public class BitmapUtils {

    /**
     * 回收图片；null 或已回收的图片不处理
     */
    public static void destroyBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 解码图片文件，无法解码时返回 null
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把输入流解码为按 resources 的屏幕密度显示的 Drawable，无法解码时返回 null；不关闭流
     */
    public static Drawable InputStream2Drawable(InputStream inputStream, Resources resources) {
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }
}
