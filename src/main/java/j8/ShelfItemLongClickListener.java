package j8;

import com.torbedor.iReader.bookshelf.ui2.BookImageView;

/** A shelf cell was long-pressed. */
public interface ShelfItemLongClickListener {
    void onItemLongClick(BookImageView view, int position);
}
