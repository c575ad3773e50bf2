/*
 * Keeps per-type queues of timed coin tasks built from a server config, and reports finished tasks
 * back to the server. pullCfgAndSave fetches the config. On a reply, parseConfig rebuilds taskMap
 * and stores the raw text with a timestamp. On a network error, resetTaskQueue replays the stored
 * copy if it is younger than CONFIG_EXPIRE_MS. Each taskMap value heads a chain linked through
 * setParent, and saveTask records a finished head through ReadPresenter and moves the next task
 * up. pushTask posts every saved task and deletes those records only after the server answers code
 * 0.
 */
package com.torbedor.iReader.task.gold.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpEvent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.gold.timing.GoldTask;
import sign.SignUtil;
import presenter.ReadPresenter;

public class GoldHelper implements IGoldSupport {

    /**
     * Created on the first getInstance call and then reused.
     */
    public static GoldHelper instance = null;
    /**
     * Two days is 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, well inside int range; resetTaskQueue
     * ignores a stored config older than this.
     */
    public static int CONFIG_EXPIRE_MS = 2 * 24 * 60 * 60 * 1000;//配置的有效性，2天后自动失效
    public final static String GOLDTIMING_TYPE_NORMAL = "1";
    public final static String GOLDTIMING_TYPE_VOICE = "2";

    public static final String TAG = "gold_Helper";
    /**
     * Keyed by the config's timeType. Each value is the first pending task of that type, and later
     * tasks are reached through getParent. getCurTask reads it without taking the lock that
     * parseConfig and saveTask hold.
     */
    public Map<String, GoldTask> taskMap;

    public static GoldHelper getInstance() {
        if (instance == null) {
            instance = new GoldHelper();
        }
        return instance;
    }

    public GoldHelper() {
        taskMap = new ConcurrentHashMap<String, GoldTask>();
    }


    @Override
    public GoldTask getCurTask(String type) {
        // Null when no task of this type is pending, either because none was configured or because
        // the last one was saved.
        return taskMap.get(type);
    }

    @Override
    public void pullCfgAndSave() {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("", PluginRely.getUserName());
        PluginRely.addSignParam(paramMap);
        String url = URL.URL_GOLD_CONFIG + SignUtil.buildParams(paramMap, "");
        url = PluginRely.appendURLParam(url);
        url = PluginRely.appendURLParam(url);

        // Two events are handled: an error falls back to the stored config, and a string reply is
        // parsed and saved. Other event types are ignored.
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int msgType, Object resultObj, Object... objs) {
                switch (msgType){
                    case HttpEvent.EVENT_ERROR:
                        resetTaskQueue();
                        break;
                    case HttpEvent.EVENT_STRING:
                        applyConfig(GoldHelper.this, resultObj.toString(), true);
                        break;
                }

            }
        }, null);

    }


    /**
     * Synchronized with saveTask so a rebuild never interleaves with a head move. Only a reply
     * whose code is 0 touches the map, and it clears it first, so a code-0 reply with no body or
     * config leaves no tasks. A non-zero code, empty text or malformed JSON keeps the current
     * queues, since the JSONException is swallowed.
     */
    private synchronized void parseConfig(String cfg, boolean isSave) {

        if (TextUtils.isEmpty(cfg)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(cfg);
            if (jsonObj.optInt("code") == 0) {
                taskMap.clear();
                // Network replies pass true and refresh the stored copy and its timestamp. Replays
                // pass false, so the stored copy keeps ageing and still expires.
                if (isSave) {
                    SPHelper.getInstance().setString("key_gold_cfg", cfg);
                    SPHelper.getInstance().setLong("key_gold_cfg_ts", Util.getServerTimeOrPhoneTime());
                }
                JSONObject cfgObj = jsonObj.optJSONObject("body");
                if (cfgObj == null) {
                    return;
                }
                JSONArray configArrs = cfgObj.optJSONArray("config");
                if (configArrs == null || configArrs.length() == 0) {
                    return;
                }
                int size = configArrs.length();
                for (int index = 0; index < size; index++) {
                    JSONObject obj = configArrs.optJSONObject(index);
                    String timeType = obj.optString("timeType");
                    String incrId = obj.optString("incrId");
                    // A group without a timeType has no queue to join and is skipped.
                    if (TextUtils.isEmpty(timeType)) {
                        continue;
                    }
                    //遍历
                    // 组装成链表的方式， 方便获取下一个
                    JSONArray configs = obj.optJSONArray("config");
                    if (configs == null || configs.length() == 0) {
                        continue;
                    }
                    GoldTask lastTask = null;
                    //通过incrId 和本地的history, 获取
                    List<String> historyList = ReadPresenter.getInstance().getSavedTaskIds(Account.getInstance().getUserName(), incrId);
                    int configSize = configs.length();
                    for (int i = 0; i < configSize; i++) {
                        JSONObject task = configs.optJSONObject(i);
                        if(historyList.contains(task.optString(""))){
                            continue;
                        }
                        GoldTask goldTask = new GoldTask();
                        goldTask.setTaskId(task.optString(""));
                        goldTask.setGroupId(task.optString("incrId"));

                        goldTask.setGoldNum(task.optInt("coin"));
                        goldTask.setTotalProgress(task.optInt("time"));
                        goldTask.setType(timeType);
                        // The first kept task of a group becomes the head for its timeType, or
                        // goes to the tail of an existing chain when an earlier group had the same
                        // timeType; later tasks link to the previous one. Example: groups A with
                        // a1, a2 and B with b1, both of timeType "1", give the chain a1 → a2 → b1.
                        if (lastTask == null) {
                            //当前没有任务在等待, 将头结点放到集合中去
                            if (taskMap.get(timeType) == null) {
                                taskMap.put(timeType, goldTask);
                            } else {
                                //如果taskMap里存在，就直接尾部插入
                                //通过GoldTask头结点区获取到尾结点， 然后进行插入
                                GoldTask tmpNode = taskMap.get(timeType);
                                while (tmpNode.getParent() != null) {
                                    tmpNode = tmpNode.getParent();
                                }
                                tmpNode.setParent(goldTask);
                            }
                        } else {
                            //获取GoldTask链表的尾结点进行插入
                            lastTask.setParent(goldTask);
                        }
                        lastTask = goldTask;
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public void pushTask(final TaskCallback callback) {
        // Captured once so the success handler deletes and reports for the same user whose tasks
        // were sent.
        final String userName = Account.getInstance().getUserName();
        final JSONArray array = ReadPresenter.getInstance().getSavedTasks(userName);
        // An empty store ends with ERR_EMPTY and sends no request.
        if(array.length() == 0){
            if(callback != null){
                callback.onFail(TaskCallback.ERR_EMPTY,"没有什么需要上报");
            }
            return;
        }

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("", PluginRely.getUserName());
        PluginRely.addSignParam(paramMap);
        String url = URL.URL_GOLD_PUSH + SignUtil.buildParams(paramMap, "");
        url = PluginRely.appendURLParam(url);
        try {
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int msgType, Object resultObj, Object... objs) {
                    switch (msgType) {
                        case HttpEvent.EVENT_STRING:
                            try {
                                JSONObject jsonObj = new JSONObject(resultObj.toString());
                                int code = jsonObj.optInt("code");
                                if (code == 0) {
                                    //成功了, 就删除表中之前所添加的记录
                                    String[] ids = new String[array.length()];
                                    for(int i = 0; i < ids.length; i++) {
                                        ids[i] = array.getJSONObject(i).optString("");
                                    }
                                    ReadPresenter.getInstance().deleteTasks(ids);
                                    ReadPresenter.getInstance().onTasksPushed(userName);
                                    if(callback != null){
                                        callback.onSuccess();
                                    }
                                }else{
                                    // A non-zero server code is passed to onFail unchanged,
                                    // together with the server's msg.
                                    if(callback != null){
                                        callback.onFail(code, jsonObj.optString("msg"));
                                    }
                                }
                            } catch (JSONException e) {
                                if(callback != null){
                                    callback.onFail(TaskCallback.ERR_PARSE,"");
                                }
                            }
                            break;

                        case HttpEvent.EVENT_ERROR:
                            if(callback != null){
                                callback.onFail(TaskCallback.ERR_NETWORK,"");
                            }
                            break;
                    }
                }
            }, null, "data=" + array.toString());
        } catch (Exception e) {
            // An exception thrown while starting the request is reported as ERR_NETWORK, the same
            // as an error event.
            if(callback != null){
                callback.onFail(TaskCallback.ERR_NETWORK,"");
            }
        }
    }

    /**
     * Static entry that lets the listener in pullCfgAndSave reach the private parseConfig.
     */
    public static void applyConfig(GoldHelper target, String config, boolean isSave) {
        target.parseConfig(config, isSave);
    }

    @Override
    public void resetTaskQueue() {
        // Defaults to 0 when nothing was stored, so the age is huge and nothing is replayed.
        // Example: a copy saved one day ago is 86,400,000 ms old, below 172,800,000, and is parsed
        // again without being saved.
        long lastSaveTs = SPHelper.getInstance().getLong("key_gold_cfg_ts", 0);
        if (Util.getServerTimeOrPhoneTime() - lastSaveTs < CONFIG_EXPIRE_MS) {
            String localCfg = SPHelper.getInstance().getString("key_gold_cfg", null);
            parseConfig(localCfg, false);
        }
    }

    @Override
    public synchronized boolean saveTask(GoldTask goldTask) {
        if(ReadPresenter.getInstance().containsTask(Account.getInstance().getUserName(), goldTask)){
            //已经存在了
            return false;
        }
        boolean ret = ReadPresenter.getInstance().insertTask(Account.getInstance().getUserName(), goldTask);
        if(ret){
            if (goldTask.getParent() == null) {
                taskMap.remove(goldTask.getType());
            } else {
                taskMap.put(goldTask.getParent().getType(), goldTask.getParent());
            }
        }
        return ret;
    }
}
