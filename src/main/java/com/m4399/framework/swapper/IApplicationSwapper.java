/*
 * Each getter returns one of the provider interfaces declared beside it, plus the root path as a
 * plain string. The interface holds no state and requires no call order.
 */
package com.m4399.framework.swapper;

import com.m4399.framework.swapper.interfaces.IHttpUserAgent;
import com.m4399.framework.swapper.interfaces.IServerHostManager;
import com.m4399.framework.swapper.interfaces.IStartupConfig;
import com.m4399.framework.utils.IStatEvent;

/**
 * 应用提供给框架的实现：启动配置、服务器地址、请求头与UA、统计、存储根目录
 */
public interface IApplicationSwapper {

    IStartupConfig getStartupConfig();

    IServerHostManager getServerHostManager();

    IHttpUserAgent getHttpAgent();

    IStatEvent getStatEvent();

    String getRootPath();
}
