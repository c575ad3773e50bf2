package presenter;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.gold.timing.GoldTask;

/**
 * The gold timing tasks a user finished, kept per user in SPHelper until the server took them.
 * A record is {"": task id (the key GoldHelper reads ids under), "groupId", "coin", "time", "type",
 * "finishTime", "pushed"}. Finished tasks of today stay after the push, so a reloaded config
 * skips them; older ones are dropped once pushed.
 */
public class ReadPresenter {
    private static final String KEY_PREFIX = "gold_saved_tasks_";
    private static final String KEY_ID = "";
    private static final ReadPresenter INSTANCE = new ReadPresenter();

    /** Ids handed out by getSavedTasks and not yet confirmed by onTasksPushed, per user. */
    private final java.util.Map<String, List<JSONObject>> sending = new java.util.HashMap<>();

    public static ReadPresenter getInstance() {
        return INSTANCE;
    }

    private static String key(String user) {
        return KEY_PREFIX + (user == null ? "" : user);
    }

    private synchronized JSONArray load(String user) {
        String text = SPHelper.getInstance().getString(key(user), null);
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONArray(text);
            } catch (Exception e) {
                // broken store: start again
            }
        }
        return new JSONArray();
    }

    private synchronized void save(String user, JSONArray array) {
        SPHelper.getInstance().setString(key(user), array.toString());
    }

    private static boolean isToday(JSONObject record) {
        return DATE.isSameDayOfMillis(record.optLong("finishTime"), Util.getServerTimeOrPhoneTime());
    }

    private static boolean sameTask(JSONObject record, GoldTask task) {
        return TextUtils.equals(record.optString(KEY_ID), task.getTaskId() == null ? "" : task.getTaskId())
                && TextUtils.equals(record.optString("groupId"), task.getGroupId() == null ? "" : task.getGroupId())
                && TextUtils.equals(record.optString("type"), task.getType() == null ? "" : task.getType())
                && record.optInt("time") == task.getTotalProgress()
                && record.optInt("coin") == task.getGoldNum();
    }

    /** Ids of the tasks of group incrId the user finished today. */
    public synchronized List<String> getSavedTaskIds(String user, String incrId) {
        List<String> ids = new ArrayList<>();
        JSONArray array = load(user);
        for (int i = 0; i < array.length(); i++) {
            JSONObject record = array.optJSONObject(i);
            if (record != null && TextUtils.equals(record.optString("groupId"), incrId) && isToday(record)) {
                ids.add(record.optString(KEY_ID));
            }
        }
        return ids;
    }

    /** The finished tasks not yet taken by the server; they count as sent until onTasksPushed. */
    public synchronized JSONArray getSavedTasks(String user) {
        JSONArray result = new JSONArray();
        List<JSONObject> sent = new ArrayList<>();
        JSONArray array = load(user);
        for (int i = 0; i < array.length(); i++) {
            JSONObject record = array.optJSONObject(i);
            if (record != null && !record.optBoolean("pushed")) {
                result.put(record);
                sent.add(record);
            }
        }
        sending.put(user, sent);
        return result;
    }

    public synchronized boolean containsTask(String user, GoldTask task) {
        if (task == null) {
            return false;
        }
        JSONArray array = load(user);
        for (int i = 0; i < array.length(); i++) {
            JSONObject record = array.optJSONObject(i);
            if (record != null && sameTask(record, task) && isToday(record)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean insertTask(String user, GoldTask task) {
        if (task == null) {
            return false;
        }
        try {
            JSONObject record = new JSONObject();
            record.put(KEY_ID, task.getTaskId() == null ? "" : task.getTaskId());
            record.put("groupId", task.getGroupId() == null ? "" : task.getGroupId());
            record.put("coin", task.getGoldNum());
            record.put("time", task.getTotalProgress());
            record.put("type", task.getType() == null ? "" : task.getType());
            record.put("finishTime", Util.getServerTimeOrPhoneTime());
            record.put("pushed", false);
            JSONArray array = load(user);
            array.put(record);
            save(user, array);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The sent tasks with these ids reached the server: marked pushed, or dropped if older than today. */
    public synchronized void deleteTasks(String[] ids) {
        if (ids == null) {
            return;
        }
        List<String> idList = java.util.Arrays.asList(ids);
        for (String user : new ArrayList<>(sending.keySet())) {
            settle(user, idList);
        }
    }

    /** All tasks last handed out by getSavedTasks reached the server. */
    public synchronized void onTasksPushed(String user) {
        settle(user, null);
        sending.remove(user);
    }

    /** Marks the sent records of user (only those with an id in ids, unless ids is null) pushed. */
    private void settle(String user, List<String> ids) {
        List<JSONObject> sent = sending.get(user);
        if (sent == null || sent.isEmpty()) {
            return;
        }
        JSONArray array = load(user);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject record = array.optJSONObject(i);
            if (record == null) {
                continue;
            }
            boolean settled = false;
            if (ids == null || ids.contains(record.optString(KEY_ID))) {
                for (JSONObject s : sent) {
                    if (TextUtils.equals(s.optString(KEY_ID), record.optString(KEY_ID))
                            && s.optLong("finishTime") == record.optLong("finishTime")) {
                        settled = true;
                        break;
                    }
                }
            }
            if (settled) {
                if (!isToday(record)) {
                    continue;
                }
                try {
                    record.put("pushed", true);
                } catch (Exception e) {
                    // stays unpushed and is sent again
                }
            }
            kept.put(record);
        }
        save(user, kept);
    }
}
