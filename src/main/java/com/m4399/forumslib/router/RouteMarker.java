package com.m4399.forumslib.router;

/**
 * 路由标记接口
 */
public interface RouteMarker {
    
}
