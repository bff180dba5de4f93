package com.m4399.forumslib.ui.widgets;

/**
 * 可滚动控件的标记接口
 */
public interface Scrollable {
}
