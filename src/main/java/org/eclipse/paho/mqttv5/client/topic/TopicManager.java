package org.eclipse.paho.mqttv5.client.topic;

import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.MqttSubscription;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's topic listeners. subscribe records a listener and answers the subscription to make at
 * the broker; dispatch hands an arrived message to the listeners whose filter matches its topic
 * (MQTT wildcards + and #).
 */
public class TopicManager {
    public static final int QOS = 1;

    private static final TopicManager INSTANCE = new TopicManager();

    private final Map<String, CopyOnWriteArrayList<ITopicListener>> listeners = new ConcurrentHashMap<>();

    public static TopicManager getInstance() {
        return INSTANCE;
    }

    /** Null for an empty topic; a listener already recorded for the topic is not added twice. */
    public MqttSubscription subscribe(String topic, ITopicListener listener) {
        if (topic == null || topic.isEmpty()) {
            return null;
        }
        CopyOnWriteArrayList<ITopicListener> list = listeners.get(topic);
        if (list == null) {
            listeners.putIfAbsent(topic, new CopyOnWriteArrayList<ITopicListener>());
            list = listeners.get(topic);
        }
        if (listener != null) {
            list.addIfAbsent(listener);
        }
        return new MqttSubscription(topic, QOS);
    }

    /** The subscriptions to make at the broker for every topic recorded so far. */
    public MqttSubscription[] subscriptions() {
        List<MqttSubscription> subscriptions = new ArrayList<>();
        for (String topic : listeners.keySet()) {
            subscriptions.add(new MqttSubscription(topic, QOS));
        }
        return subscriptions.toArray(new MqttSubscription[0]);
    }

    public void dispatch(String topic, MqttMessage message) {
        if (topic == null || message == null) {
            return;
        }
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        for (Map.Entry<String, CopyOnWriteArrayList<ITopicListener>> entry : listeners.entrySet()) {
            if (matches(entry.getKey(), topic)) {
                for (ITopicListener listener : entry.getValue()) {
                    listener.onMessage(payload);
                }
            }
        }
    }

    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if ("#".equals(f[i])) {
                return true;
            }
            if (i >= t.length || !("+".equals(f[i]) || f[i].equals(t[i]))) {
                return false;
            }
        }
        return f.length == t.length;
    }
}
