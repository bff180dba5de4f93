/*
 * Handle for a running request that can cancel it and report whether it was cancelled or has
 * finished.
 */
package com.m4399.framework.net;

/**
 * 请求句柄
 */
public interface IHandle {

    boolean cancel(boolean mayInterruptIfRunning);

    boolean isCancelled();

    boolean isFinished();

    void cancel();
}
