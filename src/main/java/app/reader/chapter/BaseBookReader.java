package app.reader.chapter;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookModel;

import java.io.File;
import java.util.ArrayList;

import stream.StreamHandler;

/**
 * A book file opened by the layout core in two steps: prepareBook hands the file over,
 * openPosition copies what the core found out about it into the book item and goes to the saved
 * reading position. Subclasses add what their format needs (covers, chapter downloads, footers).
 */
public class BaseBookReader extends BookModel {

    public BookItem bookItem;
    public Book_Property bookProperty;
    public LayoutCore layoutCore;
    /** Reading position to open at, and the offset inside its page (0..1). */
    public String position;
    public float positionRatio;
    /** Result of the last openBook call: 0 is success. */
    public int bookOpenResult = -1;
    /** Serves the book's resources (pictures, media) to web views; null for plain books. */
    public StreamHandler streamHandler;

    public BaseBookReader(String path) {
        super(loadItem(path));
        bookItem = mBookItem;
        position = bookItem.mReadPosition;
        positionRatio = 0f;
    }

    /** The shelf record of the file, or a new record naming only the file. */
    private static BookItem loadItem(String path) {
        BookItem item = TextUtils.isEmpty(path) ? null : DBAdapter.getInstance().queryBook(path);
        if (item == null) {
            item = new BookItem();
            item.mFile = path;
            if (path != null) {
                String name = new File(path).getName();
                int dot = name.lastIndexOf('.');
                item.mName = dot > 0 ? name.substring(0, dot) : name;
            }
        }
        return item;
    }

    @Override
    public void setLayoutCore(LayoutCore core) {
        super.setLayoutCore(core);
        layoutCore = core;
    }

    /** Book type this reader reports (the engine's type of the file). */
    public int getReaderType() {
        return bookItem.mType;
    }

    /**
     * The layout core puts a cover chapter before the text (EPUB and EBK3 books), so the book's
     * first text chapter has catalog index 1.
     */
    public boolean hasLeadingChapter() {
        int type = getReaderType();
        return type == 5 || type == 10;
    }

    public boolean isZyEpub() {
        return false;
    }

    public boolean isZyEpubTrail() {
        return false;
    }

    public StreamHandler getStreamHandler() {
        return streamHandler;
    }

    /** Hands the file to the layout core; returns the core's result (0 success). */
    public int prepareBook() {
        if (layoutCore == null) {
            bookOpenResult = -1;
            return bookOpenResult;
        }
        bookOpenResult = layoutCore.openBook(bookItem.mFile, bookItem.mFile);
        return bookOpenResult;
    }

    /** Copies the book's properties into its record and goes to the reading position. */
    public boolean openPosition() {
        if (layoutCore == null) return false;
        bookProperty = layoutCore.getBookProperty();
        if (bookProperty != null) {
            if (!TextUtils.isEmpty(bookProperty.getBookName())) {
                bookItem.mName = bookProperty.getBookName();
            }
            if (!TextUtils.isEmpty(bookProperty.getBookAuthor())) {
                bookItem.mAuthor = bookProperty.getBookAuthor();
            }
            if (bookProperty.getBookId() != 0) {
                bookItem.mBookID = bookProperty.getBookId();
            }
            if (bookItem.mID > 0) {
                DBAdapter.getInstance().updateBook(bookItem);
            }
        }
        initLayout();
        initChapterCache();
        onBookOpened();
        String pos = TextUtils.isEmpty(position) ? core.createPosition(0, 0, false) : position;
        return layoutCore.openPosition(pos, positionRatio);
    }

    /** Applies the reading settings to the core before the first page is laid out. */
    protected void initLayout() {
        if (layoutCore != null) {
            layoutCore.applyConfigChange();
        }
    }

    /** Records how many chapters the book has, for the shelf and the catalog. */
    protected void initChapterCache() {
        if (layoutCore != null) {
            int count = layoutCore.getCatalogCount();
            if (count > 0) {
                bookItem.mTotalChapCount = count;
            }
        }
    }

    /** The book is open: the model takes the core's properties and the bookmarks are loaded. */
    protected void onBookOpened() {
        mBookProperty = bookProperty;
        mState = STATE_OPENED;
        bookItem.mReadTime = System.currentTimeMillis();
        mBookMarks.clear();
        if (bookItem.mID > 0) {
            mBookMarks.addAll(DBAdapter.getInstance().queryBookMarksA(bookItem.mID));
        }
    }

    /** The book's chapters; isReload asks for a fresh list where the format has an online one. */
    public ArrayList<ChapterItem> getChapters(boolean isReload) {
        return new ArrayList<ChapterItem>(getChapterList(isReload));
    }

    /** Page views of the online chapter list; 0 for local books. */
    public int getChapListPv() {
        return 0;
    }

    /** Version of the online chapter list; 0 for local books. */
    public int getChapListVersion() {
        return 0;
    }

    @Override
    public int getCatalogVersion() {
        return getChapListVersion();
    }

    /** The page layout changed (font, margins): the reading position is kept. */
    public void onLayoutChanged(float offset, float margin) {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            position = layoutCore.getPosition();
            bookItem.mReadPosition = position;
        }
    }

    /** The core is about to show chapter index; formats with downloadable chapters fetch ahead. */
    public void onChapterPreview(int index) {
    }
}
