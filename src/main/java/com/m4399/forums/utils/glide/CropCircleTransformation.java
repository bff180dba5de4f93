/*
 * Glide transformation that turns a bitmap into a circle cut from its centre square, with an
 * optional coloured ring. transform takes the shorter side as the square, shifts the shader onto
 * the centre, draws a full border disc, then draws the image disc over it with a radius smaller by
 * borderWidth. Output bitmaps come from Glide's pool when one is free.
 */
package com.m4399.forums.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.m4399.forumslib.utils.DensityUtils;

/**
 * 裁剪成圆形图片
 */
public class CropCircleTransformation implements Transformation<Bitmap> {

	private BitmapPool bitmapPool;
	private float borderWidth = 0;
	Paint borderPaint = null;
	private int borderColor;

	public CropCircleTransformation(Context context, int borderColorId, float widthDP) {
		this(Glide.get(context).getBitmapPool());
		// Only half the converted pixel width is kept; the image circle shrinks by this much, so
		// if dip2px gives 4, the visible ring is 2 px wide.
		borderWidth = DensityUtils.dip2px(context, widthDP ) / 2;
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderColor = context.getResources().getColor(borderColorId);
		borderPaint.setColor(borderColor);
	}

	private CropCircleTransformation(BitmapPool bitmapPool) {
		this.bitmapPool = bitmapPool;
	}

	public CropCircleTransformation(Context context) {
		// Without a border, borderPaint stays null and borderWidth 0, so the image fills the whole
		// circle.
		this(Glide.get(context).getBitmapPool());
	}

	@Override
	public String getId() {
		// The border width is part of the id, so results with different widths are cached as
		// different transformations.
		return "CropCircleTransformation()" + borderWidth;
	}


	@Override
	public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
		Bitmap bitmap = resource.get();
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

		int x = (bitmap.getWidth() - size) / 2;
		// For a 200x100 source: size 100, x 50, y 0, so the square spans columns 50 to 149.
		int y = (bitmap.getHeight() - size) / 2;

		Bitmap result = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
		// The pool gives null when it holds no matching bitmap, so a new one is made.
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (x != 0 || y != 0) {
			// source isn't square, move viewport to center
			Matrix matrix = new Matrix();
			// Shifting the shader by -x,-y makes canvas point (0,0) sample source point (x,y).
			matrix.setTranslate(-x, -y);
			shader.setLocalMatrix(matrix);
		}
		paint.setAntiAlias(true);
		paint.setShader(shader);

		float radius = size / 2f;
		if (borderPaint != null) {
			canvas.drawCircle(radius, radius, radius, borderPaint);
		}
		// Drawn over the border disc with a smaller radius; with size 100 and borderWidth 2 the
		// border has radius 50 and the image 48.
		canvas.drawCircle(radius, radius, radius - borderWidth, paint);
		// Wrapping the result with the pool lets Glide put the bitmap back into that pool when the
		// resource is released.
		return BitmapResource.obtain(result, bitmapPool);
	}
}
