/*
 * Truncates its text with an end ellipsis whenever the text is set, using TextUtils.ellipsize with
 * a budget of the view width times maxLines, which treats all the lines as one long line. The
 * current text is set again when the width changes, so the cut follows the new size.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.m4399.forumslib.utils.MyLog;

public class EllipsizedTextView extends TextView {
	
	private int maxLines;
	
	public EllipsizedTextView(Context context) {
		this(context, null, 0);
	}
	
	public EllipsizedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public EllipsizedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.maxLines }, defStyle, 0);
		// Defaults to 1 when the style gives no maxLines.
		maxLines = a.getInteger(0, 1);
		a.recycle();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Setting the current text again sends it back through setText at the new width.
		if (w > 0 && oldw != w) setText(getText());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Move events are consumed and ignored.
		if (event.getAction() == MotionEvent.ACTION_MOVE) return true;
		MyLog.debug("MotionEvent:{}",event);
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		this.maxLines = maxlines;
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Width is 0 before the first layout, including during construction, so text passes
		// through uncut; limits above 100 also turn the cut off.
		if(getWidth() == 0 || maxLines > 100){
			super.setText(text, type);
		}else{
			// Example: a view 300 pixels wide with maxLines 2 gets a 600-pixel budget.
			super.setText(TextUtils.ellipsize(text, getPaint(), getWidth() * maxLines, TextUtils.TruncateAt.END, false, null), type);
		}
	}
}
