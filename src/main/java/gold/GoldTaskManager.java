package gold;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.Config;
import com.torbedor.iReader.task.gold2.bean.Extension;
import com.torbedor.iReader.task.gold2.bean.GoldReadEndBubbleTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.net.HttpEvent;

import net.UrlQuery;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The coin tasks of the reading screen, by task type. startTasks loads the tasks of the types the
 * server offers: GET {base}/api/gold/tasks with usr and types (comma separated) answers
 * {"code":0,"body":{"tasks":[{type, totalCount, remainCount, showName, content, extension:{time},
 * configs:[{awardType, coin, weight}]}]}}; each goes into PluginRely's task store, where the reader
 * and RedEnvelopeManager read them. Nothing is known until they are loaded.
 */
public class GoldTaskManager {

    static final String URL_GOLD_TASKS = URL.URL_BASE_PHP + "/api/gold/tasks?";

    private static final GoldTaskManager INSTANCE = new GoldTaskManager();

    private Object mCallback;
    private String mStarted = "";

    public static GoldTaskManager getInstance() {
        return INSTANCE;
    }

    /** The task of this type, or null. */
    public GoldTasknd getTask(int type) {
        return PluginRely.getTask(type);
    }

    /** Starts the tasks of the types listed (comma separated); callback is told of progress. */
    public synchronized void startTasks(String types, Object callback) {
        mStarted = types == null ? "" : types;
        mCallback = callback;
        if (mStarted.isEmpty()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        map.put("types", mStarted);
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL_GOLD_TASKS + UrlQuery.toQueryString(map, "usr")),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public void onHttpEvent(int event, Object result, Object... obj) {
                        if (event != HttpEvent.EVENT_STRING) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(String.valueOf(result));
                            JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
                            JSONArray tasks = body == null ? null : body.optJSONArray("tasks");
                            for (int i = 0; tasks != null && i < tasks.length(); i++) {
                                PluginRely.putTask(parseTask(tasks.getJSONObject(i)));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /** A task of the answer: the red envelopes (30 detail page, 31 chapter end) as RedEnvelopesTask. */
    static GoldTasknd parseTask(JSONObject json) {
        int type = json.optInt("type");
        GoldReadEndBubbleTask task = type == 30 || type == 31 ? new RedEnvelopesTask() : new GoldReadEndBubbleTask();
        task.setType(type);
        task.setTotalCount(json.optInt("totalCount"));
        task.setRemainCount(json.optInt("remainCount"));
        task.setShowName(json.optString("showName"));
        task.setContent(json.optString("content"));
        task.setExtension(Extension.parseJSON(json.optJSONObject("extension")));
        JSONArray configs = json.optJSONArray("configs");
        for (int i = 0; configs != null && i < configs.length(); i++) {
            JSONObject item = configs.optJSONObject(i);
            Config config = new Config();
            config.awardType = item.optString("awardType");
            config.coin = item.optInt("coin");
            config.weight = item.optInt("weight");
            task.addConfig(config);
        }
        task.createAward();
        return task;
    }

    public synchronized void cancelTask() {
        mStarted = "";
    }

    public synchronized void clearCallback() {
        mCallback = null;
    }
}
