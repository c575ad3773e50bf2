/*
 * Internal trace for a failed access request; it serializes a failure count alongside the
 * throwable's message and stack trace.
 */
package com.torbedor.app.tech.trace

import com.google.gson.annotations.SerializedName

class AccessRequestFailTrace(
    @SerializedName("fail_count") val failCount: Int,
    tr: Throwable,
) :
    InternalTrace(tr, "tech_trace_access_request_fail")
