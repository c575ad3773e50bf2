package note;

import com.torbedor.iReader.tools.MD5;

/** Keys of a book's notes. */
public class BookIdUtil {

    /**
     * The key a highlight or note shares with the server: the same book and the same span of
     * text always give the same key.
     */
    public static String getHighLightUni(String bookId, String positionS, String positionE) {
        return MD5.getMD5(bookId + "_" + positionS + "_" + positionE);
    }
}
