/*
 * Mutable TraceEvent labelled "mqtt_connection" holding eight nullable string fields, each set
 * separately through its own setter after construction and serialized by Gson under the key in its
 * @SerializedName. Accessor names differ from field names: getConnectionUrl and setConnectionUrl
 * work on url, getConnectionCause on cause, and so on, while the JSON keys come only from the
 * annotations. Fields that are never set stay null.
 */
package com.torbedor.sls.tech;

import com.google.gson.annotations.SerializedName;

import com.torbedor.app.tech.trace.api.TraceEvent;

public final class MqttConnectionEvent extends TraceEvent {

    public MqttConnectionEvent() {
        super("mqtt_connection");
    }

    /**
     * Written as connection_url; reach it through getConnectionUrl and setConnectionUrl, not a
     * getUrl accessor.
     */
    @SerializedName("connection_url")
    @org.jetbrains.annotations.Nullable
    private String url;

    @SerializedName("connection_status")
    @org.jetbrains.annotations.Nullable
    private String status;

    @SerializedName("connection_msg")
    @org.jetbrains.annotations.Nullable
    private String msg;

    @SerializedName("connection_content")
    @org.jetbrains.annotations.Nullable
    private String content;

    @SerializedName("connection_localized_msg")
    @org.jetbrains.annotations.Nullable
    private String localizedMsg;

    /**
     * The cause is held as text, so a caller with an exception or other object has to turn it into
     * a String before calling setConnectionCause.
     */
    @SerializedName("connection_cause")
    @org.jetbrains.annotations.Nullable
    private String cause;

    /**
     * The disconnect code is stored as a String rather than a number, so a caller holding a
     * numeric code converts it before calling setDisconnectedCode.
     */
    @SerializedName("disconnected_code")
    @org.jetbrains.annotations.Nullable
    private String disconnectedCode;

    @SerializedName("disconnected_reason")
    @org.jetbrains.annotations.Nullable
    private String disconnectedReason;

    /**
     * Each getter below simply returns its field, so it returns null for any value no setter has
     * assigned.
     */
    @org.jetbrains.annotations.Nullable
    public final String getConnectionCause() {
        return cause;
    }

    @org.jetbrains.annotations.Nullable
    public final String getDisconnectedCode() {
        return disconnectedCode;
    }

    @org.jetbrains.annotations.Nullable
    public final String getConnectionContent() {
        return content;
    }

    @org.jetbrains.annotations.Nullable
    public final String getConnectionLocalizedMsg() {
        return localizedMsg;
    }

    @org.jetbrains.annotations.Nullable
    public final String getConnectionMsg() {
        return msg;
    }

    @org.jetbrains.annotations.Nullable
    public final String getDisconnectedReason() {
        return disconnectedReason;
    }

    @org.jetbrains.annotations.Nullable
    public final String getConnectionStatus() {
        return status;
    }

    @org.jetbrains.annotations.Nullable
    public final String getConnectionUrl() {
        return url;
    }

    /**
     * Setters accept null and overwrite the previous value without checks, so a later call
     * replaces an earlier one.
     */
    public final void setConnectionCause(@org.jetbrains.annotations.Nullable String str) {
        this.cause = str;
    }

    public final void setDisconnectedCode(@org.jetbrains.annotations.Nullable String str) {
        this.disconnectedCode = str;
    }

    public final void setConnectionContent(@org.jetbrains.annotations.Nullable String str) {
        this.content = str;
    }

    public final void setConnectionLocalizedMsg(@org.jetbrains.annotations.Nullable String str) {
        this.localizedMsg = str;
    }

    public final void setConnectionMsg(@org.jetbrains.annotations.Nullable String str) {
        this.msg = str;
    }

    public final void setDisconnectedReason(@org.jetbrains.annotations.Nullable String str) {
        this.disconnectedReason = str;
    }

    public final void setConnectionStatus(@org.jetbrains.annotations.Nullable String str) {
        this.status = str;
    }

    public final void setConnectionUrl(@org.jetbrains.annotations.Nullable String str) {
        this.url = str;
    }
}
