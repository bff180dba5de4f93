/*
 * Base for storage write tasks: subclasses supply run, and each task is placed in a pool keyed by
 * its storage name.
 */
package com.m4399.framework.storage;

import com.m4399.framework.manager.threadpool.BaseThreadPool;
import com.m4399.framework.manager.threadpool.BaseThreadTask;

/**
 * 存贮任务。
 */
public class WriteStorageTask extends BaseThreadTask {
    private String storageName;

    public WriteStorageTask(String storageName) {
        this.storageName = storageName;
    }

    @Override
    public void run() {

    }

    @Override
    protected BaseThreadPool buildThreadPool() {
        return new WirteStoragePool();
    }

    /**
     * 获取线程池键值
     *
     * @return 当前任务所属线程池键值
     */
    @Override
    protected String getThreadPoolKey() {
        // The same storage name gives the same key, so writes for one storage go to the same pool.
        return storageName + "_WirteStoragePool";
    }
}
