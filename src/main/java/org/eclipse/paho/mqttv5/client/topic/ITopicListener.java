package org.eclipse.paho.mqttv5.client.topic;

/** Receives the payloads (UTF-8 text) of the messages on a subscribed topic. */
public interface ITopicListener {
    void onMessage(String message);
}
