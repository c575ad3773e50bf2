/*
 * Holds a process-wide map from interface class to implementation, and registers itself under IMgr
 * when the object is created.
 */
package com.torbedor.iReader.app.api

import com.dj.api.api.IMgr
import java.util.HashMap

/**
 * 获取API入口
 */
object ApiMgr : IMgr {

    private val services = HashMap<Class<*>, Any>()

    init {
        set(IMgr::class.java, this)
    }

    override fun <Api : Any?> get(cls: Class<Api>): Api? {
        // A class with nothing registered yields null; set replaces any earlier entry for the same
        // class.
        @Suppress("UNCHECKED_CAST")
        return services[cls] as? Api
    }

    override fun <Api : Any> set(cls: Class<Api>, api: Api) {
        services[cls] = api
    }

    override fun getVersion(): Int = 25152256
}
