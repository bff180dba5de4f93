package com.m4399.forumslib.router;

import android.content.Context;
import android.os.Bundle;

/**
 * Contract for opening a route url from a Context. The overloads differ only in an extra Bundle, a
 * newTask flag and a requestCode for a result. How those combine is left to the implementing
 * class.
 */
public interface RouteOpener {
    /**
     * 打开路由
     * @param url 路由地址
     * @param invokingContext 触发路由的Context
     */
    public void open(String url, Context invokingContext);
    
    /**
     * 打开路由
     * @param url 路由地址
     * @param invokingContext 触发路由的Context
     * @param newTask 是否开启新任务
     */
    public void open(String url, Context invokingContext, boolean newTask);
    
    /**
     * 传参打开路由
     * @param url 路由地址
     * @param params 传参
     * @param invokingContext 触发路由的Context
     */
    public void open(String url, Bundle params, Context invokingContext);
    
    /**
     * 传参打开路由
     * @param url 路由地址
     * @param params 传参
     * @param invokingContext 触发路由的Context
     * @param newTask 是否开启新任务
     */
    public void open(String url, Bundle params, Context invokingContext, boolean newTask);
    
    /**
     * 传参，传返回参数，打开路由
     * @param url 路由地址
     * @param params 传参
     * @param invokingContext 触发路由的Context
     * @param requestCode 请求码
     */
    public void open(String url, Bundle params, Context invokingContext, int requestCode);
    
    /**
     * 传参，传返回参数，打开路由
     * @param url 路由地址
     * @param params 传参
     * @param invokingContext 触发路由的Context
     * @param newTask 是否开启新任务
     * @param requestCode 请求码
     */
    public void open(String url, Bundle params, Context invokingContext, boolean newTask, int requestCode);
}
