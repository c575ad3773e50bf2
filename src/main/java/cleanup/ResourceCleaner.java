/*
 * Collects release actions from any thread and runs each one once when release is called.
 */
package cleanup;

import java.util.ArrayList;
import java.util.List;

/**
 * Things to let go when the main screen is destroyed; release() runs and forgets them.
 */
public class ResourceCleaner {

    private static final ResourceCleaner INSTANCE = new ResourceCleaner();

    private final List<Runnable> releasers = new ArrayList<>();

    public static ResourceCleaner getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Runnable releaser) {
        if (releaser != null) {
            releasers.add(releaser);
        }
    }

    public void release() {
        List<Runnable> list;
        synchronized (this) {
            // The list is copied and cleared under the lock and run outside it, so a releaser may
            // register again without blocking.
            list = new ArrayList<>(releasers);
            releasers.clear();
        }
        for (Runnable r : list) {
            try {
                r.run();
            } catch (Exception e) {
                // A failing releaser doesn't stop the rest.
                e.printStackTrace();
            }
        }
    }
}
