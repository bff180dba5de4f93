package com.m4399.forumslib.ui.widgets;

/**
 * 滚动事件监听
 */
public interface ScrollListener {
    /**
     * 滚动位置状态
     * @param onScrollDown
     */
    void setOnScrollTop(int onScrollDown);

    /**
     * 滑动是否fling
     * @param flings
     */
    void setOnScrollFling(boolean flings);
}
