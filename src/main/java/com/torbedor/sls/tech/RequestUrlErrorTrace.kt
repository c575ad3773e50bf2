/*
 * Trace event "request_url_has_no_parameters" that carries an error location and parameter text.
 * Gson serializes them as error_location and parameters_ext, and read-only getters expose them.
 */
package com.torbedor.sls.tech

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.TraceEvent

class RequestUrlErrorTrace constructor(error_location: String, params: String) : TraceEvent("request_url_has_no_parameters") {

    /**
     * 出错的位置
     */
    @SerializedName("error_location")
    private val errorLocation = error_location

    @SerializedName("parameters_ext")
    private val paramsValue = params

    fun getErrorLocation(): String {
        return errorLocation
    }

    fun getParams(): String {
        return paramsValue
    }

}
