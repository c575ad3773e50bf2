package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * Invisible trampoline for notification buttons: reports the event carried in the intent
 * ("eventId" with the JSON "eventData"), opens "jumpUrl" and finishes. jumpType 1 opens the URL
 * outside the app (browser or other app); any other type opens it inside the app.
 */
public class EventActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            track(intent.getStringExtra("eventId"), intent.getStringExtra("eventData"));
            jump(intent.getIntExtra("jumpType", 0), intent.getStringExtra("jumpUrl"));
        }
        finish();
    }

    private void track(String eventId, String eventData) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        JSONObject properties;
        try {
            properties = TextUtils.isEmpty(eventData) ? new JSONObject() : new JSONObject(eventData);
        } catch (Exception e) {
            properties = new JSONObject();
        }
        SensorsDataHelper.trackEvent2(eventId, properties);
    }

    private void jump(int jumpType, String jumpUrl) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        if (jumpType == 1) {
            try {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(view);
            } catch (Exception e) {
                // no app can open the link
            }
        } else {
            PluginRely.startActivityOrFragment(this, jumpUrl, null);
        }
    }
}
