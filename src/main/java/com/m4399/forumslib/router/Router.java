/*
 * Maps slash-separated route patterns to Activity classes or RouteHandlers, then opens them.
 * addRoute stores the patterns; matchRoute splits a URL on "/" and compares it segment by segment
 * with each pattern of the same length, binding ":name" segments as parameters and caching each
 * match under the exact URL. open either gives those parameters to the route's handler or starts
 * an Intent built by createIntent and buildIntent from default and path parameters. A URL that
 * matches no pattern throws RouteNotFoundException.
 */
package com.m4399.forumslib.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 路由类<br>
 * 用于管理路由与路由对应的Activity，提供路由地址到Activity的映射功能
 */
public class Router {
    /**
     * Compared by identity in applyFlags. A call made with this exact Context instance, or with
     * any non-Activity Context, gets FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    static {
        new Router();
    }

    public Router() {
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * 异常常量 - 路由未被发现
     */
    public static class RouteNotFoundException extends RuntimeException {
        private static final long serialVersionUID = -2278644339983544651L;

        public RouteNotFoundException(String msg) {
            super(msg);
        }
    }
    
    /**
     * 异常常量 - 上下文未找到
     */
    public static class MissingContextException extends RuntimeException {
        
        private static final long serialVersionUID = -1381427067387547157L;

        public MissingContextException(String msg) {
            super(msg);
        }
    }
    
    /**
     * 路由实体类
     */
    public static class Route {
        Class<? extends Activity> activity;
        /**
         * Extras added to every Intent built for this route; they are written before path
         * parameters, so a path parameter with the same key wins.
         */
        Map<String, String> defaultParams;
        /**
         * When non-null, open calls it instead of starting an Activity, and createIntent returns
         * null.
         */
        RouteHandler handler;

        public Route() {
        }

        public void setActivity(Class<? extends Activity> mActivity) {
            this.activity = mActivity;
        }
        
        public Map<String, String> getDefaultParams() {
            return defaultParams;
        }
        
        public Class<? extends Activity> getActivity() {
            return activity;
        }

        public RouteHandler getHandler() {
            return handler;
        }
    }

    /**
     * 路由处理器<br>
     * 使路由在处理时不进行页面调转，而使用自定义处理过程
     */
    public static abstract class RouteHandler {
        /**
         * 路由处理
         * @param params 参数
         */
        public abstract void handle(Map<String, String> params);
    }

    /**
     * A HashMap, so iteration order is unspecified: when two patterns of equal length both match,
     * e.g. "user/:id" and "user/me" for "user/me", which one wins is not defined.
     */
    private final Map<String, Route> routes = new HashMap<String, Route>();
    /**
     * Keyed by the full URL string; once a URL has matched, later calls get the same RouteMatch
     * object without scanning routes. Unmatched URLs are not cached.
     */
    private final Map<String, RouteMatch> matchCache = new HashMap<String, RouteMatch>();

    /**
     * 匹配到的路由实体类
     */
    private static class RouteMatch {
        Route route;
        Map<String, String> params;
    }
    
    /**
     * 寻找匹配的路由
     * @param url 匹配url
     * @return 匹配结果
     */
    protected RouteMatch matchRoute(String url) {
        Route matchedRoute = null;
        Map<String, String> params = null;
        
        // 是否在匹配缓存中找到路由
        if (matchCache.get(url) != null) {
            return matchCache.get(url);
        }
        
        // 分割url地址以便匹配
        String[] givenFrags = url.split("/");

        // 迭代路由，寻找匹配路由
        Iterator<Entry<String, Route>> iter = routes.entrySet().iterator();
        // String.split drops trailing empty strings, so "user/5/" splits like "user/5"; a leading
        // "/" adds an empty first segment, and the pattern then needs one too.
        while (iter.hasNext()) {
            // 获取路由地址
            Entry<String, Route> entry = iter.next();
            String routePath = entry.getKey();
            Route candidate = entry.getValue();

            // 分割路由地址便以匹配
            String[] routeFrags = routePath.split("/");
            
            // 判断路由地址长度是否相同
            if (routeFrags.length != givenFrags.length) {
                continue;
            }

            // 获得路由匹配参数
            Map<String, String> parsedParams = matchParams(givenFrags, routeFrags);
            // Any non-null map counts as a match, including an empty one from a pattern with no
            // ":" segments.
            if (parsedParams != null) {
                matchedRoute = candidate;
                params = parsedParams;
                break;
            }
        }
        
        // 在路由不为空且参数不为空时，返回匹配结果
        if (matchedRoute != null && params != null) {
            RouteMatch match = new RouteMatch();
            match.params = params;
            match.route = matchedRoute;
            matchCache.put(url, match);
            return match;
        }

        // Reached when no pattern of the same length matches every literal segment.
        throw new RouteNotFoundException("No route found for url " + url);
    }

    /**
     * 添加路由
     * @param route 路由地址
     * @param activity 路由对应的Activity
     */
    public void addRoute(String route, Class<? extends Activity> activity) {
        addRoute(route, activity, null);
    }
    
    /**
     * 添加路由
     * @param route 路由地址
     * @param activity 路由对应的Activity
     * @param routeConfig 路由额外配置
     */
    public void addRoute(String route, Class<? extends Activity> activity, Route routeConfig) {
        // A null config gets a fresh Route; a supplied config keeps its handler and default params
        // but has its activity overwritten. Adding the same pattern again replaces the earlier
        // Route.
        if (routeConfig == null) {
            routeConfig = new Route();
        }
        routeConfig.setActivity(activity);
        routes.put(route, routeConfig);
    }
    
    /**
     * 打开路由
     * @param url 路由
     * @param params 路由参数
     * @param context 上下文用于打开路由地址对应的Activity
     * @param resultCode 请求码
     */
    public void open(String url, Bundle params, Context context, int resultCode) {
        // 传入的路由是否为空
        if (url == null || "".equals(url)) {
            // A null or empty URL returns without checking the context.
            return;
        }
        
        // 是否传递了context对象
        if (context == null) {
            throw new MissingContextException("You need to supply a context for Router " + this.toString());
        }
        
        // 查找到路由并打开它
        RouteMatch matchedRoute = matchRoute(url);
        Route route = matchedRoute.route;
        
        if (route.getHandler() != null) {
            Map<String, String> handlerParams = new HashMap<String, String>(matchedRoute.params);
            if (params != null) {
                // 添加外带的参数
                Map<String, String> _params = new HashMap<String, String>();
                // Values are read with Bundle.getString, so a non-String extra arrives in the
                // handler map as null.
                for (String key : params.keySet()) {
                    _params.put(key, params.getString(key));
                }
                // This writes into a copy of the cached match's map, so the extras do not stay
                // for later calls with the same url. They override path params with equal keys.
                handlerParams.putAll(_params);
            }
            route.getHandler().handle(handlerParams);
        } else {
            // createIntent matches the URL again, and the match cache answers it.
            Intent intent = createIntent(context, url);
            if (intent == null) {
                return;
            }
            
            // 添加外带的参数
            if (params != null) {
                intent.putExtras(params);
            }
            // A non-zero code goes through startActivityForResult and needs an Activity context; a
            // zero code uses startActivity, with flags set by applyFlags.
            if (resultCode != 0) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, resultCode);
                }
            } else {
                context.startActivity(intent);
            }
        }
    }
    
    /**
     * 应用Flags
     * @param intent Intent
     * @param context Context
     */
    private void applyFlags(Intent intent, Context context) {
    	if (context == this.context || !(context instanceof Activity)) {
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
    }
    
    /**
     * 构建Intent
     * @param url 路由
     * @return Intent
     */
    public Intent buildIntent(String url) {
    	// 查找到路由并构建Intent
        RouteMatch matchedRoute = matchRoute(url);
        Route route = matchedRoute.route;
        
        // 新建Intent并填入参数
        Intent intent = new Intent();
        
        // 默认参数
        if (route.getDefaultParams() != null) {
            // Default params go in first, and the route params below overwrite equal keys, e.g.
            // default tab=1 with path param tab=3 leaves extra tab="3".
            Iterator<Entry<String, String>> iter = route.getDefaultParams().entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        
        // 路由参数
        Iterator<Entry<String, String>> iter = matchedRoute.params.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }
    
    /**
     * 获取路由指向的Activity的Intent
     * @param context 需要触发路由的context
     * @param url 路由地址
     * @return 路由地址对应的Activity的Intent
     */
    public Intent createIntent(Context context, String url) {
        RouteMatch matchedRoute = matchRoute(url);
        Route route = matchedRoute.route;
        
        // 是否为处理器
        if (route.getHandler() != null) {
            // Handler routes have no Activity, and open treats the null as nothing to start.
            return null;
        }
        
        // 设置启动条件
        Intent intent = buildIntent(url);
        intent.setClass(context, route.getActivity());
        applyFlags(intent, context);
        return intent;
    }

    /**
     * 匹配参数
     * @param givenFrags 被匹配的统一资源定位符
     * @param routeFrags 路由路径
     * @return 返回匹配到的参数
     */
    private Map<String, String> matchParams(String[] givenFrags, String[] routeFrags) {
        // Walks both arrays in step; the caller has already checked that their lengths are equal.
        // A ":id" pattern segment binds "id" to the URL segment, and any other segment must be
        // equal: "user/:id/posts" against "user/42/posts" gives {id=42}, and against
        // "user/42/likes" gives null.
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < routeFrags.length; i++) {
            String routeFrag = routeFrags[i];
            String givenFrag = givenFrags[i];
            if (routeFrag.startsWith(":")) {
                // 添加参数
                params.put(routeFrag.substring(1, routeFrag.length()), givenFrag);
            } else {
                if (!routeFrag.equals(givenFrag)) {
                    return null;
                }
            }
        }
        return params;
    }
}
