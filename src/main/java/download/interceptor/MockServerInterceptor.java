/*
 * Redirects requests to a mock server. It acts only when both static fields mockServer and
 * matchHost are non-empty and the request's host appears in matchHost. Then only the URL's host
 * and port are swapped for mockServer and mockPort, keeping scheme, path and query.
 */
package download.interceptor;

import android.text.TextUtils;

import timber.log.Timber;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;

/**
 * <pre>
 *    Desc : 匹配到 matchHost 时使用 mockServer:mockPort 替换请求的url
 * </pre>
 */
public class MockServerInterceptor implements Interceptor {

    public static String mockServer;
    public static String matchHost;
    public static int mockPort;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String host = url.host();
        if (TextUtils.isEmpty(mockServer) || TextUtils.isEmpty(matchHost)) {
            return chain.proceed(request);
        }
        // A substring test on matchHost, so matchHost "a.example.com,b.example.com" matches host
        // b.example.com and also example.com.
        if (matchHost.contains(host)) {
            HttpUrl.Builder builder = url.newBuilder();
            builder.host(mockServer);
            // OkHttp rejects ports outside 1 to 65535, so mockPort must be valid before the other
            // two fields enable the rewrite.
            builder.port(mockPort);
            HttpUrl mockUrl = builder.build();
            Timber.v("mock url from %s to %s ", url, mockUrl);
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.url(mockUrl);
            return chain.proceed(requestBuilder.build());
        }
        return chain.proceed(request);
    }
}
