package com.torbedor.sls.util

import org.json.JSONObject

// Puts that skip a null value instead of removing the key, for building log properties.

fun JSONObject.putString(key: String, value: String?) {
    if (value != null) put(key, value)
}

fun JSONObject.putInt(key: String, value: Int) {
    put(key, value)
}

fun JSONObject.putLong(key: String, value: Long) {
    put(key, value)
}

fun JSONObject.putBoolean(key: String, value: Boolean) {
    put(key, value)
}
