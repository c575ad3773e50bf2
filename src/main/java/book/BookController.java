package book;

import android.text.TextUtils;

import chapter.AdChapterInfo;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.chap.EBK3_ChapterList_XML;

import history.ReadHistoryDb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Controls one open book for the reading screen: hands the file to the layout core, moves
 * through it, and keeps its reading state, bookmarks and highlights. The plain controller reads
 * local TXT books; the subclasses add what other kinds of books need.
 */
public class BookController extends BookManager {

    /** Book type of a local TXT file. */
    public static final int TYPE_TXT = 1;

    /** States reported by getState(). */
    public static final int STATE_NEW = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_OPENED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_CLOSED = 5;

    /** Messages for the reader's handler. */
    public static final int MSG_BOOK_OPENING = 90001;
    public static final int MSG_BOOK_OPENED = 90002;
    public static final int MSG_BOOK_OPEN_FAILED = 90003;

    protected BookItem mBookItem;
    protected LayoutCore mCore;
    protected String mPosition;
    protected String mLastPosition;
    protected String mUndoPosition;
    protected String mSavedPosition;
    protected boolean mAutoOpen = true;
    protected int mState = STATE_NEW;
    protected Object mIdeaManagerRef;
    protected AdChapterInfo mChapterAdInfo;
    /** A store book's chapter list from the store: the file holds only the chapters downloaded. */
    protected EBK3_ChapterList_XML mStoreChapters;
    /** The book was being listened to when the reader was left (its exit stops listening before the last save). */
    public boolean mListenedAtExit;
    protected final ArrayList<BookMark> mBookMarks = new ArrayList<BookMark>();
    protected final ArrayList<BookHighLight> mHighlights = new ArrayList<BookHighLight>();
    protected final ArrayList<PercentIdeaBean> mPercentIdeas = new ArrayList<PercentIdeaBean>();

    public BookController(BookItem item) {
        mBookItem = item;
        mPosition = item == null ? null : item.mReadPosition;
        mSavedPosition = mPosition;
    }

    /**
     * The controller for the book file at path: its shelf record, or a new record for a file
     * not read before (added to the book table, off the shelf). Null when there is no such file.
     */
    public static BookController open(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        DBAdapter db = DBAdapter.getInstance();
        BookItem item = db.queryBook(path);
        if (item == null) {
            item = new BookItem();
            item.mFile = path;
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            item.mName = dot > 0 ? name.substring(0, dot) : name;
            item.mType = TYPE_TXT;
            item.mReadTime = System.currentTimeMillis();
            item.mShelfHide = true;     // opened from elsewhere: on the shelf once the user adds it
            db.insertBook(item);
        }
        return new BookController(item);
    }

    /** Writes the book's reading state to the book table. */
    public static void saveReadState(BookItem item, boolean updateTime) {
        if (item == null || item.mID <= 0) {
            return;
        }
        if (updateTime) {
            item.mReadTime = System.currentTimeMillis();
        }
        DBAdapter.getInstance().updateBook(item);
    }

    /** Lets go of a book the reader no longer shows: its state is saved first. */
    public static void release(BookItem item) {
        saveReadState(item, false);
    }

    // ---- the book ----

    @Override
    public BookItem getBookItem() {
        return mBookItem;
    }

    public BookItem getBook() {
        return mBookItem;
    }

    public BookItem getBookInfo() {
        return mBookItem;
    }

    public BookItem getCurrentBook() {
        return mBookItem;
    }

    /** The book as its current chapter is shown (one record for a whole-file book). */
    public BookItem getCurrentChapter() {
        return mBookItem;
    }

    public boolean hasBook() {
        return mBookItem != null && !TextUtils.isEmpty(mBookItem.mFile);
    }

    public int getBookFormat() {
        return mBookItem == null ? TYPE_TXT : mBookItem.mType;
    }

    public boolean isOnlineBook() {
        return false;
    }

    public boolean isLocalBook() {
        return !isOnlineBook();
    }

    /** A book the user imported from the device, not one from the store. */
    public boolean isImportBook() {
        return mBookItem != null && mBookItem.mBookID <= 0;
    }

    public boolean isSpecialBook() {
        return false;
    }

    public boolean isFineBook() {
        return false;
    }

    public boolean isSerialized() {
        return isSerialBook();
    }

    public boolean isCompleted() {
        return mBookItem != null && mBookItem.mBookOverStatus == 1;
    }

    public boolean isFullBought() {
        return false;
    }

    public int getOrderType() {
        return 0;
    }

    /** Local books carry no fees. */
    public boolean isFeeDisabled() {
        return true;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean needCheckFonts() {
        return false;
    }

    public boolean hasEmbeddedFont() {
        return false;
    }

    public boolean canChangeLanguage() {
        return true;
    }

    public boolean isLanguageSwitchable() {
        return canChangeLanguage();
    }

    public boolean canFanjianConvert() {
        return canChangeLanguage();
    }

    public boolean isTtsEnabled() {
        return true;
    }

    public boolean isVerticalLayout() {
        return false;
    }

    public boolean isFixedLayout() {
        return false;
    }

    public boolean isScrollDisabled() {
        return isFixedLayout();
    }

    public boolean isScrollUnsupported() {
        return isFixedLayout();
    }

    public boolean isDirectionLimited() {
        return isFixedLayout();
    }

    /** Whether switching night mode must lay the page out again. */
    public boolean needsRedraw() {
        return true;
    }

    public boolean getNightFlag() {
        return needsRedraw();
    }

    public void updateChapterAdInfo(AdChapterInfo info) {
        mChapterAdInfo = info;
    }

    /** Reads the book's record again from the book table. */
    public void updateBookInfo() {
        if (mBookItem != null && mBookItem.mID > 0) {
            BookItem item = DBAdapter.getInstance().queryBook(mBookItem.mID);
            if (item != null) {
                mBookItem = item;
            }
        }
    }

    /** Saves the reading state now; a local book has no server copy to sync with. */
    public void syncBook(boolean force) {
        saveState();
    }

    public void setIdeaManagerRef(Object ideaManager) {
        mIdeaManagerRef = ideaManager;
    }

    // ---- opening ----

    public void setLayoutCore(LayoutCore core) {
        mCore = core;
    }

    public void setAutoOpen(boolean autoOpen) {
        mAutoOpen = autoOpen;
    }

    public int getState() {
        return mState;
    }

    public boolean isBookReady() {
        return mCore != null && mCore.isBookOpened() && mState == STATE_OPENED;
    }

    public boolean isOpenSuccess() {
        return mState == STATE_OPENED;
    }

    public boolean isClosed() {
        return mState == STATE_CLOSED;
    }

    /**
     * Hands the book file to the layout core and goes to the saved position. The reader hears of
     * it through its handler: opening, then opened or failed.
     */
    public void openBook() {
        if (mCore == null || !hasBook()) {
            mState = STATE_FAILED;
            APP.sendEmptyMessage(MSG_BOOK_OPEN_FAILED);
            return;
        }
        mState = STATE_OPENING;
        APP.sendEmptyMessage(MSG_BOOK_OPENING);
        if (mCore.openBook(mBookItem.mFile, mBookItem.mFile) != 0) {
            mState = STATE_FAILED;
            APP.sendEmptyMessage(MSG_BOOK_OPEN_FAILED);
            return;
        }
        mState = STATE_OPENED;
        mCore.getBookInfo().mBookID = mBookItem.mBookID;
        if (mBookItem.mType == 24) {
            mCore.getBookInfo().mBookType = 24;     // a chapter book: its chapters come one by one
            mStoreChapters = new EBK3_ChapterList_XML(mBookItem);
            mStoreChapters.init();
        }
        if (TextUtils.isEmpty(mBookItem.mName) && mCore.getBookInfo() != null) {
            mBookItem.mName = mCore.getBookInfo().mBookName;
        }
        mCore.openPosition(TextUtils.isEmpty(mPosition) ? core.createPosition(0, 0, false) : mPosition, 0f);
        mSavedPosition = mCore.getPosition();
        mBookMarks.clear();
        if (mBookItem.mID > 0) {
            mBookMarks.addAll(DBAdapter.getInstance().queryBookMarksA(mBookItem.mID));
        }
        APP.sendEmptyMessage(MSG_BOOK_OPENED);
    }

    // ---- positions ----

    public String getPosition() {
        return mCore != null && mCore.isBookOpened() ? mCore.getPosition() : mPosition;
    }

    /** Sets where the book opens (before it is open) or goes there (when it is). */
    public void setPosition(String position) {
        mPosition = position;
        if (isBookReady() && position != null) {
            mCore.onGotoPosition(position);
        }
    }

    public String getCurrentPosition() {
        return getPosition();
    }

    /** The position saved when the book was opened. */
    public String getSavedPosition() {
        return mSavedPosition;
    }

    public String getReadPosition() {
        return mBookItem == null ? mPosition : mBookItem.mReadPosition;
    }

    public void setReadPosition(String position) {
        if (mBookItem != null) {
            mBookItem.mReadPosition = position;
        }
        setPosition(position);
    }

    /** Remembers the position before a jump, so the progress window can go back to it. */
    public void setLastPosition(String position) {
        mLastPosition = position;
    }

    public String getResetPosition() {
        return mLastPosition;
    }

    public void setUndoPosition(String position) {
        mUndoPosition = position;
    }

    public String getUndoPosition() {
        return mUndoPosition;
    }

    /** Records the current position and progress in the book record and its read-history entry (with mListenedAtExit), and saves them. */
    public void saveState() {
        if (mBookItem == null) {
            return;
        }
        if (mCore != null && mCore.isBookOpened()) {
            mBookItem.mReadPosition = mCore.getPosition();
            mBookItem.mReadPercent = mCore.getPositionPercent();
            mBookItem.mCurChapIndex = mCore.getChapIndexCur();
            mBookItem.mRealChapId = mBookItem.mCurChapIndex + 1;
            mBookItem.mTotalChapCount = mCore.getCatalogCount();
            mPosition = mBookItem.mReadPosition;
            ReadHistoryDb.getInstance().updateProgress(Account.getInstance().getUserName(), mBookItem.mFile,
                    mBookItem.mRealChapId, mCore.getChapterNameCur(), mPosition, mListenedAtExit);
        }
        saveReadState(mBookItem, true);
    }

    /** Saves the reading state; the scroll offsets are not kept by the text engine. */
    public void setReadPercent(float offsetX, float offsetY) {
        saveState();
    }

    public void setPosition(float offsetX, float offsetY) {
        saveState();
    }

    public void setScrollOffset(float offsetX, float offsetY) {
        saveState();
    }

    // ---- moving ----

    public void gotoPosition(String position) {
        if (mCore != null && position != null) {
            mCore.onGotoPosition(position);
        }
    }

    public void jumpToPosition(String position) {
        gotoPosition(position);
    }

    public void gotoPage(int pageIndex) {
        if (mCore != null) {
            mCore.onGotoPage(pageIndex);
        }
    }

    public void jumpToPage(int pageIndex) {
        gotoPage(pageIndex);
    }

    /** Goes to a share of the book, 0 to 1. */
    public void gotoPercent(float percent) {
        if (mCore != null && mCore.getBookPageCount() > 0) {
            float p = Math.min(Math.max(percent, 0f), 1f);
            mCore.onGotoPage(Math.round(p * (mCore.getBookPageCount() - 1)));
        }
    }

    public void jumpToPercent(float percent) {
        gotoPercent(percent);
    }

    public int getChapterStartPage(int chapIndex) {
        return mCore == null ? -1 : mCore.getChapterStartPage(chapIndex);
    }

    public boolean hasPrevChapter() {
        return mCore != null && mCore.getChapIndexCur() > 0;
    }

    public boolean hasNextChapter() {
        return mCore != null && (mCore.hasNextChap() || mStoreChapters != null && mCore.isBookOpened()
                && mCore.getChapIndexCur() + 1 < mStoreChapters.getChapters(false).size());
    }

    public void gotoPrevChapter() {
        if (hasPrevChapter()) {
            mCore.onGotoChap(mCore.getChapIndexCur() - 1);
        } else {
            APP.showToast(com.vellelor.iReaderFree.R.string.read_pre_Chap_frist);
        }
    }

    public void gotoNextChapter() {
        if (mCore != null && mCore.hasNextChap()) {
            mCore.onGotoChap(mCore.getChapIndexCur() + 1);
        } else if (hasNextChapter()) {
            // a store book's chapter not downloaded yet: the reader is asked for it, as at a page turn
            APP.sendMessage(90009, mBookItem.mBookID, mCore.getChapIndexCur() + 1);
        } else {
            APP.showToast(com.vellelor.iReaderFree.R.string.read_next_Chap_last);
        }
    }

    public void prevChapter() {
        gotoPrevChapter();
    }

    public void nextChapter() {
        gotoNextChapter();
    }

    public void turnPrevChapter(int x, int y) {
        gotoPrevChapter();
    }

    public void turnNextChapter(int x, int y) {
        gotoNextChapter();
    }

    public void jumpPrev(int x, int y) {
        gotoPrevChapter();
    }

    public void jumpNext(int x, int y) {
        gotoNextChapter();
    }

    /** Goes to chapter chapIndex; a page already in it stays. */
    public void setCurrentChapter(int chapIndex) {
        if (mCore != null && mCore.isBookOpened()) {
            if (mCore.getChapIndexCur() != chapIndex) {
                mCore.onGotoChap(chapIndex);
            }
        } else {
            mPosition = core.createPosition(chapIndex, 0, false);
        }
    }

    // ---- chapters ----

    public int getChapterCount() {
        return mCore == null ? 0 : mCore.getCatalogCount();
    }

    public int getChapterIndex() {
        if (mCore != null && mCore.isBookOpened()) {
            return mCore.getChapIndexCur();
        }
        return core.getPositionChapIndex(getPosition());
    }

    public int getCurrentChapterIndex() {
        return getChapterIndex();
    }

    public int getCurChapterIndex() {
        return getChapterIndex();
    }

    public int getChapIndex() {
        return getChapterIndex();
    }

    public int getCurrentChapterId() {
        return getChapterIndex() + 1;
    }

    public int getCatalogStartIndex() {
        return 0;
    }

    public int getCatalogVersion() {
        return 0;
    }

    /** The chapters of the open book, named by the engine. */
    public List<ChapterItem> getChapterList(boolean reload) {
        List<ChapterItem> list = new ArrayList<ChapterItem>();
        int count = getChapterCount();
        for (int i = 0; i < count; i++) {
            list.add(new ChapterItem(i, mCore.getChapterNameByPosition(core.createPosition(i, 0, false))));
        }
        return list;
    }

    // ---- bookmarks ----

    public ArrayList<BookMark> getBookMarks() {
        return mBookMarks;
    }

    public ArrayList<BookMark> getBookmarks() {
        return mBookMarks;
    }

    /**
     * Marks the current page (or summary's text when given). Returns false when the page is
     * marked already or no book is open.
     */
    public boolean addBookMark(String summary, float offsetX, float offsetY) {
        if (mCore == null || !mCore.isBookOpened() || mBookItem == null) {
            return false;
        }
        for (BookMark mark : mBookMarks) {
            if (mCore.isPositionInCurPage(mark.mPositon)) {
                return false;
            }
        }
        BookMark mark = new BookMark();
        mark.mBookID = mBookItem.mID;
        mark.mPositon = mCore.getPosition();
        String content = summary != null ? summary : mCore.getPageContent();
        mark.mSummary = content == null ? "" : content.trim().substring(0, Math.min(content.trim().length(), 50));
        mark.mPercent = mCore.getPositionPercent();
        mark.mDate = System.currentTimeMillis();
        mark.mID = DBAdapter.getInstance().insertBookMark(mark);
        mBookMarks.add(0, mark);
        return true;
    }

    public boolean addBookMarkAt(String summary, float offsetX, float offsetY) {
        return addBookMark(summary, offsetX, offsetY);
    }

    public boolean removeBookMarks(ArrayList<BookMark> marks) {
        if (marks == null || marks.isEmpty()) {
            return false;
        }
        for (BookMark mark : new ArrayList<BookMark>(marks)) {
            DBAdapter.getInstance().deleteBookMark(mark.mID);
            mBookMarks.remove(mark);
        }
        return true;
    }

    // ---- highlights, notes and ideas ----

    public List<BookHighLight> getHighlights() {
        return mHighlights;
    }

    /**
     * Highlights the engine's current selection (or the given highlight) in color. Returns the
     * highlight's id, or -1 when there is nothing to highlight.
     */
    public long addHighlight(BookHighLight highLight, int color) {
        BookHighLight item = highLight != null ? highLight : fromSelection();
        if (item == null) {
            return -1;
        }
        item.color = color;
        if (item.id < 0) {
            item.id = System.currentTimeMillis();
        }
        if (!mHighlights.contains(item)) {
            mHighlights.add(item);
        }
        if (mCore != null) {
            mCore.exitHighlight();
        }
        return item.id;
    }

    /** A note is a highlight that carries a remark. */
    public long addNote(BookHighLight highLight, int color) {
        return addHighlight(highLight, color);
    }

    public void updateHighlight(BookHighLight highLight, int color) {
        if (highLight != null) {
            highLight.color = color;
        }
    }

    public void deleteHighlight(BookHighLight highLight) {
        mHighlights.remove(highLight);
    }

    /** Removes the highlights that overlap the engine's current selection. */
    public void deleteSelectedHighlight() {
        BookHighLight selection = fromSelection();
        if (selection == null) {
            return;
        }
        for (BookHighLight item : new ArrayList<BookHighLight>(mHighlights)) {
            if (core.comparePosition(item.positionS, selection.positionE) <= 0
                    && core.comparePosition(item.positionE, selection.positionS) >= 0) {
                mHighlights.remove(item);
            }
        }
        if (mCore != null) {
            mCore.exitHighlight();
        }
    }

    public void clearHighlights() {
        mHighlights.clear();
        if (mCore != null) {
            mCore.clearHighlightItems();
        }
    }

    public void removeIdea(BookHighLight idea) {
        deleteHighlight(idea);
    }

    public void removeIdea(PercentIdeaBean idea) {
        mPercentIdeas.remove(idea);
    }

    private BookHighLight fromSelection() {
        if (mCore == null) {
            return null;
        }
        String start = mCore.getHighlightPosition(true);
        String end = mCore.getHighlightPosition(false);
        if (start == null || end == null) {
            return null;
        }
        BookHighLight item = new BookHighLight();
        item.bookId = mBookItem == null ? 0 : mBookItem.mID;
        item.positionS = start;
        item.positionE = end;
        item.summary = mCore.getHighlightContent(0, 200);
        item.percent = mCore.getPositionPercent();
        return item;
    }
}
