/*
 * Callback that receives a task's result of type T once the task has completed.
 */
package com.m4399.framework.manager.threadpool;

/**
 * 线程任务完成回调
 */
public interface ThreadCallback<T> {

    void onCompleted(T result);
}
