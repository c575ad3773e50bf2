/*
 * Fixed configuration values: a module name, a plugin route builder ("eva" gives "/plugin/eva"),
 * API base URLs and platform identifiers.
 */
package com.torbedor.app

const val MODULE_EVA = "eva"

fun pluginRoute(pluginName: String) = "/plugin/$pluginName"

fun getURL_PHP_SANDBOX(): String {
    return "https://api-sandbox.example"
}

fun getURL_PHP(): String {
    return "https://api.example"
}

const val PLATFORM_ID = "501656"

//p29参数
fun getPLATFORM_APP_ID():String{ return "YOUR_PLATFORM_APP_ID"}
