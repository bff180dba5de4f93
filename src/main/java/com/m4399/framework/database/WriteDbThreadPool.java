/*
 * Single-thread executor, so writes run one at a time in the order they were submitted.
 */
package com.m4399.framework.database;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 数据库写队列：单线程依次执行
 */
class WriteDbThreadPool extends ThreadPoolExecutor {

    WriteDbThreadPool() {
        // The queue has no bound, so a submission is never rejected for lack of room.
        super(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
