package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.toolbar.ZYToolbar;

/**
 * Base of the reader settings pages: a title bar over the preference list. Subclasses fill the
 * title bar, name the page and report its showing.
 */
public abstract class AbsReaderFragmentSetting extends PreferenceFragment {

    protected ZYToolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new ZYToolbar(inflater.getContext());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        assembleToolbar();
        return root;
    }

    /** The top placeholder row only keeps room under the title bar; it is not clickable. */
    public void initPlaceHolder(String key) {
        Preference placeHolder = findPreference(key);
        if (placeHolder != null) {
            placeHolder.setSelectable(false);
            placeHolder.setEnabled(false);
        }
    }

    public abstract void assembleToolbar();

    public abstract String getTitleText();

    public abstract String getPageName();

    public abstract void reportPageShow();
}
