package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventUploadTask;
import com.torbedor.iReader.Platform.Collection.behavior.repair.KafkaEventRequest;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Behaviour event facade. Every event becomes a KafkaEventRequest. Real-time events are uploaded
 * at once; the others wait in memory and go out in one batch when the app moves to the
 * background. Nothing is uploaded until upload is enabled (after the privacy consent).
 */
public class BEvent {

    public static final String TOPIC_EVENT = "event";
    public static final String TOPIC_CLICK = "click";
    public static final String TOPIC_SHOW = "show";
    public static final String TOPIC_PUSH = "push";

    /** The oldest waiting events are dropped beyond this. */
    static final int MAX_PENDING = 500;

    private static final LinkedList<KafkaEventRequest> sPending = new LinkedList<>();
    private static volatile boolean sUploadEnabled;
    private static ExecutorService sExecutor;

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static void event(String eventId) {
        event(eventId, (Map<String, String>) null);
    }

    public static void event(String eventId, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("value", value);
        event(eventId, params);
    }

    public static void event(String eventId, int value) {
        event(eventId, String.valueOf(value));
    }

    /** A counting event; it waits for the next batch. */
    public static void event(String eventId, Map<String, String> params) {
        if (eventId == null) {
            return;
        }
        post(new KafkaEventRequest(eventId, TOPIC_EVENT, copy(params)), false, null);
    }

    public static void clickEvent(Map<String, String> data, boolean realTime, EventConfig config) {
        post(new KafkaEventRequest(TOPIC_CLICK, TOPIC_CLICK, copy(data)), realTime, config);
    }

    public static void showEvent(Map<String, String> data, boolean realTime, EventConfig config) {
        post(new KafkaEventRequest(TOPIC_SHOW, TOPIC_SHOW, copy(data)), realTime, config);
    }

    public static void pushEvent(Map<String, String> data) {
        post(new KafkaEventRequest(TOPIC_PUSH, TOPIC_PUSH, copy(data)), true, null);
    }

    /** Puts an event back in the queue, e.g. after a failed upload; it goes out with the next batch. */
    public static void postUcEvent(KafkaEventRequest event) {
        if (event != null) {
            enqueue(event);
        }
    }

    /** The app went to the background: send what has been waiting. */
    public static void onApplicationBackgroud() {
        flush();
    }

    /** Called once the user has agreed to collection; waiting events are sent at once. */
    public static void setUploadEnabled(boolean enabled) {
        sUploadEnabled = enabled;
        if (enabled) {
            flush();
        }
    }

    public static boolean isUploadEnabled() {
        return sUploadEnabled;
    }

    /** Events waiting for the next batch, oldest first. */
    public static List<KafkaEventRequest> getPendingEvents() {
        synchronized (sPending) {
            return new ArrayList<>(sPending);
        }
    }

    /** Sends all waiting events as one batch; if that fails they are queued again. */
    public static void flush() {
        if (!sUploadEnabled) {
            return;
        }
        final List<KafkaEventRequest> batch;
        synchronized (sPending) {
            if (sPending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(sPending);
            sPending.clear();
        }
        StringBuilder data = new StringBuilder("[");
        for (int i = 0; i < batch.size(); i++) {
            if (i > 0) {
                data.append(',');
            }
            data.append(batch.get(i).toJsonString());
        }
        data.append(']');
        EventConfig config = new EventConfig(new EventConfig.UploadListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public boolean onFail() {
                for (KafkaEventRequest event : batch) {
                    enqueue(event);
                }
                return true;
            }
        });
        execute(new EventUploadTask(data.toString(), config));
    }

    private static void post(KafkaEventRequest event, boolean realTime, EventConfig config) {
        if (realTime && sUploadEnabled) {
            execute(new EventUploadTask(event, config));
        } else {
            enqueue(event);
        }
    }

    private static void enqueue(KafkaEventRequest event) {
        synchronized (sPending) {
            sPending.add(event);
            while (sPending.size() > MAX_PENDING) {
                sPending.removeFirst();
            }
        }
    }

    private static synchronized void execute(Runnable task) {
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
        sExecutor.execute(task);
    }

    /** The caller may keep changing its map, so the event keeps its own copy. */
    private static Map<String, String> copy(Map<String, String> params) {
        return params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }
}
