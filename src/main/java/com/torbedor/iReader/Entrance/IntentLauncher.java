package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.DeepLinkParser;

/**
 * Opens what an app deep link names (djireader://, androiddjireader://, djireadertf://):
 * <pre>
 *   /readbook?bookId=ID[&amp;launchType=..]   the book (local copy, else its detail page)
 *   /detail?bookId=ID                       the book's detail page
 *   any path with url=ADDRESS               that page inside the app
 * </pre>
 * Other links only bring the app to the front.
 */
public class IntentLauncher {

    public static void openFromAndroidScheme(Intent intent) {
        openFromScheme(null, intent);
    }

    /** activity may be null: the current activity is used. */
    public static void openFromScheme(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        open(activity, intent.getData());
    }

    public static boolean open(Activity activity, Uri uri) {
        if (uri == null) {
            return false;
        }
        Activity host = activity != null ? activity : APP.getCurrActivity();
        String path = DeepLinkParser.getPathOf(uri);
        String bookId = DeepLinkParser.getQueryParam(uri, "bookId");
        if (TextUtils.isEmpty(bookId)) {
            bookId = DeepLinkParser.getQueryParam(uri, "bid");
        }
        String url = DeepLinkParser.getQueryParam(uri, "url");
        if ("/readbook".equals(path) && !TextUtils.isEmpty(bookId)) {
            EntranceHelper2.gotoRead(bookId, null, DeepLinkParser.getQueryParam(uri, "launchType"));
            return true;
        }
        if ("/detail".equals(path) && !TextUtils.isEmpty(bookId)) {
            EntranceRouter.openDetail(host, bookId, true);
            return true;
        }
        if (!TextUtils.isEmpty(url) && host != null) {
            EntranceRouter.openUrl(host, url);
            return true;
        }
        return false;
    }
}
