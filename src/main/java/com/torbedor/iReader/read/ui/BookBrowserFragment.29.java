package com.torbedor.iReader.read.ui;

import analytics.SensorsTracker;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import adparams.ChapterAdParams;
import books.BookStatus;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;

import control.BookController;
import control.BookControllerImpl;
import detail.AdHelper;
import detail.AutoScroller;
import detail.BookKeyHandler;
import detail.BookPayHelper;
import detail.FragmentCallback;
import detail.ReadPageDetailView;
import dict.DictQueryHelper;
import fee.FeeInfo;
import mode.ModeManager;
import night.NightController;
import popup.CommonWindowManager;
import presenter.BookBrowserPresenter;
import provider.AdBundleProvider;
import readwidget.ChapterDialog;
import readwidget.IdeaManager;
import readwidget.ReadDialogFactory;
import app.gold.timing.BookBrowserTiming;
import app.gold.timing.PushBookTiming;
import tts.AudioPlayer;

import java.util.Arrays;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {
    public ReadDialogFactory bookCache;
    public DictQueryHelper bookmarkManager;
    public AutoScroller autoScroller;
    // 书籍管理
    public BookController bookManager;
    public IdeaGuideView ideaGuideView;
    public IdeaGuideView ideaGuideBottom;
    public BookPayHelper bookPayHelper;
    public BookKeyHandler bookKeyHandler;
    public ReadPageDetailView adStatHelper;
    public AdHelper adHelper;

    public IAdView adView, chapterAdView, adViewBottom, bottomAdView, pageAdView, readEndAdView, chapterEndAdView;

    public BookBrowserTiming ttsController;
    public AudioPlayer ttsController2;
    public PushBookTiming autoPlayController;

    public NightController mNightController;

    public AdBundleProvider readTimer;
    public IdeaManager chapterLoader;
    public FeeInfo feeInfo;

    public View.OnKeyListener mKeyListener;
    // 图片查看
    public GalleryManager mGalleryManager;
    // 书籍引擎
    public LayoutCore layoutCore;

    public WindowWebView webView;
    public CommonWindow commonWindow;
    public boolean isActive;
    public boolean isPaused;
    public boolean hasRedEnvelope;
    public long readStartTime;
    public long startTime;
    public ValueAnimator animator;

    public ChapterDialog chapterEditDialog;
    public boolean feeEnabled = true;
    public boolean fromNewShelf;
    public SparseArray<RedEnvelopesTask> redEnvelopeTasks;

    // region 实现系统根Fragment按钮处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 3 no key is handled here, not even by super; false goes back to the caller.
        if (ModeManager.getInstance().getMode() == 3) {
            return false;
        }

        // Handlers run in order and the first to consume the key ends the chain, so moving a block
        // changes which overlay wins.
        if (mGalleryManager != null && mGalleryManager.handleKeyDown(keyCode, event)) {
            return true;
        }
        if (autoScroller != null && autoScroller.handleKeyDown(keyCode, event)) {
            return true;
        }

        if (bookKeyHandler != null && bookKeyHandler.handleKeyDown(keyCode, event)) {
            return true;
        }

        if (bookPayHelper != null && bookPayHelper.isShowing() && bookPayHelper.handleKeyDown(keyCode, event)) {
            return true;
        }

        // A web view with history takes any key here, not only back, and steps back one page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (commonWindow != null && commonWindow.isShown()) {
            CommonWindowManager.getInstance().dismiss(KeyEvent.KEYCODE_BACK, commonWindow);
            return true;
        }

        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (adHelper != null && adHelper.isShowing()) {
                adHelper.dismiss();
                return true;
            }
        }

        if (adViewBottom != null && ((View) adViewBottom).onKeyDown(keyCode, event)) {
            return true;
        }

        if (adView != null && ((View) adView).onKeyDown(keyCode, event)) {
            return true;
        }

        // While an idea guide is showing, volume keys are swallowed before the key listener below;
        // other keys go on.
        if ((ideaGuideView != null && ideaGuideView.isShowing()) || (ideaGuideBottom != null && ideaGuideBottom.isShowing())) {
            LOG.E("guide_idea", keyCode + " keyCode 不处理");
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
        }

        if (mKeyListener != null) {
            boolean ret = mKeyListener.onKey(null, keyCode, event);
            if (ret) {
                checkShowAudio();
                // hasRedEnvelope is true from a consumed volume key-down until 500 ms after its
                // consumed key-up; onPause also clears it.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    hasRedEnvelope = true;
                }
                return ret;
            }
        }
        // Search opens only when no window is showing, and the key still goes on to super, whose
        // result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && !mControl.hasShowWindow()) {
            openSearch();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Key-up runs a shorter chain than key-down: key handler, the two ad views, then the key
     * listener. It has no mode check.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (bookKeyHandler != null && bookKeyHandler.handleKeyUp(keyCode, event)) {
            return true;
        }

        if (adViewBottom != null && ((View) adViewBottom).onKeyUp(keyCode, event)) {
            return true;
        }

        if (adView != null && ((View) adView).onKeyUp(keyCode, event)) {
            return true;
        }

        if (mKeyListener != null) {
            boolean ret = mKeyListener.onKey(null, keyCode, event);
            if (ret) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // Clearing is posted 500 ms later instead of done now, so the flag stays true
                    // briefly after release.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setHasRedEnvelope(BookBrowserFragment.this, false);
                        }
                    }, 500);
                }

                return ret;
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Returns the fee page the engine draws for a chapter, or null to lay it out normally. Only a
     * type-24 book with fees on, a fee chapter of a non-free book, outside effect mode 3 and not
     * at fee unit 10 gets HTML.
     */
    @Override
    public JNIHtmlItem onLoadFeeHtml(int chapterId) {

        LOG.I("GZGZ_FEE", "onLoadFeeHtml:" + chapterId);
        // With feeEnabled off, only the current chapter can still get a fee page.
        if (!feeEnabled && bookManager.getChapterIndex() != chapterId) {
            return null;
        }

        boolean isType24 = isBookType24();
        if (!isType24) {
            return null;
        }

        if (bookManager.isFeeDisabled()) {
            return null;
        }

        if (!((BookControllerImpl) bookManager).isFeeChapter(chapterId)) {
            return null;
        }

        if (BookStatus.isFreeBook(bookManager.getBook().mBookID)) {
            return null;
        }
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return null;
        }

        // Unit 10 is checked on both feeInfo and the presenter; either one is enough, and the log
        // marks it as whole-book purchase with a server order.
        if (feeInfo != null && feeInfo.mFeeUnit == 10) {
            LOG.I("GZGZ_FEE", "mFeeInfo.mFeeUnit=10,付费书全本购买直接弹服务端订单");
            return null;
        }

        if (mPresenter != null && mPresenter.mFeeUnit == 10) {
            LOG.I("GZGZ_FEE", "mPresenter.mFeeUnit=10,付费书全本购买直接弹服务端订单");
            return null;
        }

        return mPresenter.loadFeeHtml(String.valueOf(bookManager.getBook().mBookID), chapterId);
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int chapterId, float percent, int nCPI, float chapPercent) {
        int count = 0;
        try {
            // For a chapter other than nCPI the whole chapter is counted (fraction 1); for the
            // current chapter only up to chapPercent. The chapter is passed as chapterId + 1, the
            // same shift used for mRealChapId, so index 0 becomes 1.
            float se = chapterId != nCPI ? 1f : chapPercent;
            count = chapterLoader.getIdeaCount(chapterId + 1, percent, se);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count + "";
    }


    /**
     * Only a page-end slot on page 0 of catalog index -1 gets an item, with adId 1; every other
     * request gets null.
     */
    @Override
    public JNIAdItem onLoadPageAdItem(int adItemType, int nCPI, int curpage, int pageCount, RectF rcItem, RectF scaleParam, int adItem, boolean fristPage) {
        JNIAdItem item = null;
        if (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value == adItem) {
            if (nCPI == -1 && curpage == 0) {
                item = new JNIAdItemLifeCycle();
                item.adId = 1;
                item.adType = adItem;
            }
        }
        return item;
    }

    /**
     * Builds the ad items the engine inserts between pages. Null means none, and any exception
     * also gives null.
     */
    @Override
    public JNIAdItem[] onLoadPagePatchAdItem(int bookType, int nCPI, int curPage, int pageCount, boolean isChapFistPage, boolean isChapLastPage) {
        try {
            boolean isShown = isAdPageShown();
            if (isReadingBusy()) {
                return null;
            }
            JNIAdItem[] result = null;
            Bundle bundle = buildReadPageAdBundle(nCPI, curPage, pageCount, AdUtil.booleanToInt(isChapFistPage), AdUtil.booleanToInt(isChapLastPage));

            // The read-page ad is preloaded only while an ad page is shown.
            if (AdUtil.isLoadReadPageAd(adView, bundle)) {
                if (isShown) {
                    AdUtil.loadReadPageAd(adView);
                }
            }

            // Chapter parameters, with the catalog count and chapter nCPI + 1, are added only for
            // a page that is both first and last of its chapter and not page 0.
            if (isChapFistPage && isChapLastPage && curPage != 0) {
                bundle = ChapterAdParams.getInstance().appendChapterParams(bundle, getBookIdText(), layoutCore.getCatalogCount(), nCPI + 1);
            }
            // The bundle is replaced by the one isShowReadPageAd returns, and the one-argument
            // form then reads the show decision from that bundle.
            bundle = AdUtil.isShowReadPageAd(adView, bundle);
            if (AdUtil.isShowReadPageAd(bundle)) {
                JNIAdItem adItem = null;
                int[] adIds = AdUtil.getJNIAdItemIdArray(bundle);
                // One between-page item per returned id, in the order given.
                if (adIds != null) {
                    result = new JNIAdItem[adIds.length];
                    for (int i = 0; i < adIds.length; i++) {
                        int adId = adIds[i];
                        adItem = new JNIAdItemLifeCycle();
                        adItem.adId = adId;
                        adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                        result[i] = adItem;
                        // Id 1011 also tells AdUtil whether this page ends the chapter.
                        if (adId == 1011) {
                            AdUtil.setChapterEndAddChapterRecBook(isChapLastPage);
                        }
                    }
                }
            }
            if (layoutCore != null) {
                // On catalog index 0 of a book with an id, a first page that is not also the
                // chapter's last page gets one extra life-cycle item after any ads, so 2 items
                // become 3, or null becomes 1.
                if (nCPI == 0 && hasBookId()) {
                    boolean isCatalogFirstPage = layoutCore.isCatalogFirstThreadSafety(nCPI, bookType);
                    if (isCatalogFirstPage && curPage == 0 && !isChapLastPage) {
                        if (result == null) {
                            result = new JNIAdItem[1];
                        } else {
                            result = Arrays.copyOf(result, result.length + 1);
                        }
                        result[result.length - 1] = createAdLifeCycle();
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Key and auto-scroll panels are closed on a window-mode change; the cache and chapter dialogs
     * stay open and get the new mode.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (bookKeyHandler != null && bookKeyHandler.isShowing()) {
            bookKeyHandler.dismiss();
        }
        if (autoScroller != null && autoScroller.isShowing()) {
            autoScroller.dismiss();
        }
        onMultiWindowChanged();
        if (bookCache != null && bookCache.isShowing()) {
            bookCache.onMultiWindowModeChanged(isInMultiWindowMode);
        }

        if (null != chapterEditDialog && chapterEditDialog.isShowing()) {
            chapterEditDialog.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /**
     * Progress and gold display update on every event before the show/hide branch. An exception is
     * printed and ends the rest of this event.
     */
    @Override
    public void onPageEventChange(int pageEventCode, int bookType, int nCPI, int curPage, int pageCount) {
        try {
            updateChapterProgress(curPage, pageCount);
            hideGoldProgress(curPage);
            updateGoldProgress();
            if (pageEventCode == EventType.EventTypeShow.value) {

                // The stored chapter id is 1-based: nCPI 4 stores 5.
                bookManager.getBook().mRealChapId = nCPI + 1;
                notifyPageChanged(nCPI, curPage, pageCount);
                loadReadPageAd();
                onPageChanged(nCPI, curPage, pageCount);
                // Ads on the shown page are routed by adId: the listed ids to adView, 1006 to
                // chapterAdView, 1017 to chapterEndAdView; 1008, 1012 and 1016 only report or show
                // their own parts.
                JNIAdItem[] simpleCurtAdList = layoutCore.getCurtPageAdList();

                String ad_id = "";
                if (!Util.isEmpty(simpleCurtAdList)) {
                    for (JNIAdItem adItem : simpleCurtAdList) {
                        ad_id += (",adId:" + adItem.adId);
                        int adId = adItem.adId;
                        if (adId == 1000 || adId == 1001 || adId == 1010 || adId == 1011 || adId == 1013 || adId == 1014 || adId == 1015) {
                            bindAdView(adView, adItem.adId);
                            registerAdView(adView, adItem.adId, nCPI, curPage, pageCount);
                        } else if (adId == 1006) {
                            bindAdView(chapterAdView, adItem.adId);
                            registerAdView(chapterAdView, adItem.adId, nCPI, curPage, pageCount);
                        } else if (adId == 1008) {
                            if (adStatHelper != null) {
                                adStatHelper.onShow(getFragmentScreenName(), getBookId2(), getCurrentChapterId());
                            }
                        } else if (adId == 1017) {
                            registerAdView(chapterEndAdView, adItem.adId, nCPI, curPage, pageCount);
                        } else if (adId == 1012) {
                            try {
                                JSONObject ext = new JSONObject();
                                ext.put("item_id", getBookIdText());
                                ext.put("item_type", "book");
                                ext.put("chapters_id", nCPI + 1);
                                // A failure building or sending this event is swallowed, so the
                                // loop goes on to the next ad.
                                SensorsTracker.trackEvent("reading_Red_envelopes_show", ext);
                            } catch (Exception e) {

                            }
                        } else if (adId == 1016) {
                            if (mNightController != null) {
                                mNightController.show(getFragmentScreenName(), getBookId2(), getCurrentChapterId());
                                if (redEnvelopeTasks != null) {
                                    // keep the task per chapter so paging back and forth finds it again
                                    redEnvelopeTasks.put(nCPI, mNightController.getCurrentTask());
                                    recordStat("RedEnvelopesTask", "记录当前显示的task: 对应章节是 --" + nCPI);
                                }
                            }
                            recordStat("RedEnvelopesTask", "章尾金币红包显示出来--" + nCPI);
                        }
                    }
                    // Logged only when the page has ads.
                    LOG.I("ad_new_onPageEventChange", "2-eventTypeOrdinal:" + pageEventCode + ",chapterIndex:" + bookType + ",catalogIndex:" + nCPI + ",pageIndex:" + curPage + ",pageCount:" + pageCount + ad_id);
                }
            } else if (pageEventCode == EventType.EventTypeHide.value) {
                // Hiding a page turns key and touch input back on.
                setKeyTouchEnabled(true);
                JNIAdItem[] simpleCurtAdList = layoutCore.getCurtPageAdList();
                if (!Util.isEmpty(simpleCurtAdList)) {
                    for (JNIAdItem adItem : simpleCurtAdList) {
                        int adId = adItem.adId;
                        if (adId == 1000 || adId == 1001 || adId == 1010 || adId == 1011 || adId == 1013 || adId == 1014 || adId == 1015) {

                            notifyAdPageHide(adView, adItem.adId, nCPI, curPage, pageCount);
                        } else if (adId == 1006) {

                            notifyAdPageHide(chapterAdView, adItem.adId, nCPI, curPage, pageCount);
                        } else if (adId == 1016) {
                            recordStat("RedEnvelopesTask", "章尾金币红包翻过去了");
                            // Paging past the 1016 page clears every stored task, not only this
                            // chapter's, before the red-envelope time is updated.
                            if (redEnvelopeTasks != null) {
                                redEnvelopeTasks.clear();
                            }
                            updateRedEnvelopeTime();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reading is paused only when the fragment is not finishing.
        if (!isFinishing()) {
            pauseReading();
        }

        isPaused = true;

        hasRedEnvelope = false;
        long currentTimeMillis = SystemClock.uptimeMillis();
        // Time since startTime is added to readStartTime: started at 10,000 ms, paused at 70,000
        // ms adds 60,000. uptimeMillis does not advance in deep sleep.
        readStartTime += (currentTimeMillis - startTime);

        AdUtil.setPageResume(adView, false);
        AdUtil.setPageResume(readEndAdView, false);

        releaseTts();
        if (layoutCore != null) {
            layoutCore.onSuspendAutoScroll();
            layoutCore.exitHighlight();
        }

        if (mControl != null) {
            mControl.dissmiss(900000003);
        }

        if (bookManager != null) {
            bookManager.setPosition(0.0F, 0.0F);
        }

        unregisterNetReceiver();
        resetReadingView();

        if (ExperienceOpenBookManager.getInstance().isOpened()) {
            ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), bookManager.getBook(), fromNewShelf);
        }

        if (ttsController2 != null && ttsController2.isStatus(TTSStatus.Play)) {
            BEvent.event("bkmu1304");
        }

        readTimer.pause();

        // Tick timers stay running while the audio player is active; only without an active player
        // are both cancelled.
        if (ttsController2 == null || !ttsController2.isActive()) {
            if (ttsController != null) {
                ttsController.cancelTick();
            }
            autoPlayController.cancelTick();
        }

        if (bookCache != null && bookCache.isShowing()) {
            bookCache.onPause();
        }

        if (null != chapterEditDialog && chapterEditDialog.isShowing()) {
            chapterEditDialog.onPause();
        }

        // 更新页面暂停状态
        if (null != readEndAdView) {
            AdUtil.setLifecycle(readEndAdView, "lifecycle_on_pause");
        }
        if (null != adView) {
            AdUtil.setLifecycle(adView, "lifecycle_on_pause");
        }
        if (null != bottomAdView) {
            AdUtil.setLifecycle(bottomAdView, "lifecycle_on_pause");
        }
        if (null != chapterEndAdView) {
            AdUtil.setLifecycle(chapterEndAdView, "lifecycle_on_pause");
        }
        if (null != pageAdView) {
            AdUtil.setLifecycle(pageAdView, "lifecycle_on_pause");
        }
        if (null != adViewBottom) {
            AdUtil.setLifecycle(adViewBottom, "lifecycle_on_pause");
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        readTimer.setActive(false);
    }

    // endregion
}
