package com.torbedor.app.tech.trace

import android.util.Log
import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.TraceEvent

/**
 * 内部埋点
 */
sealed class InternalTrace(
    tr: Throwable,
    eventName: String,
    @SerializedName("msg")
    val msg: String? = tr.message,
    @SerializedName("stack_trace")
    val stackTrace: String? = Log.getStackTraceString(tr)
) : TraceEvent(eventName)
