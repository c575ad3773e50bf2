package book;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * An EPUB book: laid out from its own styles, with fonts it may carry.
 */
public class EpubBookController extends BookController {

    protected boolean mEmbeddedFont;

    public EpubBookController(BookItem item) {
        super(item);
    }

    @Override
    public boolean hasEmbeddedFont() {
        return mEmbeddedFont;
    }

    @Override
    public boolean needCheckFonts() {
        return true;
    }
}
