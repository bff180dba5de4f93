/*
 * Lets a host drive a guide screen: shown notice, animation progress, reset, stop.
 */
package com.m4399.forums.ui.views.readme.control;

public interface ReadmeControl {
    void onShown();

    /**
     * 执行动画
     */
    void setProgress(float progress);

    /**
     * 复位
     */
    void reset();

    /**
     * 停止动画
     */
    void stopAnimations();
}
