package download.interceptor;

import android.text.TextUtils;

import g.a.d_2;

import d.a0;
import d.c0;
import d.t;
import d.u;

import java.io.IOException;

/**
 * <pre>
 *    Desc : 匹配到 matchHost 时使用 mockServer:mockPort 替换请求的url
 * </pre>
 */
public class MockServerInterceptor implements u {

    public static String mockServer;
    public static String matchHost;
    public static int mockPort;

    @Override
    public c0 intercept(u.a_2 chain) throws IOException {
        a0 request = chain.a();
        t url = request.h();
        String host = url.g();
        // With either field unset, the request is passed on unchanged.
        if (TextUtils.isEmpty(mockServer) || TextUtils.isEmpty(matchHost)) {
            return chain.a(request);
        }
        // This is a substring test of the request host inside matchHost, not an equality check.
        // For example, matchHost "a.b.com" also matches host "b.com".
        if (matchHost.contains(host)) {
            t.a_2 builder = url.i();
            builder.b(mockServer);
            builder.a(mockPort);
            t mockUrl = builder.a();
            d_2.a("mock url from %s to %s ", url, mockUrl);
            a0.a_2 requestBuilder = request.f();
            requestBuilder.a(mockUrl);
            return chain.a(requestBuilder.a());
        }
        return chain.a(request);
    }
}
