/*
 * Provides the Honor push channel as a PushAgent2. register starts the Honor client in the main
 * process and asks for a token asynchronously. Only a non-empty token enables the channel; an
 * unsupported device, an empty or null token and a failed request all call switchToNextAgent.
 * Turn-on and turn-off requests made before the token arrives are remembered in two flags and
 * replayed once it does. reportToken then uploads the stored token under the "honor" channel name
 * and passes the outcome to PushManager.
 */
package com.torbedor.iReader.thirdplatform.push

import android.content.Context
import com.vellelor.iReaderFree.R
import com.heytap.msp.push.HeytapPushManager
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.message.data.ActionCallback
import com.torbedor.iReader.tools.LOG
import app.push.UmengPushAgent
import device.DeviceStatus

class HonorPushAgent() : PushAgent2() {
    // 只有当荣耀token未获取到，且调用turnOnNotificationCenter2()时，才会开启该变量
    private var turnOnPending = false

    // 只有当荣耀token未获取到，且调用turnOffNotificationCenter2()时，才会开启该变量
    private var turnOffPending = false

    // 荣耀token
    private var pushToken: String? = null

    // 是否已启用荣耀推送
    private var pushEnabled = false

    // 使用已有token直接启用荣耀通道
    internal constructor(pushToken: String) : this() {
        this.pushToken = pushToken
        // Marking the channel enabled here makes register return at once, so no new token is
        // requested for an agent built from an existing token.
        pushEnabled = true
    }

    override fun createAgent(): PushAgent2 {
        // The fallback is MiPushAgent when DeviceStatus.shouldUseMiPush() is true and
        // UmengPushAgent otherwise.
        return if (DeviceStatus.shouldUseMiPush()) {
            MiPushAgent()
        } else {
            UmengPushAgent()
        }
    }

    override fun getAppKey(): String {
        return APP.getString(R.string.app_key)
    }

    override fun register(context: Context) {
        if (pushEnabled) {
            return
        }
        LOG.I(TAG, "尝试使用荣耀通道")
        // A non-main process returns without calling switchToNextAgent, so no other agent takes
        // over there.
        if (!APP.isMainProcess()) {
            LOG.E(TAG, "当前进程不是主进程，不必初始化荣耀通道")
            return
        }

        val honorClient = HonorPushClient.getInstance()
        if (!honorClient.checkSupportHonorPush(APP.getAppContext())) {
            LOG.E(TAG, "当前设备不支持荣耀push通道，切换华为通道")
            switchToNextAgent()
            return
        }
        honorClient.init(APP.getAppContext(), true)
        LOG.E(TAG, "荣耀push初始化成功，准备获取token")
        // The token comes back later through this callback. Until then pushEnabled stays false, so
        // notification toggles made in the meantime are only recorded as pending.
        honorClient.getPushToken(object: HonorPushCallback<String> {
            override fun onSuccess(token: String?) {
                token?.let {
                    if (it.isEmpty()) {
                        LOG.I(TAG, "获取荣耀token成功，token为空，长度为0，尝试使用华为通道")
                        switchToNextAgent()
                    } else {
                        LOG.I(TAG, "获取荣耀token成功，token不为空，$it")
                        pushToken = it
                        pushEnabled = true
                        // Turn-off is checked first, so if both toggles were requested before the
                        // token arrived, only the turn-off is replayed. With neither pending,
                        // getPushStatus is called on HeytapPushManager instead.
                        if (turnOffPending) {
                            turnOffNotificationCenter2(context)
                        } else if (turnOnPending) {
                            turnOnNotificationCenter2(context)
                        } else {
                            HeytapPushManager.getPushStatus()
                        }
                        // Registration is announced and the status reported only after pushToken
                        // and pushEnabled are set, so both calls see an enabled channel.
                        PushManager.getInstance().onAgentRegistered()
                        PushReporter.getInstance().reportPushStatus()
                    }
                } ?: let {
                    LOG.I(TAG, "获取荣耀token成功，token为空，尝试使用华为通道")
                    switchToNextAgent()
                }
            }

            override fun onFailure(errorCode: Int, errorString: String) {
                LOG.I(TAG, "获取荣耀token失败，errorCode: $errorCode, 尝试使用华为通道")
                switchToNextAgent()
            }
        })
    }

    override fun reportToken(context: Context?, token: String?) {
        if (!pushEnabled) {
            return
        }


        // The stored pushToken is uploaded, and the token argument is not used.
        LOG.I(TAG, "通知服务端，使用荣耀通道，token为：$pushToken")
        PushReporter.getInstance().uploadAlias(getAppKey(), pushToken, getChannelName(), object: ActionCallback<Any?> {
            override fun onActionSuccess(data: Any?) {
                PushManager.getInstance().onAliasResult(this@HonorPushAgent, true)
                LOG.I(TAG, "通知服务端使用荣耀通道成功")
            }

            override fun onActionFailed(error: Any?) {
                // On failure the log adds the error text only when the error is a String, and
                // passes it as the throwable only when it is an Exception.
                PushManager.getInstance().onAliasResult(this@HonorPushAgent, false)
                LOG.E(TAG, "通知服务端使用荣耀通道失败" +
                        when (error) {
                            is String -> ":$error"
                            else -> ""
                        }, error as? Exception?)
            }
        })
    }

    override fun turnOnNotificationCenter2(context: Context) {
        if (!pushEnabled) {
            turnOnPending = true
            return
        }

        LOG.I(TAG, "打开荣耀通知栏状态")
        HonorPushClient.getInstance().turnOnNotificationCenter(TurnOnCallback())
    }

    override fun turnOffNotificationCenter2(context: Context) {
        if (!pushEnabled) {
            turnOffPending = true
            return
        }

        LOG.I(TAG, "关闭荣耀通知栏状态")
        HonorPushClient.getInstance().turnOffNotificationCenter(TurnOffCallback())
    }

    override fun getChannelId(): Int {
        // Together with the name "honor", this number identifies the channel; the name is also
        // what reportToken sends with the alias.
        return 12
    }

    override fun getChannelName(): String {
        return "honor"
    }

    companion object {
        const val TAG = "push_HonorPushAgent"
    }

}
