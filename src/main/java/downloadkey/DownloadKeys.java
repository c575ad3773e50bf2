package downloadkey;

import bookkey.BookKeyUtil;

/** Keys under which DownloadManager files a book's download jobs. */
public class DownloadKeys {

    public static String chapPackKey(String bookId) {
        return BookKeyUtil.getChapPackKey(bookId);
    }

    public static String wholeBookKey(String bookId) {
        return BookKeyUtil.getFullDownloadKey(bookId);
    }
}
