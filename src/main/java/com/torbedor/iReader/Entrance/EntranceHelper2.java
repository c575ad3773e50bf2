package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;

/**
 * 打开书籍和链接的入口。
 */
public class EntranceHelper2 {

    /** 冷启动推荐打开书籍时的来源 */
    public static final String COLD_REC_SOURCE = "cold_rec";

    /** 打开链接；source 非空时作为来源（from）带给页面 */
    public static void openUrl(String url, String source) {
        Bundle args = null;
        if (!TextUtils.isEmpty(source)) {
            args = new Bundle();
            args.putString(Activity_BookBrowser_TXT.KEY_FROM, source);
        }
        EntranceRouter.route(APP.getCurrActivity(), url, args, true, -1);
    }

    /**
     * 网页里的“去阅读”：书在本地时直接打开，否则进书籍详情页
     */
    public static void gotoRead(String bookId, String encStr, String previousPage) {
        int id;
        try {
            id = Integer.parseInt(bookId);
        } catch (Exception e) {
            return;
        }
        Bundle data = new Bundle();
        if (!TextUtils.isEmpty(previousPage)) {
            data.putString(Activity_BookBrowser_TXT.KEY_FROM, previousPage);
        }
        if (!TextUtils.isEmpty(encStr)) {
            data.putString(Activity_BookBrowser_TXT.KEY_OPEN_EXTRA, encStr);
        }
        openBook(id, data);
    }

    /**
     * 按书籍 id 打开：bundle 里没有文件路径时查书架；本地没有文件时进书籍详情页
     */
    public static void openBook(int bookId, Bundle bundle) {
        Bundle data = bundle == null ? new Bundle() : bundle;
        String path = data.getString(Activity_BookBrowser_TXT.KEY_FILE_PATH);
        if (TextUtils.isEmpty(path)) {
            BookItem book = DBAdapter.getInstance().queryBookID(bookId);
            if (book != null) {
                path = book.mFile;
            }
        }
        if (TextUtils.isEmpty(path) || !FILE.isExist(path)) {
            EntranceRouter.route(APP.getCurrActivity(),
                    URL.appendURLParam(URL.URL_BOOK_ONLINE_DETAIL + bookId), null, true, -1);
            return;
        }
        data.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, path);
        data.putInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, bookId);
        PluginRely.openBook(data, true);
    }

    /**
     * 用指定的阅读页打开本地文件；from 为打开来源，阅读页不读取它
     */
    public static void openBook(Activity activity, String filePath, int from, Class<?> browserClass) {
        if (activity == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        Intent intent = new Intent(activity, browserClass != null ? browserClass : Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, filePath);
        activity.startActivity(intent);
    }

    /** 打开书架上的书并跳到第 chapterId 章（从 1 数起） */
    public static void openBookChapter(BookItem book, int chapterId) {
        if (book == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, book.mFile);
        data.putInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, book.mBookID);
        data.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, Math.max(0, chapterId - 1));
        PluginRely.openBook(data, true);
    }
}
