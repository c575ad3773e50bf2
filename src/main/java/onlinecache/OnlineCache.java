package onlinecache;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/** The downloaded chapters of an online book, kept in its folder under the chapter dir. */
public class OnlineCache {
    private static final OnlineCache INSTANCE = new OnlineCache();

    public static OnlineCache getInstance() {
        return INSTANCE;
    }

    private File dir(String bookKey) {
        return new File(PATH.getChapDir() + bookKey);
    }

    /** True when at least one chapter of the book is on disk. */
    public boolean hasCache(String bookKey) {
        if (bookKey == null) {
            return false;
        }
        String[] names = dir(bookKey).list();
        return names != null && names.length > 0;
    }

    public void clearCache(String bookKey) {
        if (bookKey != null) {
            FILE.deleteDirectory(dir(bookKey));
        }
    }
}
