package com.torbedor.iReader.read.TtsNew;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Settings of the offline voice: the voice-data (dat) keys are kept per silent resource, so each
 * resource has its own version and download state.
 */
public class TtsSetting {

    public static String getDatKeySuffix() {
        String resource = SPHelperTemp.getInstance().getString("sp_tts_slient_resource", null);
        return TextUtils.isEmpty(resource) ? "" : "_" + resource;
    }
}
