/*
 * Reader type 10 for chapter-based books whose chapters may be absent from the book file and
 * stored as separate files per chapter. getChapters uses an EBK3 chapter list object for online
 * books and the base list otherwise. onChapterPreview calls cacheChapters, which queues or
 * downloads upcoming chapters that are still missing. openPosition copies the core's book property
 * into the book item and the database, then inserts cover pages and sets up the chapter cache. It
 * also appends an already downloaded start chapter before opening the saved position.
 */
package app.reader.chapter;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.chap.EBK3_ChapterList_XML;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import chapdownload.ChapterCacheManager;
import chapdownload.ChapterDownloader;

public class Ebk3BookReader extends ChapterFooterReader {

    /**
     * Created on the first online getChapters call and read afterwards for the page view count and
     * the version.
     */
    public EBK3_ChapterList_XML ebk3ChapterList;

    public Ebk3BookReader(String path) {
        super(path);
    }

    /**
     * A chapter counts as stored when the file at the path built from the book id and chapter
     * index exists. Without a property the answer is false.
     */
    public static boolean isChapFileExist(Book_Property bookProperty, int index) {
        if (bookProperty == null) return false;
        File file = new File(PATH.getChapPathName(bookProperty.getBookId(), index));
        return file.exists();
    }

    private boolean isMissingChapter(int index) {
        return layoutCore.isMissingChap(index);
    }

    /**
     * Returns true when the book file itself is absent. Returns false when the core finds the
     * chapter inside the book. Otherwise returns true unless a separate chapter file exists; a
     * null property therefore means a download is needed.
     */
    public static boolean isChapNeedDownload(String positionInfo, int index) {
        Book_Property bp = LayoutCore.getFileBookProperty(positionInfo);
        File bookFile = new File(positionInfo);
        if (!bookFile.exists()) return true;
        if (core.hasChap(positionInfo, index)) return false;
        return !isChapFileExist(bp, index);
    }

    @Override
    public int getReaderType() {
        return 10;
    }

    @Override
    public ArrayList<ChapterItem> getChapters(boolean isReload) {
        // Offline books, or books with no property, use the base chapter list.
        if (bookProperty == null || !bookProperty.isOnline()) {
            return super.getChapters(isReload);
        }

        // The first online call returns the result of init and ignores isReload; later calls pass
        // isReload through.
        if (ebk3ChapterList == null) {
            ebk3ChapterList = new EBK3_ChapterList_XML(bookItem);
            return ebk3ChapterList.init();
        }

        return ebk3ChapterList.getChapters(isReload);
    }

    @Override
    public int getChapListPv() {
        if (ebk3ChapterList == null) return 0;
        return ebk3ChapterList.mChapListPvs;
    }

    @Override
    public int getChapListVersion() {
        if (ebk3ChapterList == null) return 0;
        // Prefers a positive server version, otherwise the local one. Server 0 and local 7 give 7.
        return (ebk3ChapterList.mServerChapListVersion > 0)
                ? ebk3ChapterList.mServerChapListVersion
                : ebk3ChapterList.mLocalChapListVersion;
    }

    @Override
    public boolean isSerialBook() {
        return bookItem != null && bookItem.mType == 10;
    }

    public boolean needCacheChap(int index) {
        // True only when the core lacks the chapter and no downloaded file exists for it.
        return isMissingChapter(index) && !isChapFileExist(bookProperty, index);
    }

    /**
     * Covers chapters from start = index + 1 up to but not including start plus the configured
     * cache length. The first batchSize missing chapters go to the cache manager while it has
     * capacity; later ones go to the downloader. With index 4, length 10 and batch 3, chapters 5
     * to 7 are queued and chapters 8 to 14 are downloaded, each only if still missing.
     */
    public void cacheChapters(int index) {
        if (bookProperty == null) return;
        LOG.E("LOG", "try cache:" + index);

        int start = index + 1;
        int end = start + ConfigMgr.getInstance().getReadConfig().mEbk3CacheChapLen;

        // Pending downloads and queued cache work are cleared first, so only the new window is
        // fetched.
        ChapterDownloader.getInstance().clearTasks(bookProperty.getBookId(), 1);
        ChapterCacheManager.getInstance().reset();

        List<Integer> chaps = new ArrayList<Integer>();

        int foot = ChapterCacheManager.getInstance().batchSize;
        ChapterCacheManager.getInstance().setBookId(bookProperty.getBookId());

        int i = start;
        // i is declared outside the loop, so the second loop resumes where this one stopped. A
        // capacity limit moves the rest to the downloader and no chapter is handled twice.
        for (; i < start + foot && i < end && ChapterCacheManager.getInstance().hasCapacity(); i++) {
            if (isMissingChapter(i) && !isChapFileExist(bookProperty, i)) {
                ChapterCacheManager.getInstance().enqueue(bookProperty.getBookId(), i);
            }
        }
        for (; i < end; i++) {
            if (isMissingChapter(i) && !isChapFileExist(bookProperty, i)) {
                chaps.add(i);
            }
        }

        for (int j = 0; j < chaps.size(); j++) {
            LOG.E("LOG", "cache" + chaps.get(j));
            ChapterDownloader.getInstance().download(bookProperty.getBookId(), chaps.get(j), 1);
        }
    }

    @Override
    public boolean openPosition() {
        if (layoutCore == null) return false;

        // The property can be null; the book item is then left as it was.
        bookProperty = layoutCore.getBookProperty();
        if (bookProperty != null) {
            bookItem.mAuthor = bookProperty.getBookAuthor();
            bookItem.mName = bookProperty.getBookName();
            bookItem.mBookID = bookProperty.getBookId();
            bookItem.mType = bookProperty.getBookType();
            DBAdapter.getInstance().updateBook(bookItem);
        }

        initLayout();

        layoutCore.insertCover(1, PATH.getCoverDir() + "copyright.xhtml");
        layoutCore.insertCover(2, PATH.getCoverDir() + "copyright.xhtml");

        initChapterCache();

        onBookOpened();

        String pos = position;
        // Positions with these two prefixes get "_text_" plus at most the first 64 characters of
        // the read summary. A 100-character summary adds 64 characters.
        if (pos != null
                && (pos.startsWith("|EBK3_byte_")
                || pos.startsWith("/EBK3_c_"))) {
            String summary = bookItem.mReadSumary;
            if (summary != null) {
                int len = summary.length() > 64 ? 64 : summary.length();
                summary = summary.substring(0, len);
                pos += "_text_" + summary;
            }
        }

        if (pos != null && !"".equals(pos)) {
            // If the start chapter is missing from the book but already downloaded, its file is
            // appended with type 10 before the position opens.
            int index = core.getPositionChapIndex(pos);
            if (isMissingChapter(index) && isChapFileExist(bookProperty, index)) {
                String chapPath = PATH.getChapPathName(bookItem.mBookID, index);
                layoutCore.appendChap(chapPath, 10, null);
            }
        }

        return layoutCore.openPosition(pos, positionRatio);
    }

    @Override
    public void onLayoutChanged(float offset, float margin) {
        // The new-chapter count is cleared before the base layout handling runs.
        bookItem.mNewChapCount = 0;
        super.onLayoutChanged(offset, margin);
    }

    @Override
    public void onChapterPreview(int index) {
        cacheChapters(index);
    }
}
