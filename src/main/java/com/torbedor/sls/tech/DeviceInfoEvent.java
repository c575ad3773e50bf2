/*
 * Mutable TraceEvent labelled "device_info" with three nullable string fields that start null and
 * are filled through setters after construction; Gson writes each field under the key in its
 * @SerializedName annotation.
 */
package com.torbedor.sls.tech;

import com.google.gson.annotations.SerializedName;

import com.torbedor.app.tech.trace.api.TraceEvent;

public final class DeviceInfoEvent extends TraceEvent {

    /**
     * The no-argument constructor leaves every field null, so any value meant to appear in the
     * event must be set before it is serialized.
     */
    public DeviceInfoEvent() {
        super("device_info");
    }

    @SerializedName("manufacturer")
    @org.jetbrains.annotations.Nullable
    private String manufacturer;

    /**
     * The JSON key comes only from the annotation, so renaming the Java field does not change the
     * serialized output.
     */
    @SerializedName("emotion_version")
    @org.jetbrains.annotations.Nullable
    private String emotionVersion;

    @SerializedName("oaid")
    @org.jetbrains.annotations.Nullable
    private String oaid;

    @org.jetbrains.annotations.Nullable
    public final String getEmotionVersion() {
        return emotionVersion;
    }

    @org.jetbrains.annotations.Nullable
    public final String getManufacturer() {
        return manufacturer;
    }

    @org.jetbrains.annotations.Nullable
    public final String getOaid() {
        return oaid;
    }

    public final void setEmotionVersion(@org.jetbrains.annotations.Nullable String str) {
        this.emotionVersion = str;
    }

    public final void setManufacturer(@org.jetbrains.annotations.Nullable String str) {
        this.manufacturer = str;
    }

    public final void setOaid(@org.jetbrains.annotations.Nullable String str) {
        this.oaid = str;
    }
}
