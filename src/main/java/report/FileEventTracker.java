package report;

import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;

/** Behaviour records of shelf file operations (choose, move, delete). */
public class FileEventTracker {

    public static void report(String action, String bookId, String bookName, String folder, String extra, String mode) {
        BehaviorCollector.record(action, bookId, bookName, folder, extra, mode);
    }
}
