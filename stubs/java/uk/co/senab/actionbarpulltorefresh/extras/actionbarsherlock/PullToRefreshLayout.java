/*
 * Stand-in for ActionBar-PullToRefresh's (ActionBarSherlock extra) PullToRefreshLayout: a
 * FrameLayout that, once set up, watches touches on its pullable children. A downward drag that
 * starts on a child which cannot scroll up and goes farther than scrollDistance x this layout's
 * height starts a refresh: the layout marks itself refreshing and tells the listener. No header
 * is drawn.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private boolean setUp;
    private int[] pullableIds;
    private View[] pullableViews;
    private OnRefreshListener refreshListener;
    private float scrollDistance = 0.5f;
    private boolean refreshing;

    private View pulledView;
    private float downY;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Called by ActionBarPullToRefresh.SetupWizard.setup; replaces any earlier setup. */
    public void applyPullToRefreshSetup(int[] ids, View[] views, OnRefreshListener listener, Options options) {
        pullableIds = ids;
        pullableViews = views;
        refreshListener = listener;
        scrollDistance = options.scrollDistance;
        setUp = true;
    }

    /** Sets the refreshing state without telling the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** Ends the current refresh. */
    public void setRefreshComplete() {
        refreshing = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The children always get the event first and are never sent a cancel. The library's
        // layout intercepts the gesture once a pull begins and takes it away from the child.
        boolean handled = super.dispatchTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulledView = null;
                if (setUp && isEnabled() && !refreshing) {
                    View view = findPullableViewAt(event.getX(), event.getY());
                    if (view != null && !view.canScrollVertically(-1)) {
                        pulledView = view;
                        downY = event.getY();
                        // Keep receiving the gesture even when no child takes it.
                        handled = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulledView != null) {
                    float dy = event.getY() - downY;
                    // The pull is compared with this layout's height. The library compares it with
                    // the pulled view's own height.
                    if (dy > 0 && dy > scrollDistance * getHeight() && isEnabled() && !refreshing) {
                        View view = pulledView;
                        pulledView = null;
                        refreshing = true;
                        if (refreshListener != null) {
                            refreshListener.onRefreshStarted(view);
                        }
                    }
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulledView = null;
                break;
            default:
                break;
        }
        return handled;
    }

    /** The visible pullable view under the point (in this layout's coordinates), or null. */
    private View findPullableViewAt(float x, float y) {
        if (pullableViews != null) {
            for (View view : pullableViews) {
                if (contains(view, x, y)) {
                    return view;
                }
            }
        }
        if (pullableIds != null) {
            for (int id : pullableIds) {
                View view = findViewById(id);
                if (contains(view, x, y)) {
                    return view;
                }
            }
        }
        if (pullableViews == null && pullableIds == null) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View view = getChildAt(i);
                if (contains(view, x, y)) {
                    return view;
                }
            }
        }
        return null;
    }

    private boolean contains(View view, float x, float y) {
        if (view == null || view == this) {
            return false;
        }
        for (View v = view; v != this; v = (View) v.getParent()) {
            if (v.getVisibility() != VISIBLE || !(v.getParent() instanceof View)) {
                return false;
            }
        }
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        try {
            offsetDescendantRectToMyCoords(view, rect);
        } catch (IllegalArgumentException notDescendant) {
            return false;
        }
        return rect.contains((int) x, (int) y);
    }
}
