package com.torbedor.sls.tech

/**
 * Ad SDKs told apart in technical traces; the names match the codes of
 * com.torbedor.iReader.adThird.AdPlatform where one exists.
 */
enum class AdPlatform(private val platformName: String) {
    UNKNOWN("Unknown"),
    QM("QM"),
    BD("BD"),
    UBIX("UBIX"),
    KS("KS"),
    CSJ("CSJ"),
    GDT("GDT"),
    TAKU("TAKU"),
    ZGHD("ZGHD"),
    RS("RS"),
    AL("AL"),
    FL("FL");

    fun getPlatformName(): String {
        return platformName
    }
}
