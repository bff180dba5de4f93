/*
 * Runs a tagged request up to retryCount extra times. Both thrown exceptions and non-2xx responses
 * count as failures, and each retry waits 300 ms. In the online environment with HTTP DNS enabled
 * and the network up, the DNS is switched before each retry. One stat event records a success
 * after retries or the final failure, and the last exception is rethrown.
 */
package com.m4399.framework.net.okhttp3;

import android.os.SystemClock;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.net.HttpDns;
import com.m4399.framework.net.NetworkCheckHandler;
import com.m4399.framework.net.NetworkCheckHandler.NetWorkKind;
import com.m4399.framework.utils.IStatEvent;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * okhttp的重试机制
 * <p>
 * 网络报错之后，按RequestTag的重试次数重试，线上环境并开启HTTPDNS时先切换DNS。
 * <p>
 * 如果重试成功了，不做其他处理；否则，视作业务失败的请求，进行返回。
 */

public class RetryInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestTag requestTag = request.tag(RequestTag.class);
        if (requestTag == null) {
            return chain.proceed(request);
        }

        int currentTryIndex = 0;
        boolean retryRequest = false;
        NetWorkKind netWorkKind = NetworkCheckHandler.NetWorkKind.NoNet;
        // The total number of attempts is maxRetryCount plus one. For example, with 2: the first
        // failure gives index 1 (1<=2, retry), the second gives index 2 (retry), and the third
        // gives index 3, which is past the limit, so the error is reported and rethrown.
        int maxRetryCount = requestTag.getRetryCount();
        boolean isProduceEnv = BaseApplication.getApplication().getStartupConfig()
                .getDefaultEnv().equals("online");
        RetryStatModel model = null;

        while (true) {
            try {

                Response response = chain.proceed(request);
                if (response.isSuccessful()) {
                    // The model exists only after at least one retry, so a first-try success sends
                    // no stat event.
                    if (model != null) {
                        reportRetry(model, true);
                    }
                    return response;
                } else {
                    // A failed response is closed only when another attempt will follow. On the
                    // last attempt it stays open, so the ResponseException still holds a readable
                    // response.
                    if (currentTryIndex < maxRetryCount) {
                        response.close();
                    }
                    // Thrown inside the try so the catch below handles non-2xx responses through
                    // the same retry path as network exceptions.
                    throw new ResponseException(response);
                }
            } catch (Exception e) {
                currentTryIndex++;
                retryRequest = currentTryIndex <= maxRetryCount;
                // With maxRetryCount 0, the first failure is rethrown without a stat event; model
                // is still null at that point in any case.
                if (maxRetryCount > 0) {
                    if (!retryRequest) {
                        reportRetry(model, false);
                    }
                }
                if (retryRequest) {
                    if (model == null) {
                        model = new RetryStatModel(maxRetryCount, chain.request().url().toString(),
                                requestTag.isChanageHost());
                    }
                    // Reset on every retry, so the reported dns_change reflects only the most
                    // recent retry.
                    model.dnsChanged = false;
                    model.retryIndex = currentTryIndex;
                    if (isProduceEnv && isHttpDnsEnabled()
                            && requestTag.isSupportHttpDns()
                            && NetworkCheckHandler.checkNetwork() == netWorkKind.HasNet) {
                        HttpDns.getInstance().changeDns();
                        model.dnsChanged = true;
                    }
                    // Blocks the calling thread for 300 ms between attempts.
                    SystemClock.sleep(300);
                    Timber.tag("RetryInterceptor").v("try time" + currentTryIndex);
                } else {
                    throw e;
                }
            }
        }
    }

    private boolean isHttpDnsEnabled() {
        // The values 1, 2 and 3 count as enabled; any other value turns DNS switching off.
        int httpDnsType = ((Integer) Config.getValue(SysConfigKey.OPEN_API_HTTPDNS)).intValue();
        return (httpDnsType == 1) || (httpDnsType == 2) || (httpDnsType == 3);
    }

    private void reportRetry(RetryStatModel model, boolean isSuccess) {
        // A null model means no retry happened, so there is nothing to report.
        if (model == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("max_try", String.valueOf(model.maxRetry));
        map.put("url", String.valueOf(model.url));
        map.put("retry", String.valueOf(model.retryIndex));
        map.put("dns_change", model.dnsChanged ? "1" : "0");
        map.put("host_change", model.hostChanged ? "1" : "0");
        map.put("success", isSuccess ? "1" : "0");
        IStatEvent statEvent = BaseApplication.getApplication().getStatEvent();
        statEvent.onEventLog("yxh_api_retry", map, false);
    }

    /**
     * Holds the fields for one retry stat event; it is created on the first retry and updated on
     * each later one.
     */
    static class RetryStatModel {
        // 当前重试次数
        private int retryIndex;
        // 是否被httpdns 接管
        private boolean dnsChanged = false;
        private String url = "";
        // 是否替换了hosts
        private boolean hostChanged = false;
        private int maxRetry;

        public RetryStatModel(int maxRetry, String url, boolean hostChanged) {
            this.maxRetry = maxRetry;
            this.url = url;
            this.hostChanged = hostChanged;
        }
    }
}
