/*
 * Callbacks for refresh start, pull-triggered refresh and refresh completion.
 */
package com.m4399.forums.ui.views.pulltorefresh;

public interface PullRefreshListener {
    /** 刷新中 */
    void onRefreshing();

    /** 刷新条件满足 */
    void onRefreshTriggered();

    /** 刷新操作完成 */
    void onRefreshComplete();
}
