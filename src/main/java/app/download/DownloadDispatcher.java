/*
 * Routes a download task to one of two downloaders, picked by the implementation type the task
 * reports, and always does the routing on the main thread. A call from another thread sends the
 * task to the main looper through an RxJava observable and returns right away. The routing then
 * runs in that second call.
 */
package app.download;

import android.os.Looper;

import java.util.UUID;

import app.download.log2.DownloadLogWriter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 下载调度器
 * 可用于发起下载请求，根据下载类型调用对应的下载工具。
 */
public class DownloadDispatcher {


    public static void request(DownloadTask task) {
        if (task == null) {
            return;
        }
        // Off the main thread this returns before any downloader sees the task, so callers cannot
        // assume the download has been queued when it returns.
        if(Looper.myLooper() != Looper.getMainLooper()){
            Observable.just(task).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadTask>() {
                @Override
                public void call(DownloadTask downloadTask) {
                    request(downloadTask);
                }
            });
            return;
        }
        // The first call may choose a type and store it, which also saves the task.
        int type = task.getDownloadImplType();
        switch (type) {
            case 0:
                HttpDownloader.getInstance().request(task);
                break;
            case 1:
                // Only implementation 1 gets a fresh id per request and a logged start time, set
                // before the download starts; unknown types use the same downloader without them.
                task.putExtra("download_uuid", UUID.randomUUID().toString());
                DownloadLogWriter.writeDownloadInfo(task, "task_add_time", System.currentTimeMillis());
                app.download.log2.DownloadDispatcher.getInstance().request(task);
                break;
            default:
                app.download.log2.DownloadDispatcher.getInstance().request(task);
                break;
        }
    }

}
