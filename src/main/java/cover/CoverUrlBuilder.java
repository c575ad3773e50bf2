package cover;

import com.torbedor.iReader.app.URL;

/**
 * The backend address of a book's cover picture.
 */
public class CoverUrlBuilder {

    /** Albums (26) and audio books (27) take their cover from the voice service. */
    public static String getCoverUrl(int type, int bookId) {
        if (type == 26 || type == 27) {
            return URL.URL_VOICE_COVER + bookId;
        }
        return URL.URL_COVER_DOWNLOAD + bookId;
    }
}
