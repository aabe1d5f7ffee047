package com.beldaza.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's background threads: network calls and the waits before reports. */
public final class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();
    /**
     * Unbounded: a thread is made whenever none is idle, and idle ones end after 60 s.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool b() {
        return INSTANCE;
    }

    public void a(Runnable task) {
        executor.execute(task);
    }
}
