package download.interceptor;

import android.text.TextUtils;

import app.download.DownloadTask;
import app.download.log2.task.DownloadTaskRunner;

import com.m4399.framework.BaseApplication;

import d.a0;
import d.c0;
import d.u;

import java.io.IOException;

/**
 * <pre>
 *    Desc : 添加一些网络相关的头
 * </pre>
 */
public class RequestHeaderInterceptor implements u {

    /**
     * 添加一次性的 epol 测试头, 用完即清除
     */
    private void addTestHeader(a0.a_2 builder, DownloadTask download) {
        if (builder == null || download == null) {
            return;
        }
        String epol = (String) download.getExtra("download.test.head.key");
        if (!TextUtils.isEmpty(epol)) {
            builder.a("epol", epol);
            // The value is cleared after the first request, so later requests for the same task do
            // not send this header.
            download.putExtra("download.test.head.key", "");
        }
    }

    @Override
    public c0 intercept(u.a_2 chain) throws IOException {
        a0 original = chain.a();
        DownloadTask download = (DownloadTask) original.g();
        a0.a_2 builder = original.f();
        builder.a("Accept-Charset", "UTF-8");
        if ("HEAD".equals(original.e())) {
            // HEAD requests close the connection, since only the headers are needed.
            builder.a("Connection", "close");
        }
        // 设置认证头部信息
        String header = (String) download.getExtra("extra.download.auth");
        if (!TextUtils.isEmpty(header)) {
            builder.a("Auth-Token", header);
        }
        // 有ETAG时带上 If-Match 头, 否则移除
        String eTag = download.getHeaderETag();
        // If-Match is sent only when the request is tagged with a task runner. Otherwise any
        // inherited If-Match is removed, so a stale ETag cannot cause a 412.
        if (!TextUtils.isEmpty(eTag) && original.a(DownloadTaskRunner.class) != null) {
            builder.a("If-Match", eTag);
        } else {
            builder.a("If-Match");
        }
        // User-Agent
        String httpRequestAgent = BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent();
        if (!TextUtils.isEmpty(httpRequestAgent)) {
            builder.a("User-Agent", httpRequestAgent);
        }
        addTestHeader(builder, download);
        a0 request = builder.a();
        return chain.a(request);
    }
}
