package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/**
 * Opened by a tap on the read-recall notification: reports the tap and brings the app to the
 * front (its launch screen when it is not running), then closes itself.
 */
public class ReadRecallPushClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject json = new JSONObject();
            json.put("block", "item");
            json.put("position", "系统通知栏");
            json.put("content", "客户端通知栏PUSH");
            SensorsDataHelper.trackEvent2("click_Item", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launch);
        }
        finish();
    }
}
