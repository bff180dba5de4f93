/*
 * Handles specific HTTP error codes for a download model. onCode407 reloads download info for
 * Err-Code 9 or 10 and blocks until the reload reports back. onCode412 clears the ETag, deletes
 * the files, cancels the model and requeues it. onCode500 passes the model to HttpsRedirector.
 * Given a non-null model, onCode412 and onCode500 end by throwing an IOException that carries the
 * status code.
 */
package app.download.log2;

import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;

import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.download.DownloadDbHelper;
import app.download.DownloadTask;
import app.download.redirect.HttpsRedirector;
import app.download2.DownloadInfoProvider;

public class HttpErrorHandler {

    public static void onCode407(Response response, DownloadTask downloadModel) throws IOException {
        if (response == null || downloadModel == null) {
            return;
        }
        String errcode = response.header("Err-Code");
        // Any other Err-Code value, including a missing header, returns without touching the
        // model.
        if (!("10".equals(errcode) || "9".equals(errcode))) {
            return;
        }

        // The latch and the flag carry the loadData result from the callback back to this thread;
        // each of onFailure and onSuccess counts down once.
        final CountDownLatch downLatch = new CountDownLatch(1);
        final AtomicBoolean success = new AtomicBoolean();
        final DownloadInfoProvider infoProvider = new DownloadInfoProvider();

        infoProvider.setPackageName(downloadModel.getPackageName());
        infoProvider.setId((Integer) downloadModel.getExtra("extra.download.appid"));
        infoProvider.setType((Integer) downloadModel.getExtra("extra.download.type"));

        ILoadPageEventListener listener = new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                downloadModel.setStatus(19);
            }

            @Override
            public void onFailure(Throwable errorThrowable, int statusCode, String content, int errorType, JSONObject errorJson) {
                success.set(false);
                downLatch.countDown();
            }

            @Override
            public void onSuccess() {
                success.set(true);
                downLatch.countDown();
            }
        };

        // loadData is posted to the Android main thread while this thread blocks on the latch.
        // This method must therefore run off the main thread, or the posted load could never
        // start.
        rx.Observable.just(downloadModel)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<DownloadTask>() {
                    @Override
                    public void call(DownloadTask task) {
                        infoProvider.loadData(listener);
                    }
                });

        try {
            downLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // On success the model takes the reloaded MD5 and URL, and a non-empty auth value is saved
        // in its extras, before an IOException ends this attempt.
        if (success.get()) {
            // success, update download model md5, url and auth
            downloadModel.setDownloadMd5(infoProvider.getMd5());
            downloadModel.setDownloadUrl(infoProvider.getDownloadUrl());
            if (!TextUtils.isEmpty(infoProvider.getAuth())) {
                downloadModel.putExtra("extra.download.auth", infoProvider.getAuth(), true);
            }

            DownloadDbHelper mDBHelper = null;

            mDBHelper.updateInfo(downloadModel);
            throw new IOException("http code " + response.code());
        } else {
            // error, mark the status
            downloadModel.setStatus(20);
        }
    }

    public static void onCode412(DownloadTask downloadModel, DownloadLogWriter log) throws IOException {
        if (downloadModel == null) return;

        // The ETag is cleared and the files are deleted so the requeued model starts from nothing;
        // the deletion result is only logged.
        downloadModel.setHeaderETag("");
        boolean result = downloadModel.deleteFiles();

        log.write("服务端返回412, 清空etag, 删除下载文件 {}, 取消下载.,重新添加到下载队列", result);

        downloadModel.cancel();

        DownloadDispatcher.getInstance().request(downloadModel);

        // The exception ends the current attempt after the model has already been requeued.
        throw new IOException("http code " + 412);
    }

    public static void onCode500(int code, DownloadTask downloadModel) throws IOException {
        if (downloadModel == null) return;
        // Redirect handling runs before the throw, so the model has already been updated when the
        // IOException carrying the received code leaves this method.
        HttpsRedirector.kidnapFromHttps(downloadModel);
        throw new IOException("http code " + code);
    }
}
