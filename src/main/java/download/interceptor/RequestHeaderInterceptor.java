/*
 * Adds download-specific headers to each request before it is sent. Values come from the
 * DownloadTask stored as the request's untyped tag and from the application's HTTP agent. Each
 * header call replaces any existing value of the same name rather than adding a second one.
 */
package download.interceptor;

import android.text.TextUtils;

import app.download.DownloadTask;
import app.download.log2.task.DownloadTaskRunner;

import com.m4399.framework.BaseApplication;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

/**
 * <pre>
 *    Desc : 添加一些网络相关的头
 * </pre>
 */
public class RequestHeaderInterceptor implements Interceptor {

    /**
     * 添加一次性的 epol 测试头, 用完即清除
     */
    private void addTestHeader(Request.Builder builder, DownloadTask download) {
        if (builder == null || download == null) {
            return;
        }
        String epol = (String) download.getExtra("download.test.head.key");
        if (!TextUtils.isEmpty(epol)) {
            builder.header("epol", epol);
            // Clearing to an empty string makes the header one-shot: the next request for this
            // task finds it empty and skips it.
            download.putExtra("download.test.head.key", "");
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        // Every request passing through here is expected to carry its DownloadTask as the untyped
        // tag.
        DownloadTask download = (DownloadTask) original.tag();
        Request.Builder builder = original.newBuilder();
        builder.header("Accept-Charset", "UTF-8");
        if ("HEAD".equals(original.method())) {
            // HEAD requests ask the server to close the connection after replying.
            builder.header("Connection", "close");
        }
        // 设置认证头部信息
        String header = (String) download.getExtra("extra.download.auth");
        if (!TextUtils.isEmpty(header)) {
            builder.header("Auth-Token", header);
        }
        // 有ETAG时带上 If-Match 头, 否则移除
        String eTag = download.getHeaderETag();
        // If-Match is sent only when a DownloadTaskRunner tag is also present. Otherwise any
        // If-Match already on the request is stripped. With it, a server whose ETag no longer
        // matches answers 412, which ResponseCodeInterceptor routes to HttpErrorHandler.
        if (!TextUtils.isEmpty(eTag) && original.tag(DownloadTaskRunner.class) != null) {
            builder.header("If-Match", eTag);
        } else {
            builder.removeHeader("If-Match");
        }
        // User-Agent
        String httpRequestAgent = BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent();
        if (!TextUtils.isEmpty(httpRequestAgent)) {
            builder.header("User-Agent", httpRequestAgent);
        }
        // Runs last, so a test header set on the task rides on this request only.
        addTestHeader(builder, download);
        Request request = builder.build();
        return chain.proceed(request);
    }
}
