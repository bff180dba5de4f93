/*
 * Most methods take an apiType that selects the host pool they act on; only resetApiServerHost and
 * getStaticWapApiServerHost take none.
 */
package com.m4399.framework.swapper.interfaces;

/**
 * 接口服务器地址管理，apiType对应地址池
 */
public interface IServerHostManager {

    boolean isDynamicApi(int apiType);

    String getApiServerHost(int apiType);

    boolean isCouldChangeApi(int apiType);

    /**
     * 把url中的地址换成备用地址，返回新的url
     */
    String changeApiHost(String url, int apiType);

    boolean isApiChanged(int apiType);

    void resetApiServerHost();

    String getStaticWapApiServerHost();

    String getApiServerHostStandby(int apiType);
}
