/*
 * Supplies the cells of a folder picker grid: one per folder held by a FolderDataSource built from
 * the given cursor, optionally preceded by an entry for books without a category. Each getView
 * call reuses or inflates a BookImageFolderView and queries the books for that cell. It binds at
 * most the first four as cover slots, shows the total count, then closes its cursors. Selection is
 * not supported here: the selection callbacks report nothing as selectable or selected and ignore
 * writes.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 移动到文件夹的网格Adapter
 */
public class FolderGridAdapter extends BaseShelfAdapter implements ShelfAdapterCallbacks {

    /**
     * When true, position 0 is the extra entry for uncategorised books and every folder moves down
     * by one position.
     */
    private boolean showAllEntry;
    private Context context;
    private FolderDataSource folderData;

    public FolderGridAdapter(Context context, ViewGridMoveToFolder view, Cursor c, boolean showAllEntry) {
        this.context = context;
        this.folderData = new FolderDataSource(context, c);
        this.showAllEntry = showAllEntry;
    }

    @Override
    public int getFolderCount() {
        return getCount();
    }

    @Override
    public int getCount() {
        // Example: 3 folders with the extra entry give 4 cells; without it, 3.
        return showAllEntry ? folderData.size() + 1 : folderData.size();
    }

    @Override
    public Object getItem(int position){
        return null;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // At most one of these two cursors is set per call, depending on which branch below runs.
        Cursor allBooks = null, booksInFolder = null;
        BookItem2 book = null;
        BookImageFolderView view = null;
        // A recycled view is cast to BookImageFolderView; only a null one causes the grid folder
        // layout to be inflated.
        view = (BookImageFolderView) convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (BookImageFolderView) inflater.inflate(R.layout.bookshelf_grid_folder_item, null);
        }
        view.pauseLayers();
        view.reset();
        view.setFolderMode(true);

        if (showAllEntry && position == 0) {
            allBooks = DBAdapter.getInstance().queryAllBookWithoutCategory();
            view.setItemId(APP.getString(R.string.bksh_all_class));
            view.setTitleText(new TextLabel(), context.getResources().getString(R.string.bookshelf__general__without_category));
        } else {
            // Maps the grid position back to a folder index: with the extra entry, position 3
            // reads folder 2.
            position = showAllEntry ? position - 1 : position;
            ShelfItem item = folderData.get(position);
            view.setItemId(item.name);
            booksInFolder = DBAdapter.getInstance().queryShelfItemBooks(item.name, null, null);
            view.setTitleText(new TextLabel(), item.name);
        }
        // Skipped when the query returned null; otherwise the cursor is read from its start, one
        // row per cover slot.
        if (allBooks != null || booksInFolder != null) {
            Cursor c = allBooks != null ? allBooks : booksInFolder;
            int count = c.getCount();
            // Only the first four rows become cover slots 0 to 3, while count still holds the full
            // number of books in the cell.
            for (int i = 0; i < 4; i++) {
                if (c.moveToNext()) {
                    book = DBAdapter.getInstance().creatHolder(c);
                    if (book != null) {
                        // Type 5 books take their resource fields from the catalog row with the
                        // same id; if the lookup throws or finds no row, those fields keep
                        // whatever creatHolder set, and the cursor is closed either way.
                        if (book.type == 5) {
                            Cursor cr = null;
                            try {
                                cr = DBAdapter.getInstance().queryCatalogItemById(book.id);
                                if (cr.moveToFirst()) {
                                    book.resourceType = cr.getInt(cr.getColumnIndex("resource_type"));
                                    book.resourceName = cr.getString(cr.getColumnIndex("resource_name"));
                                    book.resourceId = cr.getInt(cr.getColumnIndex("resource_id"));
                                    book.resourceVersion = cr.getInt(cr.getColumnIndex("resource_version"));
                                }
                            } catch (Exception e) {
                            } finally {
                                Util.close(cr);
                            }
                        }
                        // The subtitle uses the cursor's total row count, e.g. 共7本 for seven
                        // books, though at most four covers are drawn; it is set only once a book
                        // has been built.
                        view.setSubtitle(new TextLabel(), "共" + count + "本");
                        String path = PATH.getBookCoverPath(book.filePath);
                        // For type 12 books whose cover path equals the default path derived from
                        // the file path, the cover path on the book is cleared to an empty string
                        // before binding; other books keep theirs.
                        book.coverPath = book.type == 12 && path.equals(book.coverPath) ? "" : book.coverPath;
                        view.addBook(book);
                        // Slot index equals the loop index, so the first row fills slot 0, the
                        // second slot 1, and so on.
                        switch (i) {
                            case 0:
                                view.bindBook(context, 0, BitmapUtil.getCoverType(book.type), book.coverPath, book.coverText, false, book.coverState, book.coverTag);
                                break;
                            case 1:
                                view.bindBook(context, 1, BitmapUtil.getCoverType(book.type), book.coverPath, book.coverText, false, book.coverState, book.coverTag);
                                break;
                            case 2:
                                view.bindBook(context, 2, BitmapUtil.getCoverType(book.type), book.coverPath, book.coverText, false, book.coverState, book.coverTag);
                                break;
                            case 3:
                                view.bindBook(context, 3, BitmapUtil.getCoverType(book.type), book.coverPath, book.coverText, false, book.coverState, book.coverTag);
                                break;
                        }
                    }
                } else {
                    // When the cursor has fewer than four rows, each empty slot only requests a
                    // redraw instead of binding a cover.
                    view.postInvalidate();
                }
            }
        }
        // Both cursors are closed here, after every row needed for the covers has been read.
        if (allBooks != null) {
            allBooks.close();
        }
        if (booksInFolder != null) {
            booksInFolder.close();
        }
        return view;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored rather than passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Always false: this picker grid keeps no selection state, and setItemSelected below discards
     * writes.
     */
    @Override
    public boolean isItemSelected(int position){
        return false;
    }

    @Override
    public void setItemSelected(int position, boolean selected){}

    @Override
    public boolean isSelectable(int position){
        return false;
    }

}
