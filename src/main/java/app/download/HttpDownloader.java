/*
 * Sends download requests through one AsyncHttpClient, which a synchronized getInstance creates
 * lazily. The client gets fixed connect and response timeouts, the app's user agent, redirects, no
 * URL encoding, and a retry handler built from the retry constants. request(DownloadTask) sends
 * its GET only from the main thread and re-posts itself there through RxJava when called from
 * elsewhere. Before sending, it reconciles the task's partial file and response handler.
 * request(url, handler) downloads one URL into the handler's file and forwards the start,
 * progress, success and failure callbacks to it.
 */
package app.download;

import android.os.Looper;
import android.text.TextUtils;

import net.melsatia.ResponseHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.m4399.framework.BaseApplication;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.client.DefaultHttpClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Http Downloader
 */
public class HttpDownloader {

    /**
     * The connect and response values are milliseconds, as AsyncHttpClient takes them. The retry
     * pair goes to HttpRetryHandler.
     */
    public static final int HTTP_RETRIES_TIMEOUT = 1500;
    public static final int HTTP_CONNECT_TIMOUT = 15000;
    public static final int HTTP_RESPONSE_TIMEOUT = 60000;
    public static final int HTTP_RETRIES_MAX = 5;

    private final AsyncHttpClient httpClient;

    private static HttpDownloader instance;

    private HttpDownloader() {
        this.httpClient = createHttpClient();
        configureClient();
    }

    private void configureClient() {
        httpClient.setConnectTimeout(HTTP_CONNECT_TIMOUT);
        httpClient.setResponseTimeout(HTTP_RESPONSE_TIMEOUT);
        String userAgent = BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent();
        httpClient.setUserAgent(userAgent);
        httpClient.setURLEncodingEnabled(false);
        httpClient.setEnableRedirects(true);
        // The cast requires the underlying client to be a DefaultHttpClient. If it is null, no
        // retry handler is installed.
        DefaultHttpClient client = (DefaultHttpClient) httpClient.getHttpClient();
        if (client != null) {
            client.setHttpRequestRetryHandler(new HttpRetryHandler(HTTP_RETRIES_MAX, HTTP_RETRIES_TIMEOUT));
        }
    }

    public static HttpDownloader getInstance() {
        // Locking on the class ensures that concurrent first calls create only one instance.
        synchronized (HttpDownloader.class) {
            if (instance == null) {
                instance = new HttpDownloader();
            }
            return instance;
        }
    }

    private AsyncHttpClient createHttpClient() {
        return new DownloadHttpClient();
    }

    public void request(final DownloadTask downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        // Comparing loopers detects the main thread, which is the only place the GET below is
        // issued.
        boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
        if (!isUIThread) {
            // The re-entrant call runs on the main thread with the same task, so it takes the else
            // branch.
            Observable.just(downloadInfo).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadTask>() {
                @Override
                public void call(DownloadTask downloadInfo) {
                    request(downloadInfo);
                }
            });
        } else {
            try {
                ResponseHandler downloadResponseHandler = downloadInfo.getDownloadResponseHandler();
                // An empty file name means no partial file is tracked, so the existence and
                // restart checks are skipped.
                if (!TextUtils.isEmpty(downloadInfo.getFileName())) {
                    File downloadFile = new File(downloadInfo.getFileName());
                    if (!downloadFile.exists()) {
                        // If the recorded partial file is gone, the name is cleared and the old
                        // handler is cancelled and dropped, so a fresh DownloadHandler is built
                        // below.
                        downloadInfo.setFileName("");

                        if (downloadResponseHandler != null) {
                            downloadResponseHandler.cancel();
                            downloadResponseHandler = null;
                        }
                    }

                    // The "download.tasks.key" extra forces a restart from byte 0 and is cleared
                    // so this happens once; a fresh handler is created first if there is none.
                    if (downloadInfo.getExtra("download.tasks.key") != null) {
                        downloadInfo.setCurrentBytes(0L);
                        downloadInfo.putExtra("download.tasks.key", null);
                        if (downloadResponseHandler == null) {
                            downloadResponseHandler = new DownloadHandler(downloadInfo);
                        }
                        downloadResponseHandler.deleteFile(downloadInfo);
                    }
                }
                // A handler that is not a DownloadHandler is replaced, because the GET and the
                // setRequestHandle call both need that type.
                if (downloadResponseHandler == null || !(downloadResponseHandler instanceof DownloadHandler)) {
                    downloadResponseHandler = new DownloadHandler(downloadInfo);
                }
                // Storing the returned handle on the handler ties this request to that handler.
                RequestHandle handle = httpClient.get(downloadInfo.getDownloadUrl(), (DownloadHandler) downloadResponseHandler);
                ((DownloadHandler) downloadResponseHandler).setRequestHandle(handle);
            } catch (Throwable e) {
                // Failures while preparing or sending are only printed, so the caller gets no
                // signal.
                e.printStackTrace();
            }
        }

    }

    /**
     * 下载单一的url
     */
    public void request(String url, final FileResponseHandler handler) {

        // With a null handler, nothing is requested.
        if (handler != null) {

            // RangeFileAsyncHttpResponseHandler writes into the handler's file. The overrides only
            // forward to the handler and drop the headers.
            RequestHandle requestHandle = httpClient.get(BaseApplication.getApplication(), url, new RangeFileAsyncHttpResponseHandler(handler.getFile()) {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    handler.onFailure(statusCode, throwable, file);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    handler.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onStart() {
                    handler.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    handler.onSuccess(statusCode, file);
                }
            });

            handler.setRequestHandle(requestHandle);

        }

    }

}
