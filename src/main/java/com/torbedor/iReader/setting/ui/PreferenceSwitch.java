package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * A switch row of the reader settings page, with an optional divider under it.
 */
public class PreferenceSwitch extends SwitchPreference {

    private boolean dividerVisible = true;

    public PreferenceSwitch(Context context) {
        super(context);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSummaryText(String summary) {
        setSummary(summary);
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public void setDividerVisible(boolean visible) {
        if (dividerVisible != visible) {
            dividerVisible = visible;
            notifyChanged();
        }
    }
}
