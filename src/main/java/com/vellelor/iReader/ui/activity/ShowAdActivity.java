package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Full-screen ad shown when the app returns from the background. No ad SDK is part of this
 * build, so the screen closes at once.
 */
public class ShowAdActivity extends Activity {

    /** When the start screen began, for the ad timing reports. */
    public static long welcomeStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
