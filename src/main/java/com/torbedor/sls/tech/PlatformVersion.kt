package com.torbedor.sls.tech

/** An ad SDK (AdPlatform name) and the version of it bundled in the app. */
data class PlatformVersion(val platform: String, val version: String)
