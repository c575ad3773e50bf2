package bookkey;

/** Keys under which a book's downloads and caches are filed. */
public class BookKeyUtil {

    /** The key of an online book's chapter cache: its book id. */
    public static String getKey(String bookId) {
        return bookId == null ? "0" : bookId.trim();
    }

    /** Key of the task that downloads the whole book. */
    public static String getFullDownloadKey(String bookId) {
        return "full_" + getKey(bookId);
    }

    /** Key of the task that downloads a chapter pack of the book. */
    public static String getChapPackKey(String bookId) {
        return "pack_" + getKey(bookId);
    }
}
