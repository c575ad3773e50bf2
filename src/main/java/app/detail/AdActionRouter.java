/*
 * Routes a tap on an ad or chapter-tail link to an action chosen by the link's scheme prefix.
 * handleAdLink is the main entry point. It checks the prefixes in a fixed order and hands each
 * match to a private helper, which downloads a chapter file or an EPUB, opens an author page, or
 * opens a plugin or store page. Anything it does not recognise is treated as a web address and
 * opened with an ACTION_VIEW intent. setBook and setChapPageAdId must be called before store or
 * plugin links are handled, because reportChapAdClick reads those fields and quietly sends nothing
 * when either is missing. openChapterAdAction and openGiftSend are separate entry points for
 * inserted-ad links and gift actions.
 */
package app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.reader.chapter.BookSource;
import textcheck.TextChecker;
import router.ActivityRouter;
import bookdownload.BookDownloadManager;
import download.DownloadTaskManager;
import applink.AppLinkRouter;
import store.StoreLauncher;
import eventlog.BookEventLog;

/**
 * AdActionRouter
 * Responsibility: 广告点击事件处理逻辑
 */
public class AdActionRouter {

    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";
    public static final String AD_ID_PARAM = "zyadid"; // 章节点击数据统计

    /**
     * Query keys read by downloadChapter, where all three must be non-empty or no download starts;
     * downloadEpub reads only the book id.
     */
    public static final String BOOK_ID_PARAM = "bookid";
    public static final String CHAP_ID_PARAM = "chapid";
    public static final String BOOK_NAME_PARAM = "bookname";


    // Chapter ad tracking
    public String chapPageAdId;

    // Dependencies
    public BookSource book;

    /**
     * reportChapAdClick reads this field, not the bs argument that callers pass to handleAdLink.
     */
    public void setBook(BookSource book) {
        this.book = book;
    }

    public void setChapPageAdId(String id) {
        this.chapPageAdId = id;
    }

    /**
     * Parses the link's query, builds the download URL from the numeric book and chapter ids, and
     * saves the file as the book dir plus the raw book name plus ".ebk3". Example:
     * bookid=12&chapid=3&bookname=《A》 gives the path <bookDir>《A》.ebk3, while the toast shows "A".
     * Any exception, such as a non-numeric id, is caught and printed, and no download starts.
     */
    private void downloadChapter(String chapUrl) {

        if(null == chapUrl) {
            return;
        }

        try {
            Uri uri = Uri.parse(chapUrl);
            String bookId = uri.getQueryParameter(BOOK_ID_PARAM);
            String chapId = uri.getQueryParameter(CHAP_ID_PARAM);
            String bookName = uri.getQueryParameter(BOOK_NAME_PARAM);
            String payKey = uri.getQueryParameter("pk");

            if(TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapId) || TextUtils.isEmpty(bookName)) {
                return;
            }

            // Integer.parseInt throws on a non-numeric or out-of-int-range id; the catch below
            // swallows the error and the method does nothing.
            int bookIdInt = Integer.parseInt(bookId);
            int chapIdInt = Integer.parseInt(chapId);

            String httpUrl = Util.getBookChapDownloadURL(bookIdInt, chapIdInt);

            // 附加 pk 参数
            if(!TextUtils.isEmpty(payKey)) {
                // The pay key is joined with a leading "&" and is not encoded.
                httpUrl += "&pk=" + payKey;
            }
            String url = URL.appendURLParam(httpUrl);

            // The file name keeps the 《》 marks; they are stripped only afterwards, and only for
            // the toast text.
            String bookChapIdentifty = bookName;
            String bookDir = PATH.getBookDir();
            String path = bookDir + bookChapIdentifty + ".ebk3";
            // The name comes from the link, so ".." segments or separators could point the path
            // outside the book dir; isInsideDir rejects such a path before anything is written.
            if (!isInsideDir(bookDir, path)) {
                return;
            }
            bookName = bookName.replace("《", "");
            bookName = bookName.replace("》", "");
            // An existing file only triggers a "book exists" toast; otherwise the download is
            // queued with zeroed version and resource values.
            if(FILE.isExist(path)) {
                APP.showToast(APP.getString(R.string.txt_tip_bookexits) + bookName);
            }else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("getDRMAuth", false);
                params.put("bookVersion", 0);
                params.put("resourceName", "");
                params.put("resourceId", 0);
                params.put("resourceType", 0);
                params.put("resourceVersion", 0);
                BookDownloadManager.getInstance().addDownload(bookIdInt, path, 0, "", url, params);
                APP.showToast(R.string.txt_tip_addbooktodownload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and links, and then compared by prefix
     * with a trailing separator appended. Example: base /books accepts /books/a.ebk3 but rejects
     * /books2/a.ebk3 and /books/../x. A path equal to the base itself returns false. An
     * IOException also returns false, so the caller aborts.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only the book id comes from the link; the file name comes from the caller, which is the
     * current BookItem's name. With no network it shows a toast and starts nothing. Otherwise it
     * starts the download and opens a cancelable progress dialog.
     */
    private void downloadEpub(String bookName, String chapUrl) {

        if(null == chapUrl) {
            return;
        }

        try {

            Uri uri = Uri.parse(chapUrl);
            String bookId = uri.getQueryParameter(BOOK_ID_PARAM);

            if(TextUtils.isEmpty(bookId) || TextUtils.isEmpty(bookName)) {
                return;
            }

            int bookIdInt = Integer.parseInt(bookId);

            // The pay key is fixed to EPS here, unlike the chapter path, which takes it from the
            // link.
            String httpUrl = BookDownloadManager.getInstance().getEpubDownloadUrl(bookIdInt) + "&pk=EPS";

            String url = URL.appendURLParam(httpUrl);

            String bookChapIdentifty = bookName;
            String path = PATH.getBookDir() + bookChapIdentifty + ".epub";
            bookName = bookName.replace("《", "");
            bookName = bookName.replace("》", "");
            if (Device.getNetType() == Device.NET_NONE) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            DownloadTaskManager.getInstance().startDownload(url, path, 4);
            // The dialog is given path as its tag, and onCancel casts that tag back and cancels
            // the download by it, so the file path serves as the download id.
            APP.showProgressDialog(APP.getString(R.string.dealing_tip),
                    new APP.ProgressCancelListener() {

                        @Override
                        public void onCancel(Object object) {
                            String downloadID = (String) object;
                            DownloadTaskManager.getInstance().cancelDownload(downloadID);
                        }
                    }, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything after the gift-author prefix is passed to ActivityRouter.open as the target, with
     * the localChapterTail flag set in the bundle; a blank remainder opens nothing.
     */
    private void openGiftAuthor(String url) {

        if(null == url) {
            return;
        }

        try {
            String bookId = url.replace("iReaderGiftAuthor://", "");
            Bundle bundle = new Bundle();
            bundle.putBoolean("localChapterTail", true);
            if (!TextChecker.isBlank(bookId)) {
                ActivityRouter.open(true, PluginRely.getCurrActivity(), bookId, bundle, -1, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 广告链接点击统计（当前只读取书籍、章节与广告 id）
     */
    private void trackAdLink(BookSource bs, String url) {
        if(bs != null) {
            BookItem bookItem = bs.getBookItem();
            if(bookItem != null) {
                String bookName = bookItem.mName;
                String bookId = String.valueOf(bookItem.mBookID);
            }
            String chapterId = String.valueOf(bs.getChapterId());
        }


        if(null == url) {
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            String adId = uri.getQueryParameter(AD_ID_PARAM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a reading-page click event for the current chapter ad, using the book id and name from
     * the book field. It returns early when book, its item or chapPageAdId is missing.
     */
    private void reportChapAdClick() {
        LOG.D("chapad2", "reportChapAdClickEvent mBook: " + book + " mChapPageAdId: " + chapPageAdId);
        if(book == null || book.getBookItem() == null || TextUtils.isEmpty(chapPageAdId)) {
            return;
        }

        String bookId = "" + book.getBookItem().mBookID;
        String bookName = book.getBookItem().mName;

        Map<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "reading");
        params.put("page_name", bookName);
        params.put("page_key", bookId);
        params.put("cli_res_type", "ad");
        params.put("cli_res_id", chapPageAdId);
        BEvent.clickEvent(params, true, null);
        LOG.D("chapad2", "reportChapAdClickEvent done, bookId: " + bookId + " bookName: " + bookName + " mChapPageAdId: " + chapPageAdId);
    }

    // ========== 打开跳转页面 ==========

    /**
     * 打开插入广告页面操作
     *
     */
    public void openChapterAdAction(Context context, String url) {
        if(TextUtils.isEmpty(url)) {
            return;
        }

        url = url.replace("iReaderChapAdv://", "");
        String[] urlAr = url.split("@");
        if(urlAr.length < 2) {
            return;
        }
        String actionType = urlAr[0].replace("actionType.", "");
        String outUrl = urlAr[1].replace("url=", "");
        if(actionType.equals("2")) {
            StoreLauncher.launch(outUrl.replace("iReaderStore://", HTTP_PREFIX), "");
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outUrl));
            context.startActivity(intent);
        }
    }

    // ========== 打开礼物相关页面 ========== 

    public void openGiftSend(Activity activity, String urlType, int bookItemID, String mBookItemName, int mCurrentChapterID) {
        // Only the two exact urlType values act; anything else is ignored. Type 1 opens the gift
        // dialog fragment with orientation and multi-window flags, and type 2 opens the full gift
        // page. Both pass the same request code and log their own event.
        if(TextUtils.isEmpty(urlType)) {
            return;
        }

        if(urlType.equals("iReaderGiftSend://1")) {
            Bundle b = new Bundle();
            b.putString("id", String.valueOf(bookItemID));
            b.putInt("chapterId", mCurrentChapterID);
            b.putInt("fromType", 2);
            b.putString("name", mBookItemName);
            b.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            b.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
            b.putBoolean("isShowFinishAnim", false);
            b.putBoolean("isFullScreenContent", false);
            ActivityRouter.open(false, activity, ActivityRouter.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftDialogFragment", b, 8457,  true);
            // Passing zero animations suppresses the transition when the dialog-style page opens.
            Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);

            BookEventLog.logGiftDialog(String.valueOf(bookItemID), mBookItemName);
        } else if(urlType.equals("iReaderGiftSend://2")) {
            Bundle b = new Bundle();
            b.putString("id", String.valueOf(bookItemID));
            b.putInt("chapterId", mCurrentChapterID);
            b.putInt("fromType", 2);
            b.putString("name", mBookItemName);
            ActivityRouter.open(true, activity, ActivityRouter.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", b, 8457,  true);

            BookEventLog.logGiftPage(String.valueOf(bookItemID), mBookItemName);
        }
    }

    // ========== 广告链接处理操作 ========== 
    
    /**
     * 处理广告链接点击
     * @param context 上下文
     * @param bs 当前书籍信息
     * @param url 广告链接
     */
    public void handleAdLink(Context context, BookSource bs, String url) {
        // The host rewrite runs before the prefix checks. The first prefix that matches wins, and
        // anything left over falls through to the web branch. A null url throws inside the try and
        // is swallowed. Video and audio links are consumed with no action. Only the store and
        // plugin/page branches call reportChapAdClick.
        try {
            url = url.replace("ad-legacy.example", "ad-redirect.example");
            if (url.startsWith("iReaderStore://")) { // 书城
                url = url.replace("iReaderStore://", HTTP_PREFIX);
                ActivityRouter.open(true, APP.getCurrActivity(), url, null, -1, true);
                reportChapAdClick();
                return;
            }

            if (url.startsWith("iReaderAdVideo://")) { // 视频
                return;
            }

            if (url.startsWith("iReaderAudio://")) { // 音频
                return;
            }

            if (url.startsWith("iReaderApp://")) { // 打开物料
                AppLinkRouter.open(APP.getCurrActivity(),url);
                trackAdLink(bs, url);
                return;
            }

            if(url.startsWith("iReaderChap://")) { // 下载章节
                downloadChapter(url);
                return;
            }

            if(url.startsWith("iReaderGiftAuthor://")) { // 打开作者相关信息
                openGiftAuthor(url);
                return;
            }

            if(url.startsWith("iReaderEpub://")) { // 主动下载epub版本
                // EPUB links need the current book item, because the file name is taken from it
                // rather than from the link.
                if (bs != null && bs.getBookItem() != null){
                    downloadEpub(bs.getBookItem().mName, url);
                }
                return;
            }

            if (url.startsWith("plugin://") || url.startsWith("page://")) { // 扩展 物料
                ActivityRouter.open(true, APP.getCurrActivity(), url, null, -1, true);
                reportChapAdClick();
                return;
            }

            if (!url.startsWith("/")
                    && !url.toLowerCase().startsWith(HTTP_PREFIX)
                    && !url.toLowerCase().startsWith(HTTPS_PREFIX)) { // 其他网页
                url = HTTP_PREFIX + url;
            }
            APP.clearBookStatus();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // 外部程序无法打开URL
            e.printStackTrace();
        }
    }
}
