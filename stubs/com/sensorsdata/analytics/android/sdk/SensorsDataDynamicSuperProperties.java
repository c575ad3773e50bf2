package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

/** Stand-in for the Sensors Analytics SDK's dynamic super properties callback, which is not available here. */
public interface SensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
