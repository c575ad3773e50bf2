/*
 * Holds one process-wide flag in the companion object: recordAddJs sets it, resetAddJs clears it
 * and checkAddJs returns it, and each call also writes an error-level log line.
 */
package com.torbedor.iReader.ui.fragment

import com.torbedor.iReader.tools.LOG

class CountHelper {
    companion object {
        const val TAG = "CountHelper"
        private var addJsFlag = false
          fun recordAddJs() {
            addJsFlag = true
            LOG.E(TAG, "[WebView_Js]-isAddJs: record: true")
        }
         fun resetAddJs() {
            addJsFlag = false
            LOG.E(TAG, "[WebView_Js]-reset: record: false")
        }
         fun checkAddJs(): Boolean {
              LOG.E(TAG, "[WebView_Js]-isAddJs: remove: ${addJsFlag}")
            return addJsFlag
        }
    }
}
