package sync;

/** The sync tag of a bookmark: book id and position ("bookId_position"). */
public class MarkTagUtil {

    public static String buildTag(String bookId, String position) {
        return bookId + "_" + (position == null ? "" : position);
    }
}
