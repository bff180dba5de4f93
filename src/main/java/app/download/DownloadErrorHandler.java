/*
 * Recovers a download from two server failures by cancelling the running handler and requesting
 * the same task again. checkOverdue looks for an Err-Code header equal to 10. If it finds one, it
 * reloads the task's download details through a DownloadInfoProvider keyed by the package name and
 * the app id and type extras. It then stores the new MD5, URL and any auth value before
 * re-requesting. onFailure500 logs the failure, lets KidnapChecker adjust the task, and
 * re-requests through the shared HttpDownloader.
 */
package app.download;

import android.text.TextUtils;

import app.download.kidnap.KidnapChecker;
import app.download2.DownloadInfoProvider;

import com.m4399.framework.net.ILoadPageEventListener;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Download errror handler
 */
public class DownloadErrorHandler {

    /** check if the download file is overdue */
    public static void checkOverdue(final DownloadHandler downloadHandler, Header[] headers, final DownloadTask downloadInfo) {
        boolean isOverdue = false;
        for (Header header : headers) {
            if ("Err-Code".equals(header.getName()) && "10".equals(header.getValue())) {
                isOverdue = true;
                break;
            }
        }
        if (isOverdue) {
            // Cancel first, so the current request stops before the refreshed details arrive.
            downloadHandler.cancel();
            final DownloadInfoProvider provider = new DownloadInfoProvider();
            provider.setPackageName(downloadInfo.getPackageName());
            // Both extras must hold Integer values for these casts.
            provider.setId((Integer) downloadInfo.getExtra("extra.download.appid"));
            provider.setType((Integer) downloadInfo.getExtra("extra.download.type"));
            provider.loadData(new ILoadPageEventListener() {

                @Override
                public void onBefore() {
                    downloadInfo.setStatus(19);
                }

                @Override
                public void onFailure(Throwable error, int errorCode, String content, int loadPageId, JSONObject contentJSON) {
                    downloadInfo.setStatus(20);
                }

                @Override
                public void onSuccess() {
                    downloadInfo.setDownloadMd5(provider.getMd5());
                    downloadInfo.setDownloadUrl(provider.getDownloadUrl());
                    // An empty auth value leaves any stored auth extra unchanged.
                    if (!TextUtils.isEmpty(provider.getAuth())) {
                        downloadInfo.putExtra("extra.download.auth", provider.getAuth(), true);
                    }
                    // Persist before re-requesting, so the stored task matches the URL and MD5 the
                    // new request uses.
                    DownloadDbHelper.updateInfo(downloadInfo);
                    HttpDownloader.getInstance().request(downloadInfo);
                }

            });
        }
    }

    /** process the error 500 */
    public static void onFailure500(DownloadHandler downloadHandler, int statusCode, Header[] headers, Throwable throwable, DownloadTask downloadInfo) {
        // The handler is cancelled before the failure is logged and the task is re-sent, so only
        // the new request keeps running.
        downloadHandler.cancel();
        downloadHandler.getLogHandler().onFailure(downloadInfo, statusCode, headers, throwable);
        // 修改下载地址方案
        KidnapChecker.kidnapFromHttps(downloadHandler, downloadInfo);

        HttpDownloader.getInstance().request(downloadInfo);
    }
}
