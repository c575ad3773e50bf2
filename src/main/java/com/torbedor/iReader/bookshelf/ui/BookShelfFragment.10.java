package com.torbedor.iReader.bookshelf.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.ShelfBootstrap;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.task.ReadDurationTimer;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTaskConfig;
import com.torbedor.iReader.task.gold.task.GoldTaskHelper;
import com.torbedor.iReader.task.read.ReadTaskProgressNotifier;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindow;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayerListener;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.widget.FloatingWidget;

import anim.AnimationUtil;
import app.zalvirel.NovelZalviRel;
import app.recommend.guide.GuideRecommendGate;
import app.recommend.guide.GuideTaskManager;
import app.recommend.guide.GuideTaskService;
import config.AppConfig;
import contract.OnShelfViewClickListener;
import contract.ShelfView;
import event.ShelfEventCenter;
import java.util.Map;

import kotlin.Pair;

import lifecycle.ShelfLifecycleHandler;
import presenter.BookShelfPresenter;
import shelfcallback.ShelfCallback;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements ShelfCallback, ShelfView {
    private static final String TAG_LOGIN_GUIDE = "login_guide";
    private static final String TAG_RECOMMEND_GUIDE = "bookshelf_recommend_guide";

    private long shortAnimDuration = 150;
    private BookShelfFrameLayout mFLFolder;
    private FolderViewPager mFolderViewPager;
    private BookShelfFrameLayout mFLFolderOnly;
    private boolean animating = false;
    boolean animating2 = false;

    private LinearLayout dragLayout;
    protected ZYDialog confirmDialog;
    private IAdView adView;
    private ViewShelfHeadParent mShelfScroll;
    private BaseShelfTitleBar mHeadView;
    private TextView countView;
    private TextView editButton;
    private RelativeLayout mEmptyContainer;
    private AdapterRecyclerList listAdapter;
    private ShelfGridAdapter gridAdapter;

    ViewGroup editTopView;
    private int editBarHeight;
    LinearLayout bottomBarLayout;
    EditShelfBottomLayout editBottomLayout;

    private int animDuration = 0;

    private boolean isSortLocked = false;
    private OpenBookView v_open_book;
    private GuideHelper guideHelper2;
    private IAdView bannerAdView;
    private FloatingWidget oaturesFloatWidget;
    private NovelZalviRel oaturesBanner;
    private boolean destroyed = false;
    private View folderTitle;
    private String currentClassName;
    private SmartRefreshLayout refreshLayout;
    private ShelfLifecycleHandler callback;
    private VoicePlayerListener voiceListener;
    private BookCityWindow bookCityWindow;
    private View decorationView;

    /**
     * A tap on the folder overlay closes the folder, and a tap on the folder-only overlay hides
     * move-to-folder. handleEditAction reuses this to close an expanded folder.
     */
    private OnShelfViewClickListener viewClickListener = new OnShelfViewClickListener() {
        @Override
        public void onViewClick(View view) {
            if (view == mFLFolder) {
                onFolderBack();
            } else if (view == mFLFolderOnly) {
                hideMoveToFolder();
            }
        }
    };

    /**
     * Removes the voice listener and stops sync before any ad views are destroyed. Each ad view is
     * null-checked separately because any of them may be absent.
     */
    @Override
    public void onDestroy() {
        VoicePlayerManager.getInstance().removeListener(voiceListener);
        ShelfSyncManager.getInstance().stopSync();

        if (bannerAdView != null) {
            bannerAdView.onDestroy();
        }
        if (gridAdapter != null) {
            gridAdapter.release();
        }
        if (adView != null) {
            adView.onDestroy();
        }
        if (listAdapter != null) {
            if (listAdapter.getTopAdView() != null)
                listAdapter.getTopAdView().onDestroy();
            if (listAdapter.getBottomAdView() != null)
                listAdapter.getBottomAdView().onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Set first, so anything checking destroyed sees it before the listeners are removed.
        destroyed = true;
        // Matches the removal of the listener that dismisses the guide when a recommend task
        // completes.
        guideTaskService.removeCompleteListener(taskCompleteListener);
        if (accountChangeListener != null) {
            Account.getInstance().unregisterAccountChangeCallback(accountChangeListener);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onMenuOpened() {
        // Every path returns true. While a folder overlay, the edit bar or the guide is showing,
        // the menu is swallowed without being shown.
        if (mFLFolderOnly != null && mFLFolderOnly.isShown()) {
            return true;
        }
        if (mFLFolder != null && mFLFolder.isShown()) {
            return true;
        }
        if (editBottomLayout != null && editBottomLayout.isShown()) {
            return true;
        }
        if (guideHelper2 != null && guideHelper2.isShowing()) {
            return true;
        }

        // A header scrolled fully open (scrollY equal to -MAX_SCROLL_OFFSET) is snapped back to 0
        // before the menu opens.
        if (mShelfScroll.getScrollY() == -ViewShelfHeadParent.MAX_SCROLL_OFFSET) {
            mShelfScroll.setScrollOffset(0);
        }

        // An open confirm dialog takes priority: the menu is dismissed instead of shown.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            dismissMenuThen(null);
        } else {
            showMenu();
        }
        return true;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isMultiWindowMode) {
        updateFolderLayoutParams();
        updateHeaderMargin();
    }

    /**
     * These lifecycle events mirror the resume events sent at the end of onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (callback != null) {
            callback.pause();
        }

        if (bannerAdView != null) {
            AdUtil.setLifecycle(bannerAdView, "lifecycle_on_pause");
        }
        if (listAdapter != null) {
            AdUtil.setLifecycle(listAdapter.getTopAdView(), "lifecycle_on_pause");
            AdUtil.setLifecycle(listAdapter.getBottomAdView(), "lifecycle_on_pause");
        }
    }

    /**
     * Page type, page name and resume time are set before super.onResume() and trackShelfEnter(),
     * so they are already in place when those calls run. The steps after that keep their order:
     * the database is opened before reloadShelf(), and the folder reload only runs once the main
     * shelf has been reloaded.
     */
    @Override
    public void onResume() {
        mPageType = "书架";
        mPage = "书架";
        mResumeTime = System.currentTimeMillis();

        resetShelfState();

        super.onResume();
        trackShelfEnter();

        // The refresh spinner is stopped only when no record download is in progress; during a
        // download it keeps running.
        if (!ShelfRecordManager.getInstance().isDownloading() && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        DBAdapter.getInstance().open();

        loadTopAd();

        LOG.time("changeCursor");

        reloadShelf();

        LOG.time("changeCursor2");
        // Folder contents are reloaded only while the folder view is visible.
        if (mFLFolder != null && mFLFolder.getVisibility() == View.VISIBLE) {
            loadFolderBooks(currentClassName, true);
        }

        // Animation flags and duration are reset on every resume, so an animation interrupted by
        // leaving the page does not block the next one.
        animating = false;
        animating2 = false;
        dismissBookCityWindow();
        animDuration = 0;

        if (callback != null)
            callback.resume();

        ShelfEventCenter.getInstance().setActive(false);

        ShelfBootstrap.start(getActivity());

        if (mHeadView != null && mHeadView.getVisibility() != View.VISIBLE) {
            mHeadView.setVisibility(View.VISIBLE);
        }

        ShelfSyncManager.getInstance().startSync();

        fetchShelfData();

        loadFloatAd();

        Map<String, String> data = new ArrayMap<>();
        data.put("page_type", "bookshelf");
        data.put("page_name", "书架页");
        data.put("cli_res_type", "show");
        BEvent.showEvent(data, true, null);

        if (bannerAdView != null) {
            AdUtil.setLifecycle(bannerAdView, "lifecycle_on_resume");
        }
        if (listAdapter != null) {
            AdUtil.setLifecycle(listAdapter.getTopAdView(), "lifecycle_on_resume");
            AdUtil.setLifecycle(listAdapter.getBottomAdView(), "lifecycle_on_resume");
        }

        /**
         * 新用户登录提示
         */
        showLoginGuide();
        updateEditState();
        showHintLayout();

        trackFloatExpose();
        showSubscribeGuide();

        if (isPopupShowing()) {
            APP.sendEmptyMessage(102002);
        }

        // The permission request waits 2000 ms and is skipped if the page has left the resumed
        // state by then.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsOnResume) {
                    requestPhoneStatePermission();
                }
            }
        }, 2000);
        if (AppConfig.instance != null) {
            AppConfig.reload();
        }

        // 账号切换后关闭推荐引导，并在页面可见时重新显示
        accountChangeListener = new IAccountChangeCallback() {
            @Override
            public boolean onAfterAccountChange(String oldUserName, String newUserName) {
                LOG.I("bookshelf_recommend_guide", "账号切换");
                dismissRecommendGuide();
                // The re-show is posted rather than run inline, and it only happens if the
                // fragment is still resumed when the runnable runs.
                getHandler().post(() -> {
                    if (isResumed()) {
                        showRecommendGuide();
                    }
                });
                return false;
            }
        };
        // Every resume builds a new listener and registers it. onDestroyView unregisters only the
        // one held in accountChangeListener at that time.
        Account.getInstance().registerAccountChangeCallback(accountChangeListener);
        showRecommendGuide();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        reportLeavePage();
        // Clears the open-book animation and hides the view so it is not left mid-animation when
        // the page returns.
        if (v_open_book != null) {
            v_open_book.clearAnimation();
            v_open_book.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onThemeChanged(boolean isChangeSkin) {
        super.onThemeChanged(isChangeSkin);
        if (folderTitle != null && bottomBarLayout != null) {
            folderTitle.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
        }

        if (bottomBarLayout != null) {
            // Dropping the reference makes the next showEditTopBar() build a fresh bar. The folder
            // title background is only refreshed when a bar existed before this point.
            bottomBarLayout = null;
        }
        updateShelfDecoration();
    }

    public boolean isBookCityShowing() {
        return bookCityWindow != null && bookCityWindow.isShowing();
    }

    public void dismissTipWindow() {
        if (oaturesFloatWidget != null && oaturesFloatWidget.isShowing()) {
            oaturesFloatWidget.dismiss();
        }
    }

    public void dismissRecommendGuide() {
        if (oaturesBanner != null && oaturesBanner.isShowing()) {
            oaturesBanner.dismiss();
        }
    }

    public void showEditTopBar() {
        if (bottomBarLayout == null) {
            bottomBarLayout = new LinearLayout(APP.getAppContext());
            bottomBarLayout.setOrientation(LinearLayout.VERTICAL);

            editTopView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_eidt_top_layout, null);

            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                // Without a transparent status bar, editBarHeight is not assigned here and keeps
                // its current value. For example, a 144 px title bar plus a 72 px status bar gives
                // 216, and the top padding grows by 72.
                editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height) + Util.getStatusBarHeight();
                editTopView.setPadding(editTopView.getPaddingLeft(), editTopView.getPaddingTop() + Util.getStatusBarHeight()
                        , editTopView.getPaddingRight(), editTopView.getPaddingBottom());
            }

            editTopView.findViewById(R.id.Id_edit_done).setOnClickListener(v -> {
                finishEditMode();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            editTopView.setOnClickListener(v -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            countView = (TextView) editTopView.findViewById(R.id.Id_edit_move_folder);
            if (isRecyclerMode()) {
                countView.setVisibility(View.INVISIBLE);
            }
            countView.setTag(2);
            countView.setOnClickListener(mPresenter);
            editButton = (TextView) editTopView.findViewById(R.id.Id_edit_select_num);

            int selectedCount = ShelfSelectionManager.getInstance().getSelectedCount();
            updateCountView(selectedCount);

            // -1 is MATCH_PARENT for the width. The same height is used for both the inner view
            // and the bar added to the activity content.
            bottomBarLayout.addView(editTopView, new LinearLayout.LayoutParams(-1, editBarHeight));
            getActivity().addContentView(bottomBarLayout, new FrameLayout.LayoutParams(-1, editBarHeight));
            // 从上方滑入
            AnimationUtil.startTranslate(bottomBarLayout, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, shortAnimDuration,
                    new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

        } else {
            // An existing bar is only re-shown and animated when it is INVISIBLE. A bar that is
            // VISIBLE or GONE is left as it is.
            if (bottomBarLayout.getVisibility() == View.INVISIBLE) {
                bottomBarLayout.setVisibility(View.VISIBLE);
                AnimationUtil.startTranslate(bottomBarLayout, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                        Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, shortAnimDuration,
                        new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
            }
        }

        // The shelf decoration is hidden whenever the edit top bar is shown.
        if (decorationView != null)
            decorationView.setVisibility(View.GONE);
    }

    /**
     * 编辑态，实现删除/移动到..操作
     * @param operation 操作 1 删除 2 移到..
     */
    public void handleEditAction(int operation) {
        // The guards run in order: cover shown, a second tap within 100 ms, an expanded folder
        // (which is closed instead of acted on), and then an empty selection. An operation other
        // than 1 or 2 passes the guards and does nothing.
        if (isCoverShown()) {
            return;
        }

        if (Util.inQuickClick(100)) {
            return;
        }
        if (mFLFolder != null && mFLFolder.isExpanded()) {
            viewClickListener.onViewClick(mFLFolder);
            return;
        }

        int selected = ShelfSelectionManager.getInstance().getSelectedCount();
        if (selected == 0) {
            APP.showToast(
                    getResources().getString(R.string.bookshelf__toast__request_select_book));
            return;
        }

        // The map is only filled for the move case, where it carries the selected count, e.g. "3".
        ArrayMap<String, String> data = new ArrayMap<>();
        switch (operation) {
            case 1: // 删除
                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "删除");
                showOptionsDialog(getActivity(), true, R.string.bookshelf_dialog_delete_book);
                break;
            case 2:
                data.put("num", String.valueOf(selected));
                BEvent.event("ps0601", data);
                SensorsDataHelper.trackClickPageItem("bookshelf_click", "书架", "分组至");
                showFolderMoveGrid(selected);
                break;
        }
    }

    public void reloadShelf() {
        reloadShelfSafely(false);
    }

    /**
     * Any Throwable from the selection update or adapter refresh is logged and swallowed, so
     * callers such as onResume carry on.
     */
    public void reloadShelfSafely(boolean refreshAD) {
        try {
            updateEditSelectState();
            refreshAdapters(refreshAD);
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    public void refreshShelfData() {
        if (mPresenter != null) {
            ((BookShelfPresenter) mPresenter).refreshData(true);
        }
        if (guideHelper2 != null) {
            guideHelper2.reload();
        }
    }

    /**
     * Shown at most once per day. When the user is logged in, this also dismisses the tip window
     * if any popup is showing. The count is recorded only after the widget is shown.
     */
    public void showLoginGuide() {
        String logID = "login_guide";

        // 登录了，不显示提示框
        if (PluginRely.isLoginSuccess()) {
            LOG.I(logID, "不显示：已登录");

            if (isPopupShowing()) {
                dismissTipWindow();
            }
            return;
        }

        String acKey = "sp_key_login_guide";

        // 已经显示了，不显示提示框
        int count = AdUtil.getTodayCount(acKey);
        if (count >= 1) {
            LOG.I(logID, "不显示：显示次数：" + count);
            return;
        }

        if (isPopupShowing()) {
            LOG.I(logID, "不显示：正在显示：显示次数：" + count);
            return;
        }

        LOG.I(logID, "显示：显示次数：" + count);
        hideFloatAdContainer();
        // oaturesFloatWidget is used without a null check, so it must exist before this method
        // runs.
        oaturesFloatWidget.show();
        AdUtil.setTodayCount(acKey);
    }

    public void showRecommendGuide2() {
        if (oaturesBanner == null) {
            LOG.I(TAG_RECOMMEND_GUIDE, "初始化异常");
            return;
        }

        if (GuideRecommendGate.Companion.shouldShowGuide())
            return;

        // While isSortLocked is set, the guide is never shown, and a running one is dismissed.
        if (isSortLocked) {
            LOG.I(TAG_RECOMMEND_GUIDE, "显示冲突：显示过登录提示，下次重启再显示");
            if (isTaskRunning()) {
                dismissRecommendGuide();
            }
            return;
        }

        // 每天显示一次
        String acKey = "sp_key_recommend_guide_is_show";
        // The daily key is prefixed per user, so each account has its own once-per-day count.
        acKey = AdUtil.buildUserNamePreKey(acKey);

        // 已经显示了
        int count = AdUtil.getTodayCount(acKey);
        if (count >= 1) {
            LOG.I(TAG_LOGIN_GUIDE, "不显示：显示次数：" + count);
            return;
        }

        if (isTaskRunning()) {
            LOG.I(TAG_RECOMMEND_GUIDE, "不显示：正在显示");
            return;
        }
        LOG.I(TAG_RECOMMEND_GUIDE, "显示");
        hideFloatAdContainer();
        oaturesBanner.setPageInfo(new Pair<>("书架", "bookshelf"));
        oaturesBanner.show();
        AdUtil.setTodayCount(acKey);
    }

    private IAccountChangeCallback accountChangeListener = null;

    private final GuideTaskService guideTaskService = GuideTaskManager.INSTANCE;

    /**
     * 推荐任务完成时关闭推荐引导
     */
    private final PluginRely.IRecommendTaskWrapper.TaskCompleteListener taskCompleteListener = this::dismissRecommendGuide;

    // 以下方法为空实现
    private void resetScrollState() {}

    private void initExtraViews() {}

    private void updateHeaderAlpha(float alpha) {}

    private void setFolderMode(boolean enabled) {}

    private void releaseExtraViews() {}

    public void showShelfGuide() {}

    public void setEditable(boolean editable) {}

    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    interface ShelfActionCallback {

        void onConfirm();

        void onCancel2();
    }

    /**
     * Maps player states to read tracking. State 3 starts timing, the gold task and progress
     * notification. State 0 stops all of them. State 4 pauses the gold task. The shelf refresh is
     * told the book is playing only for state 3.
     */
    private class ReadTaskPlayerListener extends VoicePlayerListener {

        GoldTaskHelper goldTask;
        ReadDurationTimer readTask = ReadDurationTimer.create();

        @Override
        public void cancel(int bookId, int errorCode) {
            super.cancel(bookId, errorCode);
            refreshShelfOnUi(bookId, false);
        }

        @Override
        public void onMediaError(int bookId, int errorCode, Exception e) {
            super.onMediaError(bookId, errorCode, e);
            refreshShelfOnUi(bookId, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean item, String info, int state) {
            super.onPlayerStateChanged(item, info, state);
            if (item == null) return;

            switch (state) {
                case 3:
                    startReadTaskTracking(item);
                    startGoldTask(item.mBookId);
                    startReadTaskNotify();
                    break;
                case 0:
                    if (goldTask != null) {
                        goldTask.stop();
                    }
                    // Clears the pushed gold task when playback stops.
                    GoldHelper.getInstance().pushTask(null);
                    endReadTask(item);
                    pauseReadTaskNotify();
                    break;
                case 4:
                    if (goldTask != null) {
                        goldTask.pause();
                        // Read timing is ended in state 4 only when a gold task has already been
                        // created.
                        endReadTask(item);
                    }
                    break;
            }
            if (item == null) return;
            refreshShelfOnUi(item.mBookId, state == 3);
        }

        public ReadTaskPlayerListener() {
        }

        /**
         * 开启阅读时长任务统计
         */
        public void startReadTaskTracking(ChapterBean chapterItem) {
            int bookId = chapterItem.mBookId;
            // A book id of 0 becomes an empty string; any other id is used as-is, e.g. 12345
            // becomes "12345".
            String strBookId = bookId == 0 ? "" : String.valueOf(bookId);
            String strChapterId = String.valueOf(chapterItem.mChapterId);
            // Chapter type 27 is reported as "club"; every other type is reported as "listen".
            String type = chapterItem.mType == 27
                    ? "club"
                    : "listen";

            String fileType = "online";
            // Reported as "local" only when the chapter file exists on disk, otherwise as
            // "online".
            if (FILE.isExist(chapterItem.mFilePath)) {
                fileType = "local";
            }

            readTask.setType(type).setBookId(strBookId).setSource("abk").setExtra(fileType, strChapterId);

            readTask.start();
        }

        /**
         * 结束阅读时长任务统计
         */
        private void endReadTask(ChapterBean chapterItem) {
            readTask.stopTiming(false);
        }

        /**
         * 启动阅读任务进度显示
         */
        public void startReadTaskNotify() {
            ReadTaskProgressNotifier.getInstance().setReadTaskReadDuration(readTask);
            ReadTaskProgressNotifier.getInstance().startReadTask();
        }


        /**
         * 暂停阅读任务进度显示
         */
        public void pauseReadTaskNotify() {
            ReadTaskProgressNotifier.getInstance().pauseReadTask();
        }

        /**
         * 启动阅读任务定时计数
         */
        public void startGoldTask(int bookId) {
            // The gold task is created once with "2" and reused. Each start gives it a fresh
            // config and the current book id.
            if (goldTask == null) {
                goldTask = GoldTaskHelper.obtain("2");
            }
            GoldTaskConfig taskConfig = new GoldTaskConfig();
            goldTask.setConfig(taskConfig);
            goldTask.setEnabled(true);
            goldTask.setBookId(bookId);
            goldTask.start();
        }
    }

}
