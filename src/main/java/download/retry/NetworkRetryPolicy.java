/*
 * Decides whether a failed network request is retried, by attempt count, exception type and
 * message text, and sleeps for the retry interval before answering yes. It also stops on
 * "Permission denied" messages, on cancellation, and when no network is available. It writes no
 * log lines of its own and reports only the final error.
 */
package download.retry;

import android.os.SystemClock;
import android.text.TextUtils;

import app.download.DownloadConfig2;
import net.jalrinor.DownloadCancelException;
import net.jalrinor.DownloadFileException;
import net.jalrinor.DownloadNetworkException;
import net.jalrinor.HttpIOException;

import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStatusManager;

import common.log.Logger;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

public class NetworkRetryPolicy implements RetryPolicy {

    private final int maxRetries;

    private final int retryInterval;

    public NetworkRetryPolicy(int maxRetries, int retryInterval) {
        this.maxRetries = maxRetries;
        this.retryInterval = retryInterval;
    }

    /**
     * Checked first; since SocketTimeoutException extends InterruptedIOException, timeouts are
     * retried while other InterruptedIOExceptions are fatal.
     */
    private static final HashSet<Class<?>> networkErrors;

    private static final HashSet<Class<?>> fatalErrors;

    static {
        networkErrors = new HashSet<>();
        networkErrors.add(UnknownHostException.class);
        networkErrors.add(SocketException.class);
        networkErrors.add(SocketTimeoutException.class);

        fatalErrors = new HashSet<>();
        fatalErrors.add(InterruptedIOException.class);
        fatalErrors.add(SSLException.class);
        fatalErrors.add(HttpIOException.class);
        // 无需重试的异常
        fatalErrors.add(DownloadCancelException.class);
        fatalErrors.add(DownloadFileException.class);
        fatalErrors.add(DownloadNetworkException.class);
    }

    /**
     * Matches with isInstance, so subclasses of a listed type count as listed.
     */
    protected boolean isInList(HashSet<Class<?>> errorList, Throwable error) {
        for (Class<?> aClass : errorList) {
            if (aClass.isInstance(error)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean retryRequest(Exception t, int executionNum) {
        // Retry if the max retry count has not been reached.
        boolean retry = true;
        // 达到最大次数的，不在尝试
        if (executionNum > maxRetries) {
            // With maxRetries 3, executions 1 to 3 can retry and the fourth stops.
            retry = false;
        } else {
            // 网络异常，可以重试
            if (isInList(networkErrors, t)) {

            }
            // 异常黑名单异常，不在继续尝试
            else if (isInList(fatalErrors, t)) {
                retry = false;
            } else {
                // An unlisted exception is retried unless its message reports ENOSPC or Permission
                // denied; an empty or null message keeps retry true.
                String message = t.getMessage();
                // 存储空间不足或没有权限，不再尝试
                if (!TextUtils.isEmpty(message)) {
                    if (message.contains("ENOSPC") || message.contains("Permission denied")) {
                        retry = false;
                    }
                }
            }
        }

        // Even a retryable error stops when downloads are Wi-Fi-only and the network is mobile, or
        // when no network is available. These early returns skip both the sleep and the error log.
        if (retry) {

            Boolean wifiDownload = (Boolean) Config.getValue(DownloadConfig2.IS_WIFI_DOWNLOAD);
            if (wifiDownload && NetworkStatusManager.getCurrentNetwork().networkMobile()) {
                return false;
            }
            if (!NetworkStatusManager.checkIsAvalible()) {
                return false;
            }
        }

        if (retry) {
            // Blocks the calling thread for retryInterval milliseconds before the retry is
            // allowed.
            SystemClock.sleep(retryInterval);
        } else {
            Logger.onError(t);
        }
        return retry;
    }
}
