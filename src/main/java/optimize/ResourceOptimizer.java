package optimize;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Gives memory back when the system runs low: once the UI is hidden or memory is short, a
 * collection is requested so that released caches are returned at once.
 */
public class ResourceOptimizer {

    private static boolean sInited;

    public static synchronized void init(Application app) {
        if (sInited || app == null) {
            return;
        }
        sInited = true;
        app.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                if (level >= TRIM_MEMORY_UI_HIDDEN || level == TRIM_MEMORY_RUNNING_LOW
                        || level == TRIM_MEMORY_RUNNING_CRITICAL) {
                    trim();
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                trim();
            }
        });
    }

    private static void trim() {
        Runtime.getRuntime().gc();
    }
}
