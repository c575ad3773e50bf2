/*
 * Keeps the reading-reward tasks fetched from the server and decides which end-of-reading popup to
 * offer. loadTasks resets state and requests task types 1, 14, 15 and 36. ConfigCallback parses
 * the reply into tasksByKey, passes float, quit and red-envelope data on, then reports today's
 * coin total on the UI thread. buildReadPopup walks priorityKeys against tasksByKey and a per-key
 * daily timestamp in SPHelperTemp, and returns at most one popup per load. pushReward and
 * scheduleNewUserPush post rewards to the server, and shownKeys guards each key while its request
 * is in flight.
 */
package gold.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadGoldTaskExtension;
import com.torbedor.iReader.read.task.ReadGoldTaskStatus;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpEvent;

import toast.ToastLogger;
import urlsign.UrlSigner;
import goldtask.CurrentTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理阅读任务入口管理类
 */
public class ReadTaskManager {

   /**
    * 单例
    */
   public static class SingletonHolder {
      // 单例模式，将ReadTaskManager类实例化放在内部类
      public static final ReadTaskManager INSTANCE = new ReadTaskManager();

      public static ReadTaskManager getInstance() {
         return SingletonHolder.INSTANCE;
      }
   }

   /**
    * 单例
    * @return 返回入口管理类实例
    */
   public static ReadTaskManager getInstance() {
      // Reading INSTANCE initializes the holder class on the first call, so the class loader
      // builds the manager and its TaskRequester lazily.
      return SingletonHolder.getInstance();
   }

   public static final String TAG = "ReadTaskManager";

   /**
    * Tasks keyed by their task key; adding a task with an existing key replaces it. Every reset
    * empties it, so it holds only what the latest load parsed plus any locally added wastage task.
    */
   public HashMap<String, ReadGoldTask> tasksByKey = new HashMap<>();
   /** 任务配置请求 */
   public TaskRequester taskRequester;

   /**
    * <p>此处配置就是任务在插入浮标队列的优先级</p>
    */
   public ArrayList<String> priorityKeys = new ArrayList<String>() {
      {
         // Scan order for buildReadPopup: the first key that yields a popup ends the scan. A
         // wastage popup therefore wins over bookshelf, new-user, exit-dialog and reading popups.
         add("wastage_task");
         add("add_bookshelf_task");
         add("new_user_reading_task");
         add("show_exit_read_dialog_date");
         add("reading_task");
      }
   };

   /**
    * Keys with a reward post in flight. pushReward skips a key already listed and its HTTP
    * callback removes it again, so one key has at most one post pending.
    */
   public ArrayList<String> shownKeys = new ArrayList<String>();

   public ReadTaskManager() {
      initialize();
   }

   /**
    * 初始化
    */
   private void initialize() {
      reset();
      taskRequester = new TaskRequester();
   }

   private void reset() {
      if (tasksByKey != null) {
         tasksByKey.clear();
      }
      if (shownKeys != null) {
         shownKeys.clear();
      }
      // This flag blocks buildReadPopup once it has produced a popup; clearing it here lets each
      // reload allow one more popup.
      SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", false);
   }

   /**
    * Adds or removes one occurrence of the key and ignores empty keys. ArrayList.add keeps
    * duplicates, so pushReward checks isMarkedShown before marking.
    */
   private void markShown(boolean shown, String key) {
      if (TextUtils.isEmpty(key)) {
         return;
      }

      if (shownKeys == null) {
         return;
      }

      if (shown) {
         shownKeys.add(key);
      } else {
         shownKeys.remove(key);
      }
   }

   private boolean isMarkedShown(String key) {
      if (TextUtils.isEmpty(key)) {
         return false;
      }

      if (shownKeys != null) {
         return shownKeys.contains(key);
      }

      return false;
   }

   /**
    * Called after the server accepts a reward, so a rewarded task no longer appears in
    * buildReadPopup or scheduleNewUserPush until the next load.
    */
   private void removeTaskByKey(String key) {
      if (TextUtils.isEmpty(key)) {
         return;
      }

      if (tasksByKey == null) {
         return;
      }

      tasksByKey.remove(key);
   }

   /**
    * 阅读结束每次生成的浮标对象
    * @param readingDuration    阅读时长
    * @param isAddedBookshelf 图书是否加入书架
    * @return ReadPopup
    */
   public ReadPopup buildReadPopup(long readingDuration, boolean isAddedBookshelf) {
      // Set to true whenever a popup is returned and cleared only by reset, so after one popup
      // this returns null until loadTasks runs again.
      boolean isDismiss = SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false);
      if (isDismiss) {
         return null;
      }

      ReadPopup readPopup = null;

      // A current task of type 34 adds a local wastage task, which replaces any earlier one under
      // the same key.
      CurrentTask currentTask = GoldHelper.getInstance().getCurTask("1");
      if (currentTask != null && currentTask.getType() == 34) {
         ReadGoldTask entity = new ReadGoldTask();
         entity.setShowName("预流失金币任务");
         entity.setKey("wastage_task");
         addTask(entity);
      }

      if (priorityKeys != null && tasksByKey != null) {
         for (String key : priorityKeys) {

            // 今日已记录则跳过
            if (isDoneToday(key)) {
               continue;
            }

            ReadGoldTask task = tasksByKey.get(key);
            // Skips tasks whose creation time falls on a different day from the server-or-phone
            // time.
            if (task != null && !isSameDay(task.getCreateTimeStamp())) {
               continue;
            }

            if (task == null) {
               continue;
            }

            // The case numbers only pick the branch; the order of priorityKeys, not these numbers,
            // decides which task wins.
            int count = 0;
            switch (key) {
               case "wastage_task":
                  count = 0;
                  break;
               case "add_bookshelf_task":
                  count = 1;
                  break;
               case "new_user_reading_task":
                  count = 2;
                  break;
               case "reading_task":
                  count = 3;
                  break;
               case "show_exit_read_dialog_date":
                  count = 4;
                  break;
               default:
                  count = -1;
                  break;
            }

            switch (count) {
               case 0:
                  // 30 * 60 * 1000 = 1,800,000 ms, so the wastage popup is offered only for reads
                  // shorter than 30 minutes.
                  if (readingDuration < 30 * 60 * 1000) {
                     readPopup = new ReadPopup.PopupBuilder(key, task)
                            .setContent("今日阅读可获得双倍金币哦，是否继续阅读?")
                            .build();
                  }
                  break;
               case 1:
                  if (!isAddedBookshelf){
                     // Both rewards are named only when coin and prestige are positive. Otherwise
                     // a positive prestige is named alone; failing that, the coin text is used
                     // even when coin is 0.
                     boolean hasCoin = task.getPrestigeNum() > 0 && task.getCoin() > 0;
                     String content;
                     if (hasCoin) {
                        content = "加入书架可获得" + task.getCoin() + "金币" + task.getPrestigeNum() + "声望哦";
                     } else if (task.getPrestigeNum() > 0){
                        content = "加入书架可获得" + task.getPrestigeNum() + "声望哦~";
                     } else {
                        content = "加入书架可获得" + task.getCoin() + "金币哦~";
                     }


                     readPopup = new ReadPopup.PopupBuilder(key, task)
                             .setContent(content)
                             .setButtonText(APP.getString(R.string.add_to_bookshelf))
                             .build();
                  }
                  break;
               case 2:
                  List<CoinDialogData> configs = task.getConfigs();
                  if (configs == null) {
                     break;
                  }

                  // Configs are taken in list order, and the first one whose time in minutes lies
                  // beyond the current reading duration is offered.
                  for (CoinDialogData config : configs) {
                     int timingMs = config.getTime() * 60 * 1000;
                     if (timingMs > readingDuration) {
                        // Integer division truncates: a 10-minute config after 450,000 ms gives
                        // (600,000 - 450,000) / 60,000 = 2 minutes. Less than a minute left gives
                        // 0, which is raised to 1 so the text never says 0.
                        int remainMinute = (int) ((timingMs - readingDuration) / (60 * 1000));
                        remainMinute = remainMinute <= 0 ? 1 : remainMinute;
                        readPopup = new ReadPopup.PopupBuilder(key, task).setContent("再阅读" + remainMinute + "分钟，可获得" + config.getCoin() + "金币")
                                .setTitle("新人福利").build();
                        // This break ends only the config loop; the key scan stops below once
                        // readPopup is set.
                        break;
                     }
                  }
                  break;
               case 3:
                  // Reading-task popups need 5 to just under 30 minutes read, that is 300,000 ≤
                  // duration < 1,800,000 ms.
                  if (readingDuration < 5 * 60 * 1000 || readingDuration >= 30 * 60 * 1000) {
                     break;
                  }

                  List<CoinDialogData> configs_count = task.getConfigs();
                  if (configs_count == null) {
                     break;
                  }

                  for (CoinDialogData config : configs_count) {
                     int timingMs = config.getTime() * 60 * 1000;
                     if (timingMs > readingDuration) {
                        int remainMinute = (int) ((timingMs - readingDuration) / (60 * 1000));
                        remainMinute = remainMinute <= 0 ? 1 : remainMinute;
                        readPopup = new ReadPopup.PopupBuilder(key, task).setContent("再阅读" + remainMinute + "分钟，可获得" + config.getCoin() + "金币")
                                .build();
                        break;
                     }
                  }
                  break;
               case 4:
                  // Unlike the wastage case, exactly 30 minutes still qualifies; only longer reads
                  // skip the exit popup.
                  if (readingDuration > 30 * 60 * 1000) {
                     break;
                  }
                  readPopup = new ReadPopup.PopupBuilder(key, task).build();
                  break;
               default:
                  break;
            }

            // Stops at the first popup, so later keys are never checked once one matches.
            if (readPopup != null) {
               break;
            }
         }
      }

      if (readPopup != null) {
         SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
      }

      return readPopup;
   }

   /**
    * Copies the shared fields and appends one CoinDialogData per entry of the config array, in
    * array order. A missing array leaves the task's configs as they were.
    */
   private void fillTask(JSONObject config, ReadGoldTask task, int type) {
      task.setInCrId(config.optInt("incrId"));
      task.setShowName(config.optString("showName"));
      task.setContent(config.optString("content"));
      task.setStatus(config.optInt("status"));
      task.setType(type);
      JSONArray odlConfigs = config.optJSONArray("config");
      if (odlConfigs != null) {
         for (int j = 0; j < odlConfigs.length(); j++) {
            CoinDialogData coinDialogData = new CoinDialogData();
            JSONObject config1 = odlConfigs.optJSONObject(j);
            coinDialogData.setId(config1.optInt("id"));
            coinDialogData.setTime(config1.optInt("time"));
            coinDialogData.setCoin(config1.optInt("coin"));
            coinDialogData.setStatus(config1.optInt("status"));
            coinDialogData.setType(config1.optInt("type"));
            coinDialogData.setPrestigeNum(config1.optInt("prestigeNum"));
            task.addConfigs(coinDialogData);
         }
      }
   }

   /**
    * 解析任务信息
    * @param oldTaskJson 任务信息
    * @return ReadGoldTask
    */
   private ReadGoldTask parseTaskJson(JSONObject oldTaskJson) {
      ReadGoldTask entity = null;
      // The type picks the key: 1 is reading, 15 new-user reading, 14 bookshelf and 36 chapter-end
      // recommendation. Any other type returns null, which addTask ignores.
      int type = oldTaskJson.optInt("type");
      if (type == 1) {
         // 阅读
         entity = new ReadGoldTask();
         entity.setKey("reading_task");

         fillTask(oldTaskJson, entity, type);
      } else if (type == 15) {
         // 新人阅读
         entity = new ReadGoldTask();
         entity.setKey("new_user_reading_task");

         fillTask(oldTaskJson, entity, type);
      } else if (type == 14) {
         // 加入书架
         entity = new ReadGoldTask();
         entity.setKey("add_bookshelf_task");

         // Bookshelf tasks carry coin and prestige at the top level and have no config list.
         entity.setInCrId(oldTaskJson.optInt("incrId"));
         entity.setShowName(oldTaskJson.optString("showName"));
         entity.setContent(oldTaskJson.optString("content"));
         entity.setStatus(oldTaskJson.optInt("status"));
         entity.setCoin(oldTaskJson.optInt("coin"));
         entity.setPrestigeNum(oldTaskJson.optInt("prestigeNum"));
         entity.setType(type);
      } else if (type == 36) {
         // 章节末尾推荐位上推荐位（推荐图书）
         entity = new ReadGoldTask();
         // This key is not in priorityKeys, so it never yields a read popup; callers reach it
         // through getTask.
         entity.setKey("chapter_end_recommend_book_task");

         entity.setInCrId(oldTaskJson.optInt("incrId"));
         entity.setShowName(oldTaskJson.optString("showName"));
         entity.setContent(oldTaskJson.optString("content"));
         entity.setStatus(oldTaskJson.optInt("status"));
         entity.setCoin(oldTaskJson.optInt("coin"));
         entity.setShowNotClickNum(oldTaskJson.optInt("showNotClickNum"));
         entity.setCount(oldTaskJson.optInt("count"));
         entity.setType(type);

         // Extension and taskStatus are parsed in separate try blocks, so a bad extension still
         // lets taskStatus be set. A failed parse leaves only that field unset.
         try {
            ReadGoldTaskExtension extension = JSON.parseObject(oldTaskJson.optString("extension"), ReadGoldTaskExtension.class);
            entity.setExtension(extension);
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            ReadGoldTaskStatus taskStatus = JSON.parseObject(oldTaskJson.optString("taskStatus"), ReadGoldTaskStatus.class);
            entity.setTaskStatus(taskStatus);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return entity;
   }

   /**
    * Receives the config reply for one loadTasks call; listener and checkNewUser come from that
    * call.
    */
   private class ConfigCallback implements JsonCallback {
      private CoinListener listener;
      /** 是否检查新人阅读任务弹框 */
      private boolean checkNewUser;
      private final ReadTaskManager owner;

      public ConfigCallback(ReadTaskManager owner, CoinListener listener, boolean checkNewUser) {
         this.owner = owner;
         this.listener = listener;
         this.checkNewUser = checkNewUser;
      }

      @Override
      public void onConfigLoaded(JSONObject root) {
         if (root == null) {
            return;
         }
         // Float and quit info are parsed and passed on even when the task switch below is off.
         if (root.has("floatConfig")) {
            String floatConfigStr = root.optString("floatConfig");
            ChapterData chapterData = owner.parseFloatConfigJson(floatConfigStr);
            if (listener != null) {
               listener.onFloatConfig(chapterData);
            }
         }
         if (root.has("readQuitInfo")) {
            String readQuitInfoStr = root.optString("readQuitInfo");
            ReadQuitInfo readQuitInfo = owner.parseQuitInfoJson(readQuitInfoStr);
            if (listener != null) {
               listener.onReadQuitInfo(readQuitInfo);
            }
         }
         // Red-envelope data reaches RedEnvelopeManager before the switch check, so it is applied
         // whatever the switch says.
         JSONObject cashPackObj = root.optJSONObject("cashPackInfo");
         if (cashPackObj != null) {
            // 解析红包
            RedEnvelopeManager.getInstance().parseRedEnvelopes(cashPackObj);
         }
         // When switch is not 1, parsing stops here: no tasks are added and the runnable carrying
         // todayCoin is never posted.
         int enable = root.optInt("switch");
         if (enable != 1) {
            return;
         }
         int todayCoin = root.optInt("todayCoin");
         JSONArray oldTasks = root.optJSONArray("config");
         if (oldTasks != null) {
            for (int i = 0; i < oldTasks.length(); i ++) {
               JSONObject oldTaskJson = oldTasks.optJSONObject(i);
               ReadGoldTask entity = owner.parseTaskJson(oldTaskJson);
               owner.addTask(entity);
            }
         }

         // The listener is called through runOnUiThread after every parsed task is in tasksByKey,
         // so it sees the full map.
         PluginRely.runOnUiThread(new UiRunnable(this, todayCoin));
      }

      @Override
      public void onConfigFailed() {

      }

      private class UiRunnable implements Runnable {
         final int todayCoin;
         private final ConfigCallback owner;

         public UiRunnable(ConfigCallback owner, int todayCoin) {
            this.owner = owner;
            this.todayCoin = todayCoin;
         }

         @Override
         public void run() {
            // With no listener nothing is reported. The new-user tip uses the first config of the
            // new-user task, and only while no timestamp from today is stored under its tip key.
            if (listener != null) {
               listener.onCoinUpdated(todayCoin);
               if (owner.checkNewUser) {
                  if (owner.owner.tasksByKey == null) {
                     return;
                  }
                  ReadGoldTask newUserTask = owner.owner.tasksByKey.get("new_user_reading_task");
                  if (newUserTask != null) {
                     if (!Util.isEmpty(newUserTask.configs)) {
                        if (!owner.owner.isDoneToday("key_new_user_reading_tip_dialog")) {
                           CoinDialogData configData = newUserTask.configs.get(0);
                           listener.onNewUserTip(configData);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * 拉升服务端数据
    * @param listener 回调
    * @param checkNewUserTip 是否检查新人阅读任务弹框
    */
   public void loadTasks(CoinListener listener, boolean checkNewUserTip, String scene) {
      // Reset runs before the request, so old tasks and the popup flag are cleared even if the
      // request then fails.
      reset();
      // The requested types are exactly those that parseTaskJson maps to keys.
      taskRequester.requestConfig(new ConfigCallback(this, listener, checkNewUserTip), scene,
              1, 14,
              15,
              36);
   }

   /**
    * Returns null when no task with that key is held.
    */
   public ReadGoldTask getTask(String key) {
      return tasksByKey.get(key);
   }

   /**
    * 任务单条添加
    * @param entity ReadGoldTask
    */
   public void addTask(ReadGoldTask entity) {
      if (tasksByKey == null) {
         return;
      }

      if (entity == null) {
         return;
      }

      // The task's own key is the map key; a second task with the same key replaces the first.
      tasksByKey.put(entity.getKey(), entity);
   }

   private ChapterData parseFloatConfigJson(String floatConfigStr) {
      ChapterData chapterData = JSON.parseObject(floatConfigStr, ChapterData.class);
      return chapterData;
   }

   private ReadQuitInfo parseQuitInfoJson(String readQuitInfoStr) {
      ReadQuitInfo readQuitInfo = JSON.parseObject(readQuitInfoStr, ReadQuitInfo.class);
      return readQuitInfo;
   }

   /**
    * 今日是否已记录
    * @param taskKey
    * @return true:已记录 false:未记录
    */
   private boolean isDoneToday(String taskKey) {
      if (TextUtils.isEmpty(taskKey)) {
         return false;
      }

      // A key that was never recorded reads as 0, which is not today's date, so it counts as not
      // done.
      long doneTime = SPHelperTemp.getInstance().getLong(taskKey, 0L);

      return isSameDay(doneTime);
   }

   /**
    * 记录该key的当前时间，用于判断今日是否已处理
    * @param taskKey
    */
   public void recordShownTime(String taskKey) {
      if (TextUtils.isEmpty(taskKey)) {
         return;
      }

      // Stores server time when available, else phone time; isDoneToday reads it back under the
      // same key.
      SPHelperTemp.getInstance().setLong(taskKey, Util.getServerTimeOrPhoneTime());
   }

   private boolean isSameDay(long doneTime) {
      // Compares the given millis with the current server-or-phone time by calendar day, via DATE.
      final long cur = Util.getServerTimeOrPhoneTime();
      return DATE.isSameDayOfMillis(doneTime, cur);
   }

   public void pushReward(final String key, final int type, int incrId, final int coin, final int prestige, final int configId) {
      // A key whose post is still in flight is ignored, so repeated calls during one request send
      // nothing.
      if (isMarkedShown(key)) {
         return;
      }

      markShown(true, key);

      HashMap<String, String> hashMap = new HashMap<>();

      // Query parameters are the user name, the plugin's sign parameters and the task type; the
      // URL is then signed over this map.
      hashMap.put("usr", Account.getInstance().getUserName());
      PluginRely.addSignParam(hashMap);
      hashMap.put("type", String.valueOf(type));

      try {
         JSONObject root = new JSONObject();
         root.put("incrId", incrId);
         // incrId is always sent, while coin and configId are sent only when positive. For
         // example, coin 20 and configId 0 give a body with incrId and coin only.
         if (coin > 0) {
            root.put("coin", coin);
         }
         if (configId > 0) {
            root.put("configId", configId);
         }
         String data = "data=" + root.toString();

         String urlGetTasks = PluginRely.appendURLParam(URL.URL_GOLD_PUSH + UrlSigner.sign(hashMap, "usr"));
         urlGetTasks = PluginRely.appendURLParam(urlGetTasks);

         PluginRely.postUrlString(false, urlGetTasks, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int eventType, Object msg, Object... objects) {
               switch (eventType) {
               // On a network error the key is unmarked, so a later call may retry.
               case HttpEvent.EVENT_ERROR:
                  markShown(false, key);
                  break;
               case HttpEvent.EVENT_STRING:
                  try {
                     // Only code 0 counts as success; a missing code reads as -1, and unparsable
                     // text is ignored. On success the task is removed and the toast is shown.
                     if (new JSONObject(String.valueOf(msg)).optInt("code", -1) == 0) {
                        removeTaskByKey(key);
                        showRewardToast(key, coin, prestige);
                     }
                  } catch (Exception e) {
                  }
                  // The key is unmarked after any string reply, successful or not, so a rejected
                  // reward can be pushed again.
                  markShown(false, key);
                  break;
               default:
                  break;
               }
            }
         }, null, data);

      } catch (Exception e) {
         LOG.e(e);
      }
   }

   /**
    * 新人阅读任务奖励推送
    * @param readingDuration 阅读时长
    */
   public void scheduleNewUserPush(long readingDuration) {
      Util.inQuickClick();

      if (tasksByKey == null) {
         return;
      }
      final ReadGoldTask task = tasksByKey.get("new_user_reading_task");
      if (task == null) {
         return;
      }

      if (isMarkedShown(task.getKey())) {
         return;
      }

      List<CoinDialogData> configs = task.getConfigs();

      if (configs == null || configs.isEmpty()) {
         return;
      }

      // Only the first config is checked; later configs never trigger a push here.
      final CoinDialogData config = configs.get(0);
      if (config == null) {
         return;
      }

      final int timingMs = config.getTime() * 60 * 1000;
      // The duration must be strictly longer: a 10-minute config gives 600,000 ms, so 600,000 ms
      // read does not push and 600,001 ms does.
      if (timingMs < readingDuration) {
         // MineRely.uploadTasks runs immediately; only the reward post is delayed.
         MineRely.uploadTasks();

         // 延迟3秒推送
         APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
               pushReward(task.getKey(), task.getType(), task.getInCrId(), config.getCoin(),
                       config.getPrestigeNum(), config.getId());
            }
         }, 3000);
      }
   }

   /**
    * 显示任务完成提示
    * @param key
    * @param coin
    * @param prestige
    */
   private void showRewardToast(String key, int coin, int prestige) {
      if (TextUtils.isEmpty(key)) {
         return;
      }

      // Only bookshelf, reading and new-user rewards show a toast; other keys, such as wastage,
      // stay silent.
      switch (key) {
         case "add_bookshelf_task":
         case "reading_task":
         case "new_user_reading_task":
            showTimerToast(coin, prestige);
            break;
         default:
            break;
      }
   }

   /**
    * 奖励提示
    * @param coin
    * @param prestige
    */
   private void showTimerToast(int coin, int prestige) {
      // For example, coin 20 with prestige 0 shows only the coin text, and both at zero show
      // nothing.
      boolean isShowedCoin = coin > 0;
      boolean isShowedPrestige = prestige > 0;
      if (isShowedCoin && isShowedPrestige) {
         ToastLogger.show(String.format("获得%s金币和%s声望", coin, prestige));
      } else if (isShowedCoin){
         ToastLogger.show(String.format("获得%s金币~", coin));
      } else if (isShowedPrestige) {
         ToastLogger.show(String.format("获得%s声望~", prestige));
      }
   }
}
