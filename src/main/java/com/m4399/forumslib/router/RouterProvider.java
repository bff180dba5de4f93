/*
 * Hands out two routers: one for routes anyone can open and one that asks for login first.
 */
package com.m4399.forumslib.router;

/**
 * 提供公共路由器与需登录的路由器
 */
public interface RouterProvider {

    RouteOpener getBaseRouter();

    LoginRequiredRouter getAuthRouter();
}
