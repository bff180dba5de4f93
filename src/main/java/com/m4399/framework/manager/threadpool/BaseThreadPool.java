/*
 * Thread pool whose constructor takes a keep-alive time in milliseconds and a queue capacity, and
 * builds a bounded LinkedBlockingQueue to hold waiting tasks.
 */
package com.m4399.framework.manager.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * thread pool
 */
public abstract class BaseThreadPool extends ThreadPoolExecutor {

    /**
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveMillis 空闲线程存活时间(毫秒)
     * @param queueCapacity   等待队列容量
     */
    public BaseThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveMillis, int queueCapacity) {
        // Threads above the core count start only when the queue is full. With every thread busy
        // and the queue full, execute rejects the task.
        super(corePoolSize, maximumPoolSize, keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(queueCapacity));
    }
}
