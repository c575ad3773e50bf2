/*
 * Queues finished coin tasks and sends them in one JSON POST. Feature ids come in through
 * addFeatureTask and timer records through addReadTime. uploadTasks copies both under this
 * object's lock, posts the body on a TaskDispatcher thread, and removes the copied entries only on
 * HTTP 200. While a post is in flight, further calls send nothing.
 */
package com.torbedor.iReader.task;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.threadpool.TaskDispatcher;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects finished coin tasks (features used, reading time) and uploads them together.
 */
public class TaskMgr {

    private static final String TAG = "TaskMgr";
    private static final String URL_TASK_UPLOAD = URL.URL_BASE_PHP + "/api/task/upload";
    private static final int TIMEOUT = 15000;

    private static final TaskMgr INSTANCE = new TaskMgr();

    /**
     * A set, so a feature done several times between uploads is sent once, in first-added order.
     */
    private final Set<Integer> featureTasks = new LinkedHashSet<>();
    private final List<JSONObject> readTimes = new ArrayList<>();
    /**
     * Set when a snapshot is taken and cleared when its post returns.
     */
    private boolean uploading;

    public static TaskMgr getInstance() {
        return INSTANCE;
    }

    /** A feature task (e.g. searching in a book, listening) was done; it goes out with the next upload. */
    public synchronized void addFeatureTask(int featureId) {
        featureTasks.add(featureId);
    }

    /** Reading time of one timer, in milliseconds since its base. */
    synchronized void addReadTime(JSONObject record) {
        readTimes.add(record);
    }

    /** Sends what is pending; entries stay pending if the upload fails. */
    public void uploadTasks() {
        final JSONObject body;
        final List<Integer> sentFeatures;
        final List<JSONObject> sentReads;
        synchronized (this) {
            if (uploading || (featureTasks.isEmpty() && readTimes.isEmpty())) {
                return;
            }
            uploading = true;
            // Copies are sent, so entries added while the request runs stay queued for the next
            // call.
            sentFeatures = new ArrayList<>(featureTasks);
            sentReads = new ArrayList<>(readTimes);
            body = new JSONObject();
            try {
                body.put("features", new JSONArray(sentFeatures));
                body.put("read_times", new JSONArray(sentReads));
            } catch (Exception e) {
                // Clearing the flag keeps a failed body build from blocking every later upload.
                uploading = false;
                return;
            }
        }
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                // The post runs outside the lock, so adding tasks is not held up by the network.
                boolean ok = post(URL.appendURLParam(URL_TASK_UPLOAD), body.toString());
                synchronized (TaskMgr.this) {
                    uploading = false;
                    if (ok) {
                        // On failure nothing is removed, and the same entries are sent again next
                        // time.
                        featureTasks.removeAll(sentFeatures);
                        readTimes.removeAll(sentReads);
                    }
                }
            }
        });
    }

    private static boolean post(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new java.net.URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any other status, such as 201 or 500, counts as a failed upload.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // Timeouts and connection errors end here as a failed upload.
            LOG.E(TAG, "upload failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
