/*
 * Writes each download request's URL, protocol and headers, then the response code, message,
 * elapsed time and headers. The log target is the DownloadLogWriter attached as a typed request
 * tag. Requests without that tag pass through untouched. Network failures are logged and rethrown
 * so callers still see them.
 */
package download.interceptor;

import app.download.log2.DownloadLogWriter;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *    Desc : 打印下载请求头与返回头
 * </pre>
 */
public class LoggingInterceptor implements Interceptor {

    /**
     * Joins headers as "name: value" lines, each ending in CRLF; an empty header set yields an
     * empty string.
     */
    private String formatHeaders(Headers headers) {
        String line = "";
        for (int i = 0; i < headers.size(); i++) {
            line += headers.name(i) + ": " + headers.value(i);
            line += "\r\n";
        }
        return line;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        DownloadLogWriter log = request.tag(DownloadLogWriter.class);
        if (log == null) {
            return chain.proceed(request);
        }
        // OkHttp exposes a connection only to network interceptors. When registered as an
        // application interceptor this is null, and the protocol is logged blank.
        Connection connection = chain.connection();
        String protocol = "";
        if (connection != null) {
            protocol = " " + connection.protocol();
        }
        log.write("Request \nurl={} \nprotocol={} \nHeader \n{}END Request\n",
                request.url(), protocol, formatHeaders(request.headers()));
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log.write("HTTP FAILED: " + e);
            throw e;
        }
        // Truncates to whole milliseconds, so 1,900,000 ns logs as tookMs=1.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        String responseMessage = response.message();
        log.write("Response code={},message={},tookMs={}\nHeader\n{}END Response\n",
                response.code(), responseMessage, tookMs, formatHeaders(response.headers()));
        return response;
    }
}
