/*
 * Handles touches on a TextView's clickable spans. On touch down or up it maps the touch point to
 * a character offset. A clickable span there is highlighted on down and clicked on up. Other
 * touches clear the selection and return false, where the parent class would fall back to its
 * scrolling behaviour.
 */
package com.m4399.forums.utils.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class DisableLinkMovementMethod extends LinkMovementMethod{
	private static DisableLinkMovementMethod instance;
	/**
	 * Built on the first call and reused afterwards.
	 */
	public static DisableLinkMovementMethod getInstance() {
		if (instance == null) {
			instance = new DisableLinkMovementMethod();
		}
		return instance;
	}
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Converts view coordinates to layout coordinates by removing padding and adding
			// scroll.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			if (!(widget.getText() instanceof Spannable)) {
				return false;
			}
			Spannable buffer = (Spannable) widget.getText();
			// Uses only the first span covering the offset.
			ClickableSpan[] clickSpans = buffer.getSpans(off, off, ClickableSpan.class);
			if (clickSpans.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					clickSpans[0].onClick(widget);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection((Spannable) buffer, buffer.getSpanStart(clickSpans[0]),
							buffer.getSpanEnd(clickSpans[0]));
				}
				return true;
			} else {
				Selection.removeSelection((Spannable) buffer);
			}
		}
		return false;
	}
}
