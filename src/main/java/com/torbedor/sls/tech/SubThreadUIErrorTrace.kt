/*
 * Trace event "sub_thread_ui_error" that holds msg, type and tag as private properties, which Gson
 * writes under the same names; explicit getters expose each one.
 */
package com.torbedor.sls.tech

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.TraceEvent

/**
 * 子线程操作UI监测
 */
data class SubThreadUIErrorTrace constructor(
    @SerializedName("msg") private val msg: String,
    @SerializedName("type") private val type: String,
    @SerializedName("tag") private val tag: String) : TraceEvent("sub_thread_ui_error") {

    fun getType(): String {
        return type
    }

    fun getMsg(): String {
        return msg
    }

    fun getTag(): String {
        return tag
    }

}
