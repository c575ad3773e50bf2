package com.torbedor.iReader.Plug;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * Host services a plugin may use: the app context, event reporting and the QR scanner.
 */
public interface IPlatform {

    Context getAPPContext();

    void event(String eventId, HashMap<String, String> params);

    void startCaptureActivity(Activity activity);
}
