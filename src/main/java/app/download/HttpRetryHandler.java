/*
 * Decides for the download HttpClient whether a request that threw an IOException is sent again,
 * and sleeps the calling thread before each retry it allows.
 */
package app.download;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retry handler of the download HttpClient: a request that failed on the network is sent again,
 * after a pause, up to the given number of times.
 */
class HttpRetryHandler implements HttpRequestRetryHandler {
    private final int maxRetries;
    private final int retrySleepTimeMS;

    HttpRetryHandler(int maxRetries, int retrySleepTimeMS) {
        this.maxRetries = maxRetries;
        this.retrySleepTimeMS = retrySleepTimeMS;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        boolean retry;
        // executionCount counts the attempts made so far, starting at 1; with maxRetries 3,
        // failures on attempts 1 to 3 are retried and a failure on attempt 4 ends it.
        if (executionCount > maxRetries) {
            retry = false;
        } else if (exception instanceof NoHttpResponseException
                || exception instanceof UnknownHostException
                || exception instanceof SocketException) {
            retry = true;
        } else if (exception instanceof InterruptedIOException || exception instanceof SSLException) {
            // Timeouts arrive as InterruptedIOException subclasses such as SocketTimeoutException,
            // so they are not retried.
            retry = false;
        } else {
            retry = true;
        }
        if (retry) {
            // The pause blocks the thread running the request, so a download worker waits
            // retrySleepTimeMS before its next attempt.
            SystemClock.sleep(retrySleepTimeMS);
        }
        return retry;
    }
}
