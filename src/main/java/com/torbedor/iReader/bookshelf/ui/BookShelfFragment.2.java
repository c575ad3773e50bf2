package com.torbedor.iReader.bookshelf.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import com.vellelor.iReader.ui.activity.ActivityUtil;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.item.ShelfItemGroup;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.bookshelf.search.BookSearchManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.BitmapRounder;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fetcher.BookFetcher;
import com.torbedor.iReader.ui.fetcher.FetchResult;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.widget.FloatingWidget;
import bookopen.AnimationGuard;
import app.zalvirel.NovelZalviRel;
import permission.AppConfig;
import presenter.BookShelfPresenter;
import readguide.ReadGuideState;
import app.recommend.guide.GuideTaskManager;
import app.recommend.guide.GuideTaskService;
import shelfevent.ShelfCallback;
import shelfview.ActivityCallback;
import shelfview.ShelfView;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter>  implements ShelfCallback, ShelfView {

    public ShelfMode shelfMode = ShelfMode.Normal;

    LinearLayout bottomBarLayout;
    private FrameLayout contentLayout;
    private ShelfTopSignBar topSignBar;
    private BaseShelfTitleBar titleBar;
    private ViewShelfHeadParent headParent;
    private ViewGridBookShelf bookGrid;
    private OpenBookView openBookView;
    private GuideHelper guideHelper2;
    private FloatingWidget floatingWidget;
    private NovelZalviRel bottomBanner;

    private LinearLayout dragLayout;
    private TextView editButton;

    private ImageView shelfImage;

    private ActivityCallback activityCallback;
    private BookShelfFrameLayout folderOnlyFrame;
    private BookImageView clickedBookView; // 点击的BookView
    private BookItem2 selectedItem = null;            // 书架点击的BookItem
    private boolean animating = false;
    private Point firstPoint;

    private RelativeLayout emptyViewContainer;
    private ProgressDialogHelper progressDialog;
    private ShelfItemGroup activeItemGroup;
    private boolean isFolderOpen = false;
    private boolean isFirstLoad = false;

    private boolean isSortLocked = false;
    private final GuideTaskService bookShelfConfig = GuideTaskManager.INSTANCE;

    private final PluginRely.IRecommendTaskWrapper.TaskCompleteListener taskCompleteListener = this::dismissRecommendGuide;
    private AppConfig.PermissionCallback collectionListener = new AppConfig.PermissionCallback() {
        @Override
        public void onResult(boolean granted) {
                    AppConfig.clearPendingCallback();
                        BehaviorCollector.onPhoneStateResult(granted);

            }
        };
    
    /**
     * Shows the delete prompt for one shelf book. When onlineBookId is positive the confirm label
     * changes and confirming also opens that book's online detail page.
     */
    private void showDeleteBookDialog(final String bookId, final String bookPath, final int onlineBookId) {
        String del = APP.getString(onlineBookId > 0 ? R.string.dialog_bookshelf_del_redownload : R.string.btn_ok);
        DialogUtil.showCheckDialog(getActivity(), APP.getString(R.string.clear_book_byBookshelf), APP.getString(R.string.clear_other_book), APP.getString(R.string.btn_cancel), del, new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object arg) {
                // A what of 1 or a null arg does nothing. arg is cast to Boolean, so any other
                // non-null type would throw here.
                if (what != 1 && arg != null) {
                    // Only what == 11 deletes. Other codes pass the guard but change nothing.
                    boolean isDelBook = what == 11;
                    boolean isDelReboot = (Boolean) arg;
                    if (isDelBook) {
                        if (onlineBookId > 0) {
                            PluginLauncher.startOnline(getActivity(), URL.URL_BOOK_ONLINE_DETAIL + onlineBookId, null);
                        }
                        // When the checkbox value is true, every missing book is removed in bulk
                        // instead of just this one.
                        if (isDelReboot) {
                            removeMissingBooks();
                        } else {
                            // The folder id is read before the book row is deleted, so the folder
                            // can still be found and dropped if this book was its last entry.
                            String foldId = DBAdapter.getInstance().queryBookListClassById(bookId);
                            DBAdapter.getInstance().deleteBook(bookId);
                            BookSearchManager.getInstance().removeBook(bookId);
                            if (!TextUtils.isEmpty(foldId)) {
                                DBAdapter.getInstance().deleteFolderIfIsEmpty(foldId);
                            }
                            // Leaves edit mode once the single delete is done.
                            switchShelfMode(ShelfMode.Normal, null, null);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * While isFolderOpen is true this returns without sorting. The first call sets it, so repeated
     * taps are ignored until the flag is cleared.
     */
    private void applySortMenuItem(MenuItem menuItem) {
        if (isFolderOpen) {
            return;
        } else {
            isFolderOpen = true;
        }

        progressDialog.showDialog(APP.getString(R.string.barcode_processing), false, null);
        ArrayMap<String, String> map = new ArrayMap<>();
        // Menu ids map to stored sort modes and event tags. For example, menu 3 stores mode 4 with
        // tg "4", and menu 4 stores mode 3 with tg "1". An unknown id changes nothing, but the
        // dialog stays up and "mu04" is sent with an empty map.
        switch (menuItem.mId) {
            case 1:
                map.put("tg", "2");
                changeSortCursor(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                map.put("tg", "3");
                changeSortCursor(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                map.put("tg", "4");
                changeSortCursor(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                map.put("tg", "1");
                changeSortCursor(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
            default:
                break;
        }
        BEvent.event("mu04", map);
    }

    /**
     * A failed cursor refresh is only logged. The caller still saves the new sort mode afterwards.
     */
    private void changeSortCursor(int sortType) {
        try {
            updateEditSelectState();
            refreshShelfCursor(sortType);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    /**
     * Only one fetch runs at a time. The flag is set before the listener is added, and onFail
     * clears it so a later call can fetch again.
     */
    private void fetchShelfData() {
        if (BookFetcher.getInstance().isFetching()) {
            return;
        }
        BookFetcher.getInstance().setFetching(true);
        BookFetcher.getInstance().addListener(new BookFetcher.FetchListener() {
            @Override
            public void onFetched(final FetchResult result) {
                // The result is handled on the main thread because it creates and shows views.
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result falls back to the ad path instead of the float window.
                        if (result == null) {
                            initAdProxy();
                            showFloatAd2();
                            loadTopAd();
                        } else {
                            View floatView = createFloatView(result);
                            showFloatWindow(floatView);
                            trackFloatExpose();
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                BookFetcher.getInstance().setFetching(false);
            }
        });
    }

    private void onSearchClick() {
        // The search flag is recorded before the mode check, so it is set even when the tap only
        // closes a folder.
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", true);
        // In either edit mode the tap closes the open folder instead of launching search, and does
        // nothing while a cover is shown.
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
            if (isCoverShown()) {
                return;
            }
            closeFolder(null, false);
        } else {
            String channel = "search";
            BehaviorCollector.collect(channel, "", "", "", "", "");
            PluginFactory.launchSearchPlugin(getActivity(), 1);
            BehaviorTracker.trackClick(channel, "搜索", isRecyclerMode(), true);
            SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "搜索按钮");
            mPresenter.reportClick("搜索");
        }
    }

    private void initBottomBanner() {
        // Without a context (fragment detached) no banner is created and no listeners are
        // registered.
        if (getContext() == null) return;
        bottomBanner = new NovelZalviRel(getContext(), 1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width minus 12dp on each side, pinned 4dp above the bottom of contentLayout.
        // initFloatingWidget uses the same layout.
        params.leftMargin = Util.dipToPixel2(12);
        params.rightMargin = Util.dipToPixel2(12);
        params.bottomMargin = Util.dipToPixel2(4);
        params.gravity = Gravity.BOTTOM;
        bottomBanner.attach(contentLayout, params);
        // When the floating widget shows, sorting is locked and the recommend guide is dismissed,
        // so the two never overlap.
        if (floatingWidget != null){
            floatingWidget.setOnShowListener(new FloatingWidget.OnShowListener() {
                @Override
                public void onShow() {
                    isSortLocked = true;
                    dismissRecommendGuide();
                }
            });
        }
        bookShelfConfig.addCompleteListener(taskCompleteListener);

    }

    /**
     * 打开无线传书
     */
    private void openWifiSend() {
        Intent intent = new Intent(getActivity(), WifiSendActivity.class);
        startActivity(intent);
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    private int cachedOffset;

    private void handleSortChange(int offset) {
        // While a download is running, the offset is kept in cachedOffset and no refresh happens.
        if (ShelfRecordManager.getInstance().isDownloading()) {
            cachedOffset = offset;
            return;
        }
        cachedOffset = 0;
        // The first load refreshes once, but only after topSignBar exists. After that, only a
        // positive offset triggers a refresh.
        if (isFirstLoad && topSignBar != null) {
            notifyAdaptersChanged();
            isFirstLoad = false;
        } else if (offset > 0) {
            notifyAdaptersChanged();
        }
    }

    private void ensureOpenBookView() {
        // The view is created once with the application context and attached to the activity
        // callback's root, falling back to the window decor view. Later calls only make it visible
        // again.
        if (openBookView == null) {
            openBookView = new OpenBookView(APP.getAppContext());
            ViewGroup rootView = activityCallback == null ? null : activityCallback.getRootView();
            if (rootView == null) {
                rootView = (ViewGroup) getActivity().getWindow().getDecorView();
            }
            rootView.addView(openBookView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (openBookView.getVisibility() != View.VISIBLE) {
            openBookView.setVisibility(View.VISIBLE);
        }
    }

    private void addThemeViews() {
        addThemeView(headParent);
        addThemeView(titleBar);
        addThemeView(bookGrid, "paddingBottom", R.dimen.bookshelf_content_padding_bottom);
    }

    private void endOpenBookAnim(final boolean isGridPosChange, final boolean isScrollCheck) {
        if (openBookView == null)
            return;
        // Without a start point there is nothing to animate back to, so the view is released at
        // once and onBookOpened is not called.
        if (!openBookView.isFirstPointSetted()) {
            releaseOpenBookView();
            return;
        }
        openBookView.endAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                releaseOpenBookView();
                if (isGridPosChange) {
                    ShelfSyncManager.onBookOpened(getActivity(), isScrollCheck);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

        }, activeItemGroup);
    }

    private void reportNewUserShelf() {
        // Fires "newuser_bkshelf" at most once, only for users who are not logged in. The stored
        // flag blocks repeats.
        if (!Account.getInstance().isLoginSuccess()) {
            if (!SPHelper.getInstance().getBoolean("newuser_first_loadshelf", false)) {
                BEvent.event("newuser_bkshelf");
                SPHelper.getInstance().setBoolean("newuser_first_loadshelf", true);
            }
        }
    }

    /**
     * 申请手机信息权限
     */
    private void requestPhoneStatePermission() {
        String permission = Manifest.permission.READ_PHONE_STATE;
        String[] permissions = new String[]{permission};
        boolean alreadyGranted = AppConfig.hasPermission(permission);
        // Asks only when the permission is missing, the "disagree_phone_state_time" flag is set,
        // the device is supported and the SDK is at most P (API 28).
        if (!alreadyGranted && AppConfig.hasPermissionFlag("disagree_phone_state_time")
                && ActivityUtil.isSupportedDevice()
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            BehaviorCollector.onPhoneStateRequest();
            // The flag is cleared before prompting, so each time it is set the tip and request
            // appear only once.
            AppConfig.clearPermissionFlag("disagree_phone_state_time");
            AppConfig.showPermissionTip(contentLayout, getString(R.string.request_phone_state_tip));
            AppConfig.requestPermissionWithRationale(permissions, new Runnable() {
                @Override
                public void run() {
                    AppConfig.requestPermissions(permissions, 0, collectionListener);
                }
            });
        } else if (AppConfig.pendingCallback != null) {
            AppConfig.clearPendingCallback();
            BehaviorCollector.onPhoneStateResult(alreadyGranted);
        }
    }

    private void initFloatingWidget() {
        floatingWidget = new FloatingWidget(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = Util.dipToPixel2(12);
        params.rightMargin = Util.dipToPixel2(12);
        params.bottomMargin = Util.dipToPixel2(4);
        params.gravity = Gravity.BOTTOM;
        floatingWidget.setTimeout(-1L);
        floatingWidget.attachTo(contentLayout, params);
        floatingWidget.setClickListener(loginClickListener);
    }

    /**
     * 开始书籍打开动画
     *
     * @param mBookItem   BookItem
     * @param bookImageView BookView Item点击时的视图
     */
    private void startOpenBookAnim(BookItem2 mBookItem, View bookImageView) {
        // When mDisableAnimation is false, handler message 203 is sent and nothing below runs.
        if (!ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation) {
            getHandler().sendEmptyMessage(203);
            return;
        }

        // Prevents a second open animation from starting while one is running.
        if (animating) {
            return;
        }
        // selectedItem must be non-null here, because its fields are read before any check.
        if (AnimationGuard.shouldBlock(getActivity(), selectedItem.bookId, selectedItem.bookPath, selectedItem.bookType, CartoonHelper.getFlag(selectedItem.resourceType))) {
            return;
        }
        ensureOpenBookView();
        clickedBookView = (BookImageView) bookImageView;
        int bookRightTop[] = getBookViewLocation(clickedBookView);
        // 按时间排序
        if (BookSHUtil.isTimeSort()) {
            // With time sort, the start point comes from the first grid cell's left edge and the
            // grid top, not from the tapped book. x stays 0 when the grid is empty.
            firstPoint = new Point();
            if (bookGrid != null && bookGrid.getChildCount() > 0) {
                View firstView = firstChildView();
                if (firstView != null) {
                    firstPoint.x = getBookViewLeft(firstView);
                }
            }
            firstPoint.y = getGridTopOffset();
            openBookView.setFirstPoint(firstPoint);
        } else {
            // 设置起始位置点
            firstPoint = new Point();
            firstPoint.x = bookRightTop[0];
            firstPoint.y = bookRightTop[1];
            openBookView.setFirstPoint(firstPoint);
        }

        animating = true;
        BookCoverLayer mainLayer = clickedBookView.getMainLayer();
        // 设置动画
        openBookView.startAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishOpenBookAnim(true);
                // animating is cleared 200 ms after the end, so a quick second tap cannot restart
                // the animation.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

        }, mainLayer.getCoverX(), mainLayer.getCoverY(), mainLayer.getCoverWidth(), bookRightTop[0], bookRightTop[1],
                mBookItem.coverRadius);
    }

    /**
     * Returns early when there is no saved TTS file path or no shelf book has that path. Any
     * exception is logged and not thrown.
     */
    private void stopTtsIfPlaying(boolean stop) {
        try {
            TTSSaveBean ttsSaveBean = BitmapRounder.getSaveBean();
            String path;
            if (ttsSaveBean != null && !TextUtils.isEmpty(ttsSaveBean.getFilePath())) {
                path = ttsSaveBean.getFilePath();
            } else {
                return;
            }
            if (!hasBookWithPath(path)) {
                return;
            }
            if (stop) {
                TtsController.resume();
            }
        } catch (Exception exception) {
            LOG.e(exception);
        }
    }

    private void finishOpenBookAnim(boolean isScrollCheck) {
        openBookItem(isScrollCheck, true);
    }

    private void updateEditState() {
        if (canShowAd()) {
            showFloatAd();
        } else {
            hideFloatAd();
        }
    }

    private void applySortMode(int sortMode) {
        // Same guard and mode mapping as applySortMenuItem, keyed by sortMode instead of a menu
        // id.
        if (isFolderOpen) {
            return;
        } else {
            isFolderOpen = true;
        }

        progressDialog.showDialog(APP.getString(R.string.barcode_processing), false, null);
        ArrayMap<String, String> map = new ArrayMap<>();
        switch (sortMode) {
            case 1:
                map.put("tg", "2");
                changeSortCursor(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                map.put("tg", "3");
                changeSortCursor(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                map.put("tg", "4");
                changeSortCursor(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                map.put("tg", "1");
                changeSortCursor(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
            default:
                break;
        }
        BEvent.event("mu04", map);
    }
    
    private void showGuideIfNeeded() {
        if (contentLayout == null) return;

        if (ReadGuideState.get().isShowing())
            return;

        // The checks run before the 800 ms delay, so most cases post nothing.
        if (!GuideManager.shouldShow("guideNew2", 1001))
            return;
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (guideHelper2 == null) {
                    guideHelper2 = new GuideHelper();
                }

                // Checked again after the delay, since another guide may have started showing in
                // the meantime.
                if (ReadGuideState.get().isShowing())
                    return;

                // y always becomes the grid top offset. x is replaced by the first cell's left
                // edge only under time sort with a non-empty grid.
                int bookRightTop[] = getBookViewLocation(clickedBookView);
                if (BookSHUtil.isTimeSort() && bookGrid != null && bookGrid.getChildCount() > 0) {
                    View firstView = firstChildView();
                    if (firstView != null) {
                        bookRightTop[0] = getBookViewLeft(firstView);
                    }
                }
                bookRightTop[1] = getGridTopOffset();

                guideHelper2.showGuide(getActivity(), clickedBookView, bookRightTop, "guideNew2");
            }
        }, 800);
    }
}
