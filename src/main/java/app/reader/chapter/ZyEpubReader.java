/*
 * Reader type 5 for EPUB-style books, opened by the layout core from the book file plus a path
 * resolved from the book id. getStreamHandler serves resources from the opened book to an output
 * stream and supports byte ranges. prepareBook opens the book and extracts the cover when none
 * exists yet. openPosition copies book and magazine metadata into the book item and the database,
 * then inserts cover pages. Trial books also get a download page before the saved position opens.
 */
package app.reader.chapter;

import android.net.Uri;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import bookpath.BookPathUtil;
import stream.StreamHandler;
import stream.StreamUtil;
import util.BitmapFetcher;

public class ZyEpubReader extends ChapterFooterReader {

    public String bookPath;
    /**
     * Holds the resource stream of the request being written; writeResource closes it in its
     * finally block.
     */
    public InputStream resStream;

    public ZyEpubReader(String path) {
        super(path);
    }

    /**
     * Fills a missing book id from the file's own property and writes it back into the book item.
     * Returns null when no id can be found or no file exists at the resolved path.
     */
    private String resolveBookPath() {
        if (bookItem.mBookID == 0) {
            Book_Property bp = LayoutCore.getFileBookProperty(bookItem.mFile);
            if (bp == null || bp.getBookId() == 0) return null;
            if (bp.getBookId() != 0) {
                bookItem.mBookID = bp.getBookId();
            }
        }
        String path = BookPathUtil.getBookPath(bookItem.mBookID);
        if (FILE.isExist(path)) return path;
        return null;
    }

    @Override
    public StreamHandler getStreamHandler() {
        // Created once and reused for every later call.
        if (streamHandler == null) {
            streamHandler = new StreamHandler() {
                @Override
                public boolean writeResource(OutputStream os, String url,
                                             int rangeStart, int rangeEnd) throws IOException {
                    Uri uri = Uri.parse(url);
                    // The resource is named by the "path" query parameter. If it is missing or
                    // empty, an error is written and the method returns false.
                    String resPath = uri.getQueryParameter("path");
                    if (resPath == null || resPath.equals("")) {
                        StreamUtil.writeError(os, url);
                        return false;
                    }
                    String mime = StreamUtil.getMimeType(resPath);
                    // Copies through a 10 × 1024 = 10,240-byte buffer.
                    byte[] data = new byte[10 * 1024];
                    int validLen = 0;

                    resStream = layoutCore.createResStream(resPath);
                    try {
                    int total = resStream.available();
                    // A negative rangeStart means the whole resource: a plain header with the
                    // available length, then a copy until read returns no more bytes.
                    if (rangeStart < 0) {
                        StreamUtil.writeHeader(os, resStream.available(), mime);
                        while ((validLen = resStream.read(data)) > 0) {
                            os.write(data, 0, validLen);
                        }
                        os.flush();
                        os.close();
                        return false;
                    }
                    resStream.skip(rangeStart);

                    // The end is clamped to the stream length. With a total of 5,000 and a range
                    // of 1,000 to 8,000, end becomes 5,000 and len becomes 4,000.
                    int end = (rangeEnd <= total) ? rangeEnd : total;
                    int len = end - rangeStart;

                    // The last argument is read after the skip, so it is the count of remaining
                    // bytes, 4,000 in the example above.
                    StreamUtil.writeRangeHeader(os, len, mime, rangeStart, end,
                            resStream.available());

                    while (len > 0) {
                        // Each read asks for at most the buffer size or the bytes still owed,
                        // whichever is smaller.
                        validLen = resStream.read(data, 0, Math.min(data.length, len));
                        os.write(data, 0, validLen);
                        len -= validLen;
                    }
                    os.flush();
                    os.close();
                    // Every return path of writeResource gives false.
                    return false;
                    } finally {
                        // The resource stream is closed even when writing throws.
                        resStream.close();
                    }
                }

                @Override
                public boolean supportsRange() {
                    return true;
                }

                @Override
                public boolean isOpen() {
                    // Counts as open only while the layout core reports the book open.
                    return layoutCore.isBookOpened();
                }
            };
        }
        return streamHandler;
    }

    @Override
    public int getReaderType() {
        return 5;
    }

    @Override
    public boolean isSerialBook() {
        // Magazines count as serial books.
        return bookItem.isMagazine();
    }

    @Override
    public boolean isZyEpub() {
        return bookProperty != null && bookProperty.isZYEpub();
    }

    @Override
    public boolean isZyEpubTrail() {
        return bookProperty != null && bookProperty.isZYEpubTrail();
    }

    @Override
    public int prepareBook() {
        layoutCore.setChapterPatchLoadCallback(this);
        // The resolved path may be null when no id or file exists; openBook receives it as is.
        int result = layoutCore.openBook(bookItem.mFile, resolveBookPath());

        // A cover is looked for only when the cover path is null or empty.
        if (bookItem.mCoverPath == null || "".equals(bookItem.mCoverPath)) {
            String coverPath = PATH.getCoverPathName(bookItem.mFile);
            File bookCoverFile = new File(coverPath);
            if (!bookCoverFile.exists()) {
                // The cover is extracted to a .tmp file, converted into the final path, and the
                // temp file is deleted. If extraction or conversion fails, the cover path stays
                // unset.
                String tempCoverFile = coverPath + ".tmp";
                boolean success = core.extractCover(bookItem.mFile, tempCoverFile);
                if (success) {
                    try {
                        BitmapFetcher.convert(tempCoverFile, coverPath);
                        FILE.delete(tempCoverFile);
                        bookItem.mCoverPath = coverPath;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An existing cover file is reused without extracting again.
                bookItem.mCoverPath = coverPath;
            }
        }

        // The open result is also kept in bookOpenResult so other code can read it later.
        bookOpenResult = result;
        return bookOpenResult;
    }

    @Override
    public boolean openPosition() {
        if (layoutCore == null) return false;
        bookProperty = layoutCore.getBookProperty();

        if (bookProperty != null) {
            bookItem.mAuthor = bookProperty.getBookAuthor();
            bookItem.mName = bookProperty.getBookName();
            bookItem.mBookID = bookProperty.getBookId();
            bookItem.mType = bookProperty.getBookType();
            bookItem.mResourceId = bookProperty.getBookMagazineId();
            bookItem.mResourceType = bookProperty.getZYBookType();
            bookItem.mResourceName = bookProperty.getBookMagazineName();
            // Opening resets the new-chapter count to 0 and sets the over status to 1 before the
            // database update.
            bookItem.mNewChapCount = 0;
            bookItem.mBookOverStatus = 1;
            DBAdapter.getInstance().updateBook(bookItem);
        }

        initLayout();

        // Slot 1 gets cover.xhtml and slot 2 gets cover_vertical.xhtml.
        layoutCore.insertCover(1,
                PATH.getCoverDir() + "cover.xhtml");
        layoutCore.insertCover(2,
                PATH.getCoverDir() + "cover_vertical.xhtml");

        initChapterCache();

        // isZyEpubTrail returns false for a null property, so bookProperty is non-null inside this
        // block.
        if (isZyEpubTrail()) {
            layoutCore.insertEpubDownload(
                    PATH.getCoverDir() + "totalbookdown.xhtml",
                    "iReaderEpub://book?bookid=" + bookProperty.getBookId());
        }

        onBookOpened();

        return layoutCore.openPosition(position, positionRatio);
    }
}
