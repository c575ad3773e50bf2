/*
 * Supplies fixed reporting values: a session id fetched once from SensorsDataHelper and then
 * reused, plus constant platform, app and product strings.
 */
package com.torbedor.sls.util

import com.torbedor.iReader.adThird.SensorsDataHelper

object ParamsKt {

    // Session 固定的值
    private val SESSION_ID by lazy {
        SensorsDataHelper.getSessionId()
    }

    fun getSessionId(): String {
        return SESSION_ID
    }

    fun getPlatform(): String {
        return "android"
    }

    fun getAppId(): String {
        return "zy4248ba"
    }

    fun getProductName(): String {
        return "DeJian_Speed"
    }
}
