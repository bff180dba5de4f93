/*
 * Shows a bitmap that the user pans with one finger and pinch-zooms with two, under a fixed crop
 * rectangle or circle centred in the view; everything outside the crop shape is shaded and a
 * CropOverlay is drawn on top. setBitmap stores the image and the wanted output size and marks the
 * layout as stale, so the next onDraw runs layoutCrop to place destRect (where the bitmap is
 * drawn) and cropRect. onTouchEvent and rotate change offsetX, offsetY, scale and rotation, which
 * onDraw applies as a canvas transform about the view centre. getCropImage renders the view, cuts
 * out cropRect and scales it to outputWidth by outputHeight.
 */
package com.m4399.forums.ui.widgets.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.MyLog;

public class CropImageView extends View {

	private Bitmap bitmap;
	private int offsetX;
	private int offsetY;
	private CropOverlay overlay;
	private Paint paint;
	private Path circlePath;
	private boolean clipToCircle;
	private float lastTouchX = 0;
	private float lastTouchY = 0;
	private float startX0 = 0;
	private float startY0 = 0;
	private float startX1 = 0;
	private float startY1 = 0;
	/**
	 * Starts as Mode.DRAG, so a first single-finger touch pans without passing through NONE.
	 */
	private int touchMode = 1;
	private int outputWidth = 300;
	private int outputHeight = 300;
	private float aspectRatio = 0;
	/**
	 * Lower bound for pinch zoom; the upper bound of 5 is fixed in onTouchEvent.
	 */
	private float minScale = 0.333333f;
	private Rect cropRect = new Rect();
	private boolean needsLayout = true;
	private int rotation = 0;
	/**
	 * Scale at the start of the current pinch; each pinch multiplies it by the finger distance
	 * ratio.
	 */
	private float startScale = 1.0f;
	private float scale = 1.0f;
	private Context context;
	private Rect srcRect = new Rect();
	private Rect destRect = new Rect();
	private boolean useDp = true;

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Forces a software layer so that the clipPath with Region.Op.DIFFERENCE in onDraw
				// is honoured on hardware-accelerated canvases; a failure here is only printed.
				ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		overlay = new CropOverlay(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setBackgroundResource(R.color.m4399_hei_000000);
		circlePath = new Path();
	}

	/**
	 * Needs setBitmap to have been called first, since the bitmap is dereferenced; it also resets
	 * pan and zoom, so the turned image is recentred at scale 1.
	 */
	public void rotate() {
		rotation = rotation + 90;
        offsetX = 0;
        offsetY = 0;
        scale = 1f;
        startScale = 1f;
		// Wrapping keeps rotation in the cycle 0, 90, 180, 270.
		if (rotation == 360) {
			rotation = 0;
		}
		int width;
		int height;
		if (rotation == 0 || rotation == 180) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else {
			width = bitmap.getHeight();
			height = bitmap.getWidth();
		}
		invalidate();
	}


	public Bitmap getCropImage() {
		Bitmap output = null;
		boolean wasClipToCircle = clipToCircle;
		try {
			// Circle clipping is switched off for the capture, so only the area outside the
			// rectangle is shaded in the rendered frame; the finally block restores the caller's
			// setting even if cutting fails.
			clipToCircle = false;
			overlay.setClipToCircle(false);
			invalidate();
			this.setDrawingCacheEnabled(true);
			// Enabling the cache and asking for it draws the view now, with the fields as set
			// above.
			Bitmap temp = this.getDrawingCache();
			// Crop coordinates are view pixels, because the cache has the view's size.
			output = Bitmap.createBitmap(temp, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
			if (output != temp) {
				BitmapUtils.destroyBitmap(temp);
			}

			// Example: a 900 by 900 cropRect with output 300 by 300 is scaled down to 300 by 300;
			// the larger intermediate is released. On any exception null is returned.
			if (output.getWidth() != outputWidth || output.getHeight() != outputHeight) {
				temp = Bitmap.createScaledBitmap(output, outputWidth, outputHeight, true);
				if (output != temp) {
					BitmapUtils.destroyBitmap(output);
				}
				output = temp;
			}
		} catch (Exception e) {
			MyLog.e("CropImageView", e);
		} finally {
			this.setDrawingCacheEnabled(false);
			clipToCircle = wasClipToCircle;
			overlay.setClipToCircle(wasClipToCircle);
		}
		return output;
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view owns the bitmap passed to setBitmap and releases it when detached, so callers
		// must not reuse it afterwards.
		BitmapUtils.destroyBitmap(bitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		if (needsLayout) {
			layoutCrop();
			needsLayout = false;
		}

		canvas.save();
		// Scale about the centre first, then translate by offset divided by scale, so that the pan
		// moves by offset screen pixels; with scale 2 and offsetX 100 the translate is 50 scaled
		// units, that is 100 pixels on screen.
		canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
		canvas.translate(offsetX / scale, offsetY / scale);
		canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
		canvas.drawBitmap(bitmap, srcRect, destRect, paint);
		canvas.restore();

		canvas.save();
		// DIFFERENCE removes the crop shape from the clip, so drawColor below fills only the area
		// around it.
		if (clipToCircle) {
			canvas.clipPath(circlePath, Region.Op.DIFFERENCE);
		} else {
			canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
		}
		canvas.drawColor(Color.parseColor("#a0000000"));
		canvas.restore();
		overlay.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointNum = event.getPointerCount();
		// Two or more pointers: from DRAG or NONE the first such event records both finger
		// positions as the pinch baseline (ZOOM0), and the next one moves to ZOOM, in which moves
		// change the scale.
		if (pointNum > 1) {
			if (touchMode == Mode.DRAG || touchMode == Mode.NONE) {
				touchMode = Mode.ZOOM0;
				startX0 = event.getX(0);
				startY0 = event.getY(0);
				startX1 = event.getX(1);
				startY1 = event.getY(1);
			} else if (touchMode == Mode.ZOOM0) {
				touchMode = Mode.ZOOM;
			}
		} else {
			// Dropping back to one finger after a pinch keeps the reached scale and enters ZOOM1,
			// which neither pans nor zooms until ACTION_UP or ACTION_CANCEL sets NONE.
			if (touchMode == Mode.ZOOM0 || touchMode == Mode.ZOOM) {
				startScale = scale;
				touchMode = Mode.ZOOM1;
			} else if (touchMode == Mode.NONE) {
				touchMode = Mode.DRAG;
			}
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX0 = 0;
				startY0 = 0;
				startX1 = 0;
				startY1 = 0;
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				startScale = scale;
				touchMode = Mode.ZOOM1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchMode = Mode.NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == Mode.ZOOM) {
					float newStartX0 = event.getX(0);
					float newStartY0 = event.getY(0);
					float newStartX1 = event.getX(1);
					float newStartY1 = event.getY(1);

					float wBefore = Math.abs(startX1 - startX0);
					float hBefore = Math.abs(startY1 - startY0);
					float wAfter = Math.abs(newStartX1 - newStartX0);
					float hAfter = Math.abs(newStartY1 - newStartY0);
					float before = (float) Math.sqrt(wBefore * wBefore + hBefore * hBefore);
					float after = (float) Math.sqrt(wAfter * wAfter + hAfter * hAfter);
					// Example: baseline distance 200 px, current 300 px, startScale 1 gives scale
					// 1.5; results are clamped to the range minScale to 5.
					scale = startScale * (after / before);
					if (scale >= 5) {
                        scale = 5;
                    } else if (scale < minScale) {
                        scale = minScale;
                    }
					invalidate();
					return true;
				} else if (touchMode == Mode.DRAG) {
                    // The delta since the last event is truncated to whole pixels before it is
                    // added to the pan offset.
                    offsetX += (int) (event.getX() - lastTouchX);
                    offsetY += (int) (event.getY() - lastTouchY);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    if ((offsetX != 0) || (offsetY != 0)) {
                        invalidate();
                    }
                    return true;
                }
				break;
			default:
		}

		// Returning true keeps the whole gesture delivered to this view.
		return true;
	}

    /**
     * The bitmap must not be null. The size is in dp or pixels, depending on setUseDp, and both
     * the image and the crop rectangle are placed again on the next draw.
     */
    public void setBitmap(Bitmap bitmap, int outputWidth, int outputHeight) {
        this.bitmap = bitmap;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.needsLayout = true;

		srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		invalidate();
    }


    /**
     * Read only by toPixels during layoutCrop, so it must be set before the next layout to take
     * effect.
     */
    public void setUseDp(boolean useDp) {
        this.useDp = useDp;
    }

    protected void layoutCrop() {
        // The aspect ratio comes from the unrotated bitmap; bitmap pixels are treated as dp when
        // sizing.
        aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

		float dm = context.getResources().getDisplayMetrics().density;
		// Example: a view 1080 by 1920 at density 3 and a bitmap 400 by 300 gives w = min(1080,
		// 1200) = 1080, h = 810, so destRect spans from left 0, top 555.
		int w = Math.min(getWidth(), (int) (0.5f + bitmap.getWidth() * dm));
		int h = (int) ((float) w / aspectRatio);
		int l = (getWidth() - w) / 2;
		int t = (getHeight() - h) / 2;
        // When the image is taller than the view, it is pinned near the top instead of getting a
        // negative offset.
        if(t < 0) {
            t = (int) 10;
        }
		int r = l + w;
		int b = t + h;

		destRect.set(l, t, r, b);

		w = toPixels(context, outputWidth);
		h = toPixels(context, outputHeight);

		// Shrinks first to fit the width, then the height, and each step keeps the output aspect
		// ratio; example: output 300 by 300 dp at density 3 gives 900 by 900, which fits a 1080
		// wide view and is centred at left 90.
		if (w > getWidth()) {
			w = getWidth();
			h = (w * outputHeight) / outputWidth;
		}

		if (h > getHeight()) {
			h = getHeight();
			w = (h * outputWidth) / outputHeight;
		}

		l = (getWidth() - w) / 2;
		t = (getHeight() - h) / 2;
        if(t < 0) {
            t = (int) 10;
        }
		r = l + w;
		b = t + h;

		cropRect.set(l, t, r, b);
		overlay.setBounds(cropRect);

		// The circle is inscribed by height, so it fills a square crop rectangle.
		circlePath.addCircle(cropRect.centerX(), cropRect.centerY(), cropRect.height() / 2, Path.Direction.CW);

		overlay.setClipToCircle(clipToCircle);
	}

	/**
	 * Rounds to the nearest pixel; example: 101 dp at density 1.5 gives 151.5 + 0.5, that is 152.
	 */
	public int toPixels(Context context, float a) {
		if (useDp) {
			return (int) (a * context.getResources().getDisplayMetrics().density + 0.5f);
		} else {
			return (int) a;
		}
	}

	/**
	 * onDraw reads the flag directly, but the overlay only picks it up on the next layoutCrop or
	 * getCropImage, and the circle path is only built by layoutCrop.
	 */
	public void setClipToCircle(boolean clipToCircle) {
		this.clipToCircle = clipToCircle;
	}

	// Touch states: ZOOM0 = second finger just went down, ZOOM1 = zoom ended
	private static class Mode {
        public static final int DRAG = 1;
        /**
         * The only state in which ACTION_MOVE changes the scale.
         */
        public static final int ZOOM = 3;
        public static final int ZOOM0 = 2;
		static final int ZOOM1 = 4;
		static final int NONE = 0;
	}
}
