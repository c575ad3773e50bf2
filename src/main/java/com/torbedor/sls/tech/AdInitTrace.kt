/*
 * Trace event named "ad_init"; Gson serializes the private ad source and type under ad_from and
 * type, and the two getters read them back.
 */
package com.torbedor.sls.tech

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.TraceEvent

data class AdInitTrace constructor(
    @SerializedName("ad_from") private val ad_from: String,
    @SerializedName("type") private val type: String
) : TraceEvent("ad_init") {

    fun getType(): String {
        return type
    }

    fun getAdFrom(): String {
        return ad_from
    }

}
