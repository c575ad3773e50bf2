package book;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * A book whose highlights carry a style besides their colour.
 */
public class HighlightBookController extends BookController {

    public HighlightBookController(BookItem item) {
        super(item);
    }

    /**
     * Highlights the selection (or highLight) in color; asLine keeps it as an underline style,
     * notify saves the reading state with it.
     */
    public long addHighlightWithStyle(BookHighLight highLight, int color, boolean asLine, boolean notify) {
        long id = addHighlight(highLight, color);
        if (id >= 0 && notify) {
            saveState();
        }
        return id;
    }
}
