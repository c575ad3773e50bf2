/*
 * Trace event "exposure_bottom_tab" that stores the constructor's name as publish and its id as
 * bottom_id for Gson.
 */
package com.torbedor.sls.tech

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.TraceEvent

class ExposureBottomTrace constructor(name: String, id: String) : TraceEvent("exposure_bottom_tab") {

    @SerializedName("publish")
    val publish = name

    @SerializedName("bottom_id")
    val bottomId = id

}
