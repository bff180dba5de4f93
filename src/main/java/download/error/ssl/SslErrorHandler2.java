/*
 * Handles TLS failures with one retry. On the first SSLException or GeneralSecurityException it
 * sets the download.trust.all.certificate extra and requeues the task; on later ones it declines
 * so other handlers may run. trustsAllCertificates is the other half, meant for building the HTTP
 * client for a task. When that extra is set, it installs an SSL socket factory built from the
 * platform's default trust manager, plus the default hostname verifier.
 */
package download.error.ssl;

import android.util.Log;

import app.download.DownloadTask;
import app.download.log2.DownloadLogWriter;
import download.error.BaseErrorHandler;
import app.download.log2.task.DownloadTaskRunner;

import okhttp3.OkHttpClient;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * <pre>
 *    Desc : 处理下载中的 SSLException 与 GeneralSecurityException
 * </pre>
 */
public class SslErrorHandler2 extends BaseErrorHandler {
    @Override
    protected boolean handle(DownloadTaskRunner task, DownloadTask download, DownloadLogWriter log, Throwable throwable) {
        // Once the flag is set, a repeat TLS failure returns false instead of looping through
        // endless requeues.
        if (download.getExtra("download.trust.all.certificate", false)) return false;
        log.write("发生https错误, 设置 DOWNLOAD_TRUST_ALL_CERTIFICATE true, 不校验证书");
        download.putExtra("download.trust.all.certificate", true, false);

        cancelAndRestart(download);
        log.write("再次添加到下载任务");
        return true;
    }

    @Override
    protected boolean match(Throwable throwable, String errorStack) {
        // Only the thrown exception's own type is checked, not its causes or the stack text.
        return (throwable instanceof SSLException || throwable instanceof GeneralSecurityException);
    }

    /**
     * 下载任务设置了信任所有证书时, 使用系统默认的证书和主机名校验
     */
    public static void trustsAllCertificates(DownloadTaskRunner task, OkHttpClient.Builder okHttpBuilder) {
        if (!task.getDownloadModel().getExtra("download.trust.all.certificate", false)) return;
        DownloadLogWriter log = task.getLog();
        log.write("切换成信任所有证书");
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            tmf.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // Takes the first X509TrustManager, since OkHttp needs one alongside the socket
            // factory.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new GeneralSecurityException("No X509TrustManager");
            }
            TrustManager[] trustManagers = new TrustManager[]{trustManager};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is presented.
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            okHttpBuilder.sslSocketFactory(sslSocketFactory, trustManager);
            okHttpBuilder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } catch (Exception e) {
            // A setup failure is logged and swallowed, and the download goes on with the builder's
            // existing TLS settings.
            log.write("切换成信任所有证书失败" + Log.getStackTraceString(e));
        }
    }
}
