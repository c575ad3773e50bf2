/*
 * Callback interface that hands over the pressed cover view and its position, for short and long
 * presses alike.
 */
package listener;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

/** Presses on shelf items. */
public interface ShelfListener {
    void onItemPress(BookImageView imgView, int position);

    void onItemLongPress(BookImageView imgView, int position);
}
