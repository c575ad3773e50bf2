/*
 * Runs background tasks on a single thread pool built once in the static initializer. execute and
 * post both submit there and ignore null tasks.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs short background jobs on a shared pool.
 */
public class TaskDispatcher {

    /**
     * The pool size is clamped to between 2 and 4: 8 cores give 4, and 1 core gives 2.
     */
    private static final int CORE_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static final TaskDispatcher INSTANCE = new TaskDispatcher();

    private static final ExecutorService POOL;

    static {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past CORE_SIZE threads and extra tasks wait in line.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_SIZE, CORE_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "TaskDispatcher-" + count.incrementAndGet());
                // Threads run one step below normal priority, so UI work is favored over them.
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
        });
        // Core threads also end after 30 idle seconds, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        POOL = pool;
    }

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    public static void execute(Runnable task) {
        if (task != null) {
            POOL.execute(task);
        }
    }

    /** Same as execute: the task runs off the calling thread. */
    public static void post(Runnable task) {
        execute(task);
    }
}
