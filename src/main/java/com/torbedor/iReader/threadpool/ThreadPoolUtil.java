package com.torbedor.iReader.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pools for start-up work: a small one for tasks that must start first (priority ad
 * SDKs) and a shared one for the rest.
 */
public class ThreadPoolUtil {
    private static final ExecutorService PRIORITY = Executors.newFixedThreadPool(2);
    private static final ExecutorService GENERAL = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        GENERAL.execute(task);
    }

    public static void executePriority(Runnable task) {
        PRIORITY.execute(task);
    }
}
