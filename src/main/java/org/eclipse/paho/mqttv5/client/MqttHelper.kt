/*
 * Keeps one process-wide MQTT v5 client, connects it from a stored configuration, and hands
 * incoming messages to TopicManager. init or switchAccount stores the config. connectMQTT2Thread
 * then checks it with isLegal and, inside a coroutine, calls isMQTTConnectOK and then
 * connectMQTTInner, which builds options, installs callbacks and blocks until the connect
 * finishes. The shared state is the client, the config and the isConnecting flag; startConnect
 * sets the flag, and completion, disconnect and the error path clear it. A main-looper Handler
 * checks every 20 seconds and reconnects while the app is in the foreground, and close clears the
 * config so later checks fail isLegal.
 */
package org.eclipse.paho.mqttv5.client

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.GridBookShelfAdapter
import com.torbedor.iReader.module.proxy.CommonProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

import condition.BooleanBranch
import condition.ElseRunBranch
import condition.NoElseBranch

import java.util.HashMap

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.eclipse.paho.mqttv5.client.topic.ITopicListener
import org.eclipse.paho.mqttv5.client.topic.TopicManager
import org.eclipse.paho.mqttv5.common.AppUtil
import org.eclipse.paho.mqttv5.common.CommonActivityLifecycleCallbacks
import org.eclipse.paho.mqttv5.common.MqttException
import org.eclipse.paho.mqttv5.common.MqttMessage
import org.eclipse.paho.mqttv5.common.packet.MqttProperties

/**
 * @Description mqtt助手
 */
class MqttHelper {

    companion object {
        const val TAG = "MQTT_Helper"
        
        /**
         * Shared by every call path; it stays null until the first connectMQTTInner and becomes
         * null again after close.
         */
        @Volatile
        internal var sMqttAsyncClient: MqttAsyncClient? = null
        /**
         * Stops connectMQTTInner from starting a second attempt while one is in flight.
         * startConnect sets it, and endConnect clears it from the callbacks, the connect listener
         * and the error path.
         */
        @Volatile
        internal var isConnecting = false
        /**
         * Set by connectAndRegister and cleared by close; while it is null, isLegal returns false,
         * so the polling loop and subscribe calls do not connect.
         */
        @Volatile
        private var sMqttInitConfig: IMqttInitConfig? = null
        /**
         * Created once by registerCallback, then unregistered and reset to null by close.
         */
        private var sLifecycleCallbacks: CommonActivityLifecycleCallbacks? = null

        /**
         * Identifies the periodic connection check; removeMessages uses it so that only one check
         * is queued at a time.
         */
        private const val MSG_CHECK_CONNECT = 22528
        /**
         * Runs on the main looper. Each check message calls scheduleCheckMqttConnectAndNow, which
         * posts the next check, so after the first post the check repeats every 20 seconds.
         */
        private val sHandler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_CHECK_CONNECT -> {
                        LOG.E(TAG, "handleMessage: 间隔20秒, start checkMqttConnect")
                        scheduleCheckMqttConnectAndNow()
                    }
                }
            }
        }

        /**
         * Created on first use and passed to every GlobalScope launch here, so an exception thrown
         * inside those coroutines is only logged.
         */
        private val sExceptionHandler: CoroutineExceptionHandler by lazy { 
            CoroutineExceptionHandler { _, throwable ->
                LOG.e(throwable)
            }
        }

        internal fun connectMQTTInner() {
            try {
                // Checked before startConnect sets the flag; a caller that arrives while it is set
                // returns without trying to connect.
                if (isConnecting) {
                    LOG.E(TAG, "connectMQTTInner: 连接中，不再重复发起")
                    return
                }
                startConnect()
                // Uses the configured URI when it is non-empty; otherwise it picks one of two
                // fixed URIs according to isTest.
                val serverURI = sMqttInitConfig!!.serverURI.takeIf { it.isNullOrEmpty().not() } ?: if (sMqttInitConfig!!.isTest) "ws://mqtt-proxy.test.example/proxy/open/connect" else "wss://mqtt-proxy.example/proxy/open/connect"
                val clientId = sMqttInitConfig!!.mqttInfoProvider.clientId()
                LOG.E(TAG, "connectMQTTInner: start collecting j : ${sMqttInitConfig!!.mqttInfoProvider.username()}")
                // Options are rebuilt on every attempt, so the provider's current client ID,
                // username and password are read each time.
                val options = MqttConnectionOptionsBuilder()
                    .serverURI(serverURI)
                    .clientId(clientId)
                    .automaticReconnect(sMqttInitConfig!!.isAutomaticReconnect)
                    .setCustomWebSocketHeaders(sMqttInitConfig!!.customWebSocketHeaders)
                    .cleanStart(sMqttInitConfig!!.isCleanStart)
                    .connectionTimeout(sMqttInitConfig!!.connectionTimeout)
                    // 设置心跳间隔
                    .keepAliveInterval(sMqttInitConfig!!.keepAliveInterval)
                    .username(sMqttInitConfig!!.mqttInfoProvider.username())
                    .password(sMqttInitConfig!!.mqttInfoProvider.password().toByteArray())
                    .build()
                options.customWebSocketHeaders = options.customWebSocketHeaders
                
                // The client is created only once and reused by later attempts until close sets it
                // back to null.
                if (sMqttAsyncClient == null) {
                    val sender = HandlerPingSender()
                    sMqttAsyncClient = MqttAsyncClient(
                        serverURI, // 服务器地址
                        clientId, // 客户端ID
                        null,
                        sender, // 心跳发送器
                        null
                    )
                    LOG.E(TAG, "Connecting to broker -- $serverURI")
                }
                // Each call replaces the callback on the shared client. connectComplete also fires
                // on automatic reconnects, so it re-subscribes the common topics and the other
                // registered ones each time.
                sMqttAsyncClient!!.setCallback(object : MqttCallback {
                    override fun disconnected(disconnectResponse: MqttDisconnectResponse?) {
                        LOG.E(TAG, "disconnected: $disconnectResponse")
                        // Clearing the flag lets the next check or subscribe call start a new
                        // connection.
                        endConnect()
                    }

                    override fun mqttErrorOccurred(exception: MqttException?) {
                        LOG.E(TAG, "mqttErrorOccurred: $exception")
                    }

                    override fun messageArrived(topic: String?, message: MqttMessage?) {
                        LOG.E(TAG, "messageArrived: $topic")
                        TopicManager.getInstance().dispatch(topic, message)
                    }

                    override fun deliveryComplete(token: IMqttToken?) {
                    }

                    override fun connectComplete(reconnect: Boolean, uri: String?) {
                        LOG.E(TAG, "connectComplete: reconnect = $reconnect")
                        endConnect()
                        subscribeCommon()
                        // Topics registered while not connected are subscribed at the broker here.
                        // Retain handling 1 sends retained messages only for a new subscription, so
                        // the common topics just subscribed do not get theirs twice.
                        runCatching {
                            sMqttAsyncClient!!.subscribe(TopicManager.getInstance().subscriptions().onEach { it.retainHandling = 1 })
                        }.exceptionOrNull() ?.let {
                            LOG.E(TAG, "subscribe: $it")
                            LOG.e(it)
                        }
                    }

                    override fun authPacketArrived(reasonCode: Int, properties: MqttProperties?) {
                    }
                })
                // onFailure leaves isConnecting set. A failed connect makes waitForCompletion
                // throw, and the catch block then clears the flag and schedules a retry.
                val connect = sMqttAsyncClient!!.connect(options, null, object : MqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        LOG.E(TAG, "connect: onSuccess")
                        endConnect()
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        LOG.E(TAG, "connect: onFailure $exception")
                    }
                })
                LOG.E(TAG, "end connect ... ")
                // Blocks the current thread until the connect token completes, which is why the
                // public entry points run this inside a GlobalScope coroutine.
                connect.waitForCompletion()
                // 发布一条消息
                val message = MqttMessage("发布的消息".toByteArray())
                message.setQos(1)
                sMqttAsyncClient!!.publish("发布的topic", message).waitForCompletion()
            } catch (e: Exception) {
                // Any exception from building options, connecting or publishing ends up here. The
                // flag is cleared so a later check can try again, and a new check is posted 20
                // seconds out.
                LOG.E(TAG, "connection msg: ${e.message}, loc: ${e.localizedMessage}, cause: ${e.cause}")
                endConnect()
                scheduleCheckMqttConnect("连接异常")
                LOG.e(e)
            }
        }

        /**
         * Checks, in order, network availability, the config, its info provider, and non-empty
         * clientId, username and password; the first failing check logs and yields false. Example:
         * with the network up and a config whose username is empty, the result is false after the
         * username log line, and the password is never read.
         */
        private fun isLegal() = if (Util.isNetWorkAvailable(APP.getAppContext())) {
            if (sMqttInitConfig == null) {
                LOG.E(TAG, "connectMQTTInner: Mqtt配置为空 -> IMqttInitConfig is null, return")
                false
            } else {
                val mqttInfoProvider: IMqttInfoProvider? = sMqttInitConfig!!.mqttInfoProvider
                if (mqttInfoProvider != null) {
                    if (TextUtils.isEmpty(mqttInfoProvider.clientId())) {
                        LOG.E(TAG, "connectMQTTInner: clientId is null, return")
                        false
                    } else if (TextUtils.isEmpty(mqttInfoProvider.username())) {
                        LOG.E(TAG, "connectMQTTInner: username is null, return")
                        false
                    } else if (TextUtils.isEmpty(mqttInfoProvider.password())) {
                        LOG.E(TAG, "connectMQTTInner: token is null, return")
                        false
                    } else {
                        true
                    }
                } else {
                    LOG.E(TAG, "connectMQTTInner: Mqtt信息为空 -> IMqttInfoProvider is null, return")
                    false
                }
            }
        } else {
            LOG.E(TAG, "connectMQTTInner: run: 应用网络无连接")
            false
        }

        internal fun endConnect() {
            isConnecting = false
        }

        private fun startConnect() {
            isConnecting = true
        }

        /**
         * Returns true when the client is connecting or connected, so callers skip
         * connectMQTTInner in those states.
         */
        internal fun isMQTTConnectOK(): Boolean {
            if (sMqttAsyncClient == null) {
                LOG.E(TAG, "isMQTTConnectOK: MqttAsyncClient is null, return false")
                return false
            }
            return if (sMqttAsyncClient!!.isConnecting) {
                LOG.E(TAG, "isMQTTConnectOK: 正在连接中, 不再发起连接")
                true
            } else {
                if (!sMqttAsyncClient!!.isConnected) {
                    // When the client is neither connecting nor connected, the flag is cleared and
                    // the client's reconnect cycle is stopped before returning false. This way a
                    // stale isConnecting value cannot block the caller's connectMQTTInner.
                    endConnect()
                    LOG.E(TAG, "isMQTTConnectOK: 未连接, 发起连接，并重置开关状态：$isConnecting")
                    runCatching { sMqttAsyncClient!!.stopReconnectCycle() }.exceptionOrNull() ?.let {
                        LOG.e(it)
                    }
                    false
                } else if (sMqttAsyncClient!!.isConnected) {
                    // If the client is connected but its ping sender has nothing scheduled, the
                    // ping sender is started again so keep-alive pings continue.
                    if (!sMqttAsyncClient!!.pingSender.hasScheduled()) {
                        LOG.E(TAG, "isMQTTConnectOK: (hasScheduled - false) 连接正常, 不再发起连接")
                        sMqttAsyncClient!!.pingSender.start()
                    } else {
                        LOG.E(TAG, "isMQTTConnectOK: (hasScheduled - true) 连接正常, 不再发起连接")
                    }
                    true
                } else {
                    LOG.E(TAG, "isMQTTConnectOK: 连接状态未知, 尝试发起连接")
                    false
                }
            }
        }

        /**
         * Unregisters the lifecycle callbacks, drops the config, then disconnects, closes and
         * clears the client. A disconnect error is logged and closing still goes on; any other
         * exception skips the rest of the block and is only logged.
         */
        @JvmOverloads
        fun close(force: Boolean = false) {
            runCatching {
                sLifecycleCallbacks?.let {
                    LOG.E(TAG, "close: 取消页面监听")
                    IreaderApplication.getInstance().unregisterActivityLifecycleCallbacks(it)
                }
                sLifecycleCallbacks = null
                // With the config gone, isLegal returns false, so queued checks and later
                // subscribe calls no longer connect.
                sMqttInitConfig = null
                if (sMqttAsyncClient == null) {
                    LOG.E(TAG, "close: MqttAsyncClient对象为空，无需断开连接，关闭服务")
                } else {
                    runCatching { sMqttAsyncClient!!.disconnect() }.exceptionOrNull() ?.let {
                        LOG.e(it)
                    }
                    sMqttAsyncClient!!.close(force)
                    endConnect()
                    LOG.E(TAG, "close: MqttAsyncClient，断开连接，关闭服务")
                }
                sMqttAsyncClient = null
                GlobalScope.cancel()
            }.exceptionOrNull() ?.let {
                LOG.e(it)
            }
        }

        /**
         * Creates the callbacks object only once but registers it on every call; close unregisters
         * it and resets it to null.
         */
        private fun registerCallback() {
            AppUtil.initDebug(IreaderApplication.getInstance())
            if (sLifecycleCallbacks == null) {
                sLifecycleCallbacks = object : CommonActivityLifecycleCallbacks() {}
            }
            IreaderApplication.getInstance().registerActivityLifecycleCallbacks(sLifecycleCallbacks)
        }

        /**
         * Removing any pending check first keeps at most one in the queue. For example, calls at 0
         * s and 5 s leave a single check at 25 s.
         */
        internal fun scheduleCheckMqttConnect(msg: String) {
            LOG.E(TAG, "scheduleCheckMqttConnect: $msg，发送20S后重连消息")
            sHandler.removeMessages(MSG_CHECK_CONNECT)
            sHandler. sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 20 * 1000L)
        }

        /**
         * isLegal runs on the calling thread, while the state check and the blocking connect run
         * in a GlobalScope coroutine.
         */
        fun connectMQTT2Thread() {
            val legal = isLegal()
            if (legal) {
                GlobalScope.launch(sExceptionHandler) {
                    val connectOk = isMQTTConnectOK()
                    if (!connectOk) {
                        connectMQTTInner()
                        NoElseBranch(connectOk)
                    } else {
                        ElseRunBranch(connectOk)
                    }
                }
                NoElseBranch(legal)
            } else {
                ElseRunBranch(legal)
            }
        }

        /**
         * Posts the next check before doing anything else, so the loop keeps running even when
         * isLegal fails or the app is in the background. A connect is tried only when the config
         * is valid, the app is in the foreground and isMQTTConnectOK returns false.
         */
        internal fun scheduleCheckMqttConnectAndNow() {
            LOG.E(TAG, "scheduleCheckMqttConnectAndNow: 发送20S后重连消息")
            sHandler.removeMessages(MSG_CHECK_CONNECT)
            sHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 20 * 1000L) // 20S
            val legal = isLegal()
            if (legal) {
                GlobalScope.launch(sExceptionHandler) {
                    if (CommonActivityLifecycleCallbacks.isAppForeground()) {
                        LOG.E(TAG, "scheduleCheckMqttConnectAndNow: 应用前台，发起连接")
                        val connectOk = isMQTTConnectOK()
                        if (!connectOk) {
                            connectMQTTInner()
                            NoElseBranch(connectOk)
                        } else {
                            ElseRunBranch(connectOk)
                        }
                    } else {
                        LOG.E(TAG, "scheduleCheckMqttConnectAndNow: 应用后台，不发起连接")
                    }
                }
                NoElseBranch(legal)
            } else {
                ElseRunBranch(legal)
            }
        }

        /**
         * Both topic names start with the APK package name. connectComplete calls this after every
         * connect and reconnect.
         */
        internal fun subscribeCommon() {
            subscribeInner(
                DeviceInfor.getApkPackageName() + "/common/common",
                ITopicListener { s ->
                    LOG.E(TAG, "common - messageArrived: $s")
                }
            )
            subscribeInner(
                DeviceInfor.getApkPackageName() + "/global/dialog",
                ITopicListener { s ->
                    LOG.E(TAG, "dialog - messageArrived: $s")
                    // The dialog payload is saved under SP_MQTT_DIALOG_DATA before the proxy is
                    // asked to parse it. When no proxy is created nothing is saved, and any
                    // exception is caught and logged.
                    runCatching {
                        (ProxyFactory.createProxy<CommonProxy?>(CommonProxy::class.java)).let { proxy ->
                            if (null != proxy) {
                                SPHelper.getInstance().putString("SP_MQTT_DIALOG_DATA", s)
                                val b = Bundle()
                                b.putString("transact_command", "parse_mqtt_dialog_data")
                                proxy.transact(b, null)
                                LOG.E(TAG, "subscribe: global dialog save success")
                            }
                        }
                    }.apply {
                        if (isFailure) {
                            LOG.E(TAG, "subscribe: global dialog save data error")
                        }
                    }
                }
            )
        }
        
        /**
         * Does nothing when no client exists yet.
         */
        fun setClientId(clientId: String?) {
            sMqttAsyncClient?.setClientId(clientId)
        }

        /**
         * Closing with force and then calling init rebuilds the config and reconnects, so the
         * provider's new credentials are used; before the first init there is nothing to switch.
         */
        fun switchAccount() {
            if (sMqttInitConfig == null) {
                LOG.E(TAG, "switchAccount: 配置信息为空，尚未发起初始化，信息无需切换")
            } else {
                LOG.E(TAG, "switchAccount: start")
                close(true)
                init()
            }
        }

        /**
         * Registers the listener with TopicManager. Only when that returns a subscription does it
         * either subscribe at the broker right away or start a connection, and the connection path
         * can block in connectMQTTInner.
         */
        internal fun subscribeInner(topic: String?, topicListener: ITopicListener?) {
            TopicManager.getInstance().subscribe(topic, topicListener)?.let {
                if (isMQTTConnectOK()) {
                    runCatching {
                        sMqttAsyncClient!!.subscribe(it.topic, it.qos)
                        LOG.E(TAG, "subscribe: success")
                    }.exceptionOrNull() ?.let {
                        LOG.E(TAG, "subscribe: $it")
                        LOG.e(it)
                    }
                } else {
                    // When not connected, this starts a connection instead of subscribing to the
                    // broker here. The TopicManager registration above is already done, and
                    // connectComplete subscribes the registered topics at the broker.
                    LOG.E(TAG, "subscribe: run: start connectMQTT")
                    val legal = isLegal()
                    if (legal) {
                        connectMQTTInner()
                        NoElseBranch(legal)
                    } else {
                        ElseRunBranch(legal)
                    }
                }
            }
        }

        /**
         * Runs subscribeInner in a GlobalScope coroutine because it can block on a connect.
         */
        fun subscribe(topic: String?, topicListener: ITopicListener?) {
            GlobalScope.launch(sExceptionHandler) {
                subscribeInner(topic, topicListener)
            }
        }

        /**
         * Returns early below Android 7.0. Otherwise it builds a config, carrying a fixed X-App-Id
         * WebSocket header, only when GridBookShelfAdapter reports MQTT as enabled.
         */
        fun init() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LOG.E(TAG, "init: android7.0 以下不支持")
                return
            }
            
            val enabled = GridBookShelfAdapter.isMqttEnabled()
            val branch: BooleanBranch = if (enabled) {
                val builder = IMqttInitConfig.Builder()
                val headers = HashMap<String, String>()
                headers["X-App-Id"] = "YOUR_APP_ID"
                builder.setCustomWebSocketHeaders(headers)
                val config = builder.build()
                connectAndRegister(config)
                NoElseBranch(enabled)
            } else {
                ElseRunBranch(enabled)
            }
            branch.otherwise { }
        }
        
        /**
         * Starts the 20-second polling loop after init even when init stored no config; each check
         * then fails isLegal and only posts the next one.
         */
        fun init2schedule() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LOG.E(TAG, "init: android7.0 以下不支持")
                return
            }
            init()
            scheduleCheckMqttConnect("长连接配置开启，开启定时轮训")
        }

        /**
         * The config is stored before connectMQTT2Thread because isLegal reads it; the lifecycle
         * callbacks are registered after the connection has been launched.
         */
        private fun connectAndRegister(mqttInitConfig: IMqttInitConfig) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LOG.E(TAG, "init: android7.0 以下不支持")
                return
            }
            LOG.E(TAG, "init: start initialization")
            sMqttInitConfig = mqttInitConfig
            connectMQTT2Thread()
            registerCallback()
        }
    }
}
