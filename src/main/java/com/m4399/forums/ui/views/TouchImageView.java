/*
 * Draws its picture through three matrices. baseMatrix fits the picture into the padded view.
 * zoomMatrix holds the user's pinch, double-tap zoom and pan in view coordinates. drawMatrix is
 * the base followed by the zoom, corrected so the picture keeps to the view's edges. Every touch
 * goes to a ScaleGestureDetector and, when no pinch is running, to a GestureDetector; both lead to
 * zoomBy or a translation and then to applyMatrix. A new drawable or a size change rebuilds the
 * fit and discards the zoom.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for viewing one picture: the picture is fitted into the view, a pinch zooms it (up to
 * 4 times), a double tap toggles between fitted and 2.5 times, and a drag moves a zoomed picture
 * within its edges. A single tap and a long press still reach the click and long-click listeners.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * Fit-to-view transform, recomputed only by fitImage.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User transform applied after the fit. Its scale matches zoom, and applyMatrix keeps its
     * offset in bounds.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused for the drawn picture's bounds, so no move allocates a new rectangle.
     */
    private final RectF drawRect = new RectF();
    /**
     * Total scale of zoomMatrix, kept between 1 and MAX_ZOOM by zoomBy.
     */
    private float zoom = 1f;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        initView(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // setImageMatrix only takes effect in MATRIX mode.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector follow the rest of the gesture, so
                // taps, scrolls and double taps are all seen.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This is confirmed only when no second tap follows, so a double tap does not also
                // count as a click.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // An unzoomed picture has nothing to pan, so the scroll is not handled.
                if (!isZoomed()) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public boolean isZoomed() {
        // The small margin above 1 keeps float rounding after a pinch back to the fit from
        // counting as zoomed.
        return zoom > 1.01f;
    }

    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's own constructor may set a drawable before this view's fields exist.
        if (gestureDetector != null) {
            fitImage();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Skipping the gesture detector during a pinch keeps the two fingers' motion from also
        // panning or tapping.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // A zoomed picture keeps the drag to itself, so a pager around it does not turn the page.
        if (getParent() != null) {
            // Two fingers also claim the events, so a pinch that starts unzoomed is not taken as a
            // page swipe.
            getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
        }
        // Every event is consumed, so clicks reach the listeners only through the detectors'
        // performClick and performLongClick.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps to [1, MAX_ZOOM] and scales only by the part of the factor that fits: at zoom 3,
        // a factor of 2 becomes 4 / 3, which leaves zoom at 4.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Base matrix that fits the picture into the view, centred, keeping its proportions.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // With no drawable, no laid-out size or a picture without an intrinsic size, the fit stays
        // the identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // A new fit discards the user's zoom and pan.
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    /**
     * Keeps a zoomed picture on screen: a side larger than the view may not leave a gap at its
     * edge, a smaller side stays centred.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            drawRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(drawRect);
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // A side narrower than the view is centred: with a content width of 1000, a picture
            // 800 wide at left 50 gives dx = 100 - 50 = 50.
            if (drawRect.width() <= viewWidth) {
                dx = (viewWidth - drawRect.width()) / 2 - drawRect.left;
            } else if (drawRect.left > 0) {
                dx = -drawRect.left;
            } else if (drawRect.right < viewWidth) {
                dx = viewWidth - drawRect.right;
            }
            if (drawRect.height() <= viewHeight) {
                dy = (viewHeight - drawRect.height()) / 2 - drawRect.top;
            } else if (drawRect.top > 0) {
                dy = -drawRect.top;
            } else if (drawRect.bottom < viewHeight) {
                dy = viewHeight - drawRect.bottom;
            }
            // The correction also goes into zoomMatrix, so the next drag or pinch starts from the
            // corrected position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        } else {
            drawMatrix.reset();
        }
        setImageMatrix(drawMatrix);
    }
}
