package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

/**
 * Stand-in for IntensifyImage's IntensifyImageView, under the name the app uses. It decodes the
 * image file into one bitmap (sampled down so no side exceeds MAX_SIDE), draws it fitted into
 * the view and centred, reports single taps and long presses, and frees the bitmap in d(). It
 * does not zoom: the maximum scale is only kept.
 */
public class IntensifyImageView extends View {

    private static final int MAX_SIDE = 2048;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF imageRect = new RectF();
    private final GestureDetector gestureDetector;
    private Bitmap bitmap;
    private float maximumScale = 1f;
    private b_2.e_2 scaleType = b_2.e_2.FIT_AUTO;
    private b_2.d_2 singleTapListener;
    private b_2.b_3 longPressListener;

    /**
     * Only this constructor is here, so the view cannot be inflated from a layout file; a library
     * view of this kind also offers the constructors that take an AttributeSet.
     */
    public IntensifyImageView(Context context) {
        super(context);
        SimpleOnGestureListener gestures = new SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.a(isOnImage(e));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longPressListener != null) {
                    longPressListener.a(isOnImage(e));
                }
            }
        };
        gestureDetector = new GestureDetector(context, gestures);
    }

    /** Shows the image in the file; a file that can't be decoded leaves the view empty. */
    public void setImage(File file) {
        d();
        bitmap = file == null ? null : decode(file);
        invalidate();
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setScaleType(b_2.e_2 scaleType) {
        // The type is only kept: fitImage always scales the whole image to fit and centres it,
        // whatever type is set, unlike the library, which lays the image out by its scale type.
        this.scaleType = scaleType;
    }

    public void setOnSingleTapListener(b_2.d_2 listener) {
        singleTapListener = listener;
    }

    public void setOnLongPressListener(b_2.b_3 listener) {
        longPressListener = listener;
    }

    /** Frees the bitmap; the view is empty until the next setImage. */
    public void d() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled() || !fitImage()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, paint);
    }

    /** Puts the fitted, centred image bounds into imageRect; false if there is nothing to show. */
    private boolean fitImage() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return false;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(),
                height / (float) bitmap.getHeight());
        float drawnWidth = bitmap.getWidth() * scale;
        float drawnHeight = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (width - drawnWidth) / 2f;
        float top = getPaddingTop() + (height - drawnHeight) / 2f;
        imageRect.set(left, top, left + drawnWidth, top + drawnHeight);
        return true;
    }

    private boolean isOnImage(MotionEvent e) {
        return fitImage() && imageRect.contains(e.getX(), e.getY());
    }

    private static Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
