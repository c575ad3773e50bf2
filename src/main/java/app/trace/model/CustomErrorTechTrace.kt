/*
 * Trace event of type custom_error; Gson writes errMsg and errCode under the keys msg and code,
 * and no field has a default.
 */
package app.trace.model

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.TraceEvent

data class CustomErrorTechTrace(
    @SerializedName("tag") val tag: String,
    @SerializedName("second_tag") val secondTag: String,
    @SerializedName("msg") val errMsg: String,
    @SerializedName("code") val errCode: Int
) : TraceEvent("custom_error")
