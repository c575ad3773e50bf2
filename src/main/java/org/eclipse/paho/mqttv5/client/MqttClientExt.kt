package org.eclipse.paho.mqttv5.client

import org.eclipse.paho.mqttv5.client.internal.ClientComms

/*
 * Client members MqttHelper uses that paho 1.2.5 keeps private; reached through the client's
 * own fields and methods.
 */

private fun Any.privateField(owner: Class<*>, name: String): Any? {
    val field = owner.getDeclaredField(name)
    field.isAccessible = true
    return field.get(this)
}

/** Sets the headers on the options this builder will build. */
fun MqttConnectionOptionsBuilder.setCustomWebSocketHeaders(headers: Map<String, String>?): MqttConnectionOptionsBuilder {
    if (headers != null) {
        (privateField(MqttConnectionOptionsBuilder::class.java, "mqttConnectionOptions") as MqttConnectionOptions)
            .customWebSocketHeaders = headers
    }
    return this
}

/** True while a connect is in progress. */
val MqttAsyncClient.isConnecting: Boolean
    get() = (privateField(MqttAsyncClient::class.java, "comms") as ClientComms?)?.isConnecting ?: false

/** The ping sender the client was built with (MqttHelper always passes a HandlerPingSender). */
val MqttAsyncClient.pingSender: HandlerPingSender
    get() = privateField(MqttAsyncClient::class.java, "pingSender") as HandlerPingSender

/** Stops the automatic reconnect timer, if one is running. */
fun MqttAsyncClient.stopReconnectCycle() {
    val method = MqttAsyncClient::class.java.getDeclaredMethod("stopReconnectCycle")
    method.isAccessible = true
    method.invoke(this)
}

/** The client id is given to MqttAsyncClient itself; the options have none, so this only chains. */
@Suppress("UNUSED_PARAMETER")
fun MqttConnectionOptionsBuilder.clientId(clientId: String?): MqttConnectionOptionsBuilder = this
