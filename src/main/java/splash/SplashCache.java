package splash;

import java.util.concurrent.ConcurrentHashMap;

/** Splash images being downloaded, by target file path, so one file is fetched only once. */
public class SplashCache {

    private static final ConcurrentHashMap<String, Object> sLoading = new ConcurrentHashMap<>();

    public static boolean contains(String path) {
        return path != null && sLoading.containsKey(path);
    }

    public static void add(String path, Object owner) {
        if (path != null && owner != null) {
            sLoading.put(path, owner);
        }
    }

    public static void remove(String path) {
        if (path != null) {
            sLoading.remove(path);
        }
    }
}
