package chapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad settings of a book's chapters as the ad loader delivers them: whether the book is a free
 * (asset) book, and the chapter-end recommended-book config per book.
 */
public class AdChapterInfo {

    private static final Map<String, String> sRecBookConfigs = new HashMap<String, String>();

    /** The book is read free with ads. */
    public boolean isAsset;
    public String bookKey;
    /** JSON config of the recommended book at chapter ends. */
    public String recBookConfig;

    /** Keeps info's recommended-book config for its book. */
    public static void putRecBookConfig(AdChapterInfo info) {
        if (info != null && info.bookKey != null) {
            sRecBookConfigs.put(info.bookKey, info.recBookConfig);
        }
    }

    public static String getRecBookConfig(String bookKey) {
        return bookKey == null ? null : sRecBookConfigs.get(bookKey);
    }
}
