/*
 * Gives Activity-typed entry points to the route table of Router. map registers an Activity class
 * for a route, while checkRoute and buildIntent delegate to matchRoute and createIntent.
 */
package com.m4399.forumslib.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 以Activity为路由目标的路由器：在Router之上提供map/checkRoute/buildIntent
 */
public class ActivityRouter extends Router {

    /**
     * 路由异常，如未提供上下文
     */
    public static class RouterException extends RuntimeException {
        private static final long serialVersionUID = 3918862421532961458L;

        public RouterException(String msg) {
            super(msg);
        }
    }

    /**
     * 映射路由地址到Activity
     */
    public void map(String route, Class<? extends Activity> activity) {
        addRoute(route, activity);
    }

    /**
     * 检查路由是否已注册，未注册时抛出RouteNotFoundException
     */
    public void checkRoute(String route) {
        // The matched value is discarded. Only whether matchRoute throws matters here.
        matchRoute(route);
    }

    /**
     * 构建打开路由对应Activity的Intent，处理器路由返回null
     */
    public Intent buildIntent(Context context, String route) {
        return createIntent(context, route);
    }
}
