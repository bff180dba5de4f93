/*
 * Starts an AsyncTask on the shared thread pool instead of the default serial executor. It returns
 * the same task, so the caller keeps a handle to cancel or query it.
 */
package com.m4399.forumslib.utils;

import android.os.AsyncTask;

/**
 * 并行执行 {@link AsyncTask}
 */
public class AsyncTaskCompat {

    /**
     * 在 {@link AsyncTask#THREAD_POOL_EXECUTOR} 上执行任务，不排在其它串行任务之后
     */
    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
