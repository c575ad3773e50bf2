package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import detail.BookPayHelper;
import detail.FragmentCallback;
import detail.TtsPlayer;
import b8.IdeaManager;
import b8.ReadDialogFactory;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.HttpChannel;
import com.torbedor.report.report.ReportField;

import da.PageHelper;

import e9.DictQueryHelper;

import fd.HttpEvent;
import fd.HttpEventListener;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import q9.ReadMenuHelper;

import app.gold.timing.BookBrowserTiming;

import yb.BookBrowserPresenter;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {

    public static int DEFAULT_PAGE_TYPE = 1;
    public static long INVALID_TIME = -1L;
    public m9.BookController bookManager;
    public BookBrowserTiming ttsController;
    public boolean adEnabled;
    public app.gold.timing.PushBookTiming autoPlayController;
    public boolean isAdLoaded;
    public String adId;
    public String bookId;
    public GalleryManager galleryManager;
    public boolean audioShown;
    public boolean isBookOpenTracked;
    public IAdView chapterAdView;
    public boolean isBookOpenPending;
    public IAdView readEndAdView;
    public LayoutCore layoutCore;
    public String bookPath2;
    public u9.AudioPlayer ttsController2;
    public IdeaManager chapterLoader;
    public boolean isPaused;
    public boolean configRepaired;
    public ReadDialogFactory bookCache;
    public boolean layoutReady;
    public boolean menuVisible;
    public Relation relation;
    public app.epub.ChapDownloadData.ChapterListener chapterListener;
    public LoadingDialogHelper chapterInfo;
    public boolean bookOpened;
    public JNINavigationCallback navigationCallback;
    public int curPageIndex;
    public GestureDetector gestureDetector;
    public BookView bookView;
    public TtsPlayer bookKeyHandler;
    public BookPayHelper bookPayHelper;
    public DictQueryHelper dictHelper;
    public e9.DictPlugin dictPlugin;
    public long lastChapterTime;
    public long openStartTime;
    public PageHelper catalogWindow;
    public int adStatus;
    public boolean touchHandled;
    public int chapterIndex;
    public Activity_BookBrowser_TXT activity;
    public boolean fullScreen;
    public WindowBase mBaseWindow;
    public boolean fromNewShelf;
    public pa.AdBundleProvider readTimer;
    public pa.AdBundleProvider mChapterHelper2;
    public boolean firstOpen;
    public int displayWidth = -1;
    public int displayHeight = -1;
    public Time mTime = new Time();
    public boolean autoPaging = false;
    public MotionEvent downTouchEvent = null;
    public ReadMenuHelper mMenuHelper = new ReadMenuHelper();
    public int currentChapterIndex = -1;
    public int lastPageIndex2 = -1;
    public int currentChapter = -1;
    public int defaultAdId = BookBrowserFragment.INITIAL_PAGE_TYPE;
    public ga.ChapterState chapterState = new ga.ChapterState();
    public boolean chapterFeeShown;
    public int bookOpenCount;

    private void initTouchHandling() {
        // The detector is created before the null check, so it exists even when no view gets a
        // listener.
        this.gestureDetector = new ReaderGestureDetector(new ReaderGestureListener());
        if (this.bookManager == null || this.bookView == null) {
            return;
        }
        this.bookView.setLongClickable(true);
        // Every touch resets the catalog helper first, so whichever branch below takes the event,
        // that reset has already happened.
        this.bookView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getCatalog(BookBrowserFragment.this).reset();
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                int pointerCount = event.getPointerCount();
                // With two or more pointers, the first taker wins: the chapter helper, then the
                // gallery's touch target, then the layout core's two-finger press.
                if (pointerCount > 1) {
                    if (getChapterHelper(BookBrowserFragment.this) != null
                            && (getChapterHelper(BookBrowserFragment.this).isActive() || getChapterHelper(BookBrowserFragment.this).isShowing())) {
                        // The stored pointer-down copy is replayed before the live event, so the
                        // helper sees the gesture start. It is recycled and cleared so it is
                        // replayed only once.
                        if (getLastMotionEvent(BookBrowserFragment.this) != null) {
                            getChapterHelper(BookBrowserFragment.this).handleTouch(v, getLastMotionEvent(BookBrowserFragment.this));
                            getLastMotionEvent(BookBrowserFragment.this).recycle();
                            setLastMotionEvent(BookBrowserFragment.this, null);
                        }
                        boolean res = getChapterHelper(BookBrowserFragment.this).handleTouch(v, event);
                        // The touch-active flag is cleared on any action that ends or restarts a
                        // gesture, including a secondary finger lifting.
                        if (action == MotionEvent.ACTION_CANCEL
                                || action == MotionEvent.ACTION_DOWN
                                || action == MotionEvent.ACTION_UP
                                || action == MotionEvent.ACTION_POINTER_UP) {
                            getChapterHelper(BookBrowserFragment.this).setTouchActive(false);
                        }
                        return res;
                    }
                    if (getGalleryManager(BookBrowserFragment.this) != null && getGalleryManager(BookBrowserFragment.this).getTouchTarget() != null) {
                        // The same replay-then-recycle rule applies here. The saved down event
                        // reaches the gallery target once, ahead of the current event.
                        if (downTouchEvent != null) {
                            getGalleryManager(BookBrowserFragment.this).getTouchTarget().onTouchEvent(downTouchEvent);
                            downTouchEvent.recycle();
                            downTouchEvent = null;
                        }
                        return getGalleryManager(BookBrowserFragment.this).getTouchTarget().onTouchEvent(event);
                    }
                    // 多指触摸
                    if (action == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2) {
                        // When the core takes the two-finger press, the gesture detector is sent a
                        // CANCEL so it ends any single-finger gesture it had begun.
                        if (layoutCore.onTwoFingerPress((int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1))) {
                            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                getGestureDetector(BookBrowserFragment.this).onTouchEvent(event);
                            }
                            // The copies are taken after the action was changed to CANCEL, so each
                            // copy is set back to POINTER_DOWN before it is stored for later
                            // replay.
                            setLastMotionEvent(BookBrowserFragment.this, MotionEvent.obtain(event));
                            getLastMotionEvent(BookBrowserFragment.this).setAction(MotionEvent.ACTION_POINTER_DOWN);
                            downTouchEvent = MotionEvent.obtain(event);
                            downTouchEvent.setAction(MotionEvent.ACTION_POINTER_DOWN);
                            return true;
                        }
                    }
                }

                // 单指触摸
                if (pointerCount == 1) {
                    // The gallery keeps the stream while a switch is in progress (any non-DOWN
                    // event) or when it asks to intercept. A fresh DOWN is never claimed by the
                    // switching state alone.
                    if (getGalleryManager(BookBrowserFragment.this) != null
                            && ((event.getAction() != MotionEvent.ACTION_DOWN && isSwitching(BookBrowserFragment.this))
                            || getGalleryManager(BookBrowserFragment.this).shouldIntercept(event))) {
                        // The saved single-finger DOWN is replayed first, so the gallery receives
                        // a complete sequence even though it started intercepting mid-gesture.
                        if (getPendingTouchEvent(BookBrowserFragment.this) != null) {
                            getGalleryManager(BookBrowserFragment.this).dispatchTouch(getPendingTouchEvent(BookBrowserFragment.this));
                            getPendingTouchEvent(BookBrowserFragment.this).recycle();
                            setPendingTouchEvent(BookBrowserFragment.this, null);
                        }
                        boolean handled = getGalleryManager(BookBrowserFragment.this).dispatchTouch(event);
                        if (handled) {
                            // Switching stays on until the gallery handles a CANCEL, UP or
                            // OUTSIDE. This keeps later moves routed to it.
                            setSwitching(BookBrowserFragment.this, event.getAction() != MotionEvent.ACTION_CANCEL
                                    && event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_OUTSIDE);
                            return handled;
                        }
                    } else {
                        setSwitching(BookBrowserFragment.this, false);
                    }
                    if (action == MotionEvent.ACTION_DOWN && pointerCount == 1) {
                        // 记录触摸单指down
                        setPendingTouchEvent(BookBrowserFragment.this, MotionEvent.obtain(event));
                        getPendingTouchEvent(BookBrowserFragment.this).setAction(MotionEvent.ACTION_DOWN);
                    }
                }
                // When touch is blocked, events fall through unhandled and the gesture detector
                // never sees them.
                if (!isTouchBlocked(BookBrowserFragment.this)) {
                    return getGestureDetector(BookBrowserFragment.this).onTouchEvent(event);
                }
                return false;
            }
        });
    }

    private void openClubDetail(BookBrowserAudioBean bean) {
        StringBuilder url = new StringBuilder();
        // reqType is fixed at 26, and tryPlay comes from canAutoPlay().
        url.append("plugin://pluginwebdiff_djbookstore/ClubDetailFragment?");
        url.append("id=").append(bean.bookId)
                .append("&name=").append(bean.bookName)
                .append("&reqType=26")
                .append("&tryPlay=").append(bean.canAutoPlay());
        f9.PluginManager2.openPluginPage(getActivity(), url.toString(), null, -1, true);
    }

    private final void showFirstPageToast() {
        // TTS is stopped with the reach-end reason before the first-page toast is shown.
        ttsController2.stopWithReason(BID.TTSStopBy.reachEnd, true);
        APP.showToast(R.string.tip_already_first_page);
    }

    private void stopTtsIfPlaying() {
        if (bookKeyHandler != null && bookKeyHandler.isPlaying()) {
            bookKeyHandler.stop();
        }
    }

    private void showOpenBookError(String message) {
        ReadMenuHelper menuHelper = mMenuHelper;
        // An errorCode of 0 means nothing failed, and no toast or event is sent.
        if (menuHelper != null && menuHelper.errorCode != 0) {
            int errorCode = menuHelper.errorCode;
            String errorMsg = menuHelper.errorMessage;
            switch (errorCode) {
                case 1:
                case 9:
                    // Codes 1 and 9 share one path. The text depends on whether Device.d() returns
                    // -1.
                    errorMsg = (Device.d() == -1 ? getString(R.string.refresh_tip_error) : getString(R.string.tip_openbook_fail));
                    // A failure report is sent only when no open is pending and the book path
                    // passes the check.
                    if (!isBookOpenPending && rd.ErrorChecker.isValidBookPath(bookPath2)) {
                        ArrayMap<String, String> param = new ArrayMap<>();
                        param.put("book_id", getBookIdText());
                        param.put("bookPath", bookPath2);
                        ZLError openError;
                        if (isBookType24()) {
                            openError = layoutCore.getLastError();
                            param.put("serialized_epub_mark", String.valueOf(1));
                            // The chapter id is reported 1-based: core chapter index 0 is sent as
                            // "1".
                            param.put("chapter_id", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition()) + 1));
                        } else {
                            openError = layoutCore.getOpenError();
                        }
                        if (openError != null && openError.code > 0) {
                            // Error 408 marks the book for re-download and sends no report.
                            if (openError.code == 408) {
                                APP.setReDownloadBookItem(bookManager.getBook());
                            } else {
                                param.put("scene_reason_code", String.valueOf(openError.code));
                                String errorTrace = openError.toString();
                                if (isBookType24()) {
                                    StringBuilder errorBuilder = new StringBuilder();
                                    // For this book type both errors go into one trace, e.g.
                                    // "getLastError=... ; getOpenError=". The second part is empty
                                    // when there is no open error.
                                    errorBuilder.append("getLastError=").append(errorTrace)
                                            .append(" ; ").append("getOpenError=").append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
                                    errorTrace = errorBuilder.toString();
                                }
                                param.put("error_msg", (message == null ? "" : message) + errorTrace);
                                // Code 1 maps to scene reason "6" and code 9 to "7".
                                param.put("scene_reason", errorCode == 1 ? "6" : "7");
                                // isOpenBook is the inverse of isBookOpenTracked. Tracked failures
                                // go to the read report manager, and the others are sent as
                                // OPEN_BOOK.
                                param.put("isOpenBook", isBookOpenTracked ? "0" : "1");
                                if (isBookOpenTracked) {
                                    rd.ReportManager.getInstance().reportEvent(param);
                                } else {
                                    qd.ReportHelper.report(ReportField.OPEN_BOOK, param);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                case 3:
                    errorMsg = getString(R.string.tip_openbook_fail);
                    break;
                case 4:
                    errorMsg = getString(R.string.tip_openbook_fail_nosupport);
                    break;
                case 6:
                    errorMsg = getString(R.string.tip_openbook_fail_drm_net_invalid);
                    break;
                case 7:
                    errorMsg = getString(R.string.tip_openbook_fail_drm_no_timestamp);
                    break;
                case 8:
                    errorMsg = getString(R.string.tip_openbook_fail_drm_invalid);
                    break;
                case 10:
                    errorMsg = getString(R.string.tip_net_error);
                    break;
                case 20704:
                    // The message from the menu helper is kept and replaced only when it is empty.
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getString(R.string.tip_openbook_fail_drm_expired);
                    }
                    break;
                // This code keeps the message from the menu helper as it is, even when that is
                // empty, in which case no toast is shown.
                case 20706:
                    break;
                case 20707:
                    errorMsg = getString(R.string.tip_openbook_fail_drm_usr_invalid);
                    break;
                default:
                    if (isBookType24() && isBookOpenTracked) {
                        errorMsg = getString(R.string.chapter_accept_fail);
                    } else {
                        errorMsg = getString(R.string.tip_openbook_fail);
                    }
            }
            //上报开书失败
            ArrayMap<String, String> param = new ArrayMap<>();
            // The open_error event is sent for every nonzero code, whether or not a toast follows.
            param.put("reason", String.valueOf(errorCode));
            param.put("bookid", bookId);
            param.put("bookname", bookPath2);
            BEvent.event("open_error", param);
            if (!TextUtils.isEmpty(errorMsg)) {
                APP.showToast(errorMsg);
            }
        }
    }

    public static void openClubDetailFor(BookBrowserFragment fragment, BookBrowserAudioBean bean) {
        fragment.openClubDetail(bean);
    }

    public static void invokePostRefreshMessage(BookBrowserFragment fragment) {
        fragment.postRefreshMessage();
    }

    /**
     * These static accessors return the value they just stored, so a caller can use the assignment
     * as an expression.
     */
    public static BookPayHelper setLayoutHelper(BookBrowserFragment fragment, BookPayHelper helper) {
        fragment.bookPayHelper = helper;
        return fragment.bookPayHelper;
    }

    public static FragmentPresenter getFragmentPresenter4(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setFirstOpen(BookBrowserFragment fragment, boolean newValue) {
        fragment.firstOpen = newValue;
        return fragment.firstOpen;
    }

    public static PageHelper getPageHelper(BookBrowserFragment fragment) {
        return fragment.catalogWindow;
    }

    private void initDictPlugin() {
        dictHelper = (DictQueryHelper) PluginFactory.createPlugin("plugin_dict2");
        if (isDictQueryEnabled()) {
            dictHelper.init();
        } else {
            dictPlugin = (e9.DictPlugin) PluginFactory.createPlugin("plugin_dict");
            // The plugin directory is joined to the file name with no separator added.
            if (isDictPluginInstalled()) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb");
            }
        }
    }

    /**
     * 圈子书每12小时更新一次推荐数,推荐词
     */
    private void fetchCircleUpdate() {
        String key = "circle_update_time" + bookManager.getBook().mBookID;
        long mApplyTime = SPHelper.getInstance().getLong(key, 0);
        final long now = System.currentTimeMillis();
        // The 12-hour window is 12 * 3600 * 1000 = 43,200,000 ms. This fits in int arithmetic.
        if (now - mApplyTime > 12 * 3600 * 1000) {
            HttpChannel ch = new HttpChannel();
            ch.b0(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                    // The timestamp is saved only on event type 5 with data, so other outcomes
                    // leave it unchanged and the next call retries.
                    if (eventType == 5) {
                        if (data != null) {
                            String key = "circle_update_time" + bookManager.getBook().mBookID;
                            // The stored time is the moment of the request, not of the response.
                            // It is written before parsing, so a malformed body still holds off
                            // the next fetch for 12 hours.
                            SPHelper.getInstance().setLong(key, now);
                            String res = (String) data;
                            try {
                                JSONObject jsonData = new JSONObject(res);
                                int recentCount = jsonData.optInt("recentCount");
                                String key2 = "circle_recent_count" + bookManager.getBook().mBookID;
                                SPHelper.getInstance().setInt(key2, recentCount);
                                // Only circle books keep the chapter-end text. It comes from the
                                // first discussion entry and is cleared to null when the list is
                                // empty or missing.
                                if (null != bookManager && bookManager instanceof m9.CircleBookController) {
                                    String address = "circle_read_chap_end_text";
                                    JSONArray array = jsonData.optJSONArray("chapterDiscussion");

                                    if (null != array && array.length() > 0) {
                                        JSONObject object = (JSONObject) array.get(0);
                                        if (object != null) {
                                            String text = object.optString("text");
                                            SPHelper.getInstance().setString(address, text);
                                        } else {
                                            SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                        }
                                    } else {
                                        SPHelper.getInstance().setString(address, null);
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            });
            ch.K(URL.appendURLParam(URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + bookManager.getBook().mBookID));
        }
    }

    private final void toggleTtsPlayback(boolean replayAudio) {
        if (Util.inQuickClick()) return;
        // The playing state is read before the stop below, because the stop would change it.
        final boolean wasInactive = !ttsController2.isStatus(TTSStatus.Play);
        ttsController2.stopWithReason(BID.TTSStopBy.reachEnd, true);
        if (bookManager.isLocked()) return;
        releaseTts();
        releasePopup();
        // 距上次触发不足一秒时不再处理
        boolean isDoubleTap = System.currentTimeMillis() - INVALID_TIME > 0L
                && System.currentTimeMillis() - INVALID_TIME < 1000L;
        // The read-end plugin opens only when TTS was not playing. Only an accepted trigger moves
        // the timestamp.
        if (wasInactive && !isDoubleTap) {
            openReadEndPlugin(!replayAudio);
            BookBrowserFragment.INVALID_TIME = System.currentTimeMillis();
        }
    }

    /**
     * 重新加载章节相关的费用信息
     */
    private void resumeChapterFee() {
        if (isBookType24()) {
            // For this book type the fee data is reloaded by a first open when the open is not yet
            // tracked, or else by reopening the current chapter with a token after flushing the
            // log.
            if (!isBookOpenTracked) {
                onBookOpened(currentChapter);
            } else {
                rd.ReportManager.getInstance().flush();
                rd.ReportManager.getInstance().log("chapFee,resumeDrm,bookId=" + getBookId2() + ",chapter=" + currentChapter);
                openChapterWithToken(getBookId2(), currentChapter, true);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }

    public static WindowControl getWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static boolean isBusyFlag(BookBrowserFragment fragment) {
        return fragment.autoPaging;
    }

    public static IAdView getTopAdView(BookBrowserFragment fragment) {
        return fragment.chapterAdView;
    }

    public static FragmentPresenter getPresenterForFragment(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean isDrmChapter(BookBrowserFragment fragment) {
        return fragment.isBookOpenTracked;
    }

    public static PageHelper setPageHelper(BookBrowserFragment fragment, PageHelper pageHelper) {
        fragment.catalogWindow = pageHelper;
        return fragment.catalogWindow;
    }

    /**
     * 停止计时并清零累计时长
     *
     * @return 累计时长（秒）
     */
    private long consumeReadSeconds() {
        if (readTimer != null) readTimer.setActive(false);
        // Integer division drops the remainder: 2,999 ms gives 2 seconds, and the dropped 999 ms
        // is lost when the counter is zeroed.
        long result = lastChapterTime / 1000L;
        lastChapterTime = 0L;
        return result;
    }

    private void updateFullscreenBg() {
        // Landscape, or a portrait height/width of at least 1.89, forces the background to contain
        // the layout. 2280/1080 ≈ 2.11 forces it, while 1920/1080 ≈ 1.78 does not.
        if (!activity.isScreenPortrait() || displayHeight * 1.0f / displayWidth >= 1.89f) {
            layoutCore.setForceFullscreenBgContainLayout(true);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(false);
        }
    }

    private void loadReadPageAd() {
        // The read-end ad is shown on every call. The page ad is loaded only when the type
        // matches, the view exists and there is no overlay.
        showReadEndAd();
        if (DEFAULT_PAGE_TYPE != defaultAdId || readEndAdView == null || getOverlayFlag()) {
            return;
        }
        Bundle agrs = buildAdBundle();
        AdUtil.isLoadReadPageAd(readEndAdView, agrs);
        readEndAdView.loadAd();
    }

    private final void handleChapterLoaded(boolean isFromCache) {
        onSwitchFinished();
        // Reading timers start only when audio playback is not active.
        if (ttsController2 == null || !ttsController2.isActive()) {
            if (ttsController != null) {
                ttsController.start();
            }
            if (autoPlayController != null) {
                autoPlayController.start();
            }
        }
        checkVipExpired();
        // The flag is sticky: once a chapter comes from the cache it stays true.
        fromNewShelf |= isFromCache;
        if (navigationCallback != null) {
            navigationCallback.onNavigationSuccess();
        }
        if (ttsController2.isIdle()) ttsController2.resume();
        if (galleryManager != null) {
            galleryManager.refreshGallery();
        }
        if (bookManager instanceof m9.EditableReadingBook) {
            ((m9.EditableReadingBook) bookManager).onChapterChanged();
        }
        // currentChapterIndex is 1-based (core index + 1). Stats are flushed before it moves to
        // the new chapter.
        if (currentChapterIndex != layoutCore.getChapIndexCur() + 1) {
            countAndFlushStats();
            currentChapterIndex = layoutCore.getChapIndexCur() + 1;
            // For this book type, when not serialized, chapter 1 is not loaded here. Every other
            // chapter is.
            if (isBookType24() && !bookManager.isSerialized()) {
                if (currentChapterIndex > 1) {
                    chapterLoader.loadChapter(currentChapterIndex, chapterInfo);
                }
            } else {
                chapterLoader.loadChapter(currentChapterIndex, chapterInfo);
            }
            bookOpenCount++;
            reportReadEvent();
        }
        int loadedIndex = bookManager.getChapterIndex();
        // 新加载的章节与记录的上一章不同
        if (lastPageIndex2 != loadedIndex) {
            // curPageIndex holds a 1-based chapter and is dropped to -1 when it points anywhere
            // but the loaded chapter.
            if (curPageIndex > -1 && curPageIndex != loadedIndex + 1) {
                curPageIndex = -1;
            }
            lastPageIndex2 = loadedIndex;
            adEnabled = true;
            LOG.I("GZGZ_FEE", "onJNIEventDownChapByCache" + lastPageIndex2);
            setCurrentIndex(lastPageIndex2);
        }
        // Page binding goes to the audio helper while audio is active, and to the read timer
        // otherwise.
        if (ttsController2 != null && ttsController2.isActive()) {
            mChapterHelper2.bindPage(String.valueOf(getCurrentChapterId()));
        } else {
            readTimer.bindPage(String.valueOf(getCurrentChapterId()));
        }
        // A show event is logged only when the current page is an HTML fee page.
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String, String> params = new ArrayMap<>();
            params.put("page_type", "reading");
            params.put("page_name", String.valueOf(bookManager.getBook().mName));
            params.put("page_key", String.valueOf(bookManager.getBook().mBookID));
            params.put("cli_res_type", "show");
            params.put("block_type", "inset_page");
            params.put("block_name", "章节插页");
            BEvent.showEvent(params, true, null);
        }
    }

    public static FragmentPresenter getPresenterFromFragment(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setBusyFlag(BookBrowserFragment fragment, boolean newValue) {
        fragment.autoPaging = newValue;
        return fragment.autoPaging;
    }

    public static TtsPlayer setTtsPlayer(BookBrowserFragment fragment, TtsPlayer player) {
        fragment.bookKeyHandler = player;
        return fragment.bookKeyHandler;
    }

    public static FragmentPresenter getPresenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void invokeSendAudioStop(BookBrowserFragment fragment) {
        fragment.sendAudioStop();
    }

    public static boolean invokeIsRecommendDue(BookBrowserFragment fragment) {
        return fragment.isRecommendDue();
    }

    private void scheduleDelayedMessage() {
        if (isPaused) {
            return;
        }
        // Clearing first leaves at most one message 454 pending. It is re-posted for 600,000 ms
        // (10 minutes) only while TTS is not idle. A paused fragment leaves any pending one in
        // place.
        getHandler().removeMessages(454);
        if (!ttsController2.isIdle()) {
            getHandler().sendEmptyMessageDelayed(454, 600000L);
        }
    }

    private void updateReadPosition() {
        // The name pageIndex holds the start page of the current chapter, and chapterIndex holds
        // the current page. adStatus and this.chapterIndex keep the previous pair of these values.
        int pageIndex = bookManager.getChapterStartPage(layoutCore.getChapIndexCur());
        int chapterIndex = layoutCore.getPageIndexCur();
        if (adStatus != pageIndex || this.chapterIndex != chapterIndex) {
            boolean isForward;
            // Within the same chapter start, direction comes from the page numbers. Otherwise it
            // comes from the chapter start pages, and only that case sends the single-ad notice.
            if (adStatus == pageIndex) {
                isForward = chapterIndex > this.chapterIndex;
            } else {
                isForward = pageIndex > adStatus;
                noticeAdPageChanged(pageIndex, chapterIndex, isForward);
            }
            noticeAdsPageChanged(isForward, pageIndex, chapterIndex, adStatus, this.chapterIndex, -100);
            adStatus = pageIndex;
            this.chapterIndex = chapterIndex;
        }
    }

    private final void showMessageAt(JNIMessageStrs msg, Rect bounds) {
        // A null message shows nothing.
        if (msg == null) return;
        showTaggingView(msg.str1, bounds, null);
    }
}
