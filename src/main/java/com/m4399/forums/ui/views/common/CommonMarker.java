package com.m4399.forums.ui.views.common;

/**
 * 抽象的接口
 */
public interface CommonMarker {
}
