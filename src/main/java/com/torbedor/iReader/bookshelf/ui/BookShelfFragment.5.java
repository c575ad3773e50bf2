package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.Platform.Collection.behavior.PageTrackHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.view.OperateFloatView;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.OperateFloatBean;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.widget.BlurUtil;

import presenter.BookShelfPresenter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import callback.ShelfCallback;
import contract.OnFrameClickListener;
import contract.OnShelfChangeListener;
import contract.ShelfRootProvider;
import contract.ShelfView;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements ShelfCallback, ShelfView {

    private static final int SPACING_8_DP = Util.dipToPixel2(APP.getAppContext(), 8);

    private FrameLayout contentLayout;
    // 底部编辑条
    EditShelfBottomLayout editBottomLayout;
    private IAdView topAdView;
    private LinearLayout dragLayout;
    private FrameLayout floatWindowLayout;
    LinearLayout bottomBarLayout;
    private LinearLayout folderNameLayout;
    IAdView bannerAdView;
    private RelativeLayout emptyViewContainer;
    private boolean canShowHint;
    private BookShelfFrameLayout folderLayout;
    private BookShelfFrameLayout folderOnlyFrame;
    private ViewShelfHeadParent headParent;
    private ViewGridBookShelf bookGrid;
    private OnShelfChangeListener bookItemPresenter;
    private FolderViewPager folderPager;
    private ShelfRootProvider activityCallback;
    private ProgressDialogHelper progressDialog;
    private ShelfTopSignBar topSignBar;
    private Bitmap blurBitmap;
    private EditText folderNameEdit;
    private AdapterRecyclerList listAdapter;
    private TextView folderNameText;
    private RecyclerViewBookSelf recyclerShelfView;
    private TextView editButton;
    // 下拉刷新
    private SmartRefreshLayout refreshLayout;
    // 编辑模式下，展示选择的文件数量
    private TextView countView;
    private View clearSearchButton;
    private BookItem2 pendingItem;
    protected ZYDialog cancelDialog;
    private GridBookShelfAdapter gridAdapter;
    private String currentClassName;
    // 正常、编辑、拖拽状态
    public ShelfMode shelfMode = ShelfMode.Normal;
    private BookItem2 selectedItem = null;
    private boolean busy = false;
    private boolean editMode = false;
    private int coverImageViewIndex = 0;

    private OnFrameClickListener folderClickListener = new OnFrameClickListener() {
        @Override
        public void onFrameClick(View view) {
            if (view == folderLayout) {
                onFolderBack();
            } else if (view == folderOnlyFrame) {
                hideMoveToFolder();
            }
        }
    };

    private BookController.OnSelectionChangeListener modeListener = new BookController.OnSelectionChangeListener() {
        @Override
        public void onSelectionChanged(int count) {
            refreshSelectedState();
        }
    };

    interface ShelfActionCallback {
        void onConfirm();

        void onCancel();
    }

    // 关书后刷新阅读时长，无网络时只在本地刷新
    private void refreshFolderState() {
        // The 1 s delay happens before the read time is refreshed. With no network, only the local
        // value is updated.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetInvalid()) {
                    LOG.D("readTimeHelper", "关书后刷新阅读时长  NetUtil.isNetInvalid()==true  ");
                    refreshReadTimeLocally();
                } else {
                    mPresenter.refreshReadTime();
                }
            }
        }, 1000);
    }

    private void updateCountView(int total) {
        if (editButton != null) {
            // A total of 0 shows the "none selected" text instead of a count.
            editButton.setText(total > 0 ?
                    getResources().getString(R.string.shelf_fold_selected_num, total) :
                    getResources().getString(R.string.shelf_selected_none_book));
        }
    }

    final void dismissProgress() {
        // The dismiss is posted through the handler so callers need not be on its thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismissDialog();
            }
        });
    }

    private void releaseFolderLayout() {
        if (folderLayout != null) {
            // The field is nulled so the next open builds a fresh layout.
            BookSHUtil.removeFromParent(folderLayout);
            folderLayout = null;
        }
    }

    private void handleCloudBookMessage(Message msg) {
        // The temporary download is finished first, even when msg.obj is empty and the method
        // returns early.
        if (msg.getData() != null) {
            String cloudPathTmp = msg.getData().getString("cloudBookPathTmp");
            if (cloudPathTmp != null) {
                Download tmpListener = Ebk3Manager.getInstance().getDownload(cloudPathTmp);
                if (tmpListener != null) {
                    tmpListener.finish();
                }
            }
        }
        String msgObj = (String) msg.obj;
        if (StringUtil.isEmpty(msgObj)) {
            return;
        }
        notifyAdaptersChanged();
        if (isHeadFrameShown()) {
            loadFolderBooks(currentClassName, true);
        }

        // The cloud book matches the waiting item by exact path or when its path contains the book
        // id. pendingItem is cleared even when the page is not resumed, so the book is not opened
        // later.
        if (pendingItem != null) {
            // 云书的path和pendingItem的path相同，或者path中包含了书的id
            if (TextUtils.equals(pendingItem.filePath, msgObj)
                    || msgObj.contains(String.valueOf(pendingItem.bookId))) {
                //当前页面在前台时才打开
                if (mIsOnResume) {
                    // The path is copied only when selectedItem is the same object as pendingItem.
                    if (pendingItem == selectedItem) {
                        selectedItem.filePath = msgObj;
                    }
                    openBookWithFixCheck(pendingItem, null, OpenMode.NONE);
                }
                pendingItem = null;
            }
        }
    }

    private void loadTopAd() {
        // The banner ad loads only outside recycler mode.
        if (!isRecyclerMode()) {
            if (bannerAdView != null) {
                bannerAdView.loadAd();
            }
        }
    }

    private void removeShelfItem(BookItem2 item) {
        BookController.getInstance().remove(item);
    }

    private void finishEditMode() {
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {

            // While the cover is shown, edit mode is left as it is.
            if (isCoverShown()) {
                return;
            }

            SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "完成");
            // 完成调用
            BEvent.event("edit_finish");
            closeFolder(null, false);
        }
    }

    private void loadFloatAd() {
        if (topAdView != null) {
            topAdView.loadAd();
        }
    }

    final void exitEditMode(final ShelfActionCallback callback) {
        editMode = false;
        setEditMode(false);

        // Passing true re-enables pull-to-refresh once edit mode ends.
        setDragMode(true);
        // The listener is detached before the selection is cleared below, so clearing does not
        // reach refreshSelectedState through it.
        BookController.getInstance().removeListener(modeListener);
        if (editBottomLayout != null) {
            BookSHUtil.removeFromParent(editBottomLayout);
            editBottomLayout = null;
        }
        releaseFolderLayout();
        setShelfMode(ShelfMode.Normal);

        bookGrid.setEditing(false);

        BookController.getInstance().clear();
        reloadShelf();

        if (callback != null) {
            callback.onConfirm();
        }

        refreshTopBars();
    }

    private void trackShelfEnter() {
        // Tracking errors are swallowed so page entry never fails because of them.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "书架");
            PageTrackHelper.putPageInfo(jsonObject, "书架", "书架");
            MineRely.sensorsTrack("enter_Page", jsonObject);
        } catch (Exception e) {

        }
    }

    private void hideFolderHeader() {
        if (topSignBar != null) {
            topSignBar.hide();
        }
    }

    private void trackFloatExpose() {
        if (floatWindowLayout == null) {
            return;
        }
        // An invisible float window is not reported as exposed.
        if (floatWindowLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        OperateFloatView view = (OperateFloatView) floatWindowLayout.findViewById(R.id.id_operate_float);
        if (view == null) {
            return;
        }
        OperateFloatBean fetchBean = view.getFloatBean();
        if (fetchBean == null) {
            return;
        }

        // Read-time challenge windows report a pop_window event; all others report the resource
        // and block ids.
        if (!fetchBean.isReadTimeChallenge()) {
            Map<String, String> args = new HashMap<>();
            args.put("page_type", "float_window");
            args.put("page_key", "BookShelf");
            args.put("cli_res_type", "expose");
            args.put("cli_res_name", fetchBean.getResName());
            args.put("cli_res_id", String.valueOf(fetchBean.getResId()));
            args.put("block_type", "float_window");
            args.put("block_name", fetchBean.getBlockName());
            args.put("block_id", String.valueOf(fetchBean.getBlockId()));
            BEvent.showEvent(args, false, null);
            SensorsDataHelper.trackGetAdFloat("书架浮层", String.valueOf(fetchBean.getResId()), String.valueOf(fetchBean.getBlockId()));
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", "浮窗");
                jsonObject.put("window_name", "时长挑战赛浮窗");
                SensorsDataHelper.trackEvent2("pop_window", jsonObject);
            } catch (Exception e) {

            }
        }
    }

    private void showFolderMoveGrid(int totalCount) {
        setPlaceholderDrawable();
        updateHeaderMargin();

        String commonClass = commonFolderKey();
        String sql;
        if (TextUtils.isEmpty(commonClass)) {
            // With no common class, every folder is offered.
            sql = "select * from shelfitem where shelfItemType == 2 order by shelfItemOrder";
        } else if (DBAdapter.isFolderTypeBookShelf(commonClass)) {
            sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '全部分类' and shelfItemClass != '全部图书' and shelfItemClass != '书架' order by shelfItemOrder";
        } else {
            // 文件夹名中的单引号需转义
            sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '" + commonClass.replace("'", "''") + "' order by shelfItemOrder";
        }
        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
        if (cursor == null) {
            return;
        }
        ViewGridMoveToFolder folderMoveToGrid = (ViewGridMoveToFolder) emptyViewContainer.findViewById(R.id.floder_only_grid_view);
        // If the selection spans classes or sits in a plain folder, moving back to the root is
        // offered too. Only a selection entirely in shelf-type classes leaves root out.
        boolean mBookToRoot;
        if (TextUtils.isEmpty(commonClass) || !DBAdapter.isFolderTypeBookShelf(commonClass)) {
            mBookToRoot = true;
        } else {
            mBookToRoot = false;
        }
        // The cursor goes to the adapter and is not closed here.
        folderMoveToGrid.setAdapter(new FolderGridAdapter(APP.getAppContext(), folderMoveToGrid, cursor, mBookToRoot));
        // The frame is added to the activity only once; on later calls it is reused.
        if (folderOnlyFrame.getParent() == null) {
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.BOTTOM);
            getActivity().addContentView(folderOnlyFrame, params2);
        }
        folderMoveToGrid.setOnItemClickListener(itemClickListener);
        showFolderOnlyAnimated(mBookToRoot, cursor.getCount());
    }

    private void trackClickWindow(String buttonName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "浮窗");
            jsonObject.put("window_name", "时长挑战赛浮窗");
            jsonObject.put("content", buttonName);
            SensorsDataHelper.trackEvent2("click_window", jsonObject);
        } catch (Exception e) {

        }
    }

    private void loadBookCover(final BookImageView imageView, final String defPath, final Runnable postRunnable) {
        // Each call starts a new thread for one cover.
        Thread loadBookCoverThread = new Thread(new LoadCoverTask(this, defPath, imageView, postRunnable));
        loadBookCoverThread.start();
    }

    private void registerShelf() {
        BookController.getInstance().addListener(modeListener);

        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        APP.sendEmptyMessage(102002);

        showEditTopBar();
        showBottomEditLayout();
        reloadShelf();

        refreshOpenFolder();
    }

    private void onFolderBack() {
        // While renaming, back first finishes the rename and leaves the folder open.
        if (folderNameLayout.getVisibility() == View.VISIBLE) {
            finishFolderRename();
            return;
        }
        if (folderLayout != null && folderLayout.isShown()) {
            startItemDrag(null, null);
        }
    }

    // 让推荐头逐步滚回原位
    private void settleHeadScroll() {
        // This animates one step. Each call moves the head 8 dp back toward 0 and posts message
        // 70100 after 10 ms. For example, if 8 dp is 24 px, scrollY goes -60, then -36, then -12.
        // At -12 it is within 8 dp, so it snaps to 0, clears busy, hides the head and records the
        // guide flag. A scrollY of 0 or above does nothing.
        int scrollY = headParent.getScrollY();
        if (scrollY < 0) {
            if (scrollY >= -SPACING_8_DP) {
                headParent.scrollTo(0, 0);
                busy = false;
                headParent.setHeadShowing(false);

                SPHelper.getInstance().setBoolean("guideHeadRecommend", true);
            } else {
                headParent.scrollBy(0, SPACING_8_DP);
                getHandler().sendEmptyMessageDelayed(70100, 10);
            }
        }
    }

    private void removeEmptyFolder(BookItem2 item) {
        if (item != null) {
            DBAdapter.getInstance().deleteFolderIfIsEmpty(item.className);
            reloadShelf();
            final ViewTreeObserver observer = bookGrid.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // 避免多次回调，进行onPreDraw的移除
                    observer.removeOnPreDrawListener(this);
                    bookGrid.layoutAnimPending = false;
                    if (bookItemPresenter != null) {
                        bookItemPresenter.onShelfChanged(2);
                    }
                    return true;
                }
            });
        }
    }

    private void hideMoveToFolder() {
        if (folderOnlyFrame != null && folderOnlyFrame.isShown()) {
            hideSelectLayer(false, null);
        }
    }

    private void scrollShelfToTop() {
        reloadShelf();
        hideSelectLayer(true, null);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bookGrid.smoothScrollToPosition(0);
            }
        }, 300);
    }

    private void markItemAsDragged(BookItem2 item, BookDragView dragView) {
        // The item needs both an item and a drag view; with either one null, nothing is written.
        if (item != null && dragView != null) {
            DBAdapter.getInstance().updateShelftype(item.id, 4);
            bookGrid.addDragView(item, dragView);
            dragView.dragged = true;
        }
    }

    // 截取内容区上三分之一并做高斯模糊
    private void captureBlurBackground() {
        // The contentLayout must already be measured. With a height of 1800 px, h is 600 px and
        // only the top third is drawn into the bitmap. Bitmap.createBitmap rejects a width or
        // height of 0, so a width of 0 or a height under 3 px throws here.
        int w = contentLayout.getMeasuredWidth();
        int h = contentLayout.getMeasuredHeight() / 3;

        clearPendingState();
        Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        contentLayout.draw(canvas);

        // The radius 20 is handed to BlurUtil as is. The blurred bitmap is kept in blurBitmap, and
        // the unblurred temp bitmap is not used after this call.
        blurBitmap = BlurUtil.blur(getActivity(), temp, 20);
    }

    // PDF、Office插件未安装时先引导安装
    private void checkPluginAndOpen() {
        if (selectedItem.type == 12 && !PluginManager.isInstall("pluginwebdiff_pdf")) {
            PushLaunchRouter.launchPdfPlugin();
        } else if (selectedItem != null && FileItem.isOffice(selectedItem.type)
                && !PluginFactory.createPlugin("plugin_office").isInstall(0d, false)) {
            PushLaunchRouter.launchOfficePlugin();
        } else {
            finishOpenBookAnim(true);
        }
    }

    private void selectCoverBooks(BookImageView view) {
        if (view != null) {
            if (view.isFolder) {
                //选择文件夹
                CopyOnWriteArrayList<BookItem2> items = BookshelfSyncManager.getInstance().getFolderBooks(view.folderName);
                // A null folder list counts as empty. Null entries are skipped.
                int count = items == null ? 0 : items.size();
                for (int i = 0; i < count; i++) {
                    BookItem2 bookItem = items.get(i);
                    if (bookItem != null) {
                        BookController.getInstance().add(bookItem);
                    }
                }
                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "选择文件夹");
            } else {
                //选择书本
                BookItem2 bookItem = view.getBookItem(0);
                if (bookItem != null) {
                    BookController.getInstance().add(bookItem);
                    SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "选择书籍");
                }
            }
        }
    }

    private View firstChildView() {
        int firstPos = 0;
        // This returns null when the grid has no children yet.
        if (bookGrid.getChildCount() > firstPos) {
            return bookGrid.getChildAt(firstPos);
        }
        return null;
    }

    private void notifyAdaptersChanged() {
        refreshAdapters(false);
    }

    private void setDragMode(boolean isDragMode) {
        // A running refresh is finished before refresh is disabled, so it does not stay stuck on
        // screen.
        if (!isDragMode && refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        refreshLayout.setEnableRefresh(isDragMode);
    }

    private FolderBooksAdapter currentFolderAdapter() {
        GridView gridView = currentFolderView();
        return gridView != null ? (FolderBooksAdapter) gridView.getAdapter() : null;
    }

    private void refreshAdapters(final boolean needReloadFolderCover) {
        if (bookGrid == null) {
            return;
        }

        if (!isRecyclerMode()) {
            // When a cover reload is asked for, the data is reloaded synchronously on the calling
            // thread.
            if (needReloadFolderCover) {
                BookshelfSyncManager.getInstance().reloadData();
                gridAdapter.notifyDataSetChanged();
            } else {
                if (BookshelfSyncManager.getInstance().isDataDirty()) {
                    // Dirty data is reloaded off the main thread. The notify call is posted back
                    // through the handler, so the adapter only changes on the handler's thread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            BookshelfSyncManager.getInstance().reloadData();
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    gridAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.start();
                } else {
                    if (gridAdapter != null) {
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            if (needReloadFolderCover) {
                BookshelfSyncManager.getInstance().reloadData();
                listAdapter.notifyDataSetChanged();
            } else {
                if (BookshelfSyncManager.getInstance().isDataDirty()) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            BookshelfSyncManager.getInstance().reloadData();
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.start();
                } else {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void scrollToTopDelayed(final long delay) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main grid and list scroll back only under time sort. The open folder grid
                // always scrolls back.
                if (BookSHUtil.isTimeSort()) {
                    bookGrid.smoothScrollToPosition(0);
                    recyclerShelfView.smoothScrollToPosition(0);
                }
                GridView folderGrid = currentFolderView();
                if (folderGrid != null) {
                    folderGrid.smoothScrollToPosition(0);
                }
            }
        }, delay);
    }

    private ViewGridFolder currentFolderView() {
        if (folderPager != null) {
            // Folder pages are looked up by an id equal to their page index, so each page must
            // carry its position as its id.
            ViewGridFolder gridView = (ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem());
            if (gridView != null) {
                // The fragment is attached again on every lookup.
                gridView.attachFragment(this);
            }
            return gridView;
        }
        return null;
    }

    private void setShelfMode(ShelfMode newMode) {
        shelfMode = newMode;
        BookController.getInstance().setShelfMode(shelfMode);
    }

    private void showFloatWindow(View floatView) {
        canShowHint = true;
        FragmentActivity activity = getActivity();
        floatWindowLayout = new FrameLayout(activity);
        // The window starts invisible, so trackFloatExpose ignores it until it is shown. It is a
        // 100 dp square at the bottom right, 104 dp above the bottom edge.
        floatWindowLayout.setVisibility(View.INVISIBLE);
        floatWindowLayout.addView(floatView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int winWidth = Util.dipToPixel2(100);
        int winHeight = Util.dipToPixel2(100);
        FrameLayout.LayoutParams floatParams = new FrameLayout.LayoutParams(winWidth, winHeight);
        floatParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        floatParams.bottomMargin = Util.dipToPixel2(104);
        floatParams.rightMargin = Util.dipToPixel2(2);
        contentLayout.addView(floatWindowLayout, floatParams);
        showHintLayout();
    }

    // 选中的书都在同一分类时返回该分类，否则返回null
    private String commonFolderKey() {
        String classKey = null;
        for (BookItem2 item : BookController.getInstance().getSelectedItems().values()) {
            if (classKey == null) {
                classKey = item.className;
            } else if (DBAdapter.isFolderTypeBookShelf(classKey)) {
                if (!DBAdapter.isFolderTypeBookShelf(item.className)) {
                    return null;
                }
            } else if (DBAdapter.isFolderTypeBookShelf(item.className)) {
                return null;
            } else if (!classKey.equals(item.className)) {
                return null;
            }
        }
        return classKey;
    }

    private void openMenuIfAllowed() {
        // The menu is blocked while the header is being pulled or while busy. busy is cleared when
        // settleHeadScroll snaps the head back.
        if (isHeaderPulling()) {
            return;
        }

        if (busy) {
            return;
        }

        // 用户行为搜集
        BehaviorCollector.onEvent("add", "", "", "", "", "");

        onMenuOpened();
    }

    /**
     * 绑定福利页快捷按钮
     */
    private void bindWelfareButtons() {
        topSignBar.setOnWelfareClickListener(button -> {
            // Offline taps show a toast and skip both tracking and the jump.
            if (NetworkUtil.isNetInvalid()) {
                APP.showToast(R.string.net_error_retry_tips);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("block", "Item");
                jsonObject.put("content", "福利页快捷按钮");
                jsonObject.put("position", "福利页快捷按钮");
                jsonObject.put("button", button);
                MineRely.sensorsTrack("click_Item", jsonObject);
            } catch (Exception e) {
            }
            jumpToBookStore();
        });
    }

    @SuppressLint({"InflateParams"})
    private void createFolderLayout() {
        if (getActivity() == null) {
            return;
        }
        ViewGroup rootView = null;
        if (activityCallback != null) {
            rootView = activityCallback.getRootView();
        }
        // If no root is supplied, the window decor view is used instead.
        if (rootView == null) {
            rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        }
        folderLayout = (BookShelfFrameLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.bookshelf_folder_layout, null);
        folderLayout.setClipToPadding(false);
        folderLayout.findViewById(R.id.Id_close_folder).setOnClickListener(folderClickListener2);
        folderNameText = (TextView) folderLayout.findViewById(R.id.tv_folder_name);
        folderNameText.setOnClickListener(clickListener);
        folderNameEdit = (EditText) folderLayout.findViewById(R.id.etv_folder_name);
        folderNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        folderNameLayout = (LinearLayout) folderLayout.findViewById(R.id.ll_folder_name);
        clearSearchButton = folderLayout.findViewById(R.id.iv_folder_name);
        folderLayout.setOnFrameClickListener(folderClickListener);
        countView = (TextView) folderLayout.findViewById(R.id.title_selected_books);
        dragLayout = (LinearLayout) folderLayout.findViewById(R.id.bookshelf_folder_ll);
        dragLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        updateFolderLayoutParams();
        // index ends up at the last root child that contains the shelf root view. Outside Normal
        // mode, the folder layout goes directly above that child, so views added after it stay on
        // top of the folder. In Normal mode it is appended last.
        int index = 0;
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child.findViewById(R.id.id_shelf_root_view) != null) {
                index = i;
            }
        }
        if (shelfMode == ShelfMode.Normal) {
            rootView.addView(folderLayout);
        } else {
            rootView.addView(folderLayout, index + 1);
        }
        refreshShelfView();
    }

}
