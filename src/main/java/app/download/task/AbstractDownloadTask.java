/*
 * Runs an HTTP download request on the calling thread, retrying it under a RetryPolicy until it
 * succeeds, is cancelled, or the policy and onRetry decline. run calls onPreRequestStart, then the
 * retry loop, and always calls onFinish. Each attempt builds a new Call from getHttpClient and
 * getHttpRequest, executes it, and passes the response through the pre-, main and post-processing
 * hooks, checking isCancelled between steps. executionCount, mCall, mResponse and mThrowable carry
 * state between attempts and to subclasses.
 */
package app.download.task;

import android.util.Log;

import app.download.log2.DownloadLogWriter;
import download.retry.RetryPolicy;
import net.jalrinor.DownloadException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.OkHttpClient;

import java.io.IOException;

public abstract class AbstractDownloadTask implements Runnable {

    /**
     * Number of consecutive failed attempts, which is passed to the retry policy and reset to 0 on
     * success.
     */
    protected int executionCount;
    protected Call mCall;
    protected Response mResponse;
    protected boolean mCallCancel;
    protected Throwable mThrowable;

    protected abstract OkHttpClient getHttpClient();

    protected abstract Request getHttpRequest();

    public abstract DownloadLogWriter getLog();

    public abstract RetryPolicy getHttpRequestRetry();

    public void onPreRequestStart() {

    }

    /**
     * 最终结束的时候调用
     */
    public void onFinish() {

    }

    public abstract boolean isCancelled();

    /**
     * The flag stops a second cancel of the same Call; makeRequest clears it for each new Call.
     */
    protected void cancel() {
        if (mCall != null && !mCall.isCanceled() && !mCallCancel) {
            mCall.cancel();
        }
        mCallCancel = true;
    }

    protected boolean onRetry(boolean canRetry, int executionCount, Exception e) {
        return canRetry;
    }

    protected void onFailure(Call call, Response o, Throwable t) {
        getLog().write("onFailure: {}", Log.getStackTraceString(t));
    }

    protected void onPreProcessResponse(Response output) throws IOException {

    }

    protected void onPostProcessResponse(Response output) {

    }

    protected void onProcessResponse(Response output) throws IOException {

    }

    public int getExecutionCount() {
        return executionCount;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

    protected String getThreadName() {
        return "线程";
    }

    @Override
    public void run() {
        Thread.currentThread().setName(getThreadName());
        if (isCancelled()) {
            return;
        }
        try {
            onPreRequestStart();
            if (!isCancelled()) {
                executeWithRetry();
            }
        } catch (Exception e) {
            mThrowable = e;
            getLog().write(Log.getStackTraceString(e));
        } finally {
            onFinish();
        }
    }

    /**
     * 开始执行时，如果失败则重试
     */
    private void executeWithRetry() {
        boolean retry = true;
        RetryPolicy retryPolicy = getHttpRequestRetry();
        while (retry) {
            try {
                makeRequest();
                this.executionCount = 0;
                return;
            } catch (Exception e) {
                // A cancelled task leaves the loop without counting the failure or calling
                // onFailure.
                if (isCancelled()) {
                    return;
                }
                executionCount++;
                boolean canRetry = retryPolicy.retryRequest(e, executionCount);
                getLog().write("线程发生异常, executionCount:{}, retryHandler.retryRequest :{}", executionCount, canRetry);
                // onRetry may override the policy's decision. When the result is false, onFailure
                // gets the last Call and Response and the loop ends.
                retry = onRetry(canRetry, executionCount, e);
                if (!retry) {
                    onFailure(mCall, mResponse, e);
                } else {
                    getLog().write(Log.getStackTraceString(e));
                }
                mThrowable = e;
            }
        }
    }

    protected void makeRequest() throws Exception {
        // An early return on cancellation counts as success in executeWithRetry, which then resets
        // executionCount.
        if (isCancelled()) {
            return;
        }
        Request request = getHttpRequest();
        mCall = getHttpClient().newCall(request);
        mCallCancel = false;
        mResponse = mCall.execute();
        if (isCancelled()) {
            return;
        }
        int oldExecutionCount = executionCount;
        // The failure count is reset as soon as isSuccessful() holds, before the response is processed.
        if (mResponse.isSuccessful()) {
            executionCount = 0;

        }
        if (isCancelled()) {
            return;
        }

        try {
            onPreProcessResponse(mResponse);
            if (isCancelled()) {
                return;
            }
            onProcessResponse(mResponse);
            if (isCancelled()) {
                return;
            }
            onPostProcessResponse(mResponse);
            if (isCancelled()) {
                return;
            }
        } catch (RuntimeException exception) {
            if (exception instanceof DownloadException) {
                throw exception;
            }
            // Processing errors restore the count the attempt started with. For example, with a
            // count of 2, a successful response followed by an IOException goes back to 2, and the
            // retry loop makes it 3. A DownloadException keeps the reset, so its count becomes 1.
            executionCount = oldExecutionCount;
            throw exception;
        } catch (IOException exception) {
            executionCount = oldExecutionCount;
            throw exception;
        }
    }
}
