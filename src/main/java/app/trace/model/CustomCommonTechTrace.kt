/*
 * Trace event of type common_trace that Gson serializes under the snake_case names; only tag and
 * secondTag are required, and the others default to empty or 0.
 */
package app.trace.model

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.TraceEvent

data class CustomCommonTechTrace(
    @SerializedName("tag") val tag: String,
    @SerializedName("second_tag") val secondTag: String,
    @SerializedName("third_tag") val thirdTag: String = "",
    @SerializedName("msg") val msg: String = "",
    @SerializedName("code") val code: Int = 0,
    @SerializedName("count") val count: Int = 0
) : TraceEvent("common_trace")
