/*
 * Widens the touchable area of a view. A touch that starts inside bounds is forwarded to the
 * delegate view, with its position moved to the view's centre. The touchInside flag carries state
 * across one gesture, so later moves and the up event keep going to the delegate. When those
 * events stray beyond bounds grown by the touch slop, they are moved to a point outside the view,
 * so the view sees the finger as having left.
 */
package com.m4399.framework.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public class MyTouchDelegate extends TouchDelegate {
    public static final int ABOVE = 1;
    public static final int TO_LEFT = 4;
    public static final int TO_RIGHT = 8;
    public static final int BELOW = 2;
    private Rect bounds;
    private Rect slopBounds;
    private int touchSlop;
    private boolean touchInside;
    private View delegateView;

    public MyTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        this.bounds = bounds;
        touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        slopBounds = new Rect(bounds);
        // A negative inset grows the rectangle on every side. For example, a slop of 8 turns
        // (10,10,50,50) into (2,2,58,58).
        slopBounds.inset(-touchSlop, -touchSlop);
        this.delegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        boolean isInBounds = true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean eventInsideDelegate = false;
        // Other actions, such as a second pointer going down, are not forwarded and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchInside = false;
                if (bounds.contains(x, y)) {
                    touchInside = true;
                    eventInsideDelegate = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                isInBounds = true;
                if (touchInside) {
                    eventInsideDelegate = true;
                    isInBounds = slopBounds.contains(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel is forwarded only if the gesture began inside, and it resets the flag
                // for the next gesture.
                eventInsideDelegate = touchInside;
                touchInside = false;
                break;
        }
        if (eventInsideDelegate) {
            if (isInBounds) {
                // The caller's event is changed in place to the delegate's centre, so the view
                // treats the touch as inside itself wherever in bounds it landed.
                event.setLocation(delegateView.getWidth() / 2, delegateView.getHeight() / 2);
            } else {
                // A point twice the slop above and left of the view lies beyond the view's own
                // slop margin, so the view treats the touch as outside.
                event.setLocation(-(touchSlop * 2), -(touchSlop * 2));
            }
            res = delegateView.dispatchTouchEvent(event);
        }
        return res;
    }
}
