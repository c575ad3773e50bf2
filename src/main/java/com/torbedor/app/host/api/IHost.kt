package com.torbedor.app.host.api

import android.content.Context

/**
 * What the host app tells its modules about itself. The app provides it as the object
 * com.torbedor.app.provider.Host.
 */
interface IHost {
    fun getAppName(): String

    fun getAppNameSample(): String

    fun getDG(): Int

    fun getVersionCode(): Int

    fun getVersionName(): String

    fun isDebug(): Boolean

    fun getApplicationContext(): Context

    fun getInnerVersion(): Int

    /** Adds the app's common parameters to a request's query parameters. */
    fun updateUrlParams(params: MutableMap<String, String>)

    val channelId: String
}

private const val HOST_CLASS = "com.torbedor.app.provider.Host"

private val hostInstance: IHost by lazy {
    // The provider object is private to its file, so it is reached through its INSTANCE field.
    val field = Class.forName(HOST_CLASS).getDeclaredField("INSTANCE")
    field.isAccessible = true
    field.get(null) as IHost
}

/** The host app's IHost. */
fun host(): IHost = hostInstance
