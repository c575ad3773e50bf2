package detail;

import android.app.Activity;
import android.text.TextUtils;

import book.BookController;
import browser.BrowserLauncher;

/**
 * Follows the links a page of the book carries (web pages, chapter ads, gifts) for the open book.
 */
public class PageTurner {

    private BookController mBook;

    public void bind(BookController book) {
        mBook = book;
    }

    /** A link of the page: web addresses open in the app's web page. */
    public void handleUrl(Activity activity, BookController book, String url) {
        if (book != null) {
            mBook = book;
        }
        openUrl(activity, book, url);
    }

    public void openUrl(Activity activity, BookController book, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        BrowserLauncher.open(activity, url);
    }

    /** The address of a chapter ad, after its scheme prefix. */
    public void openChapterAd(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int start = url.indexOf("://");
        String target = start >= 0 ? url.substring(start + 3) : url;
        if (target.startsWith("http")) {
            BrowserLauncher.open(activity, target);
        }
    }

    /** Opens the gift page of the book at the reader's chapter. */
    public void sendGift(Activity activity, String url, int bookId, String bookName, int chapterIndex) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        int query = url.indexOf('?');
        String params = "bookId=" + bookId + "&chapterId=" + (chapterIndex + 1);
        BrowserLauncher.open(activity, url + (query >= 0 ? "&" : "?") + params);
    }
}
