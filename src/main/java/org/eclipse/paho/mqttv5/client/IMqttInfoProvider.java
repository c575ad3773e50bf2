package org.eclipse.paho.mqttv5.client;

/** The account the MQTT connection logs in with. */
public interface IMqttInfoProvider {
    String clientId();

    String username();

    String password();
}
