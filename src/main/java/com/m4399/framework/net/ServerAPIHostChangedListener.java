/*
 * Single callback that receives the url after the host switch, returning nothing.
 */
package com.m4399.framework.net;

/**
 * 接口切换到备用域名后的通知
 */
public interface ServerAPIHostChangedListener {

    void notifyAPIHostChanged(String url);
}
