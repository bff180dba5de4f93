/*
 * A slide switch drawn as a square thumb bitmap on a rounded background, green when on and grey
 * when off. The thumb's side equals the view height. Its left edge sits at 0 when off or at width
 * minus height when on, and moveThumb clamps every position into that range. onMeasure stores the
 * size and repositions the thumb. Touches drag the thumb; a tap, or a release on one half of the
 * view, picks the new state, and then the listener is told.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.BitmapUtils;

public class IphoneCheckBox extends View {


	private OnStateChangeListener stateChangeListener;
	private Bitmap normalBitmap;
	private Bitmap pressedBitmap;
	private Rect thumbRect = new Rect();
	private Rect sourceRect = new Rect();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private boolean pressed;
	private boolean checked = false;

	/**
	 * 组件的实际宽度
	 */
	private int viewWidth = 0;

	/**
	 * 组件的实际高度
	 */
	private int viewHeight = 0;
	/**
	 * X at ACTION_DOWN; MOVE and UP measure the drag from it.
	 */
	private int touchDownX = 0;

	public IphoneCheckBox(Context context) {
		this(context, null);
	}

	public IphoneCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IphoneCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadBitmaps(context, attrs, defStyle);
	}

	/**
	 * 依据boolean自动更新按钮开关的位置
	 */
	private void updateThumbPosition() {
		// The full width for "on" is clamped by moveThumb to width minus height.
		moveThumb(this.checked ? viewWidth : 0);
	}

	/**
	 * 装载图片
	 */
	private void loadBitmaps(Context context, AttributeSet attrs, int defStyle) {
		normalBitmap = BitmapUtils.decodeStreamABitmap(context, R.drawable.m4399_ic_checkbox_slip_normal);
		pressedBitmap = BitmapUtils.decodeStreamABitmap(context, R.drawable.m4399_ic_checkbox_slip_pressed);
		// Runs before any measurement, so width and height are still 0 and the thumb rect is empty
		// until onMeasure calls updateThumbPosition.
		setChecked(true);
	}

	/**
	 * 开关目前是否打开
	 */
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The pressed bitmap shows from DOWN until UP, and the whole bitmap is scaled into
		// thumbRect.
		Bitmap bitmap = pressed ? pressedBitmap : normalBitmap;
		sourceRect.left = 0;
		sourceRect.top = 0;
		sourceRect.right = bitmap.getWidth();
		sourceRect.bottom = bitmap.getHeight();
		canvas.drawBitmap(bitmap, sourceRect, thumbRect, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		updateThumbPosition();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			touchDownX = (int) event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			pressed = false;
			int touchUpX = (int) event.getX();
			int deviation = touchUpX - touchDownX;
			// Hands a CANCEL copy to View's own handling, so its press handling ends with a cancel
			// instead of this release.
			cancelSuperTouch(event);			
			
			// 偏移小于10个像素,则直接改变状态
			boolean value;
			// E.g. in a 100 px wide view, a 6 px drag is a tap and toggles the state; a 40 px drag
			// released at x 70 turns it on, and one released at x 30 turns it off.
			if (Math.abs(deviation) < 10) {
				value = !checked;
			} else if (touchUpX > viewWidth / 2) {
				value = true;
			} else {
				value = false;
			}
			
			setChecked(value);

			// Called on every release, even when the value equals the previous state.
			if (stateChangeListener != null) {
				stateChangeListener.onStateChanged(this, value);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			int moveDeviation = (int) event.getX() - touchDownX;
			// The drag starts from the thumb's resting left edge, 0 when off or width minus height
			// when on. E.g. on, 100 wide and 40 high, a -20 px drag puts it at 40.
			int expectedLeftX = !checked ? 0 : viewWidth - this.viewHeight;

			// Keeps parents such as scroll containers from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			moveThumb(expectedLeftX + moveDeviation);

			break;
		}
		// Consuming every event, DOWN included, keeps MOVE and UP arriving here.
		return true;
	}

	/**
	 * 控制开关的位置
	 */
	private void moveThumb(int newX) {
		// Keeps the square thumb inside the view: e.g. width 100 and height 40 turn newX 80 into
		// 60, and negative values become 0.
		if (newX + this.viewHeight > viewWidth) {
			newX = viewWidth - this.viewHeight;
		} else if (newX < 0) {
			newX = 0;
		}
		thumbRect.left = newX;
		thumbRect.top = 0;
		thumbRect.right = thumbRect.left + this.viewHeight;
		thumbRect.bottom = thumbRect.top + this.viewHeight;
		invalidate();
	}

	/**
	 * 设置开关的目前状态
	 */
	public void setChecked(boolean checked) {

		this.checked = checked;
			if (checked) {
				// The background color shows the state; the thumb bitmap is the same either way.
				this.setBackgroundResource(R.drawable.m4399_shape_round_rect_green_h60dip);
			} else {
				this.setBackgroundResource(R.drawable.m4399_shape_round_rect_grey_h60dip);
			}

		int checkedPosition = checked ? viewWidth : 0;

		moveThumb(checkedPosition);
	}

	
	public void setOnIphoneCheckBoxStateChangeListener(OnStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	public interface OnStateChangeListener {
		public void onStateChanged(IphoneCheckBox iphoneCheckBox, boolean checked);
	}
		   
	/**
	 * 取消父类touch消息，消除冲突
	 */
	
	private void cancelSuperTouch(MotionEvent event){
		 MotionEvent superTouchEvent = MotionEvent.obtain(event);
		 superTouchEvent.setAction(MotionEvent.ACTION_CANCEL);
		 super.onTouchEvent(superTouchEvent);
		 superTouchEvent.recycle();	
	}
	

}
