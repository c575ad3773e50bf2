package com.torbedor.iReader.Platform.Collection.behavior.repair;

import org.json.JSONObject;

/** One analytics event, named by its event, that can be written as JSON for upload. */
public abstract class EventRequest {

    protected final String event;

    public EventRequest(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public abstract String toJsonString();

    abstract JSONObject buildEventJson();
}
