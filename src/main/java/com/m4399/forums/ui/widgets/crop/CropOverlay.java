/*
 * Draws a 1dp white outline of the crop area on the canvas it is given. The owner sets the bounds
 * and the shape, then calls draw from its own drawing.
 */
package com.m4399.forums.ui.widgets.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.m4399.forumslib.utils.DensityUtils;

/**
 * Outline of the crop area drawn over the image: a circle inside the bounds when clipping to a
 * circle, otherwise the bounds' rectangle.
 */
public class CropOverlay {
	private final Paint paint;
	private final Rect bounds = new Rect();
	private boolean clipToCircle = true;

	public CropOverlay(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(DensityUtils.dip2px(context, 1));
	}

	public void setClipToCircle(boolean clipToCircle) {
		this.clipToCircle = clipToCircle;
	}

	public void setBounds(Rect bounds) {
		// Copies the values, so later changes to the caller's Rect do not move the outline.
		this.bounds.set(bounds);
	}

	public void draw(Canvas canvas) {
		// Until bounds are set, the rectangle is empty and nothing is drawn.
		if (bounds.isEmpty()) {
			return;
		}
		if (clipToCircle) {
			// The radius comes from the height, so on bounds that are not square the circle
			// follows the height and is centred on the bounds.
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.height() / 2, paint);
		} else {
			canvas.drawRect(bounds, paint);
		}
	}
}
