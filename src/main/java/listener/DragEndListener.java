package listener;

import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.ui.BookDragView;

/** Told when a dragged book is dropped. */
public interface DragEndListener {
    void onDragEnd(BookItem2 dropItem, BookDragView dragView);
}
