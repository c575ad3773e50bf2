package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.PreferenceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.ShelfItemGroup;
import com.torbedor.iReader.bookshelf.manager.BookOpenReporter;
import com.torbedor.iReader.bookshelf.manager.OpenRecordManager;
import com.torbedor.iReader.bookshelf.manager.RiskBookManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.search.SearchIndex;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonVerifyManager;
import com.torbedor.iReader.core.ebk3.BookDownloadManager;
import com.torbedor.iReader.core.ebk3.ChapDownloadListener;
import com.torbedor.iReader.core.ebk3.ChapDownload_Block;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.read.TtsNew.ui.view.BottomTipsView;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.DialogButtonListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import callback.ShelfCallback;

import intercept.OpenBookInterceptor;

import presenter.BookShelfPresenter;

import shelf.ShelfView;

import java.io.File;
import java.util.LinkedList;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements ShelfCallback, ShelfView {

    private ViewGridBookShelf bookGrid;
    private OpenBookView openBookView;
    private BookShelfFrameLayout folderLayout;

    // 缓存项
    private com.torbedor.iReader.bookshelf.item.BookItem2 selectedItem = null;
    private com.torbedor.iReader.bookshelf.item.BookItem2 pendingItem;
    private com.torbedor.iReader.bookshelf.item.ShelfItemGroup activeItemGroup;
    private Point firstPoint;

    /**
     * A null selection does nothing, and the interceptor can cancel the open before any state is
     * changed.
     */
    private void openBookItem(boolean openAnimated, boolean first) {
        if (selectedItem == null)
            return;

        if (OpenBookInterceptor.intercept(getActivity(), selectedItem.bookId, selectedItem.filePath, selectedItem.type,
                CartoonHelper.isCartoon(selectedItem.downTotalSize)))
            return;

        activeItemGroup = null;
        // Request code 4 is used only for an animated open outside multi-window mode, otherwise 6.
        // The default branch below can still force 6.
        int requestCode = !APP.isInMultiWindowMode && openAnimated ? 4 : 6;

        // Cartoons take their own path, with their own request handling, event name and first-open
        // record, and return before the type switch.
        if (CartoonHelper.isCartoon(selectedItem.downTotalSize)) {
            int[] xy = CartoonHelper.parsePosition(selectedItem.readPosition);
            CartoonHelper.openCartoon(selectedItem.bookId, xy[0], xy[1], requestCode);
            Util.overridePendingTransition(getActivity(), 0, 0);

            if (first) {
                OpenRecordManager.getInstance().record(String.valueOf(selectedItem.bookId));
            }

            scrollToTopDelayed(500);

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(selectedItem.bookId));
            map.put("src", String.valueOf(selectedItem.source));
            map.put("bookname", selectedItem.bookName);
            BEvent.event("bkCartoon", map);
            return;
        }

        boolean ting = false;
        ArrayMap<String, String> map = new ArrayMap<>();
        Intent intent;
        switch (selectedItem.type) {
            case 12:
                map.put("tg", "pdf");
                Class<?> ActivityPDF2;
                // The PDF reader class comes from the plugin, so the plugin has to be loaded
                // before the class lookup. Any failure ends the open animation and returns without
                // starting an activity.
                try {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    ActivityPDF2 = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    intent = new Intent(getActivity(), ActivityPDF2);
                } catch (Throwable e) {
                    LOG.E("log", e.getMessage());
                    CrashHandler.throwCustomCrash(e);
                    if (openBookView != null)
                        endOpenBookAnim(false, false);
                    return;
                }
                break;
            case 4:
                intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                map.put("tg", "htm");
                break;
            case 3:
                intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                map.put("tg", "chm");
                break;
            case 26:
            case 27:
                ting = selectedItem.type == 26;
                intent = new Intent(getActivity(), ClubPlayerActivity.class);
                intent.putExtra("reqType", selectedItem.type);
                intent.putExtra("albumId", selectedItem.bookId);
                intent.putExtra("isPlay", true);
                intent.putExtra("plugin_version", 0);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                // Office types 14 to 22 leave here, with no event, no scroll and no open record.
                OfficeOpener.open(selectedItem.filePath, selectedItem.source);
                return;
            default:
                intent = new Intent(getActivity(), Activity_BookBrowser_TXT.class);
                if (TtsController.isPlaying()) {
                    if (!TtsController.isCurrentBook(selectedItem.filePath, selectedItem.bookId)) {
                        requestCode = 6;
                    }
                }
                break;
        }

        // The map is non-empty only for types 12, 4 and 3, so only those and type 26 send an event
        // here. Type 27 and the default reader types send nothing.
        if (map.size() > 0 || ting) {
            // With linkType 1 the event reports the linked book id instead of the item's own id.
            if(selectedItem.linkType == 1){
                map.put("bid", String.valueOf(selectedItem.linkedBookId));
            } else {
                map.put("bid", String.valueOf(selectedItem.bookId));
            }
            map.put("src", String.valueOf(selectedItem.source));
            map.put("bookname", selectedItem.bookName);
            BEvent.event(ting ? "openTing" : "bk", map);
        }
        intent.putExtra("FilePath", selectedItem.filePath);

        try {
            // Types 26 and 27 never start the intent. Only its extras, including FilePath added
            // above, go to the plugin, and no first-open record is made for them.
            if (selectedItem.type == 26 || selectedItem.type == 27) {
                PluginLauncher.launch(getActivity(), PluginLauncher.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", intent.getExtras());
            } else {
                // Same-audio info is fetched only for items with linkType 0.
                if(selectedItem.linkType == 0){
                    PluginRely.fetchSameAudioInfo(String.valueOf(selectedItem.bookId));
                }
                startActivityForResult(intent, requestCode);
                Util.overridePendingTransition(getActivity(), 0, 0);
                // The open is reported only on a first open for which record() returns false.
                if (first && !OpenRecordManager.getInstance().record(String.valueOf(selectedItem.bookId))) {
                    BookOpenReporter.getInstance().report(String.valueOf(selectedItem.bookId));
                }
            }

            // Inside the try, so a launch that throws also skips the scroll.
            scrollToTopDelayed(500);

        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }


    private void showOptionsDialog(final Activity act, final boolean clearOpt, final int state) {

        ShelfDialogHelper.showScanOptionDialog(act, new IDefaultFooterListener() {
            @Override
            public void onEvent(int event, Object obj) {
                // Only event 11 counts as confirmation. The Boolean in obj starts a scan only when
                // clearOpt is set.
                boolean ok = event == 11;
                if (ok) {
                    if (obj != null && clearOpt) {
                        startLocalScan((Boolean) obj);
                    }
                }
            }
        });
    }


    /**
     * Nothing is shown while another shelf dialog is up, or when the activity is missing,
     * finishing or not an ActivityBase.
     */
    private void showUnsyncedBooksDialog() {
        if (ShelfRecordManager.getInstance().getUnsyncedCount() > 0) {
            if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
                return;
            }
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing() || !(activity instanceof ActivityBase)) {
                return;
            }

            BottomTipsView tts = new BottomTipsView(activity);
            tts.setContent(String.format(APP.getString(R.string.bkshelf_synchronization_tips),
                    ShelfRecordManager.getInstance().getUnsyncedCount()), "暂不操作", "加入书架");
            tts.setTitle("发现书籍未同步");

            final ZYDialog dialog = ZYDialog.newDialog(activity)
                    .setTheme(R.style.tts_bottom_Dialog)
                    .setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.animation_default_dialog_buttom)
                    .setGravity(Gravity.BOTTOM)
                    .setTransparent(true)
                    .setDimAmount(0.45f)
                    .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT).create();
            final Dialog shownDialog = dialog;
            tts.setButtonListener(new DialogButtonListener() {
                @Override
                public void onClickClose(View v) {

                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.dismiss();
                    }
                }

                @Override
                public void onClickLeftBtn(View v) {

                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.dismiss();
                    }
                }

                @Override
                public void onClickRightBtn(View v) {
                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.dismiss();
                    }
                    // The dialog is dismissed before the network check, so with no network only
                    // the toast remains.
                    if (NetworkUtil.isNetworkUnavailable()) {
                        APP.showToast(APP.getString(R.string.open_book_drm_no_net));
                        return;
                    }
                    ShelfRecordManager.getInstance().sync(true);
                }
            });
            // isShowShelfGuide is set once the dialog is shown and cleared again on every dismiss,
            // whichever button closed it.
            dialog.setOnDismissListener(dialog1 -> {
                GlobalFieldRely.isShowShelfGuide = false;
                ShelfRecordManager.getInstance().onSyncDialogDismiss();
            });
            dialog.setContentView(tts);
            dialog.show();
            GlobalFieldRely.isShowShelfGuide = true;
        }
    }


    /**
     * 按指定模式打开书籍
     *
     * @param view 传递给动画提供者，以便作为参考
     */
    private void openWithMode(BookItem2 item, View view, OpenMode mode) {

        // Multi-window mode and audio types 26/27 always open without animation, whatever mode was
        // requested.
        if (APP.isInMultiWindowMode) {
            mode = OpenMode.NONE;
        } else if (null != item && (item.type == 26 || item.type == 27)) {
            // 听书默认无动画
            mode = OpenMode.NONE;
        }

        APP.mCurOpenReadFrom = "书架";
        APP.mCurOpenReadBillboard = null;

        switch (mode) {
            case NONE:
                // Without animation, x comes from the grid's second child, or stays 0 when the
                // grid has fewer than two children. y is the grid's top offset.
                firstPoint = new Point();
                if (bookGrid != null && bookGrid.getChildCount() > 1) {
                    View child = bookGrid.getChildAt(1);
                    firstPoint.x = getBookViewLeft(child);
                }
                firstPoint.y = getGridTopOffset();
                if (openBookView != null) {
                    openBookView.setFirstPoint(firstPoint);
                }
                finishOpenBookAnim(false);
                break;
            case Animation:
                startOpenBookAnim(item, view);
                break;
        }
    }


    private void updateTimeSortTips() {
        // The folder pager is rebuilt only under time sort and only while the folder layout is
        // visible.
        if (BookSHUtil.isTimeSort() && folderLayout != null && folderLayout.getVisibility() == View.VISIBLE) {
            initFolderPager(null);
        }
    }

    /**
     * 清除丢失的书籍
     */
    private void removeMissingBooks() {
        try {
            final Cursor cursor = new BookQuery().queryBooks();
            // Cartoons and audio types 26/27 are never removed. Other rows are removed only when
            // the file is missing, the path is not the "Net_Book_Path" placeholder, and neither
            // download manager is downloading it.
            while (cursor != null && cursor.moveToNext()) {

                int totalSize = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                if (CartoonHelper.isCartoon(totalSize) || type == 26 || type == 27) {
                    continue;
                }
                // 漫画连载不支持删除文件

                String path = cursor.getString(cursor.getColumnIndex("path"));

                if (!FILE.isExist(path) && !path.equals("Net_Book_Path") && !Ebk3Manager.getInstance().isDownloading(path) && !BookDownloadManager.getInstance().isDownloading(path)) {
                    // Everything keyed by the path is cleared before the book row is deleted. The
                    // cleanup keyed by book id follows.
                    SearchIndex.getInstance().remove(path);
                    String coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
                    int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                    DBAdapter.getInstance().deleteBook(path);// 根据书籍路径，删除书籍信息
                    FILE.delete(path);
                    FILE.delete(coverPath);
                    String chapsList = PATH.getChapListPathName_New(bookId);
                    FILE.delete(chapsList);
                    // 被删除后清除章缓存
                    FILE.clearChapCache(bookId);
                    CartoonVerifyManager.getInstance().clear(String.valueOf(bookId));
                    PreferenceHelper.getInstance().remove(String.valueOf(bookId));
                }
            }

            // An exception anywhere stops the scan, leaves the remaining rows untouched and skips
            // this mode switch.
            switchShelfMode(ShelfMode.Normal, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查重命名后的分类名称是否存在
     *
     * @return true-已存在，false-不存在
     */
    private boolean checkCategoryNameExists(String classfyName) {
        String without_classfy = this.getResources().getString(R.string.bookshelf__general__without_category);
        // Folder-type shelf names and the "no category" label count as taken. Every match shows a
        // toast before returning true.
        if (DBAdapter.isFolderTypeBookShelf(classfyName) || classfyName.equals(without_classfy)) {
            APP.showToast(this.getResources().getString(R.string.bookshelf__general__file_name_exist));
            return true;
        }

        LinkedList<String> classfyList = DBAdapter.getInstance().queryAllClassfy();
        for (int i = 0; i < classfyList.size(); i++) {
            // The comparison is exact and case-sensitive.
            if (classfyName.equals(classfyList.get(i))) {
                APP.showToast(this.getResources().getString(R.string.bookshelf__general__file_name_exist));
                return true;
            }
        }
        return false;
    }

    private void openBookWithFixCheck(final BookItem2 item, final View view, final OpenMode mode) {
        if (null == item) {
            return;
        }

        // The block check reads selectedItem, not the item argument.
        if (null != selectedItem && RiskBookManager.isBlocked(String.valueOf(selectedItem.bookId), true)) {
            return;
        }

        // For types 9 and 10, a marker file from an earlier failed open triggers a fix prompt
        // before opening.
        if (item.type == 9 || item.type == 10) {
            // 检查打开失败错误
            String errorPath = PATH.getBookNameCheckOpenFail(item.filePath);
            if (FILE.isExist(errorPath)) {
                APP.showDialog(getString(R.string.title_fix_lastopen), getString(R.string.tips_lastopen_fail), R.array.alert_btn_fix_openfail, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int event, Object obj) {
                        // Event 11 chooses the fix, which does not open the book. Any other event
                        // opens it as is.
                        boolean yes = event == 11;
                        if (yes) {

                            if (Device.getNetType() == -1) {
                                // 无网络
                                APP.showToast(R.string.tips_cannot_fix_net_invalid);
                                return;
                            }

                            // 点击修复，删除缓存后重新下载第一章
                            FILE.delete(PATH.getBookCachePathNamePostfix(item.filePath));
                            FILE.delete(item.filePath);

                            BookItem bookItem = DBAdapter.getInstance().queryBook(item.filePath);
                            // A repair needs a positive book id from the database record.
                            if (bookItem != null && bookItem.mBookID > 0) {
                                String path = PATH.getChapPathName(bookItem.mBookID, 1);
                                String url = Util.getBookChapTmpDownloadURL(bookItem.mBookID, 1);
                                url = URL.appendURLParam(url);
                                final ChapDownload_Block download = new ChapDownload_Block(url, item.filePath, path,
                                        bookItem.mBookID, 1);
                                // Cancelling the progress dialog cancels the download.
                                final APP.ProgressCancelListener waiting = new APP.ProgressCancelListener() {

                                    @Override
                                    public void onCancel(Object arg) {

                                        download.cancel();
                                    }
                                };
                                download.setListener(new ChapDownloadListener() {


                                    @Override
                                    public void onFinish() {

                                        APP.hideProgressDialog();
                                        // The marker is removed only on success, so after a
                                        // failure the prompt appears again on the next open.
                                        FILE.delete(PATH.getBookNameCheckOpenFail(item.filePath));
                                        // 提示修复成功
                                        APP.showToast(R.string.tips_fix_success);
                                    }


                                    @Override
                                    public void onStart() {


                                        APP.showProgressDialog("", waiting, download);
                                    }


                                    @Override
                                    public void onFail() {

                                        APP.hideProgressDialog();
                                        // 提示修复失败
                                        APP.showToast(R.string.tips_fix_fail);
                                    }
                                });
                                download.start();
                            } else {
                                APP.showToast(R.string.tips_cannot_fix);
                            }


                        } else {
                            openWithMode(item, view, mode);
                        }
                    }
                }, null);
            } else {
                openWithMode(item, view, mode);
            }
        } else {
            openWithMode(item, view, mode);
        }
    }

    /**
     * 显示创建分组对话框
     */
    private void showAddFolderDialog(Activity activity) {
        String title = APP.getString(R.string.add_new_folder_name);
        ShelfDialogHelper.showInputDialog(activity, title, dialogListener);
    }

    /**
     * 检查条目是否可以打开
     *
     * @param item 条目
     * @return true-可以继续打开，false-被拦截
     */
    private boolean canOpenItem(BookItem2 item) {
        // selectedItem is replaced and pendingItem cleared on every call, even when the method
        // returns false.
        selectedItem = item;
        pendingItem = null;
        // A non-zero download status means the tap toggles the download instead of opening.
        // pendingItem is kept only for items with a positive book id.
        if (selectedItem != null && selectedItem.downloadInfo.status != 0) {
            Ebk3Manager.getInstance().toggleDownload(selectedItem.filePath);
            highlightBookByPath(selectedItem.filePath, false);
            if (item.bookId > 0) {
                pendingItem = item;
            }
            return false;
        } else if (selectedItem != null && !TextUtils.isEmpty(selectedItem.filePath)
                && !new File(selectedItem.filePath).exists()
                && !CartoonHelper.isCartoon(selectedItem.downTotalSize)) {
            // 非漫画文档记录，文件未检索到
            if (selectedItem.type != 26 && selectedItem.type != 27) {
                // A local book (id 0, not type 29) with a missing file offers deletion. Other
                // missing files go to the presenter.
                if (item.bookId == 0 && item.type != 29) {
                    // 本地书
                    showDeleteBookDialog(selectedItem.filePath, selectedItem.bookName, selectedItem.bookId);
                } else {
                    mPresenter.onBookFileMissing(item);
                    highlightBookByPath(item.filePath, false);
                    if (item.bookId > 0) {
                        pendingItem = item;
                    }
                }
                return false;
            }
        }

        // A PDF opens only once its plugin is installed. Otherwise the install is started and the
        // open stops.
        if (selectedItem != null && selectedItem.type == 12) {
            if (!PluginManager.isInstall("pluginwebdiff_pdf")) {
                PushLaunchRouter.installPdfPlugin();
                return false;
            }
        }

        if (selectedItem != null && FileItem.isOffice(selectedItem.type)) {
            if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                PushLaunchRouter.installOfficePlugin();
                return false;
            }
        }

        return true;
    }


    /**
     * Rows get consecutive orders in query order, starting at the given value. Rows of a type
     * other than 1 or 2 still use up a number. Example: order 5 over rows of type 1, 3 and 2 gives
     * 5 to the first by id, skips 6, and gives 7 to the class of the third.
     */
    private void updateShelfOrder(String sql, int order) {
        Cursor cur = DBAdapter.getInstance().execRawQuery(sql);
        if (cur != null && cur.getCount() > 0) {
            int shelfItemIdIndex = -1;
            int shelfItemTypeIndex = -1;
            int shelfItemClassIndex = -1;
            while (cur.moveToNext()) {
                // Column indices are looked up once, on the first row.
                if (shelfItemIdIndex == -1) {
                    shelfItemIdIndex = cur.getColumnIndex("shelfItemId");
                }
                if (shelfItemTypeIndex == -1) {
                    shelfItemTypeIndex = cur.getColumnIndex("shelfItemType");
                }
                if (shelfItemClassIndex == -1) {
                    shelfItemClassIndex = cur.getColumnIndex("shelfItemClass");
                }
                int shelfItemId = cur.getInt(shelfItemIdIndex);
                int shelfItemType = cur.getInt(shelfItemTypeIndex);
                String shelfItemClass = cur.getString(shelfItemClassIndex);
                if (shelfItemType == 1) {
                    DBAdapter.getInstance().updateShelfOrderById(shelfItemId, order);
                } else if (shelfItemType == 2) {
                    DBAdapter.getInstance().updateShelfOrderByClass(shelfItemClass, order);
                }
                order++;
            }
        }
        // Reached on an empty or null result too, so the cursor is closed on every path.
        Util.close(cur);
    }
}
