/*
 * Wraps the call to log socket details or the I/O failure, and logs non-2xx responses. It then
 * routes status codes 412, 500 and above, 404 and 407 to their handling. The response is returned
 * for every code except 404, which becomes a DownloadFileException.
 */
package download.interceptor;

import app.download.DownloadTask;
import net.jalrinor.DownloadFileException;
import app.download.log2.DownloadLogWriter;
import app.download.log2.HttpErrorHandler;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

/**
 * <pre>
 *    Desc : 根据返回码处理下载错误: 412, 5xx, 404, 407
 * </pre>
 */
public class ResponseCodeInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        DownloadLogWriter log = request.tag(DownloadLogWriter.class);
        DownloadTask download = (DownloadTask) request.tag();
        Response response;
        try {
            response = chain.proceed(request);
            // Both this path and the failure path rely on the request carrying a DownloadLogWriter
            // tag.
            log.writeSocketInfo(chain);
        } catch (IOException e) {
            log.writeProcessFailure(chain, e);
            throw e;
        }
        if (!response.isSuccessful()) {
            log.writeFailureInfo(download, chain, response);
        }
        int code = response.code();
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
            // Closes the response before throwing so its connection is released; the caller never
            // receives it.
            response.close();
            throw new DownloadFileException();
        } else if (code == 407) {
            // HTTP_PROXY_AUTH
            HttpErrorHandler.onCode407(response, download);
        }
        return response;
    }
}
