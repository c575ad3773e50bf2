/*
 * Builds the JSON for a topic-based event: a root object holding the topic, the current time as
 * text, "public_params" filled from account and device state, and "params" copied from the
 * caller's map. buildEventJson reads all of these values on each call, so repeated calls give
 * fresh times and device values. EventUploadTask uses it in JSON mode, and toJsonString serializes
 * the same object.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KafkaEventRequest extends EventRequest {

    private String                  topic;

    private Map<String, String>     params;

    public KafkaEventRequest(String event, String topic, Map<String, String> params) {
        super(event);
        this.topic = topic;
        this.params = params;
    }
    
    
    /**
     * Uses "kafka" as the event name passed to EventRequest.
     */
    public KafkaEventRequest(String topic, Map<String, String> params) {
        this("kafka", topic, params);
    }

    /**
     * Skips entries with an empty key or a null value, and a null or empty map yields {}. A
     * JSONException stops the copy and returns the entries added so far.
     */
    private JSONObject buildParams() {
        JSONObject paramsObj = new JSONObject();
        try {
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        paramsObj.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonArrForBizParams::" + e);
        }
        return paramsObj;
    }

    /**
     * Each key is put in order; if a put throws, the keys before it remain and the rest are
     * missing. version_code and app_platform are fixed constants, not read from the device.
     */
    private JSONObject buildPublicParams() {
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("user_id", Account.getInstance().getUserName());
            paramsObj.put("device_id", DeviceInfoUtil.getDeviceId(BEvent.getAppContext()));
            paramsObj.put("inner_version", DeviceInfoUtil.getInnerVersion(BEvent.getAppContext()));
            paramsObj.put("version_code", String.valueOf(25152256));
            paramsObj.put("channel_id", Device.channelId);
            paramsObj.put("app_platform", "501656");
            paramsObj.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            paramsObj.put("app_package", DeviceInfor.getApkPackageName());
            paramsObj.put("sim_num", DeviceInfoUtil.getSimNum(BEvent.getAppContext()));
            paramsObj.put("sim_type", DeviceInfoUtil.getSimType(BEvent.getAppContext()));
            paramsObj.put("screen_size", DeviceInfoUtil.getScreenSize(BEvent.getAppContext()));
            paramsObj.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            paramsObj.put("oper_sys_rom", DeviceInfor.getRomId());
            // Concatenating with "" turns the network value into a string.
            paramsObj.put("network", DeviceInfor.getNetAndApnType(BEvent.getAppContext()) + "");
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonObjForPublicParams fail::" + e);
        }
        return paramsObj;
    }


    @Override
    public String toJsonString() {
        return buildEventJson().toString();
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    JSONObject buildEventJson() {
        // A new formatter is made per call, so nothing is shared between threads. The time has
        // second precision in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(System.currentTimeMillis());
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("topic", topic);
            rootObj.put("time", date);
            rootObj.put("public_params", buildPublicParams());
            rootObj.put("params", buildParams());
        } catch (JSONException e) {
            LOG.E("UserCenter", "prepareEventJSON::" + e);
        }
        return rootObj;
    }
}
