/*
 * Holds no state of its own; all behaviour comes from BaseThreadPool and the constructor's fixed
 * arguments.
 */
package com.m4399.framework.storage;

import com.m4399.framework.manager.threadpool.BaseThreadPool;

/**
 * 存储写入线程池：单线程依次写入，保证同一存储的写入顺序
 */
class WirteStoragePool extends BaseThreadPool {

    WirteStoragePool() {
        super(1, 1, 60 * 1000, Integer.MAX_VALUE);
    }
}
