/*
 * Mutable TraceEvent labelled "eid_parse_error" holding an int code and three nullable strings,
 * all set through setters after construction and serialized by Gson under the keys code, msg, type
 * and tag.
 */
package com.torbedor.sls.tech;

import com.google.gson.annotations.SerializedName;

import com.torbedor.app.tech.trace.api.TraceEvent;

public final class ParseErrorEvent extends TraceEvent {

    public ParseErrorEvent() {
        super("eid_parse_error");
    }

    /**
     * code is a primitive int, so an event whose code was never set carries 0 rather than null.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    @org.jetbrains.annotations.Nullable
    private String msg;

    @SerializedName("type")
    @org.jetbrains.annotations.Nullable
    private String type;

    @SerializedName("tag")
    @org.jetbrains.annotations.Nullable
    private String tag;

    public final int getCode() {
        return code;
    }

    @org.jetbrains.annotations.Nullable
    public final String getMsg() {
        return msg;
    }

    @org.jetbrains.annotations.Nullable
    public final String getType() {
        return type;
    }

    @org.jetbrains.annotations.Nullable
    public final String getTag() {
        return tag;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    /**
     * msg, type and tag accept null and keep the last value assigned.
     */
    public final void setMsg(@org.jetbrains.annotations.Nullable String str) {
        this.msg = str;
    }

    public final void setType(@org.jetbrains.annotations.Nullable String str) {
        this.type = str;
    }

    public final void setTag(@org.jetbrains.annotations.Nullable String str) {
        this.tag = str;
    }
}
