/*
 * Request wrapper that, for DownloadHandler responses, hands the handler its HttpGet and keeps
 * only a weak reference to the handler.
 */
package app.download;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.HttpGet;
import com.loopj.android.http.ResponseHandlerInterface;

import java.lang.ref.WeakReference;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class DownloadRequest extends AsyncHttpRequest {
    private WeakReference<DownloadHandler> responseHandlerRef;

    public DownloadRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request, ResponseHandlerInterface responseHandler) {
        super(client, context, request, responseHandler);
        // Other handler types leave the reference null, so getResponseHandler returns null for
        // them.
        if (responseHandler instanceof DownloadHandler) {
            DownloadHandler downloadHandler = (DownloadHandler) responseHandler;
            if (request instanceof HttpGet) {
                downloadHandler.setHttpGet((HttpGet) request);
            }
            // The weak reference lets the handler be collected even while this request lives, in
            // which case getResponseHandler returns null.
            responseHandlerRef = new WeakReference<DownloadHandler>(downloadHandler);
        }

    }

    @Override
    public void onPreProcessRequest(AsyncHttpRequest request) {


    }

    public DownloadHandler getResponseHandler() {
        if (responseHandlerRef != null)
            return responseHandlerRef.get();
        return null;
    }
}
