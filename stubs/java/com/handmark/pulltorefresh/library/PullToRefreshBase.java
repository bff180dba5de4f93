package com.handmark.pulltorefresh.library;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase: the app only uses its nested
 * OnLastItemVisibleListener, which it implements and calls itself.
 */
public final class PullToRefreshBase {

    private PullToRefreshBase() {
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
