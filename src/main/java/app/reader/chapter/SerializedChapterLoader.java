/*
 * Fetches serialized EPUB chapters on demand and reports the results to a ChapterListener.
 * loadChapter, refresh and prefetchChapters all go through loadSerializedChapter. That method
 * skips preloads past the chapter count or already on disk, logs the request and asks
 * ChapterDownloadManager for the chapter. Its download callback ends a preload by calling
 * onComplete. For a normal load it reports the chapter as loaded only if the file exists, and
 * otherwise reports failure with the returned error code and message. loadChapter stores the
 * listener, and its callback records the chapter index. refresh reloads that recorded chapter, and
 * prefetchChapters preloads the next three chapters with no callback or listener.
 */
package app.reader.chapter;

import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

import autobuy.ChapterDownloadManager;
import callback.ChapterCallback;
import chapfee.ChapFeeLogger;
import download.DownloadCallback;
import download.DownloadResult;

/**
 * Download-on-demand chapter loading for serialized EPUB books.
 */
class SerializedChapterLoader extends ChapterLoader {

    /**
     * Set only by the completion callback built in loadChapter. It starts at 0, so a refresh
     * before any completion reloads chapter 0.
     */
    private int lastChapter = 0;

    public SerializedChapterLoader(com.torbedor.iReader.read.Book.BookModel book) {
        super(book);
    }

    private void loadSerializedChapter(final int bookId, final int chapter,
                                       final boolean preload, final ChapterCallback callback,
                                       final ChapterListener listener) {
        // The chapter-count bound applies only to preloads without a callback, as from
        // prefetchChapters. With 10 chapters, a prefetch of index 10 stops here.
        if (preload && callback == null) {
            if (book != null && chapter >= book.getChapterCount())
                return;
        }
        // An existing file ends only a preload; a normal load still downloads so that its listener
        // gets a result.
        if (FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapter))) {
            if (preload) {
                return;
            }
        }
        ChapFeeLogger.getInstance().begin();
        // The log shows a 1-based chapter number, so index 0 appears as chapter=1.
        ChapFeeLogger.getInstance().log("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + (chapter + 1));
        ChapterDownloadManager.getInstance().downloadChapter(bookId, chapter, preload, new DownloadCallback() {
            @Override
            public void update(DownloadResult task, boolean sucess, Object obj) {
                // Preload results are not inspected. onComplete fires only when both a listener
                // and a callback were given, so prefetch calls report nothing.
                if (preload) {
                    if (listener != null && callback != null) {
                        callback.onComplete();
                    }
                    return;
                }
                int chapterId = -1;
                String errorMessage = "";
                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    // optInt gives 0 when errorCode is absent; the value is passed to
                    // onChapterFailed as its first argument.
                    chapterId = jsonObject.optInt("errorCode");
                    errorMessage = jsonObject.optString("errorMessage");
                }
                // A failure with an empty error message reports nothing to the listener.
                if (sucess || !errorMessage.isEmpty()) {
                    // Success still requires the chapter file on disk; a success without the file
                    // is reported as a failure.
                    boolean isHasChapterData = sucess ? FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapter)) : false;
                    if (isHasChapterData) {
                        if (listener != null) {
                            listener.onChapterLoaded(bookId, chapter);
                        }
                    } else {
                        if (listener != null) {
                            listener.onChapterFailed(chapterId, errorMessage, obj);
                        }
                    }
                }
            }
        }, callback);
    }

    @Override
    public void loadChapter(int bookId, int chapter, boolean preload, ChapterListener listener) {
        this.listener = listener;
        loadSerializedChapter(bookId, chapter, preload, new ChapterCallback() {
            @Override
            public void onComplete() {
                lastChapter = chapter;
                listener.onPreloaded();
            }
        }, listener);
    }

    @Override
    public void prefetchChapters(int bookId, int chapter) {
        if (bookProperty == null)
            return;
        // The indexes are chapter+1 to chapter+3, and they use bookProperty's id rather than the
        // bookId argument.
        int nextFirst = chapter + 1;
        loadSerializedChapter(bookProperty.getBookId(), nextFirst, true, null, null);
        int nextTwo = chapter + 2;
        loadSerializedChapter(bookProperty.getBookId(), nextTwo, true, null, null);
        int nextThree = chapter + 3;
        loadSerializedChapter(bookProperty.getBookId(), nextThree, true, null, null);
    }

    @Override
    public void refresh() {
        // Reloads lastChapter as a normal load, using the listener stored by the last loadChapter
        // call.
        loadSerializedChapter(bookProperty.getBookId(), lastChapter, false, null, listener);
    }
}
