/*
 * Immutable TraceEvent built with the label "app_init" and two long values fixed in the
 * constructor; Gson writes each value under the snake_case key in its @SerializedName.
 */
package com.torbedor.sls.tech;

import com.google.gson.annotations.SerializedName;

import com.torbedor.app.tech.trace.api.TraceEvent;

public final class AppInitEvent extends TraceEvent {

    /**
     * Values are stored as given, with no range check, so zero or negative values pass through
     * unchanged.
     */
    public AppInitEvent(long appCreateTime, long mainPageShowTime) {
        super("app_init");
        this.appCreateTime = appCreateTime;
        this.mainPageShowTime = mainPageShowTime;
    }

    @SerializedName("app_create_time")
    private final long appCreateTime;

    @SerializedName("main_page_show_time")
    private final long mainPageShowTime;

    public final long getAppCreateTime() {
        return appCreateTime;
    }

    public final long getMainPageShowTime() {
        return mainPageShowTime;
    }
}
