package com.torbedor.iReader.bookshelf.ui;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.item.ShelfItemGroup;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.LocalBookScanner;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.ui.SpaceItemDecoration;
import com.torbedor.iReader.tools.DirUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.voice.media.VoicePlayer;

import presenter.BookShelfPresenter;

import org.json.JSONObject;

import callback.ShelfCallback;

import config.AppConfig;

import shelf.BottomClickListener;
import shelf.ScrollListener;
import shelf.ShelfView;

/**
 * Bookshelf screen that keeps both a grid and a list view of the shelf. Only the one chosen by
 * isRecyclerMode is attached to headParent.
 */
public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements ShelfCallback, ShelfView {

    private FrameLayout floatWindowLayout;
    private FrameLayout contentLayout;
    private ViewGridBookShelf bookGrid;
    private ViewShelfHeadParent headParent;
    private RelativeLayout emptyViewContainer;
    private LinearLayout linearLayout;
    private TextView countView;
    private ImageView shelfImage;
    private ProgressDialogHelper progressDialog;
    private OpenBookView openBookView;
    private LinearLayoutManager layoutManager;
    private LocalBookScanner localScanTask;
    private AdapterRecyclerList listAdapter;
    private BookShelfFrameLayout folderLayout;
    private RecyclerViewBookSelf recyclerShelfView;
    private GuideHelper guideHelper2;
    private BookShelfMenuHelper menuHelper;
    private Point firstPoint;
    private BookImageView clickedBookView;
    private ShelfGridAdapter gridAdapter;
    private long animDuration2 = 250;
    private IAdView adView;
    private int cachedOffset;
    private int editBarHeight;
    private int headTopMargin;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private ShelfItemGroup activeItemGroup;

    private boolean isAnimating;
    private boolean clicked = false;
    private boolean needRefresh = false;
    private boolean hasInit = false;
    private boolean guideEnabled;
    protected ZYDialog confirmDialog;
    private static final Object SYNC_LOCK = new Object();

    private ViewGridBookShelf.ClearListener clearSelectionListener = new ViewGridBookShelf.ClearListener() {
        @Override
        public void onClear() {
            // One-shot listener: it removes itself on the first clear, so later clears are not
            // reported.
            bookGrid.setClearListener(null);
        }
    };

    private void trackBookClick(BookEvent event) {
        try {
            JSONObject bookDetail = new JSONObject();
            bookDetail.put("item_type", "book");
            bookDetail.put("item_id", event.getItemId());
            bookDetail.put("content_number", event.getPosNumber());
            bookDetail.put("content_style", event.getContentStyle());
            bookDetail.put("position", event.getShowLocation());
            bookDetail.put("book_source", event.getBookSource());
            // "content" is added only when non-empty. Any failure while building or sending the
            // event is swallowed, so tracking never interrupts a click.
            if (!TextUtils.isEmpty(event.getContent()))
                bookDetail.put("content", event.getContent());
            MineRely.sensorsTrack("click_Item", bookDetail);
        } catch (Exception ex) {
            // ignore
        }
    }

    private void initRecyclerView() {
        FrameLayout.LayoutParams bookSelfParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bookSelfParams.topMargin = Util.dipToPixel2(56);
        recyclerShelfView = new RecyclerViewBookSelf(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerShelfView.setLayoutManager(layoutManager);
        recyclerShelfView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, Util.dipToPixel2(4)));
        listAdapter = new AdapterRecyclerList(getActivity());
        recyclerShelfView.setAdapter(listAdapter);
        recyclerShelfView.setLayoutParams(bookSelfParams);
        listAdapter.setItemTouchListener(itemTouchListener);
        listAdapter.bindFragment(this);
        // headParent gets the list view even when it is not attached, so a later style switch can
        // use it.
        headParent.setRecyclerView(recyclerShelfView);
        if (isRecyclerMode()) {
            headParent.addView(recyclerShelfView);
            BehaviorTracker.updateShelfStyle(isRecyclerMode());
        }
    }

    private void scrollToLastBook(Message msg) {
        activeItemGroup = (ShelfItemGroup) msg.obj;
        // Called before the time-sort early return, so openBookView exists even when no start
        // point is computed.
        ensureOpenBookView();
        if (BookSHUtil.isTimeSort()) {
            return;
        }

        // Only type 1 groups with showAnim compute a start point. For all other groups
        // openBookView is still ensured but left at its current point.
        if (activeItemGroup.type == 1 && activeItemGroup.showAnim) {
            if (bookGrid != null && bookGrid.getChildCount() > 0) {
                boolean find = false;
                firstPoint = new Point();
                for (int i = 0; i < bookGrid.getChildCount(); i++) {
                    View childView = bookGrid.getChildAt(i);
                    BookImageView bookView;
                    // At ad positions only IAdView children are skipped. Every other child at any
                    // position is cast to BookImageView, so any other view type here throws
                    // ClassCastException.
                    if (BookSHUtil.isAdPosition(i)) {
                        if (childView instanceof IAdView) {
                            continue;
                        } else {
                            bookView = (BookImageView) childView;
                        }
                    } else {
                        bookView = (BookImageView) childView;
                    }

                    // The loop does not stop on a match. If several children hold the same first
                    // book, the last one's location wins.
                    if (bookView.books != null && bookView.books.get(0) != null) {
                        if (activeItemGroup.bookId != null && activeItemGroup.bookId.equals(bookView.books.get(0).bookId)) {
                            find = true;
                            int[] location = getBookViewLocation(bookView);
                            firstPoint.x = location[0];
                            firstPoint.y = location[1];
                            openBookView.setFirstPoint(firstPoint);
                        }
                    }
                }
                if (!find) {
                    View view = firstChildView();
                    if (view != null && view instanceof BookImageView) {
                        // The first visible book is compared with the opened book. If the result
                        // is empty, no start point is set and openBookView keeps whatever point it
                        // already had.
                        String bookId = DBAdapter.getInstance().compareOrderByBookId(activeItemGroup.bookId, ((BookImageView) firstChildView()).books.get(0).bookId);
                        if (!TextUtils.isEmpty(bookId)) {
                            // Start the animation from just below or just above the screen
                            if (bookId.equals(activeItemGroup.bookId)) {
                                // compareOrderByBookId returned the opened book's id, so the
                                // animation starts one cover height below the bottom edge.
                                // Otherwise it starts one cover height above the top.
                                firstPoint.y = DeviceInfor.DisplayHeight() + BookImageView.coverHeight;
                            } else {
                                firstPoint.y = -BookImageView.coverHeight;
                            }
                            // Centres the cover horizontally. Example: display width 1080 and
                            // cover width 200 give x = 440.
                            firstPoint.x = (DeviceInfor.DisplayWidth() - BookImageView.coverWidth) / 2;
                            openBookView.setFirstPoint(firstPoint);
                        }
                    }
                }
            }
        }
    }

    private void updateHeaderMargin() {
        if (emptyViewContainer != null) {
            FrameLayout.LayoutParams editLayoutParams = (FrameLayout.LayoutParams) emptyViewContainer.getLayoutParams();
            editLayoutParams.topMargin = headTopMargin;
            emptyViewContainer.setLayoutParams(editLayoutParams);
        }
    }

    /**
     * recyclerShelfView and bookGrid must already exist, since both receive listeners here.
     */
    private void setupScrollListeners() {
        APP.setPauseOnScrollListener(bookGrid, new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A row scrolled above the grid top has a negative top, which is clamped to 0 so
                // only a downward offset is passed on.
                int gridViewOffset = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
                if (gridViewOffset < 0) {
                    gridViewOffset = 0;
                }
                // While the header is pulled down (negative scrollY) the shift resets to 0. When
                // the first row is not visible, the last shift is kept.
                if (headParent.getScrollY() >= 0) {
                    if (firstVisibleItem == 0) {
                        // Dividing by editBarHeight and multiplying back cancels out, so the
                        // header shift is the grid's padding-top minus the first row's top,
                        // clamped to [0, headTopMargin]. Example: padding 200, top 50, margin 120
                        // gives -120. A zero editBarHeight would make the result NaN.
                        float offsetY = Math.max(0f, Math.min((bookGrid.getPaddingTop() - gridViewOffset) * 1.0f / editBarHeight, headTopMargin * 1.0f / editBarHeight));
                        applyScrollOffset(-offsetY * editBarHeight);
                    }
                } else {
                    applyScrollOffset(0);
                }
                bookGrid.updateTopOffset(gridViewOffset);
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Guide "guide10" is shown only when scrolling stops, no popup gate is blocking,
                // guides are enabled, the guide is still due, and the shelf is in Normal mode. The
                // helper is created once and reused.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if (popup.PopupGate.getInstance().isBlocking()) {
                        return;
                    }

                    if (!guideEnabled) {
                        return;
                    }

                    // 检查是否应该展示
                    if (!GuideManager.shouldShow("guide10")) {
                        return;
                    }

                    if (shelfMode != ShelfMode.Normal) {
                        return;
                    }
                    // getNumColumns is checked because an AUTO_FIT grid reports a non-positive
                    // count before layout. The guide needs at least two rows scrolled past: with 3
                    // columns, the first visible position must be 6 or more.
                    if (bookGrid.getNumColumns() > 0 && view.getFirstVisiblePosition() >= bookGrid.getNumColumns() * 2) {
                        if (guideHelper2 == null) {
                            guideHelper2 = new GuideHelper();
                        }
                        guideHelper2.show(getActivity(), contentLayout, "guide10");
                    }
                }
            }
        });

        recyclerShelfView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int scrollHeight;
                View absListView = layoutManager.findViewByPosition(0);
                if (absListView != null) {
                    int top = absListView.getTop();
                    // Only a positive top of item 0 counts. A hidden or scrolled-off first item
                    // reports 0.
                    scrollHeight = top > 0 ? top : 0;
                } else {
                    scrollHeight = 0;
                }
                recyclerShelfView.updateTopOffset(scrollHeight);
            }
        });
    }

    private void showBookMenu(BookImageView bookView) {
        if (bookView == null) {
            return;
        }

        // The folder layout and its search listeners are created only once. Later calls just
        // refresh its layout params.
        if (folderLayout == null) {
            createFolderLayout();
            initSearchListeners();
        } else {
            updateFolderLayoutParams();
        }

        initFolderPager(bookView.getItemId());
        showFolderView();
    }

    private void showFloatAd() {
        if (adView != null && ((View) adView).getVisibility() != View.VISIBLE) {
            ((View) adView).setVisibility(View.VISIBLE);
        }
        SensorsDataHelper.trackGetItem("书架", "item", "浮层广告墙", "广告墙", "入口");
        hideFloatAdContainer();
    }

    private void saveBookItem(BookItem2 book) {
        ShelfSelectionManager.getInstance().add(book);
    }

    private void hideFloatAd() {
        if (adView != null && ((View) adView).getVisibility() == View.VISIBLE) {
            ((View) adView).setVisibility(View.INVISIBLE);
        }
        showHintLayout();
    }

    private void releaseOpenBookView() {
        // The flag and cache are cleared at once. Releasing the view is deferred to a later
        // message.
        isAnimating = false;
        if (openBookView != null) {
            openBookView.clearCache();
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // This runs later on the application handler and reads the field at that time. A
                // view assigned to openBookView before then is the one released and nulled.
                BookSHUtil.release(openBookView);
                openBookView = null;
            }
        });
    }

    private void showMenu() {
        setEditMode2(false);
    }

    private void initGridView() {
        FrameLayout.LayoutParams bookSelfParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bookSelfParams.topMargin = Util.dipToPixel2(56);
        bookGrid = new ViewGridBookShelf(getActivity());
        bookGrid.setLayoutParams(bookSelfParams);
        bookGrid.setCacheColorHint(0);
        // Children are not clipped to the grid or its padding, so covers can draw beyond their
        // cells.
        bookGrid.setClipChildren(false);
        bookGrid.setClipToPadding(false);
        bookGrid.setColumnWidth(IreaderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_with));
        bookGrid.setFadingEdgeLength(0);
        bookGrid.setHorizontalSpacing(IreaderApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.bookshelf_gridview_item_horizontalSpacing));
        bookGrid.setSelector(com.alimm.tanx.ui.R.color.transparent);
        // Columns are fitted to the width from the configured item size, and spare space stretches
        // the columns.
        bookGrid.setNumColumns(GridView.AUTO_FIT);
        bookGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        bookGrid.setFastScrollEnabled(false);
        bookGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        bookGrid.bindFragment(this);
        bookGrid.setClearListener(clearSelectionListener);
        bookGrid.setItemTouchListener(itemTouchListener);
        bookGrid.setLongPressListener(longPressListener);
        bookGrid.setScrollingCacheEnabled(false);
        bookGrid.setVerticalScrollBarEnabled(false);
        bookGrid.setHorizontalScrollBarEnabled(false);
        headParent.setGridView(bookGrid);
        bookGrid.setHeadParent(headParent);
        gridAdapter = new ShelfGridAdapter(getActivity(), this);
        bookGrid.setAdapter(gridAdapter);
        bookGrid.setScrollListener(new ScrollListener() {
            @Override
            public void onReload() {
                // A reload requested by the grid goes through reloadShelfSafely(true).
                BookShelfFragment.this.reloadShelfSafely(true);
            }
        });
        // The same layout params with the 56dp top margin are used when attaching, matching the
        // list view.
        if (!isRecyclerMode()) {
            headParent.addView(bookGrid, bookSelfParams);
            BehaviorTracker.updateShelfStyle(isRecyclerMode());
        }

    }

    private void dismissMenuThen(Runnable run) {

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (run != null) {
            run.run();
        }
    }

    private void showOkDialog(String title, String msg, IDefaultFooterListener listener) {

        // The progress dialog is closed before the OK dialog is shown.
        progressDialog.dismissDialog();
        APP.showDialog_OK_new(title, msg, listener, true);
    }

    @SuppressLint("RtlHardcoded")
    private void setEditMode2(boolean jumpHighlight) {
        // The menu is rebuilt on every call so it reflects the current style and the number of
        // books still uploading.
        int uploadingCount = BookshelfSyncManager.getInstance().getUploadingList().size();
        menuHelper = new BookShelfMenuHelper(getActivity(), isRecyclerMode(), uploadingCount);
        menuHelper.setIBottomClickListener(new BottomClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rapid repeat clicks are dropped, but they are still reported to analytics.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Runnable run = null;
                // The tag must be an Integer, or unboxing throws. Cases 18 and 19 sort by name (1)
                // and by time (4). Cases 13 and 17 switch to cover and list style. Any unknown tag
                // just closes the menu.
                switch ((int) v.getTag()) {
                    case 18:
                        run = new Runnable() {
                            @Override
                            public void run() {
                                applySortMode(1);
                                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架菜单", "名称排序");
                            }
                        };
                        break;
                    case 19:
                        run = new Runnable() {
                            @Override
                            public void run() {
                                applySortMode(4);
                                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架菜单", "时间排序");
                            }
                        };
                        break;
                    case 14:
                        run = new Runnable() {
                            @Override
                            public void run() {
                                // Batch edit is entered with a fresh, empty BookImageView rather
                                // than a shelf item.
                                switchShelfMode(ShelfMode.Edit_Normal, new BookImageView(getContext()), null);
                                BehaviorTracker.trackClick("batch_manage");
                                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架菜单", "批量管理");
                            }
                        };
                        break;
                    case 15:
                        run = new Runnable() {
                            @Override
                            public void run() {
                                BehaviorTracker.trackClick("cloud_ bookshelf");
                                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架菜单", "云书架");
                                EntranceHelper.openCloudShelf(getActivity());
                            }
                        };
                        break;
                    case 8:
                        run = new Runnable() {
                            @Override
                            public void run() {
                                if (AppConfig.checkAvailable(getActivity())) {
                                    SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架菜单", "WIFI传书");
                                    openWifiSend();
                                }
                            }
                        };
                        break;
                    case 9:
                        run = new Runnable() {
                            @Override
                            public void run() {
                                // The local import opens only once storage permission is granted.
                                // The other callback sends the user to the app settings page.
                                PluginRely.checkPermissionIfNotRequest(new String[]{
                                                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                                        "需要使用文件存储权限才能使用本机导入功能，是否现在设置?",
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架菜单", "本地传书");
                                                openLocalBookFragment();
                                            }
                                        }, null,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                AppConfig.openAppSettings(APP.getCurrActivity(), APP.getPackageName());
                                            }
                                        }, null);

                            }
                        };
                        break;
                    case 13:
                        run = new Runnable() {
                            @Override
                            public void run() {
                                bookGrid.reset();
                                // Switching style swaps which view is attached to headParent,
                                // persists the choice, then refreshes the newly shown adapter.
                                headParent.removeView(recyclerShelfView);
                                headParent.addView(bookGrid);
                                BehaviorTracker.updateShelfStyle(isRecyclerMode());
                                gridAdapter.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
                                BehaviorTracker.trackClick("squared_style");
                                SensorsDataHelper.setProfile("bookstore_display_type", "0");
                                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架菜单", "书封样式");
                            }
                        };
                        break;
                    case 17:
                        run = new Runnable() {
                            @Override
                            public void run() {
                                recyclerShelfView.reset();
                                headParent.removeView(bookGrid);
                                headParent.addView(recyclerShelfView);
                                BehaviorTracker.updateShelfStyle(isRecyclerMode());
                                listAdapter.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", true);
                                SensorsDataHelper.setProfile("bookstore_display_type", "1");
                                BehaviorTracker.trackClick("list_style");
                                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架菜单", "列表样式");
                            }
                        };
                        break;
                    case 21:
                        // Unlike the other entries, this one opens its page at once instead of
                        // after the menu closes; run stays null.
                        SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架菜单", "追更提醒管理");
                        getCoverFragmentManager().startFragment(SubscribeMgrFragment.newInstance());
                        break;

                }
                // The menu is closed before the chosen action runs. A null run only closes it.
                dismissMenuThen(run);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        // The dialog is built once and reused until dismissed. The dismiss listener nulls both it
        // and menuHelper, so the next call builds them again.
        if (confirmDialog == null) {
            confirmDialog = ZYDialog.newDialog(getActivity()).setTheme(R.style.dialog_no_bg).setWindowFormat(PixelFormat.TRANSPARENT)
                    .setAnimationId(R.style.Animation_bookshelfAddAnim)
                    .setGravity(Gravity.RIGHT | Gravity.TOP).setTransparent(true).setDimAmount(0.45f)
                    .setWindowWidth(WindowManager.LayoutParams.WRAP_CONTENT)
                    .setRootView(menuHelper.getRootView())
                    .setOffsetX(Util.dipToPixel2(getActivity(), 2))
                    .setOffsetY(Util.dipToPixel2(getActivity(), 33)).
                            setOnZYKeyCallbackListener(new OnZYKeyListener() {
                                @Override
                                public boolean onKeyCallback(ZYDialog zyDialog, int keyCode, KeyEvent event) {
                                    if (confirmDialog != null) {
                                        int action = event.getAction();
                                        // Only a MENU key release (ACTION_UP is 1) closes the
                                        // menu. All other keys fall through unhandled.
                                        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                                            if (1 == action) {
                                                confirmDialog.dismiss();
                                                return true;
                                            }

                                        }
                                    }
                                    return false;
                                }
                            }).create();

            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    menuHelper = null;
                    confirmDialog = null;
                }
            });

        }

        // When true, the subscription-reminder entry is highlighted before the menu is shown.
        if (jumpHighlight) {
            menuHelper.highLightSubscribeMgr();
        }
        confirmDialog.show();

        BehaviorTracker.trackEvent("button", "功能区", isRecyclerMode(), true);
        SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "更多按钮");

        mPresenter.reportClick("更多按钮");
    }

    private void hideFloatAdContainer() {
        if (floatWindowLayout != null && floatWindowLayout.getVisibility() == View.VISIBLE) {
            floatWindowLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void startLocalScan(final boolean isSdCard) {
        // The SD-card check applies only to SD scans. Without a card an OK dialog is shown and no
        // task starts.
        if (!DirUtil.hasSdcard() && isSdCard) {
            showOkDialog(APP.getString(R.string.no_sdcard),
                    APP.getString(R.string.tip_sdcard_file_not_can), null);
            return;
        }

        // Voice playback is paused while the scan runs. stopTtsIfPlaying is called only after the
        // task has started.
        if (ShelfSelectionManager.getInstance().isPlaying() || ShelfSelectionManager.getInstance().isLoading()) {
            VoicePlayer.getInstance().pause();
        }
        progressDialog.setDialogListener(new APP.DialogCancelListener() {
            @Override
            public void onCancel(Object p) {
                // The cancel token is compared against SYNC_LOCK, so only a cancel carrying that
                // token stops the scan. localScanTask is cleared on every cancel. A null token
                // would throw here.
                if (p.equals(SYNC_LOCK)) {
                    if (localScanTask != null)
                        localScanTask.cancel();
                }
                localScanTask = null;
            }
        }, SYNC_LOCK);
        localScanTask = new LocalBookScanner(getHandler(), isSdCard);
        localScanTask.start();
        stopTtsIfPlaying(isSdCard);
    }

}
