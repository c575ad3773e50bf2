/*
 * Singleton whose two methods map a book file path through PATH.getBookCachePathNamePostfix to a
 * cache file, then test whether that file exists or delete it.
 */
package localcache;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/** The engine's layout cache of a book file on this device. */
public class LocalCache {
    private static final LocalCache INSTANCE = new LocalCache();

    public static LocalCache getInstance() {
        return INSTANCE;
    }

    public boolean hasCache(String filePath) {
        // A null path reports no cache instead of building a cache name.
        return filePath != null && FILE.isExist(PATH.getBookCachePathNamePostfix(filePath));
    }

    public void clearCache(String filePath) {
        // A null path leaves nothing deleted.
        if (filePath != null) {
            FILE.delete(PATH.getBookCachePathNamePostfix(filePath));
        }
    }
}
