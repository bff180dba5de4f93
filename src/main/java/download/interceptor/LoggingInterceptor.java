package download.interceptor;

import app.download.log2.DownloadLogWriter;

import d.a0;
import d.c0;
import d.i;
import d.s;
import d.u;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *    Desc : 打印下载请求头与返回头
 * </pre>
 */
public class LoggingInterceptor implements u {

    private String formatHeaders(s headers) {
        String line = "";
        // Each header line ends with CRLF. String concatenation in this loop costs more as the
        // header count grows.
        for (int i = 0; i < headers.c(); i++) {
            line += headers.a(i) + ": " + headers.b(i);
            line += "\r\n";
        }
        return line;
    }

    @Override
    public c0 intercept(u.a_2 chain) throws IOException {
        a0 request = chain.a();
        DownloadLogWriter log = request.a(DownloadLogWriter.class);
        // Requests without a log writer tag pass through unlogged.
        if (log == null) {
            return chain.a(request);
        }
        i connection = chain.e();
        String protocol = "";
        if (connection != null) {
            protocol = " " + connection.a();
        }
        log.write("Request \nurl={} \nprotocol={} \nHeader \n{}END Request\n",
                request.h(), protocol, formatHeaders(request.c()));
        long startNs = System.nanoTime();
        c0 response;
        try {
            response = chain.a(request);
        } catch (IOException e) {
            log.write("HTTP FAILED: " + e);
            // The exception is rethrown after logging, so this interceptor does not swallow
            // failures.
            throw e;
        }
        // Timing covers the rest of the chain, from before the call until the response headers
        // arrive. For example, 1_500_000_000 ns becomes 1500 ms.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        String responseMessage = response.r();
        log.write("Response code={},message={},tookMs={}\nHeader\n{}END Response\n",
                response.d(), responseMessage, tookMs, formatHeaders(response.o()));
        return response;
    }
}
