/*
 * Lazily created singleton that wraps a fixed four-thread executor; exec queues a task on it and
 * ignores null.
 */
package com.ap.android.trunk.sdk.core.utils.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background pool of the SDK: a few daemon threads that end after a minute idle.
 */
public class APThreadPool {

    private static final int POOL_SIZE = 4;
    private static volatile APThreadPool sInstance;

    private final ExecutorService executor;

    private APThreadPool() {
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum sizes are equal and the queue is unbounded, so at most four tasks run
        // at once and the rest wait in order.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ap-pool-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // Lets even core threads end after 60 seconds idle; because the threads are daemons, they
        // also never keep the process from exiting.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static APThreadPool getInstance() {
        // Double-checked locking; the volatile field keeps another thread from seeing a half-built
        // instance.
        if (sInstance == null) {
            synchronized (APThreadPool.class) {
                if (sInstance == null) {
                    sInstance = new APThreadPool();
                }
            }
        }
        return sInstance;
    }

    public void exec(Runnable task) {
        if (task != null) {
            executor.execute(task);
        }
    }
}
