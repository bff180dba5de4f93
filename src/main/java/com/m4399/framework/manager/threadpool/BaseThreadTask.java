/*
 * A runnable that names its own pool key and pool factory; start hands it to the ThreadPoolManager
 * singleton, which builds the keyed pool on first use, and cancel asks that pool to remove it.
 */
package com.m4399.framework.manager.threadpool;

/**
 * thread pool task
 */
public abstract class BaseThreadTask implements Runnable{

    protected String taskName = null;

    protected abstract BaseThreadPool buildThreadPool();

    protected abstract String getThreadPoolKey();

    public BaseThreadTask() {
        this.taskName = this.toString();
    }

    public BaseThreadTask(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return getThreadPoolKey() + "_" + taskName;
    }

    public void cancel() {
        ThreadPoolManager.getInstance().removeTask(this);
    }

    public void start() {
        ThreadPoolManager.getInstance().addTask(this);
    }
}
