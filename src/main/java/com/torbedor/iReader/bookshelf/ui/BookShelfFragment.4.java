package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.item.BookSource;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import presenter.BookShelfPresenter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import callback.ShelfCallback;

import anim.AnimationHelper;
import app.zalvirel.NovelZalviRel;
import permission.PermissionManager;
import shelf.ShelfView;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements ShelfCallback, ShelfView {

    private long shortAnimDuration = 150L;
    private long animDuration2 = 250L;
    public ShelfMode shelfMode = ShelfMode.Normal; // 书架模式
    private boolean editMode = false; // 编辑模式

    private LinearLayout folderNameLayout; // 目录名编辑文本框等布局
    private View bgView; // 目录页背景View
    private LinearLayout dragLayout;
    LinearLayout bottomBarLayout;
    EditShelfBottomLayout editBottomLayout; // 底部编辑横条

    private BookShelfFrameLayout folderLayout; // 目录列表
    private BookShelfFrameLayout folderOnlyFrame;
    private FrameLayout floatWindowLayout; // 浮层布局
    private ViewGridBookShelf bookGrid; // 书架Grid
    private ShelfTopSignBar topSignBar; // 书架标题栏
    private OpenBookView openBookView; // 开书动画
    private NovelZalviRel bottomBanner;
    private com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindow bookCityWindow;
    private RelativeLayout selectPanelLayout;

    private ArrayList<String> classNames;
    private ProgressDialogHelper progressDialog;

    private IAdView adView;

    private EditText folderNameEdit; // 目录名编辑文本框
    private TextView folderNameText; // 目录名
    private TextView moveButton;
    private TextView manageButton; // 已选数量

    private View folderHeader;
    private com.torbedor.iReader.widget.PopupWidget floatingWidget; // 自定义浮层
    private String currentClassName; // 当前编辑目录
    /**
     * Read by hideEditBar and hideSecondaryLayout, which return early while it is set.
     */
    boolean animating2 = false; // 动画中，防止出错
    private boolean isFolderOpen = false;
    private boolean animatingDrag; // 动画中，防止出错
    private boolean animatingHide; // 动画中，防止出错
    private boolean floatWindowShowing; // 浮层是否显示
    private View decorationView; // 背景阴影

    /*
     * 浮层
     */
    private View createFloatView(final com.torbedor.iReader.ui.fetcher.FloatInfo floatInfo) {
        com.torbedor.iReader.bookshelf.ui.view.BookFloatView floatView =
                new com.torbedor.iReader.bookshelf.ui.view.BookFloatView(getActivity());
        floatView.setId(R.id.id_operate_float);
        floatView.bindData(floatInfo);
        floatView.setListener(
                new com.torbedor.iReader.bookshelf.ui.view.BookFloatView.FloatListener() {
                    @Override
                    public void onClick(
                            com.torbedor.iReader.bookshelf.ui.view.BookFloatView v,
                            com.torbedor.iReader.ui.fetcher.FloatInfo info) {
                        // 点击上报
                        if (!info.isLocal()) {
                            Map<String, String> m = new HashMap<>();
                            m.put("page_type", "float_window");
                            m.put("page_key", "BookShelf");
                            m.put("cli_res_type", "float_window");
                            m.put("cli_res_name", info.getName());
                            m.put("cli_res_id", String.valueOf(info.getId()));
                            m.put("block_type", "float_window");
                            m.put("block_name", info.getBlockName());
                            m.put("block_id", String.valueOf(info.getBlockId()));
                            BEvent.clickEvent(m, true, null);
                            com.torbedor.iReader.adThird.SensorsDataHelper.trackClickAdFloat("书架浮层",
                                    String.valueOf(info.getId()),
                                    String.valueOf(info.getBlockId()),
                                    "浮层");
                        } else {
                            // 埋点
                            trackFloatClick(info.getBlockName());
                        }
                        PluginRely.startActivityOrFragment(getActivity(), info.getTarget(), null);
                    }

                    @Override
                    public void onClose(
                            com.torbedor.iReader.bookshelf.ui.view.BookFloatView v,
                            com.torbedor.iReader.ui.fetcher.FloatInfo info) {
                        // 关闭
                        floatWindowLayout.setVisibility(View.GONE);
                        floatWindowShowing = false;
                        // The close is recorded with AdUtil under this float's today key.
                        AdUtil.setTodayEvent(
                                "sp_bookstore_float_today_show_event",
                                info.getTodayKey());
                        // 埋点
                        if (!info.isLocal()) {
                            Map<String, String> m = new HashMap<>();
                            m.put("page_type", "float_window");
                            m.put("page_key", "BookShelf");
                            m.put("cli_res_type", "close");
                            m.put("cli_res_name", info.getName());
                            m.put("cli_res_id", String.valueOf(info.getId()));
                            m.put("block_type", "float_window");
                            m.put("block_name", info.getBlockName());
                            m.put("block_id", String.valueOf(info.getBlockId()));
                            BEvent.clickEvent(m, true, null);
                            com.torbedor.iReader.adThird.SensorsDataHelper.trackClickAdFloat("书架浮层",
                                    String.valueOf(info.getId()),
                                    String.valueOf(info.getBlockId()),
                                    "关闭");
                        } else {
                            // 埋点
                            trackFloatClick("关闭");
                        }
                    }
                });
        return floatView;
    }

    private boolean handleMoreBooksItem(com.torbedor.iReader.bookshelf.item.BookItem2 item) {
        if (item != null) {
            String path = item.path;
            // An item whose path is "Net_Book_Path" opens the category page instead of a book.
            // Returning true tells the caller the item was consumed.
            if (path != null && path.equals("Net_Book_Path")) {
                com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker.trackEvent("add_book",
                        "书架页添加书籍", false);
                mPresenter.openCategory("更多书籍");
                onAddMoreBooksClick();
                return true;
            }
        }
        return false;
    }

    private void highlightBookByPath(String bookPath, boolean highlighted) {
        // 根据path查询到bookShelfItem, 在书架上闪动
        if (bookPath != null && !bookPath.equals("")) {
            if (bookGrid != null && bookGrid.isShown()) {
                int firstVisiblePosition = bookGrid.getFirstVisiblePosition();
                int lastVisiblePosition = bookGrid.getLastVisiblePosition();
                View itemView;
                BookImageView bookView = null;
                // Child indices are relative to the first visible item, so the loop covers every
                // visible child. If positions 6 to 14 are visible, i runs 0 to 8.
                for (int i = 0; i <= lastVisiblePosition - firstVisiblePosition; i++) {
                    // Ad slots that hold an IAdView are skipped because they contain no book.
                    if (BookSHUtil.isAdPosition(i)) {
                        itemView = bookGrid.getChildAt(i);
                        if (itemView instanceof IAdView) {
                            continue;
                        }
                    } else {
                        itemView = bookGrid.getChildAt(i);
                        if (itemView instanceof BookImageView) {
                            bookView = (BookImageView) bookGrid.getChildAt(i);
                        }
                    }
                    if (highlightBookImage(bookView, bookPath, highlighted)) {
                        break;
                    }
                }
            }

            if (folderLayout != null && folderLayout.isShown()) {
                ViewGridFolder gridFolder = currentFolderView();
                if (gridFolder != null) {
                    int firstVisiblePosition = gridFolder.getFirstVisiblePosition();
                    int lastVisiblePosition = gridFolder.getLastVisiblePosition();
                    BookImageView bookView;
                    for (int i = 0; i <= lastVisiblePosition - firstVisiblePosition; i++) {
                        // Every visible child of the folder grid must be a BookImageView, or this
                        // cast throws.
                        bookView = (BookImageView) gridFolder.getChildAt(i);
                        if (highlightBookImage(bookView, bookPath, highlighted)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    private int[] getBookViewLocation(BookImageView bookImageView) {
        int[] location = new int[2];
        // A null view yields {0, 0}.
        if (bookImageView == null) {
            return location;
        }

        bookImageView.getLocationInWindow(location);
        // 透明状态栏时不减去状态栏高度
        int topOffset = ((ActivityBase) getActivity()).isTransparentStatusBarAble() ? 0 : Util.getStatusBarHeight();
        location[1] = location[1] + BookImageView.coverTopOffset + BookImageView.topMargin - topOffset;
        location[0] = location[0] + BookImageView.leftPadding;
        return location;
    }


    private void openBookItem(final com.torbedor.iReader.bookshelf.item.BookItem2 item) {
        // The "add more books" entry is handled before any book-opening logic.
        if (handleMoreBooksItem(item)) {
            return;
        }
        if (canOpenItem(item)) {
            // Items of type 12 ask for confirmation only while slide mode is on.
            if (item != null && item.type == 12
                    && com.torbedor.iReader.Slide.SlideManager.getInstance().isSlideEnabled()) {
                String msg = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_d,
                        new IDefaultFooterListener() {

                            @Override
                            public void onEvent(int index, Object message) {
                                // Button index 1 does nothing and index 11 starts the PDF plugin.
                                // Any other index opens the book as usual.
                                if (index == 1)
                                    return;

                                if (index == 11) {
                                    Plugin.startPluginPDF(APP
                                            .getCurrActivity());

                                } else {
                                    openBookWithFixCheck(item, null,
                                            OpenMode.NONE);
                                }
                            }

                        }, null);
            } else {
                openBookWithFixCheck(item, null, OpenMode.NONE);
            }
        }
    }

    private int getBookViewLeft(View view) {
        return bookGrid.getLeft() + view.getLeft() + BookImageView.leftPadding;
    }

    private boolean canShowAd() {
        // Ads show only when AdUtil allows them and hasPermission(false) returns false.
        return AdUtil.isShowAd(adView, null) && !PermissionManager.getInstance().hasPermission(false);
    }

    private void dismissBookCityWindow() {
        // Dismisses the window only while BookCityHelper reports it as available.
        if (bookCityWindow != null && com.torbedor.iReader.ui.view.bookCityWindow.BookCityHelper.isAvailable()) {
            bookCityWindow.dismiss();
        }
    }

    /*
     * 设置目录排序方式
     */
    private void sortShelfItems(int type) {
        // Types 1 and 2 share one per-folder query ordered by ext_txt3. Only type 4 fills sql2.
        String sql1 = "";
        String sql2 = "";
        switch (type) {
            case 1:// name
            case 2:// type
                sql1 = "select id , name , ext_txt3 from booklist where class == ? "
                        + " order by ext_txt3 , readlasttime desc ";
                break;
            case 3:// lasttime
                sql1 = "select id , name , readlasttime from booklist where class == ? "
                        + " order by readlasttime desc  , ext_txt3";
                break;
            case 4:// custom
                sql1 = "select id , name , bookid from booklist where class == ? "
                        + " and bookid == 0 "
                        + " and type != 13"
                        + " order by ext_txt3";
                sql2 = "select id , name , bookid from booklist where class == ? "
                        + " and bookid != 0 "
                        + " order by ext_txt3";
                break;
            default:
                break;
        }

        // With no folder classes there is nothing to renumber inside folders.
        ArrayList<String> classes = DBAdapter.getInstance().queryShelfItemAllClass();
        if (classes == null || classes.isEmpty()) {
            return;
        }
        int id;
        for (String className : classes) {
            // Each folder's books are numbered from 1000000 upward, one per row, and the next
            // unused value is returned. For custom sort (type 4), the second query continues from
            // that value. A folder with three books where bookid == 0 gets 1000000 to 1000002, and
            // its books where bookid != 0 then start at 1000003. Despite its name, id holds that
            // next order value, not a row id.
            id = updateFolderBookOrder(sql1, className, 1000000);

            if (type == 4) {// update book order
                updateFolderBookOrder(sql2, className, id);
            }
        }
    }

    private int getGridTopOffset() {
        int location[] = new int[2];
        bookGrid.getLocationInWindow(location);
        return BookImageView.topPadding
                + BookImageView.topMargin + bookGrid.getPaddingTop()
                + location[1];
    }

    private void hideEditBar(ShelfActionCallback callback, boolean isCancel) {
        if (editBottomLayout != null
                && (editBottomLayout.isShown() || editBottomLayout
                .getVisibility() == View.VISIBLE)) {
            // While animating2 is set, the call returns without hiding and without reloading the
            // shelf.
            if (animating2) {
                return;
            }

            // Slides the bar down by its own height. HideEditBarListener does the follow-up work
            // when the animation ends.
            AnimationHelper.animateTransform(editBottomLayout,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    shortAnimDuration, new HideEditBarListener(this, isCancel, callback));
        } else {
            reloadShelf();
        }
    }

    private boolean isPopupShowing() {
        return floatingWidget != null && floatingWidget.isShowing();
    }

    private boolean highlightBookImage(BookImageView bookImageView, String bookPath
            , boolean needAnim) {
        if (bookImageView != null) {
            if (!bookImageView.isStacked) {
                return matchBookInView(bookImageView, bookPath, needAnim, 0);
            } else {
                int bookSize = bookImageView.getBookCount();
                // A stacked view is searched through at most its first four books. A stack of
                // seven checks indices 0 to 3 only.
                bookSize = bookSize <= 4 ? bookImageView.getBookCount() : 4;
                for (int i = 0; i < bookSize; i++) {
                    if (matchBookInView(bookImageView, bookPath, needAnim, i)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void setEditMode(boolean edit) {
        this.editMode = edit;
        if (editBottomLayout != null) {
            editBottomLayout.setEditable(editMode);
        }
    }

    private void hideSecondaryLayout(ShelfActionCallback callback, boolean cancelSelect) {
        if (bottomBarLayout != null
                && (bottomBarLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {

            if (animating2) {
                return;
            }
            // Slides the bar up by its own height while the decoration view is made visible.
            AnimationHelper.animateTransform(bottomBarLayout,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    shortAnimDuration, new HideSecondaryListener(this, cancelSelect));

            if (decorationView != null) {
                decorationView.setVisibility(View.VISIBLE);
            }
        } else {
            reloadShelf();
        }
    }

    private boolean isTaskRunning() {
        return bottomBanner != null && bottomBanner.isShowing();
    }

    private boolean matchBookInView(BookImageView bookImageView, String bookPath
            , boolean matched, int index) {
        // An empty or missing path never matches.
        BookItem2 book2 = bookImageView.getBookItem(index);

        if (book2 == null || TextUtils.isEmpty(book2.path)) {
            return false;
        }

        if (book2.path.equals(bookPath)) {
            // Read state and progress are reloaded from the database before the redraw, so the
            // highlighted cover shows current progress.
            BookSource bookSource = DBAdapter.getInstance().initState(book2.path);
            book2.state.readState = bookSource.readState;
            book2.state.readProgress = bookSource.readProgress;
            BookCover readTimeView = bookImageView.getBookCover(index);
            // If there is no cover at the given index, the cover at index 10 is used.
            if (readTimeView == null) {
                readTimeView = bookImageView.getBookCover(10);
            }
            // The third argument only controls highlighting. A matching path still returns true
            // when it is false.
            if (readTimeView != null && matched) {
                readTimeView.setHighlighted(true);
            }
            // postInvalidate is used so the redraw is queued on the UI thread.
            bookImageView.postInvalidate();
            return true;
        }
        return false;
    }

    private void notifyAdapterChanged() {
        if (isHeadFrameShown()) {
            ViewGridFolder gridFolder = currentFolderView();
            if (gridFolder != null) {
                // The select-all count comes from the badge on the folder's icon in the main grid.
                BookImageView folder = bookGrid.findBookViewById(gridFolder.getFolderId());
                if (folder != null) {
                    showSelectAllButton(folder.badgeCount);
                }
            }
        }
    }

    private boolean hasBookWithPath(String bookPath) {
        Map<Long, BookItem2> shelfBooks = ShelfSelectionManager.getInstance().getBookItems();
        boolean hasPath = false;
        for (Map.Entry<Long, BookItem2> entry : shelfBooks.entrySet()) {
            // bookPath must be non-null. Every selected item is checked.
            if (bookPath.equals(entry.getValue().path)) {
                hasPath = true;
            }
        }
        return hasPath;
    }

    private void hideEditBars(final ShelfActionCallback callback, boolean isCancel) {
        hideSecondaryLayout(callback, isCancel);
        hideEditBar(callback, isCancel);
    }

    private void refreshOpenFolder() {
        ViewGridFolder gridFolder = currentFolderView();
        if (gridFolder == null || gridFolder == null) {
            return;
        }
        //書架刷新
        if (gridFolder.isShown()) {
            refreshShelfView();
            if (bookGrid != null) {
                // The select-all count comes from the badge on the open folder's icon in the main
                // grid, before the folder itself is reloaded.
                BookImageView bookImageView = bookGrid.findBookViewById(gridFolder.getFolderId());
                if (bookImageView != null) {
                    showSelectAllButton(bookImageView.badgeCount);
                }
            }
            //目录刷新
            refreshFolder(gridFolder.getFolderId());
        }
    }

    /*
     * 更新排序
     */
    private int updateFolderBookOrder(String sql, String className, int startOrder) {
        // The cursor is used without a null check, so the query must return one. If no rows match,
        // startOrder comes back unchanged.
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(sql, new String[]{className});
        int id = -1;
        int colum = -1;
        while (cursor.moveToNext()) {
            // The id column index is looked up once, on the first row, and reused for the rest.
            if (colum == -1) {
                colum = cursor.getColumnIndex("id");
            }
            id = cursor.getInt(colum);
            DBAdapter.getInstance().updateShelfOrderInFolderById(id, startOrder);
            startOrder++;
        }
        Util.close(cursor);
        // Returns the next free order value, which is one past the last value written.
        return startOrder; // 返回新的起始排序值
    }

    /*
     * 刷新书架(首页或目录)
     */
    private void refreshShelfView() {
        refreshShelfState();
    }

    /*
     * 目录改名
     */
    private void renameClass() {
        // Blank names and names equal to the current one are ignored. A name that already exists
        // stops the rename before anything changes.
        String className = folderNameEdit.getText().toString().trim(); // 新名字
        if (!TextUtils.isEmpty(className) && !className.equals(currentClassName)) {
            if (checkCategoryNameExists(className)) {
                return;
            }
            // 覆盖原列表中的目录名
            int pos = classNames.indexOf(currentClassName);
            classNames.set(pos, className);
            // 修改目录名称显示
            folderNameText.setText(className);
            // 数据库中修改书架目录的名称
            DBAdapter.getInstance().updateShelfClassByClass(currentClassName, className);
            DBAdapter.getInstance().updateClass(currentClassName, className);
            currentClassName = className;
            currentFolderView().setFolderName(className);
            // 刷新书架显示
            refreshFolder(currentClassName);
        }
    }

    private void hideEditLayout() {
        if (folderNameLayout == null || folderNameLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        // The click listener and text watcher are removed before hiding, so the fading layout no
        // longer reacts to input.
        dragLayout.setOnClickListener(null);
        folderNameEdit.removeTextChangedListener(searchWatcher);
        // 显示目录名称，取消编辑框
        folderNameText.setVisibility(View.VISIBLE);
        // 影藏目录名称编辑
        folderNameLayout.setVisibility(View.INVISIBLE);
        AnimationHelper.animateAlpha(folderNameLayout, 1.0f, 0.0f, 1.0f,
                1.0f, 200, false, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The keyboard is hidden in a post after the fade ends, once the edit box
                        // is no longer shown.
                        folderNameEdit.post(new Runnable() {

                            @Override
                            public void run() {
                                UiUtil.hideVirtualKeyboard(
                                        getActivity(), folderNameEdit);
                            }
                        });

                    }
                });
    }

    private void showSelectAllButton(int count) {
        if (moveButton != null) {
            if (shelfMode == ShelfMode.Normal) {
                moveButton.setVisibility(View.VISIBLE);
            } else {
                moveButton.setVisibility(View.VISIBLE);
                // The count is passed to the edit bar only outside Normal mode.
                editBottomLayout.setSelectAllCount(count);
            }
        }
    }

    private void updateSelectedCount(int selectCount) {
        if (folderOnlyFrame != null && folderOnlyFrame.getVisibility() == View.VISIBLE) {
            if (manageButton != null) {
                // A count of zero or less shows the plain label instead of a number.
                String manageText = selectCount <= 0 ? getResources().getString(R.string.selected_book) : getResources()
                        .getString(R.string.fold_selected_num, selectCount);
                manageButton.setText(manageText);
            }
        }
    }

    private void closeFolder(final BookItem2 item,
            final BookDragView bookDragImage, boolean isCancel) {
        // Does nothing unless the folder layout is visible.
        if (folderLayout == null || folderLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        hideEditLayout();
        bgView.setVisibility(View.INVISIBLE);
        markItemAsDragged(item, bookDragImage);

        AnimationHelper.fadeAlpha(bgView, 1.0F, 0.0F, animDuration2,
                false, null);
        AnimationHelper.animateTransform(dragLayout,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                animDuration2, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animatingDrag = true;
                        //拖动文件夹操作前设置ShelfMode
                        ShelfSelectionManager.getInstance().setShelfMode(shelfMode);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        folderLayout.setVisibility(View.INVISIBLE);
                        animatingDrag = false;
                        // The empty-folder check runs only after the slide-out finishes, while the
                        // folder view is already hidden.
                        removeEmptyFolder(item);
                        notifyAdaptersChanged();
                        // The shelf refresh is posted so it runs after this animation callback
                        // returns.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshShelfState();
                            }
                        });
                        // The folder layout is released only when closing was a cancel.
                        if (isCancel) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    releaseFolderLayout();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Sorting runs on a new background thread. All view work is sent back through runOnUiThread
     * after the transaction ends. Types: 1 name, 2 type, 3 last read time, 4 custom. Any other
     * value leaves sql empty.
     */
    private void sortShelfAsync(final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sql = "";
                // Order values are handed out upward from this base, one per row. Three rows get
                // 1000000, 1000001 and 1000002.
                int startOrder = 1000000;
                switch (type) {
                    case 1:// name
                        // Shelf rows of type 1 take their sort key from the joined booklist row's
                        // ext_txt3, other rows from item_ext_txt1. The left join keeps type 2 rows
                        // that have no booklist match.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name , "
                                + " case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 "
                                + "end as sortpinyin "
                                + " from  (select * from shelfitem where shelfItemType == 1 "
                                + "or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id "
                                + "order by  sortpinyin ";
                        break;
                    case 2:// type
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name , "
                                + " case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 "
                                + "end as sortpinyin "
                                + " from  (select * from shelfitem where shelfItemType == 1 "
                                + "or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id "
                                + "order by shelfItemType desc  ,  sortpinyin ";
                        break;
                    case 3:// lasttime
                        // In last-read sort, a type 2 entry ranks by the newest readlasttime among
                        // the books whose class equals its shelfItemClass. A folder moves up when
                        // any book inside it was read recently. Ties fall back to the pinyin key.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id ,  "
                                + "case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 "
                                + "end as sortpinyin , case when shelfItemType = 1 then  "
                                + "b.readlasttime else ( select readlasttime from booklist where class = "
                                + "shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time  "
                                + "from  (select * from shelfitem where shelfItemType == 1 "
                                + "or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id "
                                + "order by  time desc , sortpinyin";
                        break;
                    case 4:// 自定义
                        // Custom sort keeps type 1 rows only when bookid != 0 and always keeps
                        // type 2 rows. Books where bookid == 0 therefore get no new shelf order
                        // here.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name , "
                                + " case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 "
                                + "end as sortpinyin "
                                + " from  (select * from shelfitem where shelfItemType == 1 "
                                + "or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id "
                                + "where  case when shelfItemType = 1 then bookid != 0 "
                                + "else shelfItemType == 2 end  order by  sortpinyin ";
                        // Custom sort takes its starting order value from updateShelfItemOrder()
                        // instead of the fixed 1000000 used by the other modes.
                        startOrder = updateShelfItemOrder();
                        break;

                    default:
                        break;
                }

                // The shelf-level order and every folder's internal order are written in one
                // transaction while holding the DBAdapter instance lock. Other code that locks the
                // same adapter never sees a half-sorted shelf, and nothing is committed unless
                // setTransactionSuccessful is reached.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();
                    updateShelfOrder(sql, startOrder);
                    sortShelfItems(type);
                    DBAdapter.getInstance().setTransactionSuccessful();
                    DBAdapter.getInstance().endTransaction();
                }
                // Runs only after the commit, so the adapters reload the new order before the list
                // scrolls back to the top.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdaptersChanged();
                        progressDialog.dismissDialog();
                        bookGrid.smoothScrollToPosition(0);
                        isFolderOpen = false;
                    }
                });
            }
        }).start();
    }

    private void refreshTopSignBar() {
        if (topSignBar != null) {
            topSignBar.refresh();
        } else {
            LOG.D("readTimeHelper", "mShelfTitleBarLayout is null  ");
        }
    }

    private void hideSelectLayer(boolean isCancel, final ShelfActionCallback callback) {
        if (folderOnlyFrame != null && folderOnlyFrame.isShown()) {
            folderHeader.setVisibility(View.INVISIBLE);
            AnimationHelper.fadeAlpha(folderHeader, 1.0F, 0.0F, animDuration2,
                    false, null);
            AnimationHelper.animateTransform(selectPanelLayout,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    animDuration2, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animatingHide = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animatingHide = false;
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    folderOnlyFrame.setVisibility(View.INVISIBLE);
                                    BookSHUtil.resetFolderLayout(folderOnlyFrame);
                                    if (callback != null) {
                                        callback.onConfirm();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    private void reportLeavePage() {
        try {
            // The stay time is clamped to zero if the clock moved backwards since resume. Any
            // exception from building or sending the event is dropped.
            long pageDuration = System.currentTimeMillis() - mResumeTime;
            if (pageDuration <= 0) {
                pageDuration = 0;
            }
            JSONObject leavePayload = new JSONObject();
            leavePayload.put("stay_time", pageDuration);
            MineRely.sensorsTrack("leave_Page", leavePayload);
        } catch (Exception e) {
        }
    }

    interface ShelfActionCallback {

        void onConfirm();

        void onCancel2();
    }
}
