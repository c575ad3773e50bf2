/*
 * Turns the shared shelf list, read by index from the BookshelfSyncManager singleton, into
 * recycled BookImageView cells. Each cell shows either a single book or a folder with up to four
 * covers. The adapter stores no checked state: isChecked, setChecked and selectAllInFolder read
 * and write the ShelfSelectionManager singleton by book id. They call notifyDataSetChanged only
 * when a selection really changed, so getView redraws cells with the new status. getView also
 * hides the cell at the position given to setFolderPosition, and any index whose entry is null.
 */
package com.torbedor.iReader.bookshelf.ui2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfSelectionManager;
import com.torbedor.iReader.bookshelf.ui2.BaseShelfFragment;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;
import com.torbedor.iReader.bookshelf.ui2.ShelfImageTextTag;
import com.torbedor.iReader.bookshelf.ui2.ShelfLongClickListener;
import com.torbedor.iReader.bookshelf.ui2.ShelfSelectionCallback;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.PreferenceUtil;
import com.torbedor.iReader.tools.Util;

import i8.OnBookClickListener;
import i8.ShelfItemSelectable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each folder cell bound in getView receives this adapter as its folder callback through
 * setFolderCallback(this).
 */
public class ShelfFolderAdapter extends ShelfLongClickListener implements ShelfItemSelectable, ShelfSelectionCallback, OnBookClickListener {

    /**
     * getItemViewType only ever returns STATE_ITEM, while getViewTypeCount reports STATE_FOLDER +
     * 2 = 3 types.
     */
    private static final int STATE_ITEM = 0;
    private static final int STATE_FOLDER = 1;

    // 书架，文件夹相关
    private int mFolderPosition = -100;
    private int mSelectedPosition = -1;
    private Context mContext;
    private boolean mIsEditMode = PreferenceUtil.isEditMode();

    BaseShelfFragment mFragment;

    public ShelfFolderAdapter(Context context, BaseShelfFragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    /**
     * A folder counts as checked only when every non-null book in it is selected, so an empty
     * folder reports true. For example, three books with the second unselected give false at the
     * second book. A plain entry reports its book's selection, and a null entry or null book gives
     * false.
     */
    @Override
    public boolean isChecked(int index) {
        BookshelfSyncManager.ShelfItem item = BookshelfSyncManager.getInstance().getShelfItem(index);
        if (item != null) {
            boolean isSelected = true;
            if (BookshelfSyncManager.isFolderItem(item)) {
                CopyOnWriteArrayList<BookItem2> books = BookshelfSyncManager.getInstance().getFolderBooks(item.item.id);
                int count = books == null ? 0 : books.size();

                for (int i = 0; i < count; i++) {
                    BookItem2 book = books.get(i);

                    if (book != null) {
                        Long bookId = book.id;
                        if (!ShelfSelectionManager.getInstance().isSelected(bookId)) {
                            isSelected = false;
                            break;
                        }
                    }
                }
                return isSelected;
            } else {
                if (item.book != null) {
                    return isSelected && ShelfSelectionManager.getInstance().isSelected(item.book.id);
                }
            }
        }
        return false;
    }

    /**
     * Each non-null book of a folder, or the single book of a plain entry, is selected or
     * deselected in turn. hasChanged becomes true only when select or deselect returns true, so
     * checking an already fully selected folder causes no redraw. A null entry does nothing.
     */
    @Override
    public void setChecked(int index, boolean checked) {
        BookshelfSyncManager.ShelfItem item = BookshelfSyncManager.getInstance().getShelfItem(index);
        if (item != null) {
            boolean hasChanged = false;
            if (BookshelfSyncManager.isFolderItem(item)) {
                CopyOnWriteArrayList<BookItem2> books = BookshelfSyncManager.getInstance().getFolderBooks(item.item.id);

                int count = books == null ? 0 : books.size();
                for (int i = 0; i < count; i++) {
                    BookItem2 book = books.get(i);

                    if (book != null) {
                        if (checked && ShelfSelectionManager.getInstance().select(book)) {
                            hasChanged = true;
                        } else if (!checked && ShelfSelectionManager.getInstance().deselect(book)) {
                            hasChanged = true;
                        }
                    }
                }
            } else {
                if (checked) {
                    hasChanged = ShelfSelectionManager.getInstance().select(item.book);
                } else {
                    hasChanged = ShelfSelectionManager.getInstance().deselect(item.book);
                }
            }
            if (hasChanged) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Entry types 1, 2 and 3 are selectable; any other type, a null entry or an entry without an
     * item gives false.
     */
    @Override
    public boolean isFolderSelectable(int index) {
        BookshelfSyncManager.ShelfItem entry = BookshelfSyncManager.getInstance().getShelfItem(index);
        ShelfItem item = entry == null ? null : entry.item;
        if (item!=null && (item.type == 1||item.type==3||item.type == 2)){
            return true;
        }
        return false;
    }

    /**
     * Uses the same placeholder row as getCount, so an empty shelf reports 1.
     */
    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * Returns -100 until setFolderPosition is called; -100 matches no adapter position.
     */
    @Override
    public int getFolderPosition() {
        return mFolderPosition;
    }

    /**
     * Works as a toggle: the first pass looks for an unselected non-null book. If it finds one,
     * the second pass selects every book; otherwise it deselects them all. For example, four books
     * with one unselected end up all selected, and a second call clears all four. An empty id, or
     * a folder with no books, changes nothing and tracks nothing.
     */
    @Override
    public void selectAllInFolder(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return;
        }
        // 只要有一本没有选中就选中，
        // 否则取消选择
        CopyOnWriteArrayList<BookItem2> books = BookshelfSyncManager.getInstance().getFolderBooks(folderId);
        int count = books == null ? 0 : books.size();
        boolean selectAll = false;
        for (int i = 0; i < count; i++) {
            BookItem2 book = books.get(i);

            if (book != null) {
                Long bookId = book.id;
                if (!ShelfSelectionManager.getInstance().isSelected(bookId)) {
                    selectAll = true;
                    break;
                }
            }
        }
        boolean hasChanged = false;
        for (int j = 0; j < count; j++) {
            BookItem2 book = books.get(j);
            if (book != null) {
                if (selectAll && ShelfSelectionManager.getInstance().select(book)) {
                    hasChanged = true;
                } else if (!selectAll && ShelfSelectionManager.getInstance().deselect(book)) {
                    hasChanged = true;
                }
            }
        }
        // Tracking happens only after a real change. Selecting all also records a
        // BehaviorCollector event; deselecting sends only the Sensors event.
        if (hasChanged) {
            if (selectAll) {
                SensorsDataHelper.trackClickPageItem("bookshelf_click","书架","文件夹内全选");
                BehaviorCollector.record("choose_file","","","","","edit");
            } else {
                SensorsDataHelper.trackClickPageItem("bookshelf_click","书架","文件夹内取消全选");
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the position that getView hides when that cell's sourceBook is a non-type-13 book. The
     * value is not checked against getCount.
     */
    @Override
    public void setFolderPosition(int position) {
        mFolderPosition = position;
    }

    /**
     * Never returns 0: an empty shelf still reports one row, and getView makes that row invisible
     * when its entry is null.
     */
    @Override
    public int getCount() {
        int count = BookshelfSyncManager.getInstance().getShelfItemCount();
        return count == 0 ? 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The id is the position, so ids follow rows, not books, when the shelf is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return STATE_ITEM;
    }

    /**
     * Because every row reports STATE_ITEM, all recycled views share one pool and getView casts
     * each of them to BookImageView.
     */
    @Override
    public int getViewTypeCount() {
        return STATE_FOLDER + 2;
    }

    /**
     * Reuses contentView after resetState, or builds a full-width cell 172 dp high. It then binds
     * by item.type: 2 draws a folder, 1 draws one book, and 5 clears the cover and falls through
     * to the book path. Any other type gets only the background and an empty content description.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View contentView, ViewGroup parent) {
        BookImageView bookImageView;
        if (null == contentView) {
            bookImageView = new BookImageView(mContext);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, Util.dipToPixel2(172));
            bookImageView.setId(R.id.iv_item_view);
            bookImageView.setLayoutParams(layoutParams);
        } else {
            bookImageView = (BookImageView) contentView;
            bookImageView.resetState();
        }

        BookshelfSyncManager.ShelfItem entry = BookshelfSyncManager.getInstance().getShelfItem(position);
        ShelfItem item = entry == null ? null : entry.item;
        // Null entries, including the placeholder row getCount adds for an empty shelf, return an
        // invisible cell; a recycled cell hidden earlier is shown again below.
        if (item == null) {
            bookImageView.setVisibility(View.INVISIBLE);
            return bookImageView;
        } else {
            if (bookImageView.getVisibility() == View.INVISIBLE) {
                bookImageView.setVisibility(View.VISIBLE);
            }
        }

        int state = item.type;
        String contentDesc = "";
        BookItem2 sourceBook = null;
        bookImageView.setItemBackground(R.drawable.bookshelf__folder_item_view__background);
        switch (state) {
            case 2:
                // Holds the shelfId of the recycled cell's slot-0 book, read before clearBooks, or
                // -1 when the cell has no slot-0 book.
                int lastId = -1;
                if (bookImageView.getCoverBook(0) != null) {
                    lastId = bookImageView.getCoverBook(0).shelfId;
                }

                bookImageView.clearBooks();
                bookImageView.setFolderMode(true);
                bookImageView.setFolderId(item.id);

                ShelfImageTextTag textTag = new ShelfImageTextTag();
                bookImageView.setNameTag(textTag, item.id);
                bookImageView.setFolderCallback(this);

                // A folder cell never gets the Selected status; the number of selected books
                // inside it goes to setBookCount instead.
                if (ShelfSelectionManager.getInstance().getMode() == ShelfMode.Edit_Normal || ShelfSelectionManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
                    bookImageView.setImageStatus(BookImageView.ImageStatus.Edit);
                } else {
                    bookImageView.setImageStatus(BookImageView.ImageStatus.Normal);
                }

                CopyOnWriteArrayList<BookItem2> books = BookshelfSyncManager.getInstance().getFolderBooks(item.id);

                int count = books == null ? 0 : books.size();

                ShelfImageTextTag folderTextTag = new ShelfImageTextTag();
                // The label counts null list elements too, e.g. 共5本 for a five-element list.
                String folderBookCount = "共" + count + "本";
                bookImageView.setDescTag(folderTextTag, folderBookCount);

                boolean showable = true;
                int currentBooksCount = 0;

                // Runs before the loadCover calls, and only clears when none of the first four
                // books matches the previous slot-0 book.
                for (int i = 0; i < count && i <= 3; i++) {
                    BookItem2 shownBook = books.get(i);
                    if (shownBook != null && lastId == shownBook.shelfId) {
                        showable = false;
                    }
                }
                if (showable) {
                    bookImageView.clearCover();
                }

                // Every book is visited so that all selected books are counted and refreshed, but
                // only indices 0 to 3 are drawn. sourceBook ends as the last list element, which
                // may be null.
                for (int i = 0; i < count; i++) {
                    BookItem2 book = books.get(i);
                    sourceBook = book;
                    if (book == null) {
                        continue;
                    }

                    Long bookId = book.id;
                    if (ShelfSelectionManager.getInstance().isSelected(bookId)) {
                        ShelfSelectionManager.getInstance().refreshSelected(book);
                        currentBooksCount++;
                    }

                    if (i <= 3) {
                        String defaultFilePath = PATH.getBookCoverPath(book.filePath);
                        // A type-12 book whose coverPath equals PATH.getBookCoverPath(filePath)
                        // gets an empty path, and that empty path is written back to
                        // book.coverPath. Any other book keeps its own coverPath.
                        String coverPath = book.bookType != 12 || !defaultFilePath.equals(book.coverPath) ? book.coverPath : "";
                        book.coverPath = coverPath;

                        bookImageView.bindBook(book);
                        book.reportExposure("book", position, "书封样式", "书架二级");
                        bookImageView.attachBook(book);
                        // All four branches make the same call, with i as the cover slot 0 to 3.
                        switch (i) {
                            case 0:
                                bookImageView.loadCover(mContext, i, BitmapUtil.getCoverStyle(book.bookType), coverPath, book.author, false, book.format, book.extra);
                                break;
                            case 1:
                                bookImageView.loadCover(mContext, i, BitmapUtil.getCoverStyle(book.bookType), coverPath, book.author, false, book.format, book.extra);
                                break;
                            case 2:
                                bookImageView.loadCover(mContext, i, BitmapUtil.getCoverStyle(book.bookType), coverPath, book.author, false, book.format, book.extra);
                                break;
                            case 3:
                                bookImageView.loadCover(mContext, i, BitmapUtil.getCoverStyle(book.bookType), coverPath, book.author, false, book.format, book.extra);
                                break;
                        }

                    }
                }

                bookImageView.setBookCount(currentBooksCount);
                contentDesc = "bookshelf_folder_cover";
                break;
            // The plus entry clears its cover unconditionally, then falls through into case 1 with
            // its content description already set.
            case 5:
                bookImageView.clearCover();

                contentDesc = "bookshelf_plus_cover";
                // 加号条目继续按书籍条目绑定
            case 1:
                // Only a type-1 entry arrives here with an empty description.
                if ("".equals(contentDesc)) {
                    contentDesc = "bookshelf_ebook_cover";
                }
                int lastId2 = -1;
                if (bookImageView.getCoverBook(0) != null) {
                    lastId2 = bookImageView.getCoverBook(0).shelfId;
                }

                bookImageView.clearBooks();
                bookImageView.setFolderMode(false);

                BookItem2 book = entry.book;
                sourceBook = book;
                if (book != null) {
                    contentDesc += "/" + book.title;

                    // clearCover is skipped when the cell already showed this book in slot 0, e.g.
                    // shelfId 7 rebound onto a cell whose slot 0 held shelfId 7.
                    boolean showable2 = book.shelfId != lastId2;
                    if (showable2) {
                        bookImageView.clearCover();
                    }
                    // Type 13 gets a fixed colored label and skips the title, description,
                    // exposure report and attachBook.
                    if (book.bookType == 13) {
                        ShelfImageTextTag shelfImageTextTag = new ShelfImageTextTag();
                        bookImageView.setColoredNameTag(shelfImageTextTag, APP.getString(R.string.book_net_text_new), R.color.color_80333333);
                    } else {
                        ShelfImageTextTag textTag2 = new ShelfImageTextTag();
                        bookImageView.setNameTag(textTag2, book.title);

                        bindDescription(bookImageView, book);
                        book.reportExposure("book", position, "书封样式", "书架二级");
                        bookImageView.attachBook(book);
                    }
                    bookImageView.bindBook(book);

                    // In edit modes a selected book is refreshed in the manager and drawn as
                    // Selected. Outside edit mode, a type-13 cell is made visible again, since it
                    // may be recycled from a hidden one.
                    if (ShelfSelectionManager.getInstance().getMode() == ShelfMode.Edit_Normal || ShelfSelectionManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
                        // 编辑模式下隐藏类型 13 的书
                        if (book.bookType == 13) {
                            bookImageView.setVisibility(View.INVISIBLE);
                        } else if (ShelfSelectionManager.getInstance().isSelected(book.id)) {
                            ShelfSelectionManager.getInstance().refreshSelected(book);
                            bookImageView.setImageStatus(BookImageView.ImageStatus.Selected);
                        } else {
                            bookImageView.setImageStatus(BookImageView.ImageStatus.Edit);
                        }
                    } else {
                        bookImageView.setImageStatus(BookImageView.ImageStatus.Normal);
                        if (book.bookType == 13) {
                            bookImageView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Unlike the folder path, the empty type-12 path is not written back to
                    // book.coverPath. Slot value 10 is used for single-book cells.
                    String defaultFilePath = PATH.getBookCoverPath(book.filePath);
                    String coverPath = book.bookType != 12 || !defaultFilePath.equals(book.coverPath) ? book.coverPath : "";
                    bookImageView.loadCover(mContext, 10, BitmapUtil.getCoverStyle(book.bookType), coverPath, book.author, false, book.format, book.extra);
                }
                break;
            default:
                break;
        }
        // The result is, for example, bookshelf_ebook_cover/Title for a book,
        // bookshelf_folder_cover for a folder, and an empty string for other types.
        Util.setContentDesc(bookImageView, contentDesc);
        // Hiding by mFolderPosition applies only when sourceBook is a non-null, non-type-13 book.
        // A type-13 book keeps the visibility set above, and a folder whose last element is null
        // skips this check.
        if (sourceBook != null && sourceBook.bookType != 13) {
            if (mFolderPosition == position) {
                bookImageView.setVisibility(View.INVISIBLE);
            } else {
                bookImageView.setVisibility(View.VISIBLE);
            }
        }
        // On API level 15 only, the first cell is invalidated after binding.
        if (position == 0 && 15 == Build.VERSION.SDK_INT) {
            bookImageView.invalidate();
        }
        return bookImageView;
    }

    /**
     * getView builds new cells and loads covers with mContext, so any binding after this call
     * passes them a null Context.
     */
    public void clearContext() {
        mContext = null;
    }


    /**
     * Null observers are dropped instead of being passed to the superclass.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

}
