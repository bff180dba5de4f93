/*
 * HTTP client for downloads that runs requests on a DownloadThreadPool and wraps every request in
 * a DownloadRequest, so download handlers get access to their GET request.
 */
package app.download;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.concurrent.ExecutorService;

import common.log.Logger;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class DownloadHttpClient extends AsyncHttpClient{

    private DownloadThreadPool threadPool;
    public DownloadHttpClient() {
        // The arguments turn off the library's no-response workaround and set the HTTP and HTTPS
        // ports to 80 and 443.
        super(false,80,443);
        Logger.log("AsyncDownloadHttpClient");
    }

    /**
     * Returns the pool created when the base constructor asked for its default executor; the field
     * has no initializer, so the assignment made during super() is kept.
     */
    public DownloadThreadPool ThreadPool() {
        return threadPool;
    }



    @Override
    protected ExecutorService getDefaultThreadPool() {
        Logger.log("getDefaultThreadPool");
        threadPool = new DownloadThreadPool();
        return threadPool;
    }


    @Override
    protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
                                                   HttpContext context, HttpUriRequest uriRequest, String contentType,
                                                   ResponseHandlerInterface responseHandler, Context cont) {
        Logger.log("newAsyncHttpRequest");
        return new DownloadRequest(client, context, uriRequest, responseHandler);
    }
}
