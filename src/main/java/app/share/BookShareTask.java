/*
 * Builds and starts a book share. shareBook classifies the BookItem by its type, book ID and
 * download state, and stops with a toast for books it treats as local. It then picks a cover path
 * and wraps the title, link, cover and file into a MessageReqBook. Before handing that request to
 * Share, it fills resource fields from the catalog database to log a share event; it passes itself
 * as status object along with the inherited statusListener. Results come back through
 * onShareStatus, which runs the parent handling and then the onShareDone hook that subclasses
 * override.
 */
package app.share;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.MessageReqBook;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import cloud.CloudResourceUtil;
import link.BookLinkBuilder;
import util.BitmapFetcher;
import util.StringUtils;

import org.json.JSONObject;

/**
 * 书籍分享对象
 */

public class BookShareTask extends  ShareStatus {
    public BookShareTask() {
        super();
    }


    /**
     * A null item returns silently. bookName and bookId are set on the inherited fields before any
     * check, so they stay set even when the book is later rejected. pos goes both into the request
     * and into the logged event.
     */
    public void shareBook(BookItem bookItem, Activity mAct, String pos) {
        if (bookItem == null) {
            return;
        }

        String title = bookItem.mName;
        String desc = bookItem.mName;
        bookName = bookItem.mName;
        bookId = bookItem.mBookID;
        boolean isCloudBook = false;
        boolean isLocalBook = false;
        int type = bookItem.mType;
        // Type 5 counts as cloud only with a nonzero book ID, a size CloudResourceUtil accepts and
        // download status 0. A nonzero ID failing those checks is neither local nor cloud, so it
        // is still shared but takes its cover from the book file. Types 24, 8, 9, 10, 26, 27 and
        // 28 are shareable; every other type is local.
        if (type == 5) {
            // 没有书号的书不能分享
            if (bookId == 0) {
                isLocalBook = true;
            } else if (CloudResourceUtil.isValidSize(bookItem.mDownTotalSize)
                    && (bookItem.mDownStatus == 0)) {
                isCloudBook = true;
            }
        } else if (type == 24 || type == 8 || type == 9
                || type == 10 || type == 26
                || type == 27 || type == 28) {
            isLocalBook = false;
        } else {
            isLocalBook = true;
        }
        // 本地书不能分享
        if (isLocalBook) {
            APP.showToast(R.string.share_local_book_tips);
            return;
        }
        title = PATH.getBookNameNoQuotation(title);
        // The description is ShareUtil's default format string filled with the title after
        // PATH.getBookNameNoQuotation.
        desc = String.format(ShareUtil.getDefault(), title);
        String path = bookItem.mCoverPath;
        if (bookItem.mBookID != 0)
        {
            // Books with an ID use the cloud cover only when the book is cloud and that file
            // exists; otherwise the cover path is derived from the book file.
            path = CloudResourceUtil.getCoverPath(bookItem.mReadPosition);
            if (!isCloudBook || !FILE.isExist(path))// 封面
            {
                path = PATH.getBookCoverPath(bookItem.mFile);
            }
        } else {
            // Without a book ID the stored cover is kept, except that a path ending in .bmp is
            // swapped for the default cover path.
            if (!StringUtils.isEmpty(path)
                    && path.endsWith(".bmp")) {
                path = ShareUtil.getDefaultCoverPath();
            }
            if (FILE.isExist(path)) {
                // Covers whose FILE.getSize exceeds 512000 are reloaded at the width and height of
                // the default cover drawable. They are saved in the cache dir under the MD5 of the
                // original path, so one source path always maps to one cache file; smaller or
                // missing files keep their path.
                if (FILE.getSize(path) > 512000L) {
                    String newPath = PATH.getCacheDir()
                            + MD5.getMD5(path);
                    Bitmap bTmp = VolleyLoader
                            .getInstance()
                            .get(mAct,
                                    R.drawable.cover_default_new);
                    bTmp = VolleyLoader.getInstance().get(
                            path, bTmp.getWidth(),
                            bTmp.getHeight());
                    BitmapFetcher.save(bTmp,
                            newPath);
                    path = newPath;
                }
            }
        }
        try {
            MessageReqBook req = new MessageReqBook(title, desc,
                    desc, pos, ShareUtil.getTypeBook(),
                    BookLinkBuilder.build(bookItem.mBookID), path,
                    bookItem.mFile);
            req.mAuthor = bookItem.mAuthor;
            req.mBookName = bookItem.mName;
            req.mBookId = bookItem.mBookID;
            JSONObject obj = new JSONObject();
            // The payload holds the book ID as a string, e.g. {"id":"123"} for ID 123.
            obj.put("id", bookItem.mBookID + "");
            req.add(obj.toString());

            // 记录电子书分享量
            JSONObject audioBookObj = new JSONObject();
            audioBookObj.put("pos", pos);
            String id = String.valueOf(bookItem.mBookID);
            // For type 5 the catalog row for mID supplies resource type, name, id and version,
            // written back onto the BookItem. Query errors are swallowed and the cursor goes to
            // Util.close in every case.
            if (bookItem.mType == 5) {
                // 从数据库读取资源信息
                Cursor cursor = null;
                try {
                    cursor = DBAdapter.getInstance().queryCatalogItemById(
                            bookItem.mID);
                    if (cursor.moveToFirst()) {
                        bookItem.mResourceType = cursor.getInt(cursor
                                .getColumnIndex("resource_type"));
                        bookItem.mResourceName = cursor.getString(cursor
                                .getColumnIndex("resource_name"));
                        bookItem.mResourceId = cursor.getInt(cursor
                                .getColumnIndex("resource_id"));
                        bookItem.mResourceVersion = cursor
                                .getInt(cursor
                                        .getColumnIndex("resource_version"));
                    }
                } catch (Exception e) {
                } finally {
                    Util.close(cursor);
                }
            }
            // Resource type 1 logs the resource ID instead of the book ID, e.g. book 100 with
            // resource 7 is logged with id "7".
            if (bookItem.mResourceType == 1) {
                id = String.valueOf(bookItem.mResourceId);
            }
            audioBookObj.put("id", id);
            BEvent.event("share", audioBookObj.toString());
            // When the request reports neither isLocal nor isNet, its image URL becomes the
            // default cover path.
            isLocalBook = req.isLocal() || req.isNet();
            if (!isLocalBook) {
                req.mImageURL = ShareUtil.getDefaultCoverPath();
            }
            // Channel NONE is passed, and this object receives status callbacks. Any exception
            // while building or sending the request is caught and ends the method.
            Share.getInstance().onShare(mAct, ShareEnum.NONE, req, this, statusListener);
        } catch (Exception e) {
        }
    }


    /**
     * Parent status handling runs first, then onShareDone gets the same arguments.
     */
    @Override
    public void onShareStatus(MessageReq req, int code, String failMsg) {
        super.onShareStatus(req, code, failMsg);
        onShareDone(req, code, failMsg);
    }

    /**
     * Empty hook for subclasses; WebViewShareTask uses it to report the result to its page.
     */
    public void onShareDone(MessageReq req, int code, String failMsg) {

    }
}
