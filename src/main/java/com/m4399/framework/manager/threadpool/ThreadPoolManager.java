/*
 * Holds one BaseThreadPool per key string in a map. The first task added with a key builds the
 * pool from that task, and later tasks with the same key reuse it until stopAllTask shuts every
 * pool down and empties the map.
 */
package com.m4399.framework.manager.threadpool;

import java.util.HashMap;

/**
 * thread pool manager
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;

    private final HashMap<String, BaseThreadPool> threadPools = new HashMap<>();

    public static ThreadPoolManager getInstance() {
        synchronized (ThreadPoolManager.class) {
            if (instance == null) {
                instance = new ThreadPoolManager();
            }
            return instance;
        }
    }

    public void addTask(BaseThreadTask task) {
        if (task == null) {
            return;
        }

        // Lookup, build and put happen under the map lock, so two tasks with one key cannot build
        // two pools.
        synchronized (threadPools) {
            BaseThreadPool threadPool = threadPools.get(task.getThreadPoolKey());
            if (threadPool == null) {
                threadPool = task.buildThreadPool();
                threadPools.put(task.getThreadPoolKey(), threadPool);
            }

            threadPool.execute(task);
        }
    }

    public boolean removeTask(BaseThreadTask task) {
        // Returns false when no pool has been built for the key yet, for example cancel before any
        // start with that key.
        BaseThreadPool threadPool = threadPools.get(task.getThreadPoolKey());
        if (threadPool != null) {
            return threadPool.remove(task);
        } else {
            return false;
        }
    }

    /**
     * stop all task
     */
    public void stopAllTask() {
        if (threadPools != null) {
            for (BaseThreadPool mThreadPool : threadPools.values()) {
                if (mThreadPool != null) {
                    mThreadPool.shutdownNow();
                }
            }
            threadPools.clear();
        }
    }
}
