/*
 * Decides what to open when the app starts cold. requestColdRecBook checks a per-day gate and an
 * install-day gate in preferences, asks the server for a recommended book, and opens a timely,
 * valid answer from the bookshelf's main tab; under the "test" cold-open experiment it falls back
 * to the most recent history entry instead. Static flags such as pending, bookOpened, ttsActive,
 * playingBookId and openingBook are shared with other classes and are written from both the HTTP
 * callback and the UI thread. getColdOpenModel and getLastReadModel pick a read-history record,
 * and openColdBook or openBookWithTts open it, with or without text-to-speech. Outcomes past the
 * date gates are sent as analytics events through reportFail or reportSuccess.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.ReadCountHelper;
import com.torbedor.iReader.Entrance.EntranceHelper2;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bean.ColdRecBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.read.TtsNew.utils.BitmapRounder;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.widge.widget.WidgetUtil;
import com.torbedor.net.HttpEvent;

import fileutil.FileUtils;
import history.ReadHistoryDb;
import textutil.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ColdStartHelper {
    public static final String TAG = "ContinueRead";
    /**
     * Preference key (in SPHelperTemp) holding the start-of-day time of the last cold attempt;
     * requestColdRecBook skips when it equals today's start.
     */
    private static String lastOpenTimeKey = "last_open_cold_rec_book_time";
    /**
     * Read from SPHelper; when the stored time falls on today, requestColdRecBook does nothing at
     * all.
     */
    public static String installTimeKey = "open_cold_rec_book_time_install_time";
    public static String logTag = "coldOpenRecBook";
    private static boolean coldStartShown = false;
    private static boolean coldOpenFlag = false;
    /**
     * Volatile because markPending sets it and requestColdRecBook clears it, and these may run on
     * different threads.
     */
    public static volatile boolean pending = false;
    public static boolean ready = false;
    public static boolean inited = false;
    public static boolean bookOpened = false;
    private static String lastBookPath;
    /**
     * Set just before the request is sent; the callback compares the current time against it to
     * drop answers slower than 3 seconds.
     */
    private static long requestStartTime;

    /**
     * Any value above 0 stops a recommended book from being opened on the UI thread.
     */
    public static int playingBookId;
    public static boolean ttsActive = false;
    public static int state;
    public static int STATE_NORMAL = 1;
    public static int STATE_ACTIVE = 2;
    /**
     * When true, requestColdRecBook only marks today as done and returns without a request.
     */
    public static boolean skipColdOpen = false;
    /**
     * True for 500 ms after openBookById hands a book to PluginRely.openBook.
     */
    public static boolean openingBook = false;

    /**
     * Flags a cold request as pending and posts message 920054 to the app handler;
     * requestColdRecBook clears the flag as its first step.
     */
    public static void markPending() {
        pending = true;
        APP.sendEmptyMessage(920054);
    }

    /**
     * Negative heights are clamped to 0, then the floating layout keeps 96 dp below the top bar
     * and 60 dp above the bottom bar. Example: topDeviceY of -5 becomes 0, so topBound is just
     * dipToPixel2(96). Floating is then enabled only as far as isFloatingEnabled allows, and that
     * returns false.
     */
    public static void initLayoutBounds(int bottomDeviceY, int topDeviceY) {
        if (bottomDeviceY < 0) {
            bottomDeviceY = 0;
        }
        if (topDeviceY < 0) {
            topDeviceY = 0;
        }
        if (PluginRely.isDebuggable())
            LOG.D(TAG, "冷启动初始化设备参数：底部导航高度是：" + bottomDeviceY + "--顶部状态栏高度是：" + topDeviceY);
        FloatingLayout.topBound = topDeviceY + Util.dipToPixel2(96);
        FloatingLayout.bottomBound = bottomDeviceY + Util.dipToPixel2(60);
        if (PluginRely.isDebuggable())
            LOG.D(TAG, "冷启动初始化设备参数：顶部边界：" + FloatingLayout.topBound + "--底部边界：" + FloatingLayout.bottomBound);
        inited = true;
        FloatViewManager.getInstance().setFloatingEnabled(isFloatingEnabled());
    }

    /**
     * Returns at once while isTtsFeatureEnabled returns false; null items and cartoon books are
     * never shown.
     */
    public static void showFloatingItem(BookItem bookItem) {
        if (!isTtsFeatureEnabled()) {
            return;
        }
        if (bookItem != null && !bookItem.isCartoon()) {
            FloatViewManager.getInstance().showBook(bookItem);
        }
    }

    /**
     * Called from the HTTP callback paths; it forwards to the private openRecentBook.
     */
    static void openRecentBookFallback() {
        openRecentBook();
    }

    /**
     * Under read-end experiment "exp-2" every book counts as finished, even null. Otherwise a book
     * is finished only when mBookOverStatus is nonzero, the current chapter index equals the total
     * chapter count, and it was read (mHasRead 1) or the index is above 0. Example: 20 chapters at
     * index 20 with status 1 gives true; index 19 gives false.
     */
    private static boolean isBookFinished(BookItem bookItem) {
        if ("exp-2".equals(ABTestUtil.getReadEndExperiment())) {
            return true;
        }
        if (bookItem == null) {
            return false;
        }
        if (bookItem.mBookOverStatus == 0) {
            return false;
        }
        if (bookItem.mTotalChapCount - bookItem.mCurChapIndex == 0 && (bookItem.mHasRead == 1 || bookItem.mCurChapIndex > 0)) {
            return true;
        }
        return false;
    }

    /**
     * True only when neither TTS playback nor an opened book is flagged.
     */
    public static boolean isIdle() {
        return !ttsActive && !bookOpened;
    }

    /**
     * Builds a TTS save bean from the history record's book id, path, position and chapter, then
     * starts playback. The bundle marks this as not the first open and asks for the read position
     * to be synced from the server; the book's last read time goes in as the timestamp only when
     * bookItem is non-null.
     */
    public static void openBookWithTts(ReadHistoryModel readHistoryModel, BookItem bookItem) {
        String coverPathTemp = PATH.getBookCoverPath(readHistoryModel.bookPath);
        // Uses the local cover file when it exists and the server cover URL otherwise. A local book
        // has no bookId: it goes on as 0.
        String cover = !TextUtils.isEmpty(coverPathTemp) && FileUtils.exists(coverPathTemp) ? coverPathTemp : BookshelfSyncManager.getCoverUrl(readHistoryModel.type, readHistoryModel.getBookIdInt());
        TTSSaveBean bean = BitmapRounder.createSaveBean(readHistoryModel.getBookIdInt(), readHistoryModel.bookPath, readHistoryModel.readposition, readHistoryModel.chapIndex, readHistoryModel.chapterName, false, cover);
        Bundle bundle = new Bundle();
        bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
        bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
        if (bookItem != null) {
            bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, bookItem.mReadTime);
        }
        TtsController.play(bean, true, true, bundle);
    }

    /**
     *
     * @param ignoreIdFilter true 直接返回最近一条记录；false 跳过已读完的书
     * @return
     */
    public static ReadHistoryModel getColdOpenModel(boolean ignoreIdFilter) {
        // Works on the current user's history list; an empty list or a null first element gives
        // null, and with ignoreIdFilter the first element is returned unchecked.
        List<ReadHistoryModel> readHistoryModels = ReadHistoryDb.getInstance().queryByUser(Account.getInstance().getUserName());
        if (readHistoryModels == null || readHistoryModels.size() == 0) {
            return null;
        }

        ReadHistoryModel firstModel = readHistoryModels.get(0);

        if (firstModel == null) {
            return null;
        }

        if (ignoreIdFilter) {
            return firstModel;
        }

        // The first record is skipped only if it was not last read by TTS, is not an audio or
        // album entry, and its shelf book counts as finished. The second record is then checked
        // the same way; null comes back if it fails, is null or does not exist. Example: [finished
        // text book, unfinished book] returns the second record.
        if (!"true".equals(firstModel.isLastReadStatusTTS) && !firstModel.isTingOrAlbum()
                && isBookFinished(DBAdapter.getInstance().queryBookID(firstModel.getBookIdInt()))) {
            if (readHistoryModels.size() >= 2) {//失败再试一次
                ReadHistoryModel secondModel = readHistoryModels.get(1);
                if (secondModel == null) {
                    return null;
                }
                if (!"true".equals(secondModel.isLastReadStatusTTS) && !secondModel.isTingOrAlbum()
                        && isBookFinished(DBAdapter.getInstance().queryBookID(secondModel.getBookIdInt()))) {
                    return null;
                }
                return secondModel;
            }
            return null;
        }
        return firstModel;
    }

    public static ReadHistoryModel getLastReadModel() {
        ReadHistoryModel lastReadModel = null;
        int mDbPosition = 0;
        // Picks the first path in the history path list whose read count (queried with 3) is above
        // 30, recording its index in mDbPosition. If no counts come back or none qualifies, the
        // first path is used with position 0. Example: counts [5, 40, 50] select index 1.
        List<String> pathList = ReadHistoryDb.getInstance().queryPathList();
        String filePath = null;
        if (pathList != null && pathList.size() > 0) {
            HashMap<String, Integer> readCountMap = ReadCountHelper.getInstance().queryReadCounts(3, pathList);
            if (readCountMap != null && readCountMap.size() > 0) {
                if (hasEnoughReads(readCountMap.get(pathList.get(0)))) {
                    filePath = pathList.get(0);
                } else {
                    for (int i = 1; i < pathList.size(); i++) {
                        if (hasEnoughReads(readCountMap.get(pathList.get(i)))) {
                            filePath = pathList.get(i);
                            mDbPosition = i;
                            break;
                        }
                    }
                }
            }
            if (filePath == null) {
                filePath = pathList.get(0);
                mDbPosition = 0;
            }
        }
        if (filePath != null) {
            lastReadModel = ReadHistoryDb.getInstance().queryModel(filePath);
            lastReadModel.mDbPosition = mDbPosition;
        }
        return lastReadModel;
    }

    /**
     * Runs at most once per day and never on the install day. The order matters: pending is
     * cleared, skipColdOpen marks today as done, then the install-day and already-done checks
     * return early. Without a network, today is marked only when the "test" experiment opens the
     * recent book, so otherwise a later call the same day can still send the request.
     */
    public static void requestColdRecBook() {
        ColdStartHelper.pending = false;
        if (ColdStartHelper.skipColdOpen) {
            SPHelperTemp.getInstance().setLong(lastOpenTimeKey, DATE.getTodayStartTime());
            return;
        }
        long lastInstallTime = SPHelper.getInstance().getLong(installTimeKey, 0);
        if (DateUtils.isToday(lastInstallTime)) return;
        long lastFailTime = SPHelperTemp.getInstance().getLong(lastOpenTimeKey, 0);
        // A stored value equal to today's start means an attempt already happened today.
        if (lastFailTime != 0 && DATE.getTodayStartTime() == lastFailTime) return;
        if (PluginRely.getNetTypeImmediately() == -1) {
            reportFail("无网");
            String string = ABTestUtil.getColdOpenExperiment();
            if ("test".equals(string)) {//504
                openRecentBook();
            }
            return;
        }
        String url = URL.URL_COLD_START_REC_BOOK + "position=power_up_read";

        url = PluginRely.appendURLParam(url);
        // Timing starts here, right before the request goes out.
        requestStartTime = System.currentTimeMillis();

        // Only error and string events are handled; any other event is ignored.
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int cmdId, Object objMsg, Object... extras) {
                if (cmdId == HttpEvent.EVENT_ERROR) {
                    reportFail("网络异常，请求失败");
                    String string = ABTestUtil.getColdOpenExperiment();
                    if ("test".equals(string)) {//504
                        openRecentBookFallback();
                    }
                    return;
                }
                if (cmdId == HttpEvent.EVENT_STRING) {
                    try {
                        // Today is marked as done as soon as any string answer arrives, before the
                        // timing and content checks, so a late or bad answer still blocks retries
                        // until the next day.
                        SPHelperTemp.getInstance().setLong(lastOpenTimeKey, DATE.getTodayStartTime());
                        // Answers arriving more than 3000 ms after requestStartTime are reported
                        // and dropped without any fallback.
                        if (System.currentTimeMillis() - requestStartTime > 3 * 1000) {
                            reportFail("返回数据超过3s，不处理");
                            LOG.E(logTag, "返回数据超过3s，不处理");
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(objMsg.toString());
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // A nonzero server code is reported with its message, and the fallback
                        // runs only under the "test" experiment.
                        if (code != 0) {
                            reportFail("code不为0，msg为：" + msg);
                            String string = ABTestUtil.getColdOpenExperiment();
                            if ("test".equals(string)) {//504
                                openRecentBookFallback();
                            }
                            return;
                        }

                        ColdRecBook coldRecBook = JSON.parseObject(objMsg.toString(), ColdRecBook.class);
                        if (coldRecBook == null || coldRecBook.body == null || coldRecBook.body.books == null || coldRecBook.body.books.size() == 0) {
                            reportFail("数据返回空");
                            LOG.E(logTag, "数据返回空");
                            String string = ABTestUtil.getColdOpenExperiment();
                            if ("test".equals(string)) {//504
                                openRecentBookFallback();
                            }
                            return;
                        }
                        // Under the "test" experiment a valid recommendation is reported as a
                        // conflict and dropped, with no fallback open.
                        String string = ABTestUtil.getColdOpenExperiment();
                        if ("test".equals(string)) {//504
                            reportFail("和504冷启动开书实验同时生效，不处理");
                            LOG.E(logTag, "和504冷启动开书实验同时生效，不处理");
                            return;
                        }
                        // Only the first recommended book is used; its shelf item and history
                        // record are looked up here, before switching to the UI thread. The
                        // history query takes the book id as a string.
                        ColdRecBook.Book book = coldRecBook.body.books.get(0);
                        BookItem bookItem = DBAdapter.getInstance().queryBookID(book.id);
                        ReadHistoryModel readHistoryModel = ReadHistoryDb.getInstance().queryModel(String.valueOf(book.id));

                        // On the UI thread the book opens only when the current activity is the
                        // bookshelf with MainTabFragment on top and playingBookId is not above 0;
                        // success is reported before opening.
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity currentActivity = PluginRely.getCurrActivity();
                                if (!(currentActivity instanceof ActivityBookShelf)) {
                                    reportFail("不在主界面，不处理");
                                    LOG.E(logTag, "不在主界面，不处理");
                                    return;
                                }
                                if (!(((ActivityBookShelf) currentActivity).getCoverFragmentManager().getTopFragment() instanceof MainTabFragment)) {
                                    reportFail("不在主界面，不处理");
                                    LOG.E(logTag, "不在主界面，不处理");
                                    return;
                                }
                                if (ColdStartHelper.playingBookId > 0) {
                                    reportFail("当前有投放书bookId为：" + ColdStartHelper.playingBookId);
                                    return;
                                }
                                reportSuccess(book);
                                openBookById(book.id, bookItem, readHistoryModel);
                            }
                        });

                    } catch (Throwable throwable) {
                        // Any exception in parsing or lookups is reported with its message and,
                        // under the "test" experiment, falls back to the recent book.
                        reportFail("出现异常了：" + throwable.getMessage());
                        String string = ABTestUtil.getColdOpenExperiment();
                        if ("test".equals(string)) {//504
                            openRecentBookFallback();
                        }
                    }
                }
            }
        }, null);

    }

    /**
     * Null counts as not enough; the count must be strictly above 30, so 30 fails and 31 passes.
     */
    private static boolean hasEnoughReads(Integer integer) {
        if (integer == null) {
            return false;
        }
        return integer > 30;
    }

    public static boolean getColdOpenFlag() {
        return coldOpenFlag;
    }

    public static boolean getColdStartShown() {
        return coldStartShown;
    }

    /**
     * The bundle carries the book id and the cold-recommendation source, the file path only when
     * the shelf item has a non-empty one, and chapter and position only when a history record
     * exists.
     */
    private static void openBookById(int bookId, BookItem bookItem, ReadHistoryModel readHistoryModel) {
        String filepath = null;
        if (bookItem != null) {
            filepath = bookItem.mFile;
        }

        Bundle data = new Bundle();
        data.putInt("BookId", bookId);
        if (StringUtils.isNotEmpty(filepath))
            data.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, filepath);
        data.putString(Activity_BookBrowser_TXT.KEY_FROM, EntranceHelper2.COLD_REC_SOURCE);

        if (readHistoryModel != null) {
            data.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, readHistoryModel.chapIndex);
            data.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readHistoryModel.readposition);
        }
        data.putBoolean(Activity_BookBrowser_TXT.KEY_FROM_COLD_START, true);

        // Nothing opens when there is no current activity or the reader activity is already on
        // top.
        if (APP.getCurrActivity() != null && !(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
            PluginRely.openBook(data, true);
            openingBook = true;
            // openingBook is cleared 500 ms later on the app handler.
            PluginRely.getIreaderHander().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openingBook = false;
                }
            }, 500);
        }
    }

    private static void openRecentBook() {
        // Today is marked as done before any check, so this fallback runs at most once per day
        // even when it opens nothing.
        SPHelperTemp.getInstance().setLong(lastOpenTimeKey, DATE.getTodayStartTime());
        // Only the single most recent record is used; it is skipped when null, still downloading,
        // or more than 2 days old by getOffsetDay.
        List<ReadHistoryModel> readHistoryModels = ReadHistoryDb.getInstance().queryRecent(Account.getInstance().getUserName(), 1);
        if (readHistoryModels == null || readHistoryModels.size() == 0) {
            return;
        }
        final ReadHistoryModel readHistoryModel = readHistoryModels.get(0);
        if (readHistoryModel == null || readHistoryModel.isDowning) {
            return;
        }
        if (DATE.getOffsetDay(System.currentTimeMillis(), readHistoryModel.updateTime) > 2) {
            return;
        }
        // The record is flagged as a cold open on the UI thread and passed to PluginRely.openBook.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readHistoryModel.isColdOpen = true;
                PluginRely.openBook(readHistoryModel);
            }
        });

    }

    public static void openColdBook(ReadHistoryModel record, BookItem bookItem, boolean isTTS) {
        // With a shelf item and an existing file, both modes go straight to openBookWithTts. In
        // TTS mode otherwise, a widget flag asks for TTS once the book opens, and EntranceHelper2
        // opens it with file path (when non-empty), chapter and position. In non-TTS mode without
        // an item or file, nothing happens.
        if (isTTS) {
            if ((bookItem != null && FILE.isExist(record.bookPath))) {
                ColdStartHelper.openBookWithTts(record, bookItem);
            } else {
                //给开启听书的标志
                WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                Bundle bundle = new Bundle();
                if (StringUtils.isNotEmpty(record.bookPath)) {
                    bundle.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, record.bookPath);
                }
                bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, record.chapIndex);
                bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, record.readposition);
                EntranceHelper2.openBook(record.getBookIdInt(), bundle);
            }
        } else {
            if (bookItem != null && FILE.isExist(record.bookPath)) {
                ColdStartHelper.openBookWithTts(record, bookItem);
                return;
            }
        }
    }

    /**
     * 上报投放失败原因
     */
    private static void reportFail(String s) {
        // Sends a "task_read_way" event with a fail result and the reason; any exception while
        // building or sending it is swallowed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receive_result", "fail");
            jsonObject.put("err_message", s);
            SensorsDataHelper.trackEvent2("task_read_way", jsonObject);
        } catch (Throwable e) {
        }
    }

    private static void reportSuccess(ColdRecBook.Book book) {
        // A null book is reported as a failure instead; otherwise the event carries the book's id
        // and name.
        if (book == null) {
            reportFail("书籍返回为空");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receive_result", "success");
            jsonObject.put("item_id", book.id);
            jsonObject.put("book_name", book.bookName);
            SensorsDataHelper.trackEvent2("task_read_way", jsonObject);
        } catch (Throwable e) {
        }
    }

    public static void setBookOpened(boolean opened) {
        // Acts only when the value changes. Opening sends the local "action_has_real_read"
        // broadcast and, when floating is enabled, switches the floating view to its short form;
        // closing only clears the flag.
        if (opened != bookOpened) {
            bookOpened = opened;
            if (opened) {
                Intent intent = new Intent();
                intent.setAction("action_has_real_read");
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "开书成功，准备关闭继续阅读");
                }
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                if (ColdStartHelper.isFloatingEnabled()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "开书成功，切换为短组件");
                    }
                    FloatViewManager.getInstance().switchToShortView();
                }
            }
        }
    }

    public static void setColdOpenFlag(boolean coldOpenFlag) {
        ColdStartHelper.coldOpenFlag = coldOpenFlag;
    }

    public static void setColdStartShown(boolean coldStartShown) {
        ColdStartHelper.coldStartShown = coldStartShown;
    }

    public static void resetState() {
        // Returns state to STATE_NORMAL, the value 1.
        state = STATE_NORMAL;
    }

    /**
     * 听书与浮层功能开关，当前固定关闭
     */
    public static boolean isTtsFeatureEnabled() {
        return false;
    }

    /**
     * 浮层开关，当前固定关闭
     */
    public static boolean isFloatingEnabled() {
        return false;
    }

}
