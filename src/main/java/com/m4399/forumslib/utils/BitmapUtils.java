/*
 * Decodes, converts, scales, saves and releases bitmaps and drawables. The decoding helpers return
 * null when the data isn't an image. getBitmap sub-samples large files, and getCompressFile chains
 * getBitmap, resizeImage and saveBitmap2file to write a JPEG copy of bounded size. destroyDrawable
 * and destroyBitmap recycle bitmaps, which must not be drawn afterwards.
 */
package com.m4399.forumslib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片相关工具类
 */
public class BitmapUtils {

    /**
     * 回收图片；null 或已回收的图片不处理
     */
    public static void destroyBitmap(Bitmap bitmap) {
        // recycle() frees the pixel memory. Checking isRecycled first makes a second call
        // harmless.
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
        // options may be null, in which case default decoding is used.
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

    /**
     * Told about every single drawable that {@link #destroyDrawable} releases.
     */
    public interface DestroyCallback {
        void destroy(Drawable drawable);
    }

    /**
     * Releases a drawable: the frames of a container (animation, state list) one by one, then the
     * drawable itself; a bitmap drawable's bitmap is recycled.
     */
    public static void destroyDrawable(Drawable drawable, DestroyCallback callback) {
        if (drawable == null) {
            return;
        }
        // Detaching the callback first stops the drawable from invalidating its host view while it
        // is being torn down.
        drawable.setCallback(null);
        if (drawable instanceof DrawableContainer) {
            // The children live in the shared constant state, so every frame of an animation or
            // state list is reached, not only the one on show.
            Drawable.ConstantState state = drawable.getConstantState();
            if (state instanceof DrawableContainer.DrawableContainerState) {
                Drawable[] children = ((DrawableContainer.DrawableContainerState) state).getChildren();
                for (Drawable child : children) {
                    // The self check stops a container that lists itself among its children from
                    // recursing forever.
                    if (child != null && child != drawable) {
                        destroyDrawable(child, callback);
                    }
                }
            }
        }
        // The callback sees each drawable before its bitmap is recycled, and children before their
        // container.
        if (callback != null) {
            callback.destroy(drawable);
        }
        if (drawable instanceof BitmapDrawable) {
            destroyBitmap(((BitmapDrawable) drawable).getBitmap());
        }
    }

    /**
     * The bitmap of a bitmap drawable, or the drawable drawn at its intrinsic size (1x1 when it has
     * none).
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy, so recycling it also breaks the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as colors, report -1. The size is clamped to
        // at least 1x1 because createBitmap rejects zero or negative sizes.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The new bounds stay on the drawable after this call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes a drawable resource through its raw stream, so no density scaling is applied.
     */
    public static Bitmap decodeStreamABitmap(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Decodes an image file, sub-sampled by powers of two until its longer side is at most maxSize
     * pixels; null when it isn't an image, IOException when the file can't be read.
     */
    public static Bitmap getBitmap(String path, int maxSize) throws IOException {
        // A missing or unreadable file throws instead of returning null, so callers can tell read
        // errors from non-images.
        if (path == null || !new File(path).canRead()) {
            throw new IOException("can't read " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a non-image, the bounds pass leaves both sizes at -1, so the loop doesn't run and
        // the second decode returns null.
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Example: a 4000x3000 image with maxSize 1080 checks 4000, then 2000, then 1000. It stops
        // at sampleSize 4 and decodes about 1000x750. A maxSize of 0 or less turns sub-sampling
        // off.
        while (maxSize > 0 && longer / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes a local image file sized for the screen width.
     */
    public static Bitmap getImageFile(String path, Context context) {
        try {
            // The screen width in pixels is used as the limit for the longer side.
            return getBitmap(path, DeviceUtils.getDeviceWidthPixels(context));
        } catch (IOException e) {
            MyLog.e(e);
            return null;
        }
    }

    /**
     * Scales the bitmap to width x height.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Width and height scale independently, so a target ratio that differs from the source
        // stretches the picture. For example, 1000x750 to 500x500 scales by 0.5 and about 0.667.
        matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);
        // The last argument turns on filtering for smoother scaling. createBitmap can return the
        // source itself when nothing changes, and getCompressFile checks for that.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG to path, creating its folder; false when it can't be written.
     */
    public static boolean saveBitmap2file(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The result of mkdirs isn't checked. A missing folder shows up as the
            // FileOutputStream exception below, and the method returns false.
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The output is JPEG even if the path names another extension, and any transparency is
            // lost.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            MyLog.e(e);
            return false;
        } finally {
            // Closing in finally releases the file handle on every path, including when compress
            // returns false.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Shrinks the image at srcPath so its longer side is at most maxSize pixels and writes it as a
     * JPEG into dir under the source file name; throws when it can't be decoded or written.
     */
    public static File getCompressFile(String dir, String srcPath, int maxSize) throws IOException {
        // getBitmap only sub-samples by powers of two, so the bitmap is checked against maxSize
        // again here.
        Bitmap bitmap = getBitmap(srcPath, maxSize);
        if (bitmap == null) {
            throw new IOException("can't decode " + srcPath);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Example: a decoded 1001x750 bitmap with maxSize 1000 gives a scale of about 0.999, and
        // the result rounds to 1000x749.
        if (longer > maxSize) {
            float scale = (float) maxSize / longer;
            Bitmap scaled = resizeImage(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
            // resizeImage may return the source bitmap itself. Recycling it then would destroy the
            // result, hence the identity check.
            if (scaled != bitmap) {
                destroyBitmap(bitmap);
            }
            bitmap = scaled;
        }
        // The output keeps the source file's name, so a file of that name in dir is overwritten. A
        // .png source is written as JPEG under its .png name.
        File file = new File(dir, new File(srcPath).getName());
        boolean saved = saveBitmap2file(bitmap, file.getAbsolutePath());
        // The bitmap is recycled before the result is checked, so it is freed on both paths.
        destroyBitmap(bitmap);
        if (!saved) {
            throw new IOException("can't write " + file);
        }
        return file;
    }
}
