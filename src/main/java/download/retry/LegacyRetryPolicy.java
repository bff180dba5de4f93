/*
 * Decides whether a failed download attempt is retried, by attempt count, exception type and
 * message text. Before answering yes it blocks the calling thread for the retry interval. Listed
 * network errors are retried, while a fixed set of fatal types and messages containing ENOSPC are
 * not. A Wi-Fi-only setting on a mobile network also stops retries.
 */
package download.retry;

import android.os.SystemClock;
import android.text.TextUtils;

import app.download.DownloadConfig2;
import net.jalrinor.DownloadFailedException;
import net.jalrinor.DownloadPausedException;
import net.jalrinor.DownloadFileException;
import net.jalrinor.DownloadNetworkException;
import net.jalrinor.DownloadStorageException;
import net.jalrinor.HttpIOException;

import app.download.log2.DownloadLogWriter;

import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStatusManager;

import common.log.Logger;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

public class LegacyRetryPolicy implements RetryPolicy {
    /**
     * The highest execution number that may still retry.
     */
    private final int maxRetries;

    /**
     * Milliseconds to sleep before returning true.
     */
    private final int retryInterval;

    public LegacyRetryPolicy(int maxRetries, int retryInterval) {
        this.maxRetries = maxRetries;
        this.retryInterval = retryInterval;
    }

    /**
     * Checked before fatalErrors, so a type that matches both is retried. SocketTimeoutException
     * is an InterruptedIOException, yet it is retried, while other InterruptedIOExceptions are
     * not. DownloadPausedException is retried as well.
     */
    private static final HashSet<Class<?>> networkErrors;

    private static final HashSet<Class<?>> fatalErrors;

    static {
        networkErrors = new HashSet<>();
        networkErrors.add(UnknownHostException.class);
        networkErrors.add(SocketException.class);
        networkErrors.add(SocketTimeoutException.class);
        networkErrors.add(DownloadPausedException.class);

        fatalErrors = new HashSet<>();
        fatalErrors.add(InterruptedIOException.class);
        fatalErrors.add(SSLException.class);
        fatalErrors.add(HttpIOException.class);
        // 无需重试的异常
        fatalErrors.add(DownloadFailedException.class);
        fatalErrors.add(DownloadStorageException.class);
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
            DownloadLogWriter.writeLog("大于最大次数, 不再尝试");
        } else {
            // 网络异常，可以重试
            if (isInList(networkErrors, t)) {
            }
            // 异常黑名单异常，不在继续尝试
            else if (isInList(fatalErrors, t)) {
                retry = false;
                DownloadLogWriter.writeLog("异常黑名单 exceptionBlacklist, 不再尝试");
            }else if(!TextUtils.isEmpty(t.getMessage()) &&  t.getMessage().contains("ENOSPC")){
                // ENOSPC: 存储空间不足，不再尝试
                retry = false;
                DownloadLogWriter.writeLog("文件系统错误, 不再尝试");
            }
        }

        // Reached with retry true for listed network errors and for any unlisted exception whose
        // message lacks ENOSPC. A Wi-Fi-only download on a mobile network returns false here,
        // without sleeping and without logging the error.
        if (retry) {
            Boolean wifiDownload = (Boolean) Config.getValue(DownloadConfig2.IS_WIFI_DOWNLOAD);
            if (wifiDownload && NetworkStatusManager.getCurrentNetwork().networkMobile()) {
                DownloadLogWriter.writeLog("游戏为仅WIFI下载, 并且当前为移动网络则不在进行重试");
                return false;
            }
        }

        if (retry) {
            // Sleeps on the caller's thread, so the caller's next attempt starts only after this
            // returns.
            SystemClock.sleep(retryInterval);
        } else {
            Logger.onError(t);
        }
        return retry;
    }
}
