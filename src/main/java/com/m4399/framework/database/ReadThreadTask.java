/*
 * Base for database read tasks that gives BaseThreadTask a fixed-size pool and the key that names
 * it.
 */
package com.m4399.framework.database;

import com.m4399.framework.manager.threadpool.BaseThreadPool;
import com.m4399.framework.manager.threadpool.BaseThreadTask;

/**
 * 数据库读任务，在共用的读线程池中执行
 */
abstract class ReadThreadTask extends BaseThreadTask {

    @Override
    protected BaseThreadPool buildThreadPool() {
        // At most three threads, idle threads kept for 60000 ms, and up to 1000 waiting tasks;
        // beyond that, execute rejects the task.
        return new BaseThreadPool(3, 3, 60000, 1000) {
        };
    }

    @Override
    protected String getThreadPoolKey() {
        return "ReadDbThreadPool";
    }
}
