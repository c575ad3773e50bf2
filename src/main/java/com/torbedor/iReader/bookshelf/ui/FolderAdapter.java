/*
 * Backs a folder's grid with its list of books, reusing or creating a BookImageView for each cell
 * and binding it with setBook. Selection is not stored here: the all-selected check and the count
 * ask the shared ShelfSelectionManager about each book's id, so they reflect selection made
 * anywhere without a refresh of this adapter.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.bookshelf.item.BookItem2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The books of an open folder, one BookImageView each. */
public class FolderAdapter extends BaseAdapter {

    private final Context context;
    private CopyOnWriteArrayList<BookItem2> books = new CopyOnWriteArrayList<>();

    public FolderAdapter(Context context) {
        this.context = context;
    }

    public void setBooks(CopyOnWriteArrayList<BookItem2> books) {
        // A null list becomes an empty one so getCount and the selection checks never meet null; a
        // non-null list is kept as given, not copied.
        this.books = books == null ? new CopyOnWriteArrayList<BookItem2>() : books;
        notifyDataSetChanged();
    }

    public List<BookItem2> getBooks() {
        return books;
    }

    public boolean isAllSelected() {
        // An empty folder is reported as not all selected.
        if (books.isEmpty()) {
            return false;
        }
        for (BookItem2 book : books) {
            if (!ShelfSelectionManager.getInstance().isSelected(book.id)) {
                return false;
            }
        }
        return true;
    }

    /** Number of this folder's books that are selected. */
    public int getCheckedCount() {
        int count = 0;
        for (BookItem2 book : books) {
            if (ShelfSelectionManager.getInstance().isSelected(book.id)) {
                count++;
            }
        }
        return count;
    }

    /** The folder actions (move, delete) apply only once a book of the folder is selected. */
    public boolean canOperate() {
        return getCheckedCount() > 0;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public BookItem2 getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The book's id serves as the item id of its cell.
        return books.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a BookImageView; any other view is replaced by
        // a new one.
        BookImageView view = convertView instanceof BookImageView ? (BookImageView) convertView : new BookImageView(context);
        view.setBook(getItem(position));
        return view;
    }
}
