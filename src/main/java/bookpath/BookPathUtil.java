package bookpath;

import com.torbedor.iReader.app.PATH;

/**
 * Where the downloaded parts of a store book live on the device.
 */
public class BookPathUtil {

    /** Folder holding the serialized resources of the book with this id. */
    public static String getBookPath(int bookId) {
        return PATH.getSerializedEpubBookDir(bookId);
    }
}
