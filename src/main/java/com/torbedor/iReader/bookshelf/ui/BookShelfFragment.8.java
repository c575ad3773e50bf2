package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.AuthorSyncManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.guide.GuidePopup;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.sign.SignStatistics;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PreferenceUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import presenter.BookShelfPresenter;
import app.recommend.guide.GuideRecommendGate;
import app.recommend.guide.GuideTaskManager;
import app.recommend.guide.GuideTaskService;
import shelfedit.ShelfEditListener;
import shelfsign.ShelfCallback;
import shelfsign.SignInfo;
import shelfview.ShelfView;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Bookshelf tab. It switches between normal, edit and drag modes, handles selection, folders,
 * shelf ads and guide popups, and shows books in either a grid or a list.
 */
public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements ShelfCallback, ShelfView {

    private FrameLayout contentLayout;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private GuidePopup guideHelper;
    private boolean busy = false;
    private boolean editMode = false;
    LinearLayout bottomBarLayout;
    private boolean isSyncing = false;
    private SmartRefreshLayout refreshLayout;
    /**
     * Reset to 0 whenever a pull refresh starts from the tab button.
     */
    private int cachedOffset = 0;
    private OpenBookView openBookView;
    private AdProxy adProxy;
    IAdView bannerAdView;
    private BaseShelfTitleBar titleBar;
    private LinearLayout folderNameLayout;
    EditShelfBottomLayout editBottomLayout;
    private ViewGridBookShelf bookGrid;
    private TextView countView;
    private AdapterRecyclerList listAdapter;
    private ShelfGridAdapter gridAdapter;
    private ShelfEditListener callback;
    private BookShelfFrameLayout folderLayout;
    private ArrayList<String> classNames;
    private int dragTargetIndex = 0;

    private boolean isFirstLoad = false;
    private boolean destroyed = false; // 页面销毁标志

    private View decorationView;
    private ViewShelfHeadParent headParent;
    private LinearLayout dragLayout;
    private final GuideTaskService bookShelfConfig = GuideTaskManager.INSTANCE;

    private void scrollToTopOrRefresh() {
        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", "tab_bar");
        map.put("cli_res_type", "fn_tab");
        map.put("cli_res_id", "0");

        // A tap while the grid is at the top and not already refreshing starts a pull refresh and
        // resets the cached offset. Any other tap scrolls back to the first item. The reported
        // act_type follows whichever action was taken.
        if (bookGrid.isAtTop() && !refreshLayout.isRefreshing()) {
            isFirstLoad = true;
            refreshLayout.autoRefresh();
            isSyncing = true;
            cachedOffset = 0;
            map.put("act_type", "refresh");
        } else {
            bookGrid.smoothScrollToPosition(0);
            map.put("act_type", "top");
        }

        BEvent.clickEvent(map, true, null);
    }

    public void showSubscribeGuide() {
        if (guideHelper != null && guideHelper.isShowing()) {
            return;
        }
        boolean bSubscribeGuide = SPHelper.getInstance().getBoolean("bookshelf_subscribe_guide_show", false);
        if (bSubscribeGuide) {
            return;
        }
        // Not shown on the day of first start. With no stored time the default is 0.
        long firsInstallTime = SPHelper.getInstance().getLong("dejian_version_first_start_time", 0);
        if (Util.isToday(firsInstallTime)) {
            return;
        }
        if (!BookshelfSyncManager.getInstance().hasPendingBooks()) {
            return;
        }

        // The flag is saved before the delayed popup runs. The guide is therefore attempted at
        // most once, even if the activity is finishing or showAsDropDown throws.
        SPHelper.getInstance().setBoolean("bookshelf_subscribe_guide_show", true);

        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                FrameLayout layout = new FrameLayout(activity);

                TextView view = new TextView(activity);
                view.setText("支持设置追更提醒啦～");
                view.setTextColor(Color.WHITE);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                view.setCompoundDrawablePadding(Util.dipToPixel2(4));
                view.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(R.drawable.ic_smile), null, null, null);
                view.setBackgroundResource(R.drawable.bg_shelf_subscribe_guide);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        if (guideHelper != null && guideHelper.isShowing()) {
                            guideHelper.dismiss();
                        }
                        openSubscribeSetting(true);
                        try {
                            JSONObject reportData = new JSONObject();
                            reportData.put("action", "气泡点击");
                            SensorsDataHelper.trackEvent("update_reminder_guide_show", reportData);
                        } catch (Exception ignored) {
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = Util.dipToPixel2(3);
                layout.addView(view, params);

                GuidePopup payGuideHelper = new GuidePopup(layout);
                payGuideHelper.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
                payGuideHelper.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
                payGuideHelper.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                payGuideHelper.setFocusable(true);
                payGuideHelper.setOutsideTouchable(true);
                payGuideHelper.setTouchable(true);
                payGuideHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        guideHelper = null;
                    }
                });

                // guideHelper is set only after the popup has actually shown, and the dismiss
                // listener clears it. The isShowing checks above rely on this to avoid stacking
                // popups.
                try {
                    payGuideHelper.showAsDropDown(titleBar.getAnchorView(), 0, 0);
                    guideHelper = payGuideHelper;

                    JSONObject reportData = new JSONObject();
                    reportData.put("action", "气泡曝光");
                    SensorsDataHelper.trackEvent("update_reminder_guide_show", reportData);
                } catch (Exception e) {
                }
            }
        }, 100);
    }

    /**
     * View lookups are limited to this fragment's content layout.
     */
    @Override
    public View findViewById(int i) {
        return contentLayout.findViewById(i);
    }

    @Override
    public void openSignPage(SignInfo info) {
        if (info != null) {
            // An empty sign URL falls back to the default bookshelf sign page.
            String url = (TextUtils.isEmpty(info.url)) ? URL.URL_BASE_PHP + "/zyuc/sign/index?source=bookshelf" : info.url;
            PluginLauncher.openUrl(getActivity(), URL.appendURLParam(url), null);
            SignStatistics.onSignClick(info.id);
        }
    }

    interface ShelfActionCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * 切换书架模式
     */
    public void switchShelfMode(ShelfMode mode, BookImageView view, ShelfActionCallback onConfirmClick) {
        Util.resetLastClickTime();
        if (mode == ShelfMode.Normal) {
            //点击编辑，进入编辑模式。
            enterEditMode(onConfirmClick);
        } else if (mode == ShelfMode.Eidt_Drag) {
            setDragMode(false);
            //可编辑可拖拽状态
            if (shelfMode == ShelfMode.Edit_Normal) {
                enterDragMode();
            } else if (shelfMode == ShelfMode.Normal) {
                onNormalDragStart(view);
            }
            refreshTopBars();
        } else if (mode == ShelfMode.Edit_Normal) {
            setDragMode(false);
            enterEditMode(view);
            // Grid mode refreshes the grid adapter and the other shelf adapters, while list mode
            // refreshes only the list adapter.
            if (!isRecyclerMode()) {
                if (callback != null && gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
                notifyAdapterChanged();
            } else {
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            refreshTopBars();
        }
        Util.resetLastClickTime();
    }

    /**
     * 更新书架图书排序
     * return 下一个可用的排序值
     */
    protected int updateShelfItemOrder() {
        int orderIndex = 1000000;
        // 书架没有加书 会处理空列表
        String sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3"
                + " from "
                + " (select * from shelfitem where shelfItemType == 1 ) "
                + " a "
                + " left join"
                + " booklist b "
                + " on shelfItemId == id"
                + " where bookid == 0 order by ext_txt3";

        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
        if (cursor != null && cursor.getCount() > 0) {
            int columnIndexShelfItemId = -1;
            while (cursor.moveToNext()) {
                // The column index is looked up once, on the first row, and reused for the rest of
                // the cursor.
                if (columnIndexShelfItemId == -1) {
                    columnIndexShelfItemId = cursor.getColumnIndex("shelfItemId");
                }

                int shelfItemId = cursor.getInt(columnIndexShelfItemId);
                DBAdapter.getInstance().updateShelfOrderById(shelfItemId, orderIndex);
                orderIndex++;
            }
        }
        Util.close(cursor);
        return orderIndex;
    }

    public void updateShelfDecoration() {
        bookGrid.applyTheme();
        headParent.applyTheme();
        if (ThemeManager.getInstance().getBoolean(R.bool.has_shelf_decoration)) {
            // A decoration view is built only when none exists or the old one is detached, so
            // calling this again while it is attached adds no second copy.
            if (decorationView == null || decorationView.getParent() == null) {
                decorationView = new View(getContext());
                decorationView.setBackgroundDrawable(
                        ThemeManager.getInstance().getDrawable(R.drawable.theme_shelf_header_decoration));

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_width),
                        ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_height));

                layoutParams.gravity = Gravity.LEFT;
                layoutParams.leftMargin = Util.dipToPixel(getResources(), 100);
                // The host activity must be an ActivityBase or this cast throws. The margin keeps
                // the decoration below the status bar when the bar is drawn over content.
                if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                    layoutParams.topMargin = Util.getStatusBarHeight();
                }
                contentLayout.addView(decorationView, layoutParams);

                // Moves the new decoration by the distance the grid has already scrolled, so it
                // lines up with the header on a scrolled shelf. That distance is minus the first
                // child's top, plus the rows above it times ITEM_HEIGHT, plus the grid's extra
                // offset, floored at 0. For example, a top of -30, first visible position 2 and an
                // item height of 300 give 630, so translationY becomes -630.
                if (bookGrid != null) {
                    int offset = 0;
                    View view = firstChildView();
                    if (view != null) {
                        offset -= view.getTop();
                    }
                    offset += bookGrid.getFirstVisiblePosition() * BookImageView.ITEM_HEIGHT;
                    offset += bookGrid.getExtraOffset();
                    offset = offset < 0 ? 0 : offset;
                    decorationView.setTranslationY(-offset);
                }
            }
        } else {
            // When the theme has no decoration, an attached decoration view is removed and dropped
            // so it can be rebuilt later.
            if (decorationView != null && decorationView.getParent() != null) {
                contentLayout.removeView(decorationView);
                decorationView = null;
            }
        }
    }

    public void refreshShelf() {
        loadShelfAds();
        hideFolderHeader();
        notifyShelfChanged();
        refreshFolderState();
    }

    /**
     * If the header is fully open at -HEAD_HEIGHT, it is scrolled back to 0 and false is returned.
     * Otherwise true is returned only when the header is already at 0.
     */
    public boolean isHeaderAtRefreshPosition() {
        if (headParent.getScrollY() == -ViewShelfHeadParent.HEAD_HEIGHT) {
            headParent.scrollToY(0);
            return false;
        } else {
            return headParent.getScrollY() == 0 ? true : false;
        }
    }

    public void setCallback(ShelfEditListener c) {
        this.callback = c;
    }

    public boolean isCoverShown() {
        if (bookGrid != null) {
            ImageView hostView = bookGrid.coverView;
            if (hostView != null && hostView.isShown()) {
                return true;
            }
        }
        AbsViewGridBookShelf hostView = currentFolderView();
        if (hostView != null) {
            ImageView temp = hostView.coverView;
            if (temp != null && temp.isShown()) {
                return true;
            }
        }
        return false;
    }

    public boolean isEditBarVisible() {
        return folderNameLayout != null && folderNameLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isCoverShownInFolder() {
        AbsViewGridBookShelf hostView = currentFolderView();
        if (hostView != null) {
            ImageView temp = hostView.coverView;
            if (temp != null && temp.isShown()) {
                return true;
            }
        }
        return false;
    }

    public boolean isHeadFrameShown() {
        return folderLayout != null && folderLayout.isShown();
    }

    /**
     * Defaults to list (recycler) mode when the preference has never been set.
     */
    public boolean isRecyclerMode() {
        return SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true);
    }

    /**
     * Pulling means the header is partly open: above 0 but not at the fully open -HEAD_HEIGHT.
     */
    public boolean isHeaderPulling() {
        boolean isPulling = false;

        int scrollY = headParent.getScrollY();
        if (scrollY < 0 && scrollY != -ViewShelfHeadParent.HEAD_HEIGHT) {
            isPulling = true;
        }

        return isPulling;
    }

    /**
     * Collects the shelf item ids with no author, skips "0", and joins the rest with commas. For
     * example, ["12","0","34"] becomes "12,34". Nothing is requested when the result is empty.
     */
    public void syncShelfItemsWithoutAuthor() {
        ArrayList<String> shelfItemsWithoutAuthor = DBAdapter.getInstance().queryShelfItemWithOutAuthor();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < shelfItemsWithoutAuthor.size(); i++) {
            if (!shelfItemsWithoutAuthor.get(i).equals("0")) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(shelfItemsWithoutAuthor.get(i));
            }
        }

        LOG.E("dev_log", sb.toString());

        if (!TextUtils.isEmpty(sb.toString())) {
            AuthorSyncManager.getInstance().syncAuthors(sb.toString(), new AuthorSyncManager.Callback() {
                @Override
                public void onSuccess() {
                    // The refresh is posted through the fragment handler and is skipped when there
                    // is no handler.
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshAdapter();
                            }
                        });
                    }
                }
            });
        }
    }

    public boolean isBookAdShown() {
        return AdUtil.isShowAd(adProxy, "BOOKSHELFBOOK");
    }

    public void refreshShelfState() {
        if (editBottomLayout == null) {
            return;
        }
        if (isHeadFrameShown()) {
            FolderGridAdapter adapter = currentFolderAdapter();
            int checkedCount = 0;
            if (adapter != null) {
                checkedCount = adapter.getCheckedCount();
            }
            int count = BookshelfSyncManager.getInstance().getShelfCount();

            // All items checked turns select-all into its cancel state. Inside a folder, the
            // folder adapter's checked count is compared with the shelf count.
            if (checkedCount == count) {
                setEditMode(true);
            } else {
                setEditMode(false);
            }
            updateSelectedCount(checkedCount);
            editBottomLayout.setSelectedCount(checkedCount);

            // The count view is visible only in grid mode. In list mode it stays INVISIBLE so the
            // layout keeps its space.
            if (!isRecyclerMode()) {
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.INVISIBLE);
            }
            updateCountView(checkedCount);

            if (adapter != null) {
                if (adapter.canOperate()) {
                    editBottomLayout.setFolderActionEnabled(true);
                } else {
                    editBottomLayout.setFolderActionEnabled(false);
                }
            }
        } else {
            int checkedCount = ShelfSelectionManager.getInstance().getCheckedCount();
            int count = BookshelfSyncManager.getInstance().getShelfCount();
            if (checkedCount == count) {
                setEditMode(true);
            } else {
                setEditMode(false);
            }
            updateSelectedCount(checkedCount);
            editBottomLayout.setSelectedCount(checkedCount);

            if (!isRecyclerMode()) {
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.INVISIBLE);
            }
            updateCountView(checkedCount);
            // Select-all is enabled only when the shelf holds at least one item.
            editBottomLayout.setSelectAllEnabled(BookshelfSyncManager.getInstance().getShelfCount() > 0);
        }
    }

    public void dismissPopupsIfShown() {
        // && binds tighter than ||, so this closes the folder when either the edit bottom layout
        // or the bottom bar is shown or visible.
        if (editBottomLayout != null && (editBottomLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)
                || bottomBarLayout != null && (bottomBarLayout.isShown() || bottomBarLayout.getVisibility() == View.VISIBLE)) {
            closeFolder(null, false);
        }
    }

    public void onAddMoreBooksClick() {
        SensorsDataHelper.trackClickPageItem("bookshelf_click","书架", "添加更多书籍按钮");
        MainTabFragment main = (MainTabFragment) getCoverFragmentManager().getFragmentByIndex(0);
        main.switchTab(MainTabConfig.TYPE_BOOKSTORE);
    }

    public void jumpToBookStore() {
        MainTabFragment main = (MainTabFragment) getCoverFragmentManager().getFragmentByIndex(0);
        main.switchTab(2);
    }

    public void resetAdState() {
        PreferenceUtil.reset();
    }

    public void startItemDrag(ShelfBook startDragItem, BookDragView dragView) {
        closeFolder(startDragItem, dragView, true);
    }

    /**
     * The adapter for the current display mode must already exist, since neither is null-checked
     * here.
     */
    public void refreshAdapter() {
        if (!isRecyclerMode()) {
            gridAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void loadShelfAds() {
        // No ads are loaded when getNetType reports -1.
        if (PluginRely.getNetType() == -1) {
            return;
        }

        // Grid mode shows one banner ad, while list mode loads the two ad slots held by the list
        // adapter.
        if (!isRecyclerMode()) {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
            AdUtil.loadAdForce(bannerAdView);
        } else {
            if (listAdapter != null) {
                AdUtil.loadAdForce(listAdapter.getFirstAdView());
                AdUtil.loadAdForce(listAdapter.getSecondAdView());
            }
        }
    }

    /**
     * 显示推荐用户引导
     */
    public void showRecommendGuide() {
        if (GuideRecommendGate.Companion.shouldShowGuide()) {
            return;
        }
        // The user state query answers later, so the page may have been destroyed by then. That is
        // why it is checked again inside the callback.
        bookShelfConfig.queryUserState(isTarget -> {
            if (!isTarget) {
                LOG.I("bookshelf_recommend_guide", "不是目标用户");
                return;
            }

            // 再次检查页面状态
            if (destroyed || getActivity() == null || isDetached()) {
                LOG.I("bookshelf_recommend_guide", "页面已销毁");
                return;
            }

            // 显示引导弹窗
            showRecommendGuideDialog();
        });
    }

    public void onSelectAllClick() {
        // Ignored while a cover animation is shown, while the header is being pulled, or while
        // busy.
        if (isCoverShown()) {
            return;
        }
        if (isHeaderPulling()) {
            return;
        }

        if (busy) {
            return;
        }

        // While a folder is open, this button closes the folder instead of changing the selection.
        if (isHeadFrameShown()) {
            closeFolderView();
        } else {
            // Selection only changes in Edit_Normal mode. In every other mode the click does
            // nothing.
            if (shelfMode == ShelfMode.Edit_Normal) {
                BookshelfSyncManager bsm = BookshelfSyncManager.getInstance();
                dragTargetIndex = 0;
                SensorsDataHelper.trackClickPageItem("bookshelf_click","书架", editMode ? "取消全选" : "全选");
                // editMode true means everything was selected, so this click clears the selection.
                if (editMode) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", "0");
                    BEvent.event("mu0201", map);
                    // Deselect all. Single books (type 1 with a book) and every book inside each
                    // folder are unselected. dragTargetIndex ends as the number handled. For
                    // example, two books and a folder holding three give 5. A folder with no book
                    // list counts as 0.
                    for (int i = 0; i < bsm.getShelfItemCount(); i++) {
                        BookshelfSyncManager.ShelfItem adapter = bsm.getShelfItem(i);
                        if (adapter != null && adapter.item != null && adapter.book != null && adapter.item.type == 1) {
                            dragTargetIndex++;
                            removeShelfItem(adapter.book);
                        } else if (BookshelfSyncManager.isFolderItem(adapter)) {
                            CopyOnWriteArrayList<ShelfBook> item = BookshelfSyncManager.getInstance().getFolderBooks(adapter.item.className);
                            int size = 0;
                            if (item == null) {
                                size = 0;
                            } else {
                                size = item.size();
                            }

                            for (int j = 0; j < size; j++) {
                                removeShelfItem(item.get(j));
                            }
                            dragTargetIndex += size;
                        }
                    }
                    setEditMode(false);
                } else {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", "1");
                    BEvent.event("mu0201", map);
                    // Select all. This mirrors the branch above, saving each book as selected and
                    // counting the same way.
                    for (int i = 0; i < bsm.getShelfItemCount(); i++) {
                        BookshelfSyncManager.ShelfItem adapter = bsm.getShelfItem(i);
                        if (adapter != null && adapter.item != null && adapter.book != null && adapter.item.type == 1) {
                            dragTargetIndex++;
                            saveBookItem(adapter.book);
                        } else if (BookshelfSyncManager.isFolderItem(adapter)) {
                            CopyOnWriteArrayList<ShelfBook> item = BookshelfSyncManager.getInstance().getFolderBooks(adapter.item.className);
                            int size = 0;
                            if (item == null) {
                                size = 0;
                            } else {
                                size = item.size();
                            }

                            for (int j = 0; j < size; j++) {
                                saveBookItem(item.get(j));
                            }
                            dragTargetIndex += size;
                        }
                    }
                    setEditMode(true);
                }
                if (!isRecyclerMode()) {
                    gridAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tab_bookshelf);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tab_bookshelf);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Broadcasts this page listens for: read time, sign in, preference sex change, ad
        // strategy, ad wall and privilege changes.
        return ACTION.getIntentFilter(
                "com.torbedor.iReader.dj.todayReadTimeBroadCast",
                "com.torbedor.iReader.dj.signBroadCast",
                "dj.action.preference_sex_change",
                "dj.action.ad_strategy_change",
                "dj.action.ad.wall.destroy",
                "com.torbedor.iReader.dj.privilegeBroadCast",
                "com.torbedor.iReader.dj.unlockprivilegeBroadCast"
        );
    }
}
