/*
 * Makes new thread pools. Each call builds a fresh pool, which the caller must shut down.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pools for parallel work.
 */
public class ExecutorFactory {

    public static ExecutorService newCachedPool() {
        return Executors.newCachedThreadPool();
    }

    public static ExecutorService newFixedPool(int threads) {
        return Executors.newFixedThreadPool(threads);
    }
}
