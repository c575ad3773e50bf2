package com.torbedor.iReader.bookshelf.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.header.MaterialHeader;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.TabSourceHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.item.ItemGroup;
import com.torbedor.iReader.bookshelf.manager.BookshelfCacheManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfStateHelper;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.EvaluationHelper;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.sign.SignHelper;
import com.torbedor.iReader.sign.SignTitleBar;
import com.torbedor.iReader.thirdplatform.push.PushHelper;
import com.torbedor.iReader.tools.ActivityResultHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ShelfSignUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindow;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.media.PlayerListener;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.widget.WidgetRefresher;

import bookfilter.BookFilter;
import java.util.ArrayList;

import privilege.PermissionManager;
import report.ReportHelper;
import shelfcontract.ActivityCallback;
import shelfcontract.BookItemPresenter;
import shelfcontract.ShelfView;
import shelfpresenter.BookShelfPresenter;
import shelfsign.ShelfCallback;
import shelfsign.SignInfo;

/**
 * Bookshelf screen. It routes handler messages, broadcasts and activity results to shelf, folder,
 * sign and download updates, and builds its view tree in code.
 */
public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements ShelfCallback, ShelfView {
    private FrameLayout rootView;
    private AdProxy adProxy;
    EditShelfBottomLayout editBottomLayout;
    private int pendingUpdateCount;
    LinearLayout bottomBarLayout;
    private int headTopMargin;
    private LinearLayout folderNameLayout;
    private int editBarHeight;
    IAdView bannerAdView;
    private BookShelfFrameLayout folderLayout;
    private BookShelfFrameLayout folderOnlyFrame;
    private int openFailCode;
    private String openFailMessage;
    private ViewShelfHeadParent headParent;
    private boolean guideEnabled;
    private ViewGridBookShelf bookGrid;
    private PlayerListener voiceListener;
    private BookItemPresenter bookItemPresenter;
    private FolderViewPager folderPager;
    private ActivityCallback activityCallback;
    private OpenBookView openBookView;
    private BaseShelfTitleBar titleBar;
    private ProgressDialogHelper progressDialog;
    private ShelfTopSignBar topSignBar;
    private GuideHelper guideHelper;
    private TextView folderNameText;
    private SmartRefreshLayout refreshLayout;
    private BookItem2 pendingItem;
    private View bgView;
    protected WindowControl windowControl;
    protected ZYDialog confirmDialog;
    private BookCityWindow bookCityWindow;
    FolderPagerAdapter folderAdapter;
    private ArrayList<String> classNames;
    private ItemGroup activeItemGroup;
    private String currentClassName;
    private boolean animatingHide;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private BookItem2 selectedItem = null;
    private boolean busy = false;
    private boolean animating = false;
    private boolean updateCountShown = false;
    private int animDuration = 0;
    private boolean destroyed = false;

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 207:
                notifyShelfChanged();
                progressDialog.dismissDialog();
                return true;
            case 208:
                showTipDialog((String) message.obj, null);
                return true;
            case 25:
                onSyncFinished();
                return true;
            case 116: {
                // The shown flag is cleared first so this count is always displayed. An obj that
                // is not an Integer shows 0.
                updateCountShown = false;
                Object obj = message.obj;
                showUpdateCount(obj instanceof Integer ? ((Integer) obj).intValue() : 0);
                return true;
            }
            case 455:
                // message.obj must be a Long. The message is consumed only when the evaluation
                // dialog was actually returned.
                if (EvaluationHelper.isEvaluationDue((Long) message.obj)
                        && MineRely.showEvaluationDialog(false, "\u4e66\u67b6") != null) {
                    return true;
                }
                return super.handleMessage(message);
            case 8005:
            case 10010:
                // The open folder is refreshed only while it is visible. The shelf is refreshed
                // either way.
                if (folderLayout != null && folderLayout.isShown()) {
                    refreshFolder(currentClassName, true);
                }
                notifyShelfChanged();
                return true;
            case 70100:
                onShelfDataChanged();
                return true;
            case 102001:
                if (mPresenter.isViewAttached() && ShelfSignUtil.isSignEnabled()) {
                    mPresenter.refreshSign();
                }
                return true;
            case 910030:
                handleShelfRefresh();
                return true;
            case 920006: {
                BookItem2 item = selectedItem;
                // An add event for the currently selected item is swallowed, with no toast and no
                // refresh.
                if (item != null && item.id == message.arg1) {
                    return true;
                }
                if (!BookFilter.isFiltered(message.arg1)) {
                    APP.showToast(getString(R.string.add_bookshelf_succ));
                }
                notifyShelfChanged();
                return true;
            }
            case 920024:
            case 124:
                // The sync manager reloads before the shelf view does.
                BookshelfSyncManager.getInstance().reload();
                reloadShelf();
                return true;
            case 920026:
            case 123: {
                // download finished: toast unless the book is the selected one or filtered
                BookItem2 item = selectedItem;
                if ((item == null || item.id != message.arg1) && !BookFilter.isFiltered(message.arg1)) {
                    Bundle data = message.getData();
                    // With no data bundle no toast is shown. When the file name extra is empty,
                    // the file path without its extension is used instead.
                    if (data != null) {
                        String string = data.getString("book_file_name");
                        if (TextUtils.isEmpty(string)) {
                            APP.showToast(FILE.getNameNoPostfix(data.getString("book_file_path"))
                                    + getResources().getString(R.string.download_complete));
                        } else {
                            APP.showToast(string + getResources().getString(R.string.download_complete));
                        }
                    }
                }
                return true;
            }
            case 1111113:
                SoftUpdateHelper.checkUpdate(this);
                return true;
            case 1111115:
                handleUpdateMessage(message);
                return true;
            case 120: {
                BookItem2 item = pendingItem;
                // The pending item is dropped when its path contains the finished file's name
                // without extension. This is a substring match. The message still reaches super.
                if (item != null && item.bookPath.contains(FILE.getNameNoPostfix((String) message.obj))) {
                    pendingItem = null;
                }
                return super.handleMessage(message);
            }
            case 121:
            case 920021:
                // The bundle must carry a DOWNLOAD_INFO under "downloadInfo", or this throws.
                onDownloadFinished(((DOWNLOAD_INFO) message.getData().getSerializable("downloadInfo")).filePathName,
                        false);
                return true;
            case 122:
            case 920022:
                handleDownloadMessage(message);
                return true;
            case 201:
                showTipDialog(APP.getString(R.string.tip_bookshelf_removeAll_book), null);
                return true;
            case 202:
                changeMode(ShelfMode.Normal, null, null);
                progressDialog.dismissDialog();
                return true;
            case 203:
                onDeleteFinished();
                return true;
            case 204:
            // These codes are consumed with no action, which keeps them away from super.
            case 3003:
                return true;
            case 3002:
            case 3004:
            case 10110:
            case 10111:
            case 10112:
                notifyShelfChanged();
                return true;
            case 10113:
                // A running pull-to-refresh is finished. Only 10113 also refreshes the shelf. A
                // pending update count is shown once, unless it is zero.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                notifyShelfChanged();
                if (!updateCountShown && pendingUpdateCount > 0) {
                    showUpdateCount(pendingUpdateCount);
                }
                return true;
            case 10114:
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (!updateCountShown && pendingUpdateCount > 0) {
                    showUpdateCount(pendingUpdateCount);
                }
                return true;
            case 920043:
                if (mPresenter.isViewAttached()) {
                    showRecommendBook();
                }
                return true;
            case 920044:
                if (mPresenter.isViewAttached()) {
                    showRecommendDialog();
                }
                return true;
            case 920045:
                startCloseBookAnim(true, false);
                return true;
            default:
                return super.handleMessage(message);
        }
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // A null intent or an empty action is ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction()))
            return;

        // Some actions match case-sensitively and others ignore case. Keep each comparison as it
        // is.
        if ("com.torbedor.iReader.dj.todayReadTimeBroadCast".equals(intent.getAction())) {
            LOG.D("readTimeHelper", "书架收到了阅读时长刷新消息");
            refreshReadTime();
        } else if ("com.torbedor.iReader.dj.signBroadCast".equalsIgnoreCase(intent.getAction())) {
            mPresenter.refreshSign();
        } else if ("dj.action.ad_strategy_change".equalsIgnoreCase(intent.getAction())) {
            AdUtil.getAdStrategy(ProxyFactory.createProxy(AdProxy.class), "VIDEO");
        } else if ("dj.action.preference_sex_change".equalsIgnoreCase(intent.getAction())) {
            mPresenter.updatePreference();
            mPresenter.refreshRecommend();
        } else if ("dj.action.ad.wall.destroy".equalsIgnoreCase(intent.getAction())) {
            // Only ad walls closed with backType "shelf_float" are handled.
            if (TextUtils.equals(intent.getStringExtra("backType"), "shelf_float")) onAdWallDestroyed();
        } else if ("com.torbedor.iReader.dj.privilegeBroadCast".equals(intent.getAction())) {
            PermissionManager.getInstance().refreshPrivilege();
        } else if ("com.torbedor.iReader.dj.unlockprivilegeBroadCast".equals(intent.getAction())) {
            PermissionManager.getInstance().refreshPrivilege();
        }

    }

    @Override
    public void onSignChanged(SignInfo signInfo) {
        // The title bar is updated only when signing is enabled. The helper and the top bar are
        // always updated. signInfo must not be null.
        if (ShelfSignUtil.isSignEnabled()) titleBar.setSignInfo(signInfo);
        SignHelper.getInstance().updateSign(signInfo.state);
        topSignBar.update(signInfo);
    }

    /**
     * A null folderName opens the first class, so the class list must not be empty in that case.
     */
    public void initFolderPager(String folderName) {
        bgView = folderLayout.findViewById(R.id.view_bg);
        bookGrid.clearDragState();
        // Drag state and folder index are reset before the grid reloads its items.
        bookGrid.folderIndex = -1;
        bookGrid.refreshItems();
        classNames = DBAdapter.getInstance().queryShelfItemAllClass();
        int pagerIndex = 0;
        if (folderName == null) {
            currentClassName = classNames.get(0);
        } else {
            currentClassName = folderName;
            pagerIndex = classNames.indexOf(folderName);
        }

        folderNameText.setText(currentClassName);
        folderPager = folderLayout.findViewById(R.id.folder_view_pager);
        folderPager.bindPager(this);
        if (folderAdapter == null) {
            // The adapter is created once. Later calls reuse it with the new class list.
            folderAdapter = new FolderPagerAdapter(getActivity(), classNames);
        } else {
            folderAdapter.updateClasses(classNames);
        }
        folderPager.setAdapter(folderAdapter);
        // The page listener is attached only after the initial setCurrentItem. For page 0 the
        // folder-change handling therefore runs here directly.
        if (pagerIndex == 0) onFolderPageChanged();
        folderPager.setCurrentItem(pagerIndex);
        folderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                folderNameText.setText(classNames.get(position));
                BookShelfFragment.this.onFolderPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean isShowingPopup() {
        return isPopupShowing();
    }

    /**
     * Pixel scroll distance of the grid, assuming every row is ROW_HEIGHT tall. Example: first
     * visible position 7 with 3 columns gives row 2. A first child top of -40 and a padding of 10
     * then give 2*ROW_HEIGHT + 40 + 10.
     */
    public int getScrollOffset() {
        int offset = 0;
        // 计算滑动的高度
        int position = bookGrid.getFirstVisiblePosition();
        int column = bookGrid.getNumColumns();
        // getNumColumns must not be 0 here.
        int row = position / column;
        int subHeight = BookImageView.ROW_HEIGHT;

        View cell = bookGrid.getChildAt(0);
        int top = 0;
        // With no child on screen, only whole rows and padding are counted.
        if (cell != null) {
            top = cell.getTop();
            offset = -top;
        }
        offset = row * subHeight + offset;
        offset += bookGrid.getPaddingTop();
        return offset;
    }

    /**
     * 设置presenter回调
     *
     * @param callback callback
     */
    public void setPresenterCallback(BookItemPresenter callback) {
        bookItemPresenter = callback;
    }

    public int getHeadHeight() {
        return headParent.getHeadHeight();
    }

    /**
     * 获取广告View
     *
     * @return 广告View
     */
    public IAdView getBookAdView() {
        if (bannerAdView == null) {
            // Created on first request and cached for later calls.
            bannerAdView = adProxy.getAdView(getActivity(), getHandler(), "BOOKSHELFBOOK");
        }
        return bannerAdView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The open-book view is hidden before any result is handled.
            if (openBookView != null && openBookView.getVisibility() == View.VISIBLE) {
                openBookView.clearAnimation();
                openBookView.setVisibility(View.INVISIBLE);
            }

            // When data or the extra is missing, this defaults to true.
            boolean retainLastPageOrientaion = (data != null) ? data.getBooleanExtra("isOverStatus", true) : true;

            switch (requestCode) {
                case 4: {
                    // The flag is captured before the branches below may set it to true. The close
                    // handling further down uses this snapshot.
                    boolean result = BookSHUtil.openAnimReady;
                    if (openBookView != null) {
                        boolean optimize = ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation;
                        // With animation enabled and no expanded group, only the failure code and
                        // the status bar are updated.
                        if (!optimize && (activeItemGroup == null || !activeItemGroup.expanded)) {
                            animating = false;
                            if (data != null) {
                                openFailCode = data.getIntExtra("OpenFailCode", 0);
                            } else {
                                openFailCode = 0;
                                openFailMessage = null;
                            }
                            ShelfStateHelper.updateStatusBar(getActivity(), retainLastPageOrientaion);
                        } else {
                            openFailCode = (data != null) ? data.getIntExtra("OpenFailCode", 0) : 0;
                            openFailMessage = (data != null) ? data.getStringExtra("OpenFailMessage") : null;
                            boolean withTabBar = MainTabConfig.isTabMode();
                            // The close animation runs only in tab mode, outside multi-window,
                            // with tab source 2, and when the open animation was ready. Otherwise
                            // the open state is reset immediately.
                            if (withTabBar && !APP.isInMultiWindowMode && TabSourceHelper.getTabSource() == 2 && result) {
                                animating = true;
                                animDuration = 850;
                                startCloseBookAnim(true, retainLastPageOrientaion);
                            } else {
                                if (withTabBar) ShelfStateHelper.updateStatusBar(getActivity(), retainLastPageOrientaion);
                                resetOpenBook();
                                BookSHUtil.openAnimReady = true;
                            }
                        }
                    } else {
                        ShelfStateHelper.updateStatusBar(getActivity(), retainLastPageOrientaion);
                    }

                    // onBookClosed runs only if the flag was ready on entry. Otherwise the flag is
                    // rearmed.
                    if (result) {
                        onBookClosed();
                    } else {
                        BookSHUtil.openAnimReady = true;
                    }

                    refreshShelfState();
                    checkAfterReturn();
                    break;
                }
                case 6: {
                    openFailCode = (data != null) ? data.getIntExtra("OpenFailCode", 0) : 0;
                    openFailMessage = (data != null) ? data.getStringExtra("OpenFailMessage") : null;

                    refreshShelfState();

                    // An expanded group closes with the animation and its folder when animation is
                    // disabled. Multi-window skips this.
                    if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation && activeItemGroup != null
                            && activeItemGroup.expanded && !APP.isInMultiWindowMode) {
                        animating = true;
                        animDuration = 850;
                        startCloseBookAnim(false, false);
                        closeFolder(null, null);
                    }

                    checkAfterReturn();
                    ShelfStateHelper.updateStatusBar(getActivity(), retainLastPageOrientaion);
                    break;
                }
                case 16:
                    mPresenter.updatePreference();
                    mPresenter.refreshRecommend();
                    break;
                case 19:
                    refreshShelfState();
                    break;
                case 8448:
                    PushHelper.getInstance().updatePushSwitch(0);
                    break;
                case 8453:
                    ActivityResultHelper.onResult();
                    break;
                case 8464:
                    ShelfStateHelper.updateStatusBar(getActivity(), true);
                    break;
            }
        } catch (Exception e) {
            animating = false;
        } finally {
            // The tab source is reset to 1 on every path, including failures.
            TabSourceHelper.setTabSource(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activityCallback stays null unless the host implements it. The host must be an
        // ActivityBase, or the cast below throws.
        if (activity instanceof ActivityCallback) this.activityCallback = (ActivityCallback) activity;
        windowControl = ((ActivityBase) activity).getWindowControl();
    }

    @Override
    public boolean onBackPress() {
        if (busy) return true;

        if (mPresenter.isEditMode()) {
            mPresenter.exitEditMode();
            return true;
        }

        if (guideHelper != null && guideHelper.isShowing()) {
            guideHelper.dismiss();
            return true;
        }

        if (bookCityWindow != null && bookCityWindow.isShowing()) return true;

        if (isMenuShowing()) return true;

        if (isWindowShowing()) return true;

        if (busy || animatingHide) return true;

        if (folderOnlyFrame != null && folderOnlyFrame.isShown()) {
            closeFolderFrame(false, null);
            return true;
        }

        if (folderNameLayout != null && folderNameLayout.isShown()) {
            hideFolderNameLayout();
            return true;
        }

        if (folderLayout != null && folderLayout.isShown()) {
            closeFolder(null, null);
            return true;
        }

        if ((editBottomLayout != null && editBottomLayout.isShown()) || (bottomBarLayout != null && bottomBarLayout.isShown())) {
            quitEditMode(null, false);
            return true;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            dismissConfirmDialog(null);
            return true;
        }

        // While the close animation runs, back is swallowed.
        return animating;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialogHelper(getActivity());
        voiceListener = new ReadTaskPlayerListener();
        try {
            // A failure to register, including Errors, is logged so that creation still continues.
            VoicePlayerManager.getInstance().addListener(voiceListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Default duration. Returns from the reader overwrite it with 850.
        animDuration = 1000;

        initShelfData();
        ReportHelper.reportShelf(null);

        BookshelfCacheManager.getInstance().load();
        initReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view can be recreated after being destroyed, so the flag is cleared here.
        this.destroyed = false;
        LOG.time("Fragmetn onCreateView");

        // Every new view starts with no selection and in normal mode.
        ShelfSelectionManager.getInstance().clear();
        ShelfSelectionManager.getInstance().setMode(ShelfMode.Normal);

        rootView = new FrameLayout(getActivity());
        rootView.setId(R.id.id_shelf_root_view);
        headTopMargin = ViewShelfHeadParent.HEAD_HEIGHT;
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            // With a transparent status bar, the head offset also covers the status bar height.
            headTopMargin += Util.getStatusBarHeight();
        }

        FrameLayout.LayoutParams flLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        flLp.topMargin = headTopMargin;
        rootView.setLayoutParams(flLp);

        headParent = new ViewShelfHeadParent(getActivity());
        FrameLayout.LayoutParams headLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        headParent.setLayoutParams(headLp);
        headParent.setHeadListener(headListener);
        headParent.init(getActivity());

        refreshLayout = new SmartRefreshLayout(APP.getAppContext());
        refreshLayout.setRefreshContent(headParent);
        refreshLayout.setOnRefreshListener(refreshListener);
        // The same params instance, including its top margin, is used for both the root and the
        // refresh layout.
        rootView.addView(refreshLayout, flLp);
        refreshLayout.setHeaderMaxDragRate(Util.dipToPixel2(270));
        MaterialHeader mMaterialHeader = new MaterialHeader(APP.getAppContext());
        refreshLayout.setRefreshHeader(mMaterialHeader);

        editBarHeight = getResources().getDimensionPixelSize(
                R.dimen.bookshelf_editbar_height);

        // 添加签到bar
        topSignBar = new ShelfTopSignBar(getActivity());
        headParent.addView(topSignBar);

        addSyncStateBar();

        addGroupBar();

        // 设置标题
        titleBar = new SignTitleBar(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headTopMargin);
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + Util.getStatusBarHeight(), titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        titleBar.setListener(titleBarListener);
        refreshReadTime();
        rootView.addView(titleBar, layoutParams);

        initViews();
        registerForContextMenu(bookGrid);
        initListeners();

        ShelfItemMigrator.ensureShelfItems(true);
        // Normal mode starts scrolled to the top with the head expanded. Other modes only reset
        // the head's scroll position.
        if (shelfMode == ShelfMode.Normal) {
            bookGrid.smoothScrollToPosition(0);
            headParent.setExpanded(true);
            headParent.reset();
        } else {
            headParent.scrollTo(0, 0);
        }
        guideEnabled = GuideManager.isGuideEnabled("guide10");
        addGuideView();

        initExtraViews();
        LOG.time("Fragmetn onCreateView End");

        checkAccess();
        initRedPoint();
        initTodayReading();
        WidgetRefresher.refresh();
        initAd();
        return rootView;
    }
}
