/*
 * Queues download tasks onto one of two thread pools held by a lazily created singleton. request
 * always does its work on the main thread: a call from any other thread is reposted there through
 * an Rx main-thread scheduler and enters request again. On the main thread it first reconciles the
 * task's saved progress with the files on disk. It then turns the task into a runnable request
 * through RequestFactory, logs the pool state and submits the request.
 */
package app.download.log2;

import android.os.Looper;
import android.text.TextUtils;

import app.download.DownloadTask;
import app.download.DownloadThreadPool;
import app.download.task.RequestFactory;

import com.m4399.framework.manager.threadpool.BaseThreadPool;

import common.log.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DownloadDispatcher {
    private ExecutorService pool;
    private ExecutorService priorityPool;
    private static DownloadDispatcher instance;

    private DownloadDispatcher() {
        pool = new DownloadThreadPool();
        priorityPool = new BaseThreadPool(100, 100, 60000, 1000) {
        };
    }

    /**
     * Creation and the null check share one class lock, so concurrent first calls build only one
     * dispatcher and one pair of pools.
     */
    public static DownloadDispatcher getInstance() {
        synchronized (DownloadDispatcher.class) {
            if (instance == null) {
                instance = new DownloadDispatcher();
            }
        }
        return instance;
    }

    public void request(DownloadTask task) {
        if (task == null) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Observable.just(task).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadTask>() {
                @Override
                public void call(DownloadTask task) {
                    request(task);
                }
            });
            return;
        }
        try {
            // If the files are missing, the task loses its file name, its progress and its entry
            // under download.tasks.key. If the file exists but has no entry under that key, it is
            // deleted and the download restarts from byte zero.
            if (!TextUtils.isEmpty(task.getFileName())) {
                File f = new File(task.getFileName());
                if (!task.allFileExists()) {
                    // 检查是否真的有文件存在，如果文件不存在，则清除下载进度
                    task.setFileName("");
                    task.setCurrentBytes(0);
                    task.putExtra("download.tasks.key", null);
                } else if (task.getExtra("download.tasks.key") == null) {
                    task.setCurrentBytes(0);
                    f.delete();
                }
            }

            app.download.task.DownloadTask t = RequestFactory.createRequest(task);

            DownloadLogWriter log = t.getLog();
            // Priority 1 selects priorityPool; every other value, including 0, goes to pool.
            if (task.getPriority() == 1) {
                log.write("添加任务 {} 到线程池, 当前线程池信息 {}", task.getAppName(), priorityPool);
                priorityPool.submit(t);
            } else {
                log.write("添加任务 {} 到线程池, 当前线程池信息 {}", task.getAppName(), pool);
                pool.submit(t);
            }

        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }
}
