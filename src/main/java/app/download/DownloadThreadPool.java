/*
 * Gives downloads a thread pool of their own, built from the fixed numbers passed to
 * BaseThreadPool.
 */
package app.download;

import com.m4399.framework.manager.threadpool.BaseThreadPool;

/**
 * The pool downloads run on: at most three at a time, the others wait in the queue.
 */
public class DownloadThreadPool extends BaseThreadPool {

    public DownloadThreadPool() {
        super(3, 3, 60000, 1000);
    }
}
