/*
 * Lazily creates one fixed-size thread pool behind a synchronized getInstance, so every caller
 * shares the same workers and task queue.
 */
package com.app.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance;

    private final ExecutorService executor;

    private ThreadPoolManager() {
        // The size is twice the core count plus one, so 8 cores give 17 threads; further tasks
        // wait in the queue.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1);
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
