package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/** A plain row of the reader settings page that opens another page. */
public class PreferenceItem extends Preference {

    public PreferenceItem(Context context) {
        super(context);
    }

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
