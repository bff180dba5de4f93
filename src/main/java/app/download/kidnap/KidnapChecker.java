/*
 * Detects download hijacking and switches a hijacked download to a rewritten HTTPS address.
 * checkKidnap compares the MD5 the task expects with the response's Content-MD5 header, and some
 * release and config settings can force a first attempt to count as hijacked. A hijacked task has
 * its progress reset and its address rewritten by kidnapFromHttps, and checkKidnap then throws so
 * the current response is dropped. checkDnsKidnap probes a configured host in the background and
 * reports through KidnapListener whether the network is up and whether the failure looks like a
 * DNS or connection problem. The "url_try_count" extra counts rewrites and decides whether a later
 * attempt is checked again.
 */
package app.download.kidnap;

import android.text.TextUtils;

import app.download.DownloadConfig2;
import app.download.DownloadDbHelper;
import app.download.DownloadHandler;
import app.download.DownloadTask;
import app.download.log.DownloadLogger;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.swapper.interfaces.IStartupConfig;
import com.m4399.framework.utils.JSONUtils;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import common.log.Logger;

import net.jalrinor.ResponseHandlerException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class KidnapChecker {

    /**
     * Treats a host as reachable if a plain TCP connect succeeds within 4000 ms. A trailing
     * ":port" is split off, for example "probe.host:8080" connects to port 8080, and with no colon
     * the port is 80. A colon at index 0 is not split. Any connect or parse failure returns false,
     * and the socket is closed on every path.
     */
    private static boolean isHostReachable(String host) {
        if (host == null) throw new NullPointerException("host can't null");

        boolean isReachable = false;

        if (host != null) {
            Socket socket = null;
            try {
                socket = new Socket();
                int port = 80;
                int colon = host.lastIndexOf(':');
                if (colon > 0) {
                    port = Integer.parseInt(host.substring(colon + 1));
                    host = host.substring(0, colon);
                }
                socket.connect(new InetSocketAddress(host, port), 4000);
                isReachable = true;
            } catch (Exception e) {
                // 连接失败，视为不可达
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        Logger.log("Error while closing socket.", e);
                    }
                }
            }
        }

        return isReachable;
    }

    /**
     * Always returns false, so callers learn the outcome only through the listener. The probe runs
     * only when retryCount is 0, on the io scheduler, and its result is delivered on the
     * computation scheduler.
     */
    public static boolean checkDnsKidnap(final DownloadTask downloadInfo, int retryCount, final Throwable e, final KidnapListener listener) {
        if (downloadInfo == null || e == null) return false;
        if (retryCount == 0) {
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    subscriber.onNext(isHostReachable((String) Config.getValue(DownloadConfig2.DOWNLOAD_NETWORK_PROBE_HOST)));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onNext(Boolean aBoolean) {
                    // The failure is classified by its toString text, so a subclass whose name
                    // contains one of these substrings, or a message containing "Not Found", also
                    // counts as a DNS or connection problem.
                    String acceptHeoder = e.toString();
                    if (!TextUtils.isEmpty(acceptHeoder)) {
                        if (acceptHeoder.contains("SocketException")
                                || acceptHeoder.contains("SocketTimeoutException")
                                || acceptHeoder.contains("ConnectTimeoutException")
                                || acceptHeoder.contains("NoHttpResponseException")
                                || acceptHeoder.contains("UnknownHostException")
                                || acceptHeoder.contains("Not Found")) {
                            listener.maybeKidnap(aBoolean, true);
                            return;
                        }
                    }
                    listener.maybeKidnap(aBoolean, false);
                }
            });
        }
        // Runs synchronously on every call. When retryCount is 0 the listener is called a second
        // time once the probe finishes.
        listener.maybeKidnap(true, false);
        return false;
    }

    public static void checkKidnap(DownloadHandler handler, HttpResponse response) throws IOException {
        if (handler != null && response != null) {

            DownloadTask downloadInfo = handler.getDownloadInfo();
            String downloadPackMd5 = downloadInfo.getDownloadMd5();
            Header contentMD5Header = response.getFirstHeader("Content-MD5");
            String contentMd5Response = (contentMD5Header != null ? contentMD5Header.getValue() : "");
            IStartupConfig startupConfig = BaseApplication.getApplication().getStartupConfig();

            // A file counts as hijacked only when the default environment is "online", an expected
            // MD5 is known, and the server sent no Content-MD5 or a different one. For example,
            // expected "abc" with header "abc" passes, while expected "abc" with no header fails.
            boolean isKidnapFile = startupConfig.getDefaultEnv().equals("online")
                    && !TextUtils.isEmpty(downloadPackMd5)
                    && (TextUtils.isEmpty(contentMd5Response) || !downloadPackMd5.equals(contentMd5Response));

            if (isKidnapFile) {
                //不检测Https
                String url = downloadInfo.getDownloadUrl();
                boolean isHttps = url.startsWith("https");
                int tryCount = JSONUtils.getInt("url_try_count", downloadInfo.getExtras());
                // Once an HTTPS address has already been tried more than once, an MD5 mismatch on
                // it no longer counts as hijacking.
                if (isHttps && tryCount > 1) {
                    isKidnapFile = false;
                }
            }

            //检测是否劫持
            if (startupConfig.getReleaseMode() == 2) {
                String env = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
                boolean isOnline = "online".equals(env) || "ot".equals(env);
                if (isOnline) {
                    // With release mode 2, an "online" or "ot" environment and kidnap kind 2, any
                    // attempt whose try count is below 2 is treated as hijacked, even if its MD5
                    // matched.
                    int kidnap_do_kind = (Integer) Config.getValue(DownloadConfig2.KIDNAP_DO_KIND);
                    if (kidnap_do_kind == 2) {
                        int tryCount = JSONUtils.getInt("url_try_count", downloadInfo.getExtras());
                        boolean isFirstGo = tryCount < 2;
                        if (isFirstGo) {
                            isKidnapFile = true;
                        }
                    }
                }
            }

            if (isKidnapFile) {
                DownloadLogger logHandler = handler.getLogHandler();
                if (logHandler != null) {
                    logHandler.onUrlKidnap(downloadInfo, response.getAllHeaders(), contentMd5Response);
                }
                // The task is reset so the next attempt starts from byte 0 with no ETag or host,
                // before the address is rewritten and the exception stops handling of this
                // response.
                downloadInfo.addNumFailed();
                downloadInfo.setCurrentBytes(0l);
                downloadInfo.setHeaderETag("");//重置Header
                downloadInfo.setHost("");
                downloadInfo.setStatus(1);
                kidnapFromHttps(handler, downloadInfo);
                throw new ResponseHandlerException(handler, "currt download is kidap");
            }
        }
    }

    public static void kidnapFromHttps(DownloadHandler handler, DownloadTask downloadInfo) {
        if (handler != null && downloadInfo != null) {
            String url = downloadInfo.getDownloadUrl();
            if (url.startsWith("http:")) {
                url = url.replace("http:", "https:");
            }
            Pattern p = Pattern.compile("(\\w*)://(.*?)/.*");
            Matcher m = p.matcher(url);
            String oldDomain = "";
            if (m.matches()) {
                oldDomain = m.group(2);
            }
            String newDomain = generateRandomHost() + ".files.example";
            url = url.replace(oldDomain, newDomain);
            downloadInfo.setDownloadUrl(url);
            DownloadDbHelper.updateInfo(downloadInfo);
            downloadInfo.putExtra("url_try_count", JSONUtils.getInt("url_try_count", downloadInfo.getExtras()) + 1);
        }
    }

    private static String generateRandomHost() {
        StringBuilder host = new StringBuilder();
        Random random = new Random();
        // Builds an 8-character label from a 36-symbol alphabet. nextFloat is below 1, so the
        // index ranges from 0 to 35.
        while (host.length() < 8) {
            host.append("abcdefghijklmnopqrstuvwxyz1234567890".charAt((int) (random.nextFloat() * 36)));
        }
        return host.toString();
    }

    /**
     * isAvailable is the probe result, and dnsKidnap is true when the failure text matched a
     * connection or DNS error.
     */
    public interface KidnapListener {
        void maybeKidnap(boolean isAvailable, boolean dnsKidnap);
    }
}
