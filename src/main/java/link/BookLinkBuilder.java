package link;

import com.torbedor.iReader.app.URL;

/** The web link of a book, for shares. */
public class BookLinkBuilder {

    public static String build(int bookId) {
        return URL.URL_BOOK_ONLINE_DETAIL + bookId;
    }
}
