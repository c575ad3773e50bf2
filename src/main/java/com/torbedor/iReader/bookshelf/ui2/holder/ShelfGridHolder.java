/*
 * Binds one cell of the RecyclerView bookshelf grid from a BookshelfSyncManager entry. A folder
 * draws up to four cover slots and a book count; a book or plus entry draws one cover with its
 * name and reading progress. The cover width comes from ShelfCoordinatorLayout.FIXED_ITEM_WIDTH
 * when it is positive, and from a dimension resource otherwise, both at construction and on every
 * bind. Clicks and long clicks on the whole cell go to the listeners given to setListeners, always
 * with the cover view and index 0. Folder cells always get the Normal status.
 */
package com.torbedor.iReader.bookshelf.ui2.holder;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;
import com.torbedor.iReader.bookshelf.ui2.ShelfCoordinatorLayout;
import com.torbedor.iReader.bookshelf.ui2.ShelfImageTextTag;
import com.torbedor.iReader.bookshelf.ui2.ShelfClickListener;
import com.torbedor.iReader.tools.BitmapUtil;

import j8.ShelfItemLongClickListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class ShelfGridHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
    private BookImageView mCoverView;
    private ShelfItemLongClickListener mLongClickListener;
    private ShelfClickListener mClickListener;

    /**
     * The cast requires Id_grid_item_iv to sit inside a FrameLayout.
     */
    public ShelfGridHolder(View itemView) {
        super(itemView);
        mCoverView = itemView.findViewById(R.id.Id_grid_item_iv);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCoverView.getLayoutParams();
        int width = ShelfCoordinatorLayout.FIXED_ITEM_WIDTH;
        lp.width = width > 0 ? width : APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new);
        mCoverView.setLayoutParams(lp);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }


    /**
     * A null entry, an entry without an item or a missing cover view leaves the cell invisible.
     * The width is recomputed on each bind, so a FIXED_ITEM_WIDTH set after construction still
     * applies.
     */
    public void bindData(BookshelfSyncManager.ShelfItem item, int position) {
        ShelfItem shelfItem = item == null ? null : item.item;
        if (shelfItem == null || null == mCoverView) {
            itemView.setVisibility(View.INVISIBLE);
            return;
        }

        if (itemView.getVisibility() == View.INVISIBLE) {
            itemView.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCoverView.getLayoutParams();
        int width = ShelfCoordinatorLayout.FIXED_ITEM_WIDTH;
        lp.width = width > 0 ? width : APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new);
        mCoverView.setLayoutParams(lp);

        String coverPath;
        int state = shelfItem.type;
        mCoverView.setItemBackground(R.drawable.bookshelf__folder_item_view__background);
        switch (state) {
            case 2:
                // Holds the shelfId of the cell's slot-0 book, read before clearBooks, or -1 when
                // the cell has none.
                int lastShelfId = -1;
                if (mCoverView.getCoverBook(0) != null) {
                    lastShelfId = mCoverView.getCoverBook(0).shelfId;
                }
                mCoverView.clearBooks();
                mCoverView.setFolderMode(true);
                mCoverView.setFolderId(shelfItem.id);

                ShelfImageTextTag textTag = new ShelfImageTextTag();
                mCoverView.setNameTag(textTag, shelfItem.id);
                mCoverView.setImageStatus(BookImageView.ImageStatus.Normal);
                CopyOnWriteArrayList<BookItem2> books = BookshelfSyncManager.getInstance().getFolderBooks(shelfItem.id);
                int count = books == null ? 0 : books.size();
                textTag = new ShelfImageTextTag();
                // The count includes null list elements, e.g. 共3本 for a three-element list.
                String describe = "共" + count + "本";
                mCoverView.setDescTag(textTag, describe);

                // clearCover is skipped when one of the first four books already occupied slot 0
                // before this bind.
                boolean showable = true;
                for (int i = 0; i < count && i <= 3; i++) {
                    BookItem2 head = books.get(i);
                    if (head != null && lastShelfId == head.shelfId) {
                        showable = false;
                    }
                }
                if (showable) {
                    mCoverView.clearCover();
                }
                // Only indices 0 to 3 are drawn, and a null book is skipped without moving later
                // books up. For example, a null element at index 1 leaves slot 1 unloaded.
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        BookItem2 book = books.get(i);

                        if (book == null) {
                            continue;
                        }
                        long bookId = book.id;
                        if (i <= 3) {
                            String defaultFilePath = PATH.getBookCoverPath(book.filePath);
                            // A type-12 book whose coverPath equals
                            // PATH.getBookCoverPath(filePath) gets an empty path, and that empty
                            // path is written back to book.coverPath.
                            coverPath = book.bookType != 12 || !defaultFilePath.equals(book.coverPath) ? book.coverPath : "";
                            book.coverPath = coverPath;

                            mCoverView.bindBook(book);
                            book.reportExposure("book", position, "书封样式", "书架工具区");
                            mCoverView.attachBook(book);
                            switch (i) {
                                case 0:
                                    mCoverView.loadCover(mCoverView.getContext(), i, BitmapUtil.getCoverStyle(book.bookType), coverPath, book.author, false, book.format, book.extra);
                                    break;
                                case 1:
                                    mCoverView.loadCover(mCoverView.getContext(), i, BitmapUtil.getCoverStyle(book.bookType), coverPath, book.author, false, book.format, book.extra);
                                    break;
                                case 2:
                                    mCoverView.loadCover(mCoverView.getContext(), i, BitmapUtil.getCoverStyle(book.bookType), coverPath, book.author, false, book.format, book.extra);
                                    break;
                                case 3:
                                    mCoverView.loadCover(mCoverView.getContext(), i, BitmapUtil.getCoverStyle(book.bookType), coverPath, book.author, false, book.format, book.extra);
                                    break;
                            }

                        }
                    }
                }
                break;
            // The plus entry clears its cover, then falls through into the single-book case.
            case 5:
                mCoverView.clearCover();
                // 加号条目继续按书籍条目绑定
            case 1:
                // Reuses the variable declared in the folder case, reset so the comparison uses
                // this cell's current slot-0 book.
                lastShelfId = -1;
                if (mCoverView.getCoverBook(0) != null) {
                    lastShelfId = mCoverView.getCoverBook(0).shelfId;
                }

                mCoverView.clearBooks();
                mCoverView.setFolderMode(false);

                BookItem2 book = item.book;
                if (book != null) {
                    // clearCover is skipped when the bound book is already in slot 0, e.g. shelfId
                    // 4 rebound onto a cell showing shelfId 4.
                    boolean showable2 = book.shelfId != lastShelfId;
                    if (showable2) {
                        mCoverView.clearCover();
                    }
                    mCoverView.bindBook(book);

                    String defaultFilePath = PATH.getBookCoverPath(book.filePath);
                    coverPath = book.bookType != 12 || !defaultFilePath.equals(book.coverPath) ? book.coverPath : "";
                    // Here the empty type-12 path is not written back to book.coverPath. Slot
                    // value 10 is used for single-book cells.
                    mCoverView.loadCover(mCoverView.getContext(), 10, BitmapUtil.getCoverStyle(book.bookType), coverPath, book.author, false, book.format, book.extra);

                    ShelfImageTextTag textTag2 = new ShelfImageTextTag();
                    // Type 13 gets a fixed colored label and skips the description, exposure
                    // report and attachBook.
                    if (book.bookType == 13) {
                        mCoverView.setColoredNameTag(textTag2, APP.getString(R.string.book_net_text_new), R.color.color_80333333);
                    } else {
                        mCoverView.setNameTag(textTag2, book.title);
                        bindDescription(mCoverView, book);
                        book.reportExposure("book", position, "书封样式", "书架工具区");
                        mCoverView.attachBook(book);
                    }
                }
                break;
            default:
                break;
        }

    }


    /**
     * With no positive readChapter or chapterCount, the default chapter text is shown. When the
     * last chapter is read, the text is 已读完 if isFinished() and 已读完最新章节 otherwise. In any other
     * case the remaining count is formatted, e.g. 120 chapters with 100 read gives 20.
     */
    protected void bindDescription(BookImageView gridView, BookItem2 item) {
        ShelfImageTextTag descTag = new ShelfImageTextTag();
        String bookDes;
        if (item.readChapter <= 0 || item.chapterCount <= 0) {
            bookDes = APP.getString(R.string.book_chap_default);
        } else {
            if (item.chapterCount - item.readChapter == 0) //已读最后一章
            {
                bookDes = (item.flag != 1 && item.readChapter <= 0) ? "未开始阅读" : item.isFinished() ? "已读完" : "已读完最新章节";
            } else {
                bookDes = String.format(APP.getString(R.string.book_shelf_read_progress_grid), item.chapterCount - item.readChapter);
            }
        }

        gridView.setDescTag(descTag, bookDes);
    }

    /**
     * Either listener may be null, in which case the matching handler forwards nothing.
     */
    public void setListeners(ShelfItemLongClickListener longClickListener, ShelfClickListener clickListener) {
        this.mLongClickListener = longClickListener;
        this.mClickListener = clickListener;
    }

    /**
     * The cover view and index 0 are passed whatever the adapter position. The click is reported
     * to SensorsDataAutoTrackHelper even when no listener is set.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (mClickListener != null) {
            mClickListener.onItemClick(mCoverView, 0);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Returning false leaves the long press unconsumed, so the platform can still deliver onClick
     * when the press is released.
     */
    @Override
    public boolean onLongClick(View view) {
        if (mLongClickListener != null) {
            mLongClickListener.onItemLongClick(mCoverView, 0);
        }
        return false;
    }
}
