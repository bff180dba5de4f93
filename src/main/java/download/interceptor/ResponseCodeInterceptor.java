package download.interceptor;

import app.download.DownloadTask;
import net.jalrinor.DownloadFileException;
import app.download.log2.DownloadLogWriter;
import app.download.log2.HttpErrorHandler;

import d.a0;
import d.c0;
import d.u;

import java.io.IOException;

/**
 * <pre>
 *    Desc : 根据返回码处理下载错误: 412, 5xx, 404, 407
 * </pre>
 */
public class ResponseCodeInterceptor implements u {
    @Override
    public c0 intercept(u.a_2 chain) throws IOException {
        a0 request = chain.a();
        DownloadLogWriter log = request.a(DownloadLogWriter.class);
        DownloadTask download = (DownloadTask) request.g();
        c0 response;
        try {
            response = chain.a(request);
            log.writeSocketInfo(chain);
        } catch (IOException e) {
            log.writeProcessFailure(chain, e);
            // The exception is rethrown after logging, so callers still see the network failure.
            throw e;
        }
        if (!response.q()) {
            log.writeFailureInfo(download, chain, response);
        }
        // 412 is checked before the 5xx range, and both only log and notify without throwing. The
        // response is still returned. Only 404 aborts by throwing.
        int code = response.d();
        // HTTP_PRECON_FAILED
        if (code == 412) {
            log.onFailure(download, response, null);
            HttpErrorHandler.onCode412(download, log);
        }// 服务端错误
        else if (code >= 500) {
            log.onFailure(download, response, null);
            HttpErrorHandler.onCode500(code, download);
        }// not found
        else if (code == 404) {
            throw new DownloadFileException();
        } else if (code == 407) {
            // HTTP_PROXY_AUTH
            HttpErrorHandler.onCode407(response, download);
        }
        return response;
    }
}
