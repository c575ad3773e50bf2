package app.reader.chapter;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookModel;

import java.util.List;

/**
 * Hands a book's chapter list to the layout core's catalog. Subclasses know the format of the
 * items; this class finds the core and tells it when the catalog changed.
 */
abstract class CatalogBase {

    protected final BookModel book;
    protected LayoutCore catalog;

    CatalogBase(BookModel book) {
        this.book = book;
        this.catalog = book == null ? null : book.getLayoutCore();
    }

    /** Writes the items into the catalog; false when nothing was written. */
    protected abstract boolean buildCatalog(List<ChapterItem> list);

    /** Rebuilds the catalog from list; true when the core got a new catalog. */
    public boolean update(List<ChapterItem> list) {
        if (catalog == null && book != null) {
            catalog = book.getLayoutCore();
        }
        if (catalog == null || list == null) {
            return false;
        }
        if (!buildCatalog(list)) {
            return false;
        }
        catalog.setCatalogUpdated();
        catalog.setCatalogStatus(true);
        return true;
    }
}
