package com.torbedor.app.track

/** A page that names itself in analytics events (page name and page type). */
interface ITrackPage {
    fun getPageName(): String?
    fun getPageType(): String?
}
