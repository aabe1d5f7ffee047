/*
 * A process-wide executor, created on the first getInstance call through the holder class, whose
 * static initialization the JVM runs once. execute queues work on a pool of three threads, so at
 * most three requests run at a time.
 */
package com.reyun.solar.engine.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private final ExecutorService fixedExecutor;
    private final ExecutorService singleExecutor;

    public static TaskExecutor getInstance(){
        return Holder.INSTANCE;
    }

    private TaskExecutor(){
        fixedExecutor = Executors.newFixedThreadPool(3);

        singleExecutor = Executors.newSingleThreadExecutor();
    }

    public void execute(Runnable runnable){
        fixedExecutor.execute(runnable);
    }

    private static class Holder{
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }
}
