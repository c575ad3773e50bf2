package com.torbedor.sls

import com.torbedor.app.tech.trace.SlsTechTraceReporter

/**
 * Stand-in for the request to the Aliyun SLS log service, which is not available here: every
 * batch is answered as not sent.
 */
class SlsRequest : SlsTechTraceReporter.NetRequest {
    override fun send(logs: String, callback: (resultCode: Int, reqId: String, errorMessage: String) -> Unit) {
        callback(-1, "", "SLS not available")
    }
}
