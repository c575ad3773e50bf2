/*
 * Runs submitted Runnables one at a time on a single background thread fed by a bounded static
 * queue. It also holds an executor chosen by an option code. doAsync starts the worker on first
 * use, checking the field before and again inside a class lock so only one thread is created, then
 * enqueues the task. internalRun loops forever, and it logs any Exception or OutOfMemoryError so
 * that one failing task does not end the worker.
 */
package com.torbedor.iReader.tools;

import executor.ExecutorFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ParallelOperator {

    /**
     * Option codes that optParallel accepts.
     */
    public static class Opt {
        public final static int CachedThreadPool = 1;

        public final static int Fixed_AutoOptimized = 2;

        public final static int SingleThread = 3;

    }

    public static void initOnce() {
    }

    /**
     * Holds at most 1000 pending tasks; add in doAsync throws IllegalStateException once 1000 are
     * waiting.
     */
    private static ArrayBlockingQueue<Runnable> tasks = new ArrayBlockingQueue<Runnable>(1000);

    private static Thread workerThread = null;

    /**
     * Queues the task on a single lazily started worker thread; always returns null.
     */
    public static Future<?> doAsync(Runnable task) {
        if (workerThread == null) {
            synchronized (ParallelOperator.class) {
                if (workerThread == null) {
                    workerThread = new Thread(new Runnable() {

                        public void run() {
                            internalRun();
                        }
                    });
                    workerThread.setName("Async Parallel Thread");
                    workerThread.start();
                }
            }
        }
        tasks.add(task);
        return null;
    }

    protected static void internalRun() {
        for (;;) {
            try {
                // Waits up to 60 seconds for a task; on timeout poll returns null and the loop
                // waits again, so the thread never exits.
                Runnable task = tasks.poll(60L, TimeUnit.SECONDS);
                if (task != null)
                    task.run();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    private static ExecutorService esPool;

    /**
     * Code 1 gives a cached pool, 2 a fixed pool of two threads and 3 a fixed pool of one; any
     * other value leaves esPool unchanged.
     */
    public static void optParallel(int choice) {
        switch (choice) {
            case Opt.CachedThreadPool:
                esPool = ExecutorFactory.newCachedPool();
                break;
            case Opt.Fixed_AutoOptimized:
                esPool = ExecutorFactory.newFixedPool(2);
                break;
            case Opt.SingleThread:
                esPool = ExecutorFactory.newFixedPool(1);
                break;
        }
    }

}
