/*
 * Keeps the reader's server-issued reward tasks in one process-wide instance and decides when they
 * are reported, rewarded or offered as exit prompts. loadTasksByIds clears the state and hands a
 * ReadTaskLoadCallback to TaskLoader, which parses entries with parseTask and stores them with
 * putTask or putTaskByType. onReadTimeUpdate checks the new-user and new-book tasks and, once
 * their time is reached, posts pushTaskReward three seconds later. shownKeys holds keys whose
 * request is in flight, and a successful reply drops the task. getPopupToShow picks at most one
 * prompt between loads, and the thirty-day or re-activation task is fetched separately into
 * thirtyTaskData.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountParamUtil;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.BookReadTimeStore;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ToastHelper;
import com.torbedor.widge.widget.WidgetUtil;
import com.torbedor.net.HttpEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.boxid.BoxIdManager;
import app.gold.timing.GoldTask;
import net.UrlQuery;

public class ReadTaskManager {
    private static final String TAG = "ReadTaskManager";

    /**
     * Created once in init; loadTasksByIds sends every task request through it.
     */
    private TaskLoader taskLoader;
    /**
     * Tasks keyed by getKey(), so a later task with the same key replaces the earlier one. It is
     * package-private because GoldNumUpdater reads it. clearAll empties it on each load, and a key
     * is removed once its reward push returns code 0.
     */
    HashMap<String, ReadGoldTask> taskMap = new HashMap<>();

    /**
     * Second store for tasks flagged only-book, keyed first by the int the caller passes
     * (ReadTaskLoadCallback passes the book id) and then by task key. clearAll does not touch it,
     * so entries stay across loads until replaced under the same id and key.
     */
    private final SparseArray<HashMap<String, ReadGoldTask>> taskByType = new SparseArray<>();
    /**
     * Created on the first thirty-day request and reused afterwards.
     */
    private ThirtyTaskLoader thirtyTaskLoader;
    /**
     * Last thirty-day or re-activation task from a successful request. It is set to null when a
     * request fails or when trueLoad asks for a fresh load.
     */
    private ThirtyTaskData thirtyTaskData;
    /**
     * Candidate prompt keys in priority order. getPopupToShow tests them from first to last and
     * returns the first that qualifies, so moving an entry changes which prompt wins when several
     * apply. Each key doubles as the SPHelperTemp key that isShownToday reads.
     */
    private ArrayList<String> promptKeys = new ArrayList<String>() {
        {
            add("wastage_task");
            add("add_bookshelf_task");
            add("new_user_reading_task");
            add("show_exit_read_dialog_date");
            add("reading_task");
            add("key_component_guide_dialog");
        }
    };
    /**
     * Keys whose reward request is in flight. markPending adds a key before posting and removes it
     * when an error or a reply arrives, and isInProgress reads it to drop duplicate requests.
     */
    private ArrayList<String> shownKeys = new ArrayList<>();

    /**
     * 单例
     */
    private ReadTaskManager() {
        // Runs once, when the holder class creates the single instance.
        init();
    }

    /**
     * 通过静态内部类，实现懒加载。
     *
     * @return ReadTaskManager
     */
    public static ReadTaskManager getInstance() {
        // The JVM initializes SingletonHolder on the first call and makes that step thread-safe,
        // so exactly one manager is built without explicit locking.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ReadTaskManager INSTANCE = new ReadTaskManager();
    }

    /**
     * True only when the new-book task is stored and the server sent currentBook data with it.
     */
    private boolean hasCurrentNewBookTask() {
        ReadGoldTask task = getTask("new_book_read_task");
        return task != null && task.getCurrentBook() != null;
    }

    /**
     * Reads the time markShownNow stored under key. A missing value defaults to 0, the epoch,
     * which is never today, so an unseen key counts as not shown. An empty key is never counted as
     * shown.
     */
    private boolean isShownToday(String key) {
        return !TextUtils.isEmpty(key) && isSameDay(SPHelperTemp.getInstance().getLong(key, 0));
    }

    /**
     * clearAll runs first so the return-all prompt flag starts false, then the loader is created.
     */
    private void init() {
        clearAll();
        taskLoader = new TaskLoader();
    }

    /**
     * Both flags come from markFinished. This is true, and requests stop, only when the thirty-day
     * and the re-activation tasks are both marked finished.
     */
    private boolean isAllTasksFinished() {
        boolean finished1 = PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_finish", false);
        boolean finished2 = PluginRely.getSPBoolean("sp_key_usr_improveactive_task_has_finish", false);
        LOG.D("UserThirtyTask_mgr", "30日任务完成状态：" + finished1 + "--拉活任务：" + finished2);
        return finished1 && finished2;
    }

    /**
     * True while a reward push for key is awaiting its response; an empty key is never in
     * progress.
     */
    private boolean isInProgress(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return shownKeys != null && shownKeys.contains(key);
    }

    /**
     * Compares the given millis with Util.getServerTimeOrPhoneTime through DATE.isSameDayOfMillis,
     * so every daily limit in this class uses the same clock.
     */
    private boolean isSameDay(long timeInMillis) {
        final long serverTime = Util.getServerTimeOrPhoneTime();
        return DATE.isSameDayOfMillis(timeInMillis, serverTime);
    }

    /**
     * Maps the floatConfig JSON text onto ReadTaskFloatConfig with JSON.parseObject; the caller
     * passes the result on unchanged.
     */
    ReadTaskFloatConfig parseFloatConfig(String floatConfig) {
        return JSON.parseObject(floatConfig, ReadTaskFloatConfig.class);
    }

    NewUserGoldDialogConfig parseNewUserGoldDialogConfig(String config) {
        return JSON.parseObject(config, NewUserGoldDialogConfig.class);
    }

    /**
     * Fills the fields shared by types 1, 15 and 44: ids, texts, status, type, forced wait time,
     * and one ConfigItem per element of the config array, appended in array order.
     */
    private void fillTaskFromJson(JSONObject jsonObject, ReadGoldTask mData, int type) {

        // A before_dawn value that fails to parse is swallowed and stored as null. A parsed
        // multiple below 1.0 is raised to 1.0, so 0.5 becomes 1.0 while 1.5 stays.
        if (jsonObject.has("before_dawn")) {
            final String before_dawn = jsonObject.optString("before_dawn");
            BeforeDawnConfig beforeDawnConfig = null;
            try {
                beforeDawnConfig = JSON.parseObject(before_dawn, BeforeDawnConfig.class);
            } catch (Throwable ex) {
            }
            if (beforeDawnConfig != null) {
                if (beforeDawnConfig.multiple < 1.0F) {
                    beforeDawnConfig.multiple = 1.0F;
                }
            }
            mData.setBeforeDawn(beforeDawnConfig);
        }
        mData.setInCrId(jsonObject.optInt("incrId"));
        mData.setShowName(jsonObject.optString("showName"));
        mData.setContent(jsonObject.optString("content"));
        mData.setStatus(jsonObject.optInt("status"));
        mData.setType(type);
        mData.setForceWaitTime(jsonObject.optInt("forceWaitTime"));
        JSONArray configJsonArray = jsonObject.optJSONArray("config");
        if (configJsonArray != null) {
            for (int j = 0; j < configJsonArray.length(); j++) {
                ConfigItem configItem = new ConfigItem();
                JSONObject configJson = configJsonArray.optJSONObject(j);
                configItem.setId(configJson.optInt("id"));
                // Item time is normalised to seconds. timeUnit 1 keeps the value and anything else
                // is read as minutes, so time 10 with timeUnit 0 becomes 600. Callers multiply
                // getTime by 1000 to compare it with millisecond reading totals.
                if (configJson.optInt("timeUnit") == 1) {
                    configItem.setTime(configJson.optInt("time"));
                } else {
                    configItem.setTime(configJson.optInt("time") * 60);
                }

                configItem.setCoin(configJson.optInt("coin"));
                configItem.setStatus(configJson.optInt("status"));
                configItem.setType(configJson.optInt("type"));
                configItem.setPrestigeNum(configJson.optInt("prestigeNum"));
                configItem.setNoAdTime(configJson.optInt("noAdTime"));
                configItem.setCoin2Cash(configJson.optInt("coin2Cash"));
                // Step time (default 30) and receive_multiple (default 1.0) are read only for the
                // plain reading task, type 1; other types keep the ConfigItem defaults.
                if (type == 1) {
                    configItem.setStepTime(configJson.optInt("stepTime", 30));
                    configItem.setReceiveMultiple((float) configJson.optDouble("receive_multiple", 1.0d));
                }
                mData.addConfigs(configItem);
            }
        }
    }

    /**
     * Maps the server type to a fixed task key, so at most one task per type ends up in taskMap.
     * Types 1, 15 and 44 go through fillTaskFromJson, while 14, 36 and 40 read their fields
     * directly. Any other type, including 42, which loadTasks requests, yields null and
     * ReadTaskLoadCallback skips it.
     */
    ReadGoldTask parseTask(JSONObject jsonObj) {
        ReadGoldTask mData = null;
        int type = jsonObj.optInt("type");
        if (type == 1) {
            //type=1 正常阅读时长金币奖励
            mData = new ReadGoldTask();
            mData.setKey("reading_task");
            // showInsertPage is read only for type 1.
            mData.setShowInsertPage(jsonObj.optBoolean("showInsertPage"));
            fillTaskFromJson(jsonObj, mData, type);
        } else if (type == 15) {
            mData = new ReadGoldTask();
            mData.setKey("new_user_reading_task");
            fillTaskFromJson(jsonObj, mData, type);
        } else if (type == 14) {
            //type=14 加书架
            mData = new ReadGoldTask();
            mData.setKey("add_bookshelf_task");
            mData.setInCrId(jsonObj.optInt("incrId"));
            mData.setShowName(jsonObj.optString("showName"));
            mData.setContent(jsonObj.optString("content"));
            mData.setStatus(jsonObj.optInt("status"));
            mData.setCoin(jsonObj.optInt("coin"));
            mData.setPrestigeNum(jsonObj.optInt("prestigeNum"));
            mData.setType(type);
        } else if (type == 36) {
            //type=36 章尾推荐书籍任务
            mData = new ReadGoldTask();
            mData.setKey("chapter_end_recommend_book_task");
            mData.setInCrId(jsonObj.optInt("incrId"));
            mData.setShowName(jsonObj.optString("showName"));
            mData.setContent(jsonObj.optString("content"));
            mData.setStatus(jsonObj.optInt("status"));
            mData.setCoin(jsonObj.optInt("coin"));
            mData.setShowNotClickNum(jsonObj.optInt("showNotClickNum"));
            mData.setCount(jsonObj.optInt("count"));
            mData.setType(type);
            // A malformed extension or taskStatus only prints the stack trace and leaves that
            // field unset; the task is still returned.
            try {
                mData.setExtension(JSON.parseObject(jsonObj.optString("extension"),
                        ReadGoldTaskExtension.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mData.setTaskStatus(JSON.parseObject(jsonObj.optString("taskStatus"),
                        ReadGoldTaskStatus.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 40) {
            //type=40 一本书阅读时长
            mData = new ReadGoldTask();
            mData.setKey("new_book_read_task");
            mData.setType(type);
            mData.setInCrId(jsonObj.optInt("incrId"));
            mData.setShowName(jsonObj.optString("showName"));
            mData.setContent(jsonObj.optString("content"));
            mData.setOneBookTime(jsonObj.optInt("oneBookTime"));
            mData.setOneBookCoin(jsonObj.optInt("oneBookCoin"));
            // currentBook is optional. Without it, getNewBookTaskIfAllowed returns null and
            // updateNewBookBottomInfo does nothing.
            JSONObject currentBook = jsonObj.optJSONObject("currentBook");
            if (currentBook != null) {
                CurrentBookTask book = new CurrentBookTask();
                book.setFlag(currentBook.optInt("flag"));
                book.setNeedTime(currentBook.optInt("needTime"));
                book.setDoStatus(currentBook.optInt("doStatus"));
                mData.setCurrentBook(book);
            }
        } else if (type == 44) {
            mData = new ReadGoldTask();
            mData.setKey("read_depth_task");
            // Flagged only-book so ReadTaskLoadCallback stores it through putTaskByType under the
            // book id rather than in taskMap.
            mData.setOnlyBook(true);
            fillTaskFromJson(jsonObj, mData, type);
        }
        return mData;

    }

    /**
     * Drops a rewarded task so the scheduling checks find nothing for that key until the next
     * load.
     */
    private void removeTask(String key) {
        if (!TextUtils.isEmpty(key) && taskMap != null) {
            taskMap.remove(key);
        }
    }

    /**
     * Posts one reward claim for key and reports the outcome. A key already in flight returns at
     * once; otherwise the key is marked pending before the request, and both an error and a reply
     * clear the mark. A reply with code 0 removes the task, shows the toast and calls onFinish.
     * Any other code, an unparseable body or an error calls onFailure. listener may be null.
     */
    private void pushTaskReward(final String key, final int type, int incrId, final int coin, final int prestigeNum, int configId, int bookId, final ReadTaskResultListener listener) {
        if (isInProgress(key)) {
            return;
        }

        markPending(true, key);

        final Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        PluginRely.addSignParam(map);
        map.put("type", String.valueOf(type));
        // JSONObject.put declares a checked JSONException; any exception while building or posting
        // the request is only logged.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("incrId", incrId);
            // A coin or configId of zero or less is left out of the body rather than sent.
            if (coin > 0) {
                jsonObj.put("coin", coin);
            }
            if (configId > 0) {
                jsonObj.put("configId", configId);
            }

            // Only the per-book task, type 40, sends the book id.
            if (type == 40) {
                // 当前书籍阅读任务
                jsonObj.put("bookId", bookId);
            }

            String boxid = BoxIdManager.getBoxId();
            if (!TextUtils.isEmpty(boxid)) {
                map.put("smboxid", boxid);
            }
            // The parameter map becomes the query string through UrlQuery.toQueryString, while the
            // reward details travel in the request body as data= followed by the JSON text.
            String url = URL.URL_GOLD_PUSH + UrlQuery.toQueryString(map, "usr");
            url = PluginRely.appendURLParam(url);
            url = PluginRely.appendURLParam(url);
            PluginRely.postUrlString(false, url, new PluginRely.IPluginHttpListener() {
                        @Override
                        public void onHttpEvent(int eventType, Object result, Object... obj) {
                            // 0：请求失败，5：收到响应
                            if (eventType == HttpEvent.EVENT_ERROR) {
                                markPending(false, key);
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            } else if (eventType == HttpEvent.EVENT_STRING) {
                                markPending(false, key);
                                String resultStr = String.valueOf(result);
                                try {
                                    // optInt with default -1 makes a missing code count as
                                    // failure, so only an explicit 0 is success. A body that is
                                    // not JSON falls through to onFailure.
                                    if (new JSONObject(resultStr).optInt("code", -1) == 0) {
                                        removeTask(key);
                                        showRewardToast(key, coin, prestigeNum);
                                        if (listener != null) {
                                            listener.onFinish();
                                        }
                                        return;
                                    }
                                } catch (Exception e) {
                                }
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        }
                    }, null,
                    "data=" + jsonObj.toString());
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Stores totalTime for the current user and book. getBookReadTotalTime reads it back and
     * multiplies it by 1000, treating it as seconds.
     */
    final void saveBookReadTime(Integer bookId, Long totalTime) {
        BookReadTimeStore.getInstance().saveReadTime(PluginRely.getUserName(), String.valueOf(bookId), totalTime);
    }

    /**
     * Maps the key to a toast kind; unknown keys map to -1 and show nothing. For the new-book
     * task, callers pass getOneBookTime in the prestigeNum slot, so that number is shown as
     * minutes read: prestigeNum 30 and coin 50 read as 30 minutes and 50 coins. The other kinds
     * show coins, prestige or both, and nothing when both are 0 or less.
     */
    private void showRewardToast(String key, int coin, int prestigeNum) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        int type = -1;
        switch (key) {
            case "new_book_read_task":
                type = 3;
                break;
            case "reading_task":
                type = 1;
                break;
            case "new_user_reading_task":
                type = 2;
                break;
            case "add_bookshelf_task":
                type = 0;
                break;
        }
        switch (type) {
            case 3:
                APP.showToast(String.format("本书阅读已达%s分钟，+%s金币！", prestigeNum, coin));
                break;
            case 0:
            case 1:
            case 2:
                if (coin > 0 && prestigeNum > 0) {
                    ToastHelper.show(String.format("获得%s金币和%s声望", coin, prestigeNum));
                } else if (coin > 0) {
                    ToastHelper.show(String.format("获得%s金币~", coin));
                } else if (prestigeNum > 0) {
                    ToastHelper.show(String.format("获得%s声望~", prestigeNum));
                }
                break;
        }
    }

    /**
     * Adds or removes key in shownKeys; an empty key is ignored. isInProgress is checked before
     * adding, so a key is normally held once and one remove clears it.
     */
    private void markPending(boolean inProgress, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (shownKeys != null) {
            if (inProgress) {
                shownKeys.add(key);
            } else {
                shownKeys.remove(key);
            }
        }
    }

    /**
     * Every check must pass: widgets are supported and none has been added yet, no exit-read guide
     * has been shown today, the next-show time for exit_dialog has been reached, and a tactic is
     * present with guide status 1. Today's read depth must also be at least guide deep time times
     * 60, so a deep time of 10 needs 600.
     */
    private boolean canShowComponentGuide() {
        // 1.桌面组件相关判断
        if (!WidgetUtil.isSupportWidget()) {
            return false;
        }
        if (WidgetUtil.curHasAddWidget()) {
            return false;
        }
        if (AdUtil.getTodayCount("SP_KEY_WIDGET_EXIT_READ_TODAY_SHOW_COUNT") > 0) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ReadTaskManager", "不显示组件引导拦截弹窗，今日已显示过了");
            }
            return false;
        }
        if (!WidgetUtil.isOverNextShowTime("exit_dialog")) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ReadTaskManager", "不显示组件引导拦截弹窗，不满足展示时间间隔，下次展示时间:" + DATE.getDateYMDHMS(WidgetUtil.getNextShowTime("exit_dialog")));
            }
            return false;
        }
        ComponentGuideTactic componentGuideTactic = WidgetUtil.getTactic();
        if (componentGuideTactic == null) {
            return false;
        }
        // 2.服务端策略判断
        if (componentGuideTactic.getGuideStatus() != 1) {
            return false;
        }
        // 3.阅读时长判断
        return MineRely.getTodayReadDepth() >= componentGuideTactic.getGuideDeepTime() * 60;
    }

    /**
     * Outcome of pushTaskReward: onFinish only on a reply with code 0, and onFailure on a
     * transport error or any other reply.
     */
    private interface ReadTaskResultListener {
        void onFinish();

        void onFailure();
    }

    /*
     * 检测阅读新书：
     * 1.当前是否正处于阅读新书任务
     * 2.当前阅读的新书是否完成阅读
     * 3.若完成，上报任务
     */
    private void scheduleNewBookUpload(long totalTime, int bookId) {
        // Reports the new-book task once its book has been read long enough. Nothing happens
        // without the task, while its push is pending, or without a currentBook that is reading.
        final ReadGoldTask newBookTask = taskMap.get("new_book_read_task");
        if (newBookTask == null) {
            return;
        }

        if (isInProgress(newBookTask.getKey())) {
            return;
        }
        // needTime is in minutes and must be strictly below totalTime in millis. needTime 20 gives
        // 1,200,000 ms, so a totalTime of exactly 1,200,000 does not report but 1,200,001 does.
        CurrentBookTask currentBook = newBookTask.getCurrentBook();
        //若当前任务已经完成，则上报
        if (currentBook != null && currentBook.isReading() && currentBook.getNeedTime() * 60 * 1000 < totalTime) {
            //开始上报任务
            MineRely.uploadTasks();
            // MineRely.uploadTasks is called first and the claim follows three seconds later on
            // the current handler. Several calls inside that window post several runnables, but
            // pushTaskReward lets only the first through while it is pending and removes the task
            // on success.
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The coin slot gets getOneBookCoin and the prestige slot gets getOneBookTime,
                    // which showRewardToast prints as minutes.
                    pushTaskReward(newBookTask.getKey(), newBookTask.getType(), newBookTask.getInCrId(), newBookTask.getOneBookCoin(),
                            newBookTask.getOneBookTime(), 0, bookId,
                            new ReadTaskResultListener() {
                                @Override
                                public void onFinish() {
                                    //去除气泡
                                    JNIPaintInfobar.removeReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK);
                                    APP.sendEmptyMessage(210007);
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                }
            }, 3000);
        }
    }

    /*
     * 检测新人阅读任务：
     * 1.当时是否正处于新人阅读任务
     * 2.当前阅读进度是否完成新人阅读任务
     * 3.若完成，上报任务
     */
    private void scheduleNewUserUpload(long totalTime, int bookId) {
        // Reports the new-user task once reading passes its first config item; later items are not
        // checked here.
        final ReadGoldTask newUserTask = taskMap.get("new_user_reading_task");
        if (newUserTask == null) {
            return;
        }

        if (isInProgress(newUserTask.getKey())) {
            return;
        }
        List<ConfigItem> newUsrConfigs = newUserTask.getConfigs();
        if (newUsrConfigs == null) {
            return;
        }

        final ConfigItem firstConfig = newUsrConfigs.get(0);
        // Config time is in seconds. Time 300 means 300,000 ms, and reporting starts only when
        // totalTime exceeds that, not when it equals it.
        if (firstConfig == null || firstConfig.getTime() * 1000L >= totalTime) {
            return;
        }

        //开始上报
        MineRely.uploadTasks();
        // Uses the same three-second delay after MineRely.uploadTasks as the new-book path, but
        // with no listener, so only the pending mark, task removal and toast follow the reply.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pushReward(newUserTask.getKey(), newUserTask.getType(), newUserTask.getInCrId(), firstConfig.getCoin(), firstConfig.getPrestigeNum(), firstConfig.getId(), bookId);
            }
        }, 3000);
    }

    //清空任务数据
    private void clearAll() {
        // Resets the loaded tasks, the in-flight keys and the flag that stops getPopupToShow after
        // it returns a prompt. taskByType, thirtyTaskData and the daily SP counters are left as
        // they are.
        if (taskMap != null) {
            taskMap.clear();
        }
        if (shownKeys != null) {
            shownKeys.clear();
        }
        SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", false);
    }

    /**
     * Returns the cached thirty-day data without the show or exposure checks that
     * getThirtyTaskToShow and getChapterEndTask apply.
     */
    public ThirtyTaskData getThirtyTask() {
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }
        LOG.D("UserThirtyTask_mgr", "当前任务类型是：" + thirtyTaskData.taskType);
        return thirtyTaskData;
    }

    /*
     * 获取新书阅读任务，如果允许的话
     * 1.当前是否正进行新书阅读任务
     * 2.该位置当天已加入任务列表2次及以上，则不返回
     */
    public ReadGoldTask getNewBookTaskIfAllowed(String tag) {
        // tag names the position whose daily counter pushRecommendBook raises. Once that day's
        // count reaches 2 or more, null is returned for that position.
        ReadGoldTask newBookTask = getTask("new_book_read_task");
        if (newBookTask == null) {
            return null;
        }

        if (newBookTask.getCurrentBook() == null || getAddToTasklistCount(tag) > 1) {
            return null;
        }
        return newBookTask;
    }

    /**
     * Inner lookup in taskByType. type is whatever id the task was stored under, which
     * ReadTaskLoadCallback sets to the book id. Returns null when nothing was stored for it.
     */
    public ReadGoldTask getTaskByType(int type, String key) {
        HashMap<String, ReadGoldTask> taskItem = taskByType.get(type);
        if (taskItem == null) {
            return null;
        }

        return taskItem.get(key);
    }

    /**
     * Looks only in taskMap, so only-book tasks are not found here.
     */
    public ReadGoldTask getTask(String key) {
        return taskMap.get(key);
    }

    /**
     * Counts per key are daily. If the stored timestamp is not today, the count is written back as
     * 0 and 0 is returned, so a count of 3 from yesterday reads as 0. Only
     * increaseAddToTasklistCount updates the timestamp.
     */
    public int getAddToTasklistCount(String key) {
        long timestamp = SPHelper.getInstance().getLong("key_add_to_tasklist_timestamp_" + key, 0);
        if (!isSameDay(timestamp)) {
            SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + key, 0);
            return 0;
        } else {
            return SPHelper.getInstance().getInt("key_add_to_tasklist_count_" + key, 0);
        }
    }


    /**
     * Checks in order that the data exists, is not finished, and that its popup has not been shown
     * before; each rejection is tracked with its reason. A thirty-day task checks only its show
     * flag, while a re-activation task also checks its finish flag. The show flags are not written
     * in this class.
     */
    public ThirtyTaskData getThirtyTaskToShow() {
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务 或者 拉活任务");
            }
            SensorsDataHelper.trackThirtyTask("展示失败", "", "没有30日任务");
            return null;
        }
        if (thirtyTaskData.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务 或者 拉活任务 已经完成，不展示投放关书弹窗");
            }
            SensorsDataHelper.trackThirtyTask("展示失败", "", "30日任务已经完成");
            return null;
        }
        if (thirtyTaskData.isThirtyTask()) {
            if (PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_show", false)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_mgr", "30日任务弹窗曾经曝光过，不需要再展示");
                }
                SensorsDataHelper.trackThirtyTask("展示失败", "", "30日任务弹窗曾经曝光过");
                return null;
            }
        } else {//拉活任务
            if (PluginRely.getSPBoolean("sp_key_usr_improve_active_task_has_show", false)) {
                LOG.D("UserThirtyTask_mgr", "拉活回流任务弹窗曾经曝光过，不需要再展示");
                SensorsDataHelper.trackThirtyTask("展示失败", "", "拉活回流任务弹窗曾经曝光过");
                return null;
            }
            if (PluginRely.getSPBoolean("sp_key_usr_improveactive_task_has_finish", false)) {
                LOG.D("UserThirtyTask_mgr", "拉活回流任务已经完成");
                SensorsDataHelper.trackThirtyTask("展示失败", "", "拉活回流任务已经完成");
                return null;
            }
        }
        return thirtyTaskData;
    }


    /**
     * readTime is in millis. The data must exist, be unfinished and be within its show days. A
     * thirty-day task then needs chapterEndDayReadTime minutes of reading, and both kinds must
     * still be under chapterEndShowLimit exposures.
     */
    public ThirtyTaskData getChapterEndTask(long readTime) {
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务 或者 拉活任务");
            }
            return null;
        }

        LOG.D("UserThirtyTask_mgr", "当前任务是否30日任务：" + thirtyTaskData.isThirtyTask() + "\n 任务具体信息：" + thirtyTaskData.toString());
        //再判断任务状态
        if (thirtyTaskData.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示章尾");
            }
            return null;
        }

        if (thirtyTaskData.isOverMaxShowDays()) {
            LOG.D("UserThirtyTask_mgr", "30日任务或者拉活任务，已经超出最大展示天数，不展示章尾");
            return null;
        }

        if (thirtyTaskData.isThirtyTask()) {//30日
            // chapterEndDayReadTime 5 means 300,000 ms; a readTime of exactly 300,000 passes.
            if (thirtyTaskData.chapterEndDayReadTime * 60000L > readTime) {
                if (PluginRely.isDebuggable())
                    LOG.D("UserThirtyTask_mgr", "不满足阅读时长条件，不展示章尾：当前时长是" + readTime + "--配置时长：" + thirtyTaskData.chapterEndDayReadTime * 60 * 1000);
                return null;
            }
            // This counter and its re-activation twin are raised by increaseChapterEndExposeCount
            // and increaseImproveExposeCount and are never reset in this class, so the limit is
            // not daily.
            int exposecounts = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
            if (PluginRely.isDebuggable())
                LOG.D("UserThirtyTask_mgr", "30日任务已经曝光次数：" + exposecounts + "---配置次数：" + thirtyTaskData.chapterEndShowLimit);
            if (exposecounts >= thirtyTaskData.chapterEndShowLimit) {
                return null;
            }
        } else {//拉活回流
            if (PluginRely.getSPBoolean("sp_key_usr_improveactive_task_has_finish", false)) {
                LOG.D("UserThirtyTask_mgr", "拉活回流任务已经完成");
                return null;
            }
            int exposecounts = SPHelper.getInstance().getInt("sp_key_improve_activeusr_task_cpend_exposecounts", 0);
            if (PluginRely.isDebuggable())
                LOG.D("UserThirtyTask_mgr", "回流任务已经曝光次数：" + exposecounts + "---配置次数：" + thirtyTaskData.chapterEndShowLimit);
            if (exposecounts >= thirtyTaskData.chapterEndShowLimit) {
                return null;
            }
        }

        return thirtyTaskData;
    }


    /**
     * 异步更新点：阅读时长更新事件，此时检测是否有任务达成
     */
    public void onReadTimeUpdate(long totalTime, int bookId, long newBookTotalTime) {
        // totalTime drives the new-user check and newBookTotalTime drives the new-book check; both
        // are compared as millis.
        Util.inQuickClick();
        if (taskMap == null) {
            return;
        }

        scheduleNewUserUpload(totalTime, bookId);
        scheduleNewBookUpload(newBookTotalTime, bookId);
    }


    /**
     * Reports a recommended book for a task with a GET request. On a reply with code 0 it raises
     * the daily counter for key that getNewBookTaskIfAllowed reads. Errors and other replies
     * change nothing, and no callback is made.
     */
    public void pushRecommendBook(final String key, String taskId, int type, String bookId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("taskId", taskId);
        map.put("bookId", bookId);
        map.put("usr", Account.getInstance().getUserName());
        AccountParamUtil.addAccountParams(map);
        map.put("type", String.valueOf(type));
        String url = URL.URL_GOLD_RECOMMEND_BOOK_PUSH + UrlQuery.toQueryString(map, "usr");
        url = PluginRely.appendURLParam(url);
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int eventType, Object result, Object... obj) {
                // 5：收到响应
                if (eventType == HttpEvent.EVENT_STRING) {
                    String resultStr = String.valueOf(result);
                    try {
                        JSONObject json = new JSONObject(resultStr);
                        if (json.optInt("code", -1) == 0) {
                            ReadTaskManager.getInstance().increaseAddToTasklistCount(key);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }, null);
    }

    /**
     * Claims a reward with no listener. The caller learns of the outcome only through the toast
     * and the task leaving taskMap.
     */
    public void pushReward(String key, int type, int incrId, int coin, int prestigeNum, int configId, int bookId) {
        pushTaskReward(key, type, incrId, coin, prestigeNum, configId, bookId, null);
    }

    /**
     * true marks the thirty-day task finished and false marks the re-activation task finished.
     * Once both are set, requestThirtyTaskWithFallback stops sending requests.
     */
    public void markFinished(boolean thirty) {
        if (thirty) {
            PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_finish", true);
        } else {
            PluginRely.setSPBoolean("sp_key_usr_improveactive_task_has_finish", true);
        }
    }

    /**
     * Stores the current time under key so isShownToday treats that key as shown for the rest of
     * the day. getPopupToShow skips such keys, and updateNewBookBottomInfo skips its popup.
     */
    public void markShownNow(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SPHelperTemp.getInstance().setLong(key, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Raises the re-activation chapter-end exposure count that getChapterEndTask compares with
     * chapterEndShowLimit.
     */
    public void increaseImproveExposeCount() {
        int exposecounts = SPHelper.getInstance().getInt("sp_key_improve_activeusr_task_cpend_exposecounts", 0);
        SPHelper.getInstance().setInt("sp_key_improve_activeusr_task_cpend_exposecounts", exposecounts + 1);
    }

    /**
     * Reads through getAddToTasklistCount first so a stale day resets before counting: yesterday's
     * 2 becomes 1 today. The timestamp is written after the count.
     */
    public void increaseAddToTasklistCount(String key) {
        SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + key, getAddToTasklistCount(key) + 1);
        SPHelper.getInstance().setLong("key_add_to_tasklist_timestamp_" + key, Util.getServerTimeOrPhoneTime());
    }

    /**
     * The inner map is created on first use for a type, and a task with the same key replaces the
     * earlier one. Null tasks are ignored.
     */
    public void putTaskByType(int type, ReadGoldTask task) {
        if (task == null) {
            return;
        }
        HashMap<String, ReadGoldTask> task2 = taskByType.get(type);
        if (task2 == null) {
            task2 = new HashMap<>();
            taskByType.put(type, task2);
        }
        task2.put(task.getKey(), task);
    }

    /**
     * Stores the task under getKey(), so the same key replaces the earlier task.
     */
    public void putTask(ReadGoldTask task) {
        if (taskMap != null && task != null) {
            taskMap.put(task.getKey(), task);
        }
    }

    /**
     * Raises the thirty-day chapter-end exposure count that getChapterEndTask compares with
     * chapterEndShowLimit.
     */
    public void increaseChapterEndExposeCount() {
        int exposecounts = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        SPHelper.getInstance().setInt("sp_key_usr_thirty_task_chapterend_exposecounts", exposecounts + 1);
    }

    /**
     * Returns at most one prompt and then sets key_return_all_read_task, so every later call
     * returns null until clearAll runs on the next load. totalTime is in millis. inbookshelf hides
     * the bookshelf prompt, and isADBlock hides the reward prompts.
     */
    public ReadTaskItem getPopupToShow(long totalTime, boolean inbookshelf, boolean isADBlock) {
        boolean isAllReturn = SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false);
        if (isAllReturn) {
            return null;
        }
        ReadTaskItem builder = null;

        GoldTask goldTask = GoldHelper.getInstance().getCurTask("1");
        // When GoldHelper's current task for "1" has type "34", a wastage_task is stored so that
        // the first prompt key can match.
        if (goldTask != null && "34".equals(goldTask.getType())) {
            ReadGoldTask task = new ReadGoldTask();
            task.setShowName("预流失金币任务");
            task.setKey("wastage_task");
            putTask(task);
        }

        if (promptKeys == null || taskMap == null) {
            return null;
        }

        // Keys shown today are skipped, as are keys with no task and tasks whose createTimeStamp
        // is not today.
        for (String key : promptKeys) {
            if (isShownToday(key)) {
                continue;
            }

            ReadGoldTask task = taskMap.get(key);
            if (task == null) {
                continue;
            }

            boolean isCurDay = isSameDay(task.getCreateTimeStamp());
            if (isCurDay) {
                int type = -1;
                switch (key) {
                    case "wastage_task":
                        type = 0;
                        break;
                    case "add_bookshelf_task":
                        type = 1;
                        break;
                    case "new_user_reading_task":
                        type = 2;
                        break;
                    case "reading_task":
                        type = 3;
                        break;
                    case "show_exit_read_dialog_date":
                        type = 4;
                        break;
                    case "key_component_guide_dialog":
                        type = 5;
                        break;
                }

                switch (type) {
                    case 0://预流失金币任务
                        // The wastage prompt appears only before 30 minutes (1,800,000 ms) of
                        // reading.
                        if (!isADBlock && totalTime < 30 * 60 * 1000) {
                            builder = new ReadTaskItem.Builder(key, task)
                                    .setContent("今日阅读可获得双倍金币哦，是否继续阅读?")
                                    .build();

                        }
                        break;
                    case 1://加入书架
                        if (!inbookshelf) {
                            StringBuilder contentBuilder = new StringBuilder();
                            // The text names coins and prestige when both are positive, prestige
                            // alone when only prestige is positive, and otherwise coins, even when
                            // the coin value is 0.
                            if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
                                contentBuilder.append("加入书架可获得").append(task.getCoin()).append("金币").append(task.getPrestigeNum()).append("声望");
                            } else if (task.getPrestigeNum() > 0) {
                                contentBuilder.append("加入书架可获得").append(task.getPrestigeNum()).append("声望");
                            } else {
                                contentBuilder.append("加入书架可获得").append(task.getCoin()).append("金币");
                            }
                            builder = new ReadTaskItem.Builder(key, task)
                                    .setTitle("新人福利")
                                    .setContent(contentBuilder.toString())
                                    .setButtonText(APP.getString(R.string.add_to_bookshelf))
                                    .build();
                        }
                        break;
                    case 2: //新人阅读
                        if (!isADBlock && !AdUtil.needForbiddenAdInSevenDays()) {
                            List<ConfigItem> configs = task.getConfigs();
                            if (configs == null) {
                                break;
                            }
                            // The first config item in list order whose time, in seconds, still
                            // lies ahead sets the text. The inner break ends the loop and the
                            // outer one ends the switch.
                            for (ConfigItem item : configs) {
                                long t = item.getTime() * 1000L;
                                if (t > totalTime) {
                                    // Remaining minutes round down and never drop below 1. Time
                                    // 600 with totalTime 420,000 gives 3; with totalTime 590,000
                                    // the 10,000 ms left give 0, shown as 1.
                                    int pass = (int) ((t - totalTime) / 1000 / 60);
                                    if (pass <= 0) {
                                        pass = 1;
                                    }

                                    builder = new ReadTaskItem.Builder(key, task)
                                            .setContent("再阅读" + pass + "分钟，可获得" + item.getCoin() + "金币")
                                            .setTitle("新人福利")
                                            .build();
                                    break;
                                }
                            }
                        }
                        break;
                    case 3: //正常任务
                        // The plain reading prompt appears only from 5 minutes (300,000 ms) up to,
                        // but not including, 30 minutes (1,800,000 ms).
                        if (!isADBlock && !AdUtil.needForbiddenAdInSevenDays() && totalTime >= 5 * 60 * 1000 && totalTime < 30 * 60 * 1000) {
                            List<ConfigItem> configs = task.getConfigs();
                            if (configs == null) {
                                break;
                            }
                            for (ConfigItem item : configs) {
                                long t = item.getTime() * 1000L;
                                if (t > totalTime) {
                                    StringBuilder builder1 = new StringBuilder();
                                    int pass = (int) ((t - totalTime) / 1000 / 60);
                                    if (pass <= 0) {
                                        pass = 1;
                                    }
                                    String coinStr = "";
                                    // The reward text is ad-free minutes if noAdTime is positive,
                                    // otherwise cash text when coin2Cash is 1, otherwise the coin
                                    // count. Prestige is added after it when noAdTime or coin is
                                    // positive; with prestige but neither of those, only prestige
                                    // is named.
                                    if (item.getNoAdTime() > 0) {
                                        coinStr = item.getNoAdTime() + "分钟免广告";
                                    } else {
                                        if (item.getCoin2Cash() == 1) {
                                            coinStr = "现金奖励";
                                        } else {
                                            coinStr = item.getCoin() + "金币";
                                        }
                                    }
                                    if (item.getPrestigeNum() > 0 && item.getNoAdTime() > 0) {
                                        builder1.append("再阅读").append(pass).append("分钟，可获得").append(coinStr).append("+").append(item.getPrestigeNum()).append("声望");
                                    } else if (item.getPrestigeNum() > 0 && item.getCoin() > 0) {
                                        builder1.append("再阅读").append(pass).append("分钟，可获得").append(coinStr).append("+").append(item.getPrestigeNum()).append("声望");
                                    } else if (item.getPrestigeNum() > 0) {
                                        builder1.append("再阅读").append(pass).append("分钟，可获得").append(item.getPrestigeNum()).append("声望");
                                    } else {
                                        builder1.append("再阅读").append(pass).append("分钟，可获得").append(coinStr);
                                    }

                                    builder = new ReadTaskItem.Builder(key, task)
                                            .setContent(builder1.toString())
                                            .build();
                                    break;
                                }
                            }
                        }
                        break;
                    case 4://弹窗
                        // The exit-read dialog prompt appears up to and including 30 minutes.
                        if (totalTime <= 30 * 60 * 1000) {
                            builder = new ReadTaskItem.Builder(key, task)
                                    .build();
                        }
                        break;
                    case 5://组件引导
                        if (canShowComponentGuide()) {
                            builder = new ReadTaskItem.Builder(key, task)
                                    .build();
                        }
                        break;
                }
            }
            // Stop at the first key that produced a prompt.
            if (builder != null) {
                break;
            }
        }
        // Only a returned prompt sets the flag; a null result leaves later calls free to try
        // again.
        if (builder != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }
        return builder;
    }

    /**
     * 新书任务的底部tips更新
     */
    public void updateNewBookBottomInfo(ReadTaskCallback callback, int bookId) {
        // Called from GoldNumUpdater with a non-null callback. For a reading book, the bottom bar
        // gets text filled with getOneBookTime and getOneBookCoin and, unless the key was marked
        // shown today, the task popup appears. For a finished book, the reward is claimed three
        // seconds later. Any other currentBook state does nothing.
        final ReadGoldTask newBookTask = taskMap.get("new_book_read_task");
        if (newBookTask == null) {
            return;
        }

        CurrentBookTask curBook = newBookTask.getCurrentBook();
        if (curBook == null) {
            return;
        }

        if (curBook.isReading()) { //处于阅读中
            JNIPaintInfobar.updateReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK, String.format(APP.getString(R.string.read_task_bottom_info), newBookTask.getOneBookTime(), newBookTask.getOneBookCoin()));
            APP.sendEmptyMessage(210007);

            //当天未展示过则弹出任务提示
            boolean showPopup = isShownToday(newBookTask.getKey());
            // The shown mark is only read here; markShownNow must be called for the key to stop
            // the popup for the rest of the day.
            if (!showPopup) {
                callback.showTaskPopup(newBookTask);
            }
        } else if (curBook.isFinished()) {
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pushReward(newBookTask.getKey(), newBookTask.getType(), newBookTask.getInCrId(), newBookTask.getOneBookCoin(), newBookTask.getOneBookTime(),0, bookId);
                }
            }, 3000);
        }
    }

    /**
     * 请求30日任务
     */
    public void requestThirtyTask(boolean trueLoad, Runnable callback) {
        // Same request without a failure callback.
        requestThirtyTaskWithFallback(trueLoad, callback, null);
    }

    /**
     * 请求30日任务（支持失败回调）
     *
     * @param trueLoad        是否先清除已有的任务数据
     * @param successCallback 请求成功时的回调
     * @param failCallback    请求失败时的回调
     */
    public void requestThirtyTaskWithFallback(boolean trueLoad, Runnable successCallback, Runnable failCallback) {
        //网络有效性判断
        if (NetworkUtil.isNetworkUnavailable()) {
            // Without a network the request is skipped, tracked as a failure, and failCallback
            // runs if given. Already finished tasks take the same path below.
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "网络不可用，不发起请求");
            }
            SensorsDataHelper.trackThirtyTask("请求失败", "", "网络不可用");
            if (failCallback != null) {
                failCallback.run();
            }
            return;
        }

        //任务完成判断
        if (isAllTasksFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "本地已经标记30日任务 或 拉活任务 都已完成 不需要再次请求了，不发起请求");
            }
            SensorsDataHelper.trackThirtyTask("请求失败", "", "已经完成或者已经获取到非首日任务");
            if (failCallback != null) {
                failCallback.run();
            }
            return;
        }

        //判断loader
        if (thirtyTaskLoader == null) {
            // Created lazily and kept for later requests.
            thirtyTaskLoader = new ThirtyTaskLoader();
        }

        //判断缓存数据
        if (trueLoad && thirtyTaskData != null) {
            // trueLoad drops the cached data before asking, so the getters return null until the
            // reply arrives.
            thirtyTaskData = null;
        }

        // On success the data is cached, and a finished task or one past its show days is marked
        // finished for its kind, which feeds isAllTasksFinished. On failure the cache is cleared.
        // Each path runs its callback, if given, and tracks the result.
        thirtyTaskLoader.request("read_page", (result, data) -> {
            if (result && data != null) {
                thirtyTaskData = data;
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_mgr", data.toString());
                }
                //如果任务已经完成，则本次任务标记任务已经完成
                if (thirtyTaskData.isFinished() || thirtyTaskData.isOverMaxShowDays()) {
                    markFinished(thirtyTaskData.isThirtyTask());
                }
                String extraProperties = thirtyTaskData.isFinished() ? "已领取" : "未领取";
                SensorsDataHelper.trackThirtyTask("请求成功", extraProperties, "");
                if (successCallback != null) {
                    successCallback.run();
                }
            } else {
                if (thirtyTaskData != null) {
                    thirtyTaskData = null;
                }
                if (failCallback != null) {
                    failCallback.run();
                }
                SensorsDataHelper.trackThirtyTask("请求失败", "", "未获取到有效的30日任务");
            }
        });
    }

    /**
     * 阅读页调用，获取任务并进行面板数据更新
     * @param callback 任务加载完成的回调，一般都是读者阅读界面
     * @param updateBottom 是否更新底部信息
     */
    public void loadTasks(ReadTaskCallback callback, final boolean updateBottom, String window, final int bookId) {
        // Requests types 1, 14, 15, 36, 40, 42 and 44, of which parseTask builds tasks only for 1,
        // 14, 15, 36, 40 and 44.
        loadTasksByIds(callback, updateBottom, window, bookId,
                1,
                14,
                15,
                36,
                40,
                42,
                44);
    }

    /**
     * 阅读页调用，获取任务并进行面板数据更新
     * @param updateBottom 是否更新底部信息
     */
    public void loadTasksByIds(ReadTaskCallback callback, final boolean updateBottom, String window, final int bookId, int ...taskTypes) {
        //初始化现金部分数据
        CashPackManager.getInstance().reset();
        // Cash data and tasks are reset before the request, so callers see no stale tasks while it
        // runs, and the popup flag is cleared. The new ReadTaskLoadCallback carries the callback,
        // the book id and the bottom-refresh flag through to the reply.
        clearAll();
        taskLoader.loadTasks(new ReadTaskLoadCallback(this, callback, bookId, updateBottom), window, bookId, taskTypes);
    }


    /**
     * Returns the read time stored for the current user and book, as saved by saveBookReadTime.
     */
    public Long getBookReadTime(String bookId) {
        return BookReadTimeStore.getInstance().getReadTime(PluginRely.getUserName(), String.valueOf(bookId));
    }

    /**
     * 返回已经入过库的阅读时长和当前阅读时长的和，单位毫秒
     */
    public Long getBookReadTotalTime(Integer bookId, long realReadTime) {
        // The stored time is taken as seconds and scaled to millis: 120 stored plus 30,000 ms of
        // live reading gives 150,000.
        long serverRead = getBookReadTime(String.valueOf(bookId)) * 1000;
        long total = serverRead + realReadTime;
        LOG.D("ReadTaskManager", "getBookReadTotalTimeMilli: bookId:" + bookId + ",totalTime:" + total
                + ",server:" + serverRead + "毫秒,realReadTime:" + realReadTime + "毫秒");
        return total;
    }
}
