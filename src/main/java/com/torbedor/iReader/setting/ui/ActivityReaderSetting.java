package com.torbedor.iReader.setting.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The reader settings screen: hosts FragmentSettingDefault, or FragmentSettingPDF for a
 * "setting_type" other than "default". The intent's extras (bookId, ableFanjianConversion) are
 * the fragment's arguments. Closing returns RESULT_OK so the reader applies the settings again.
 */
public class ActivityReaderSetting extends ActivityBase {

    public static final String SETTING_TYPE_DEFAULT = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.widget_frame);
        setContentView(container);
        setResult(RESULT_OK);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        String type = intent == null ? null : intent.getStringExtra("setting_type");
        Fragment fragment = type == null || SETTING_TYPE_DEFAULT.equals(type)
                ? new FragmentSettingDefault() : new FragmentSettingPDF();
        Bundle args = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }
}
