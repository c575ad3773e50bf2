package com.ta.utdid2.device;

import android.content.Context;

/** Stand-in for the Alibaba UTDID device-id SDK, which is not available here: no id is given. */
public class UTDevice {

    public static String getUtdid(Context context) {
        return "";
    }
}
