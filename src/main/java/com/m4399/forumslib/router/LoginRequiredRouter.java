package com.m4399.forumslib.router;

/**
 * 需要登录才能打开的路由器，未登录时提示登录
 */
public interface LoginRequiredRouter extends RouteOpener {
}
