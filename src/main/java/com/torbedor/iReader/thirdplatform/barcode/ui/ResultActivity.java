/*
 * Shows the scan result text passed in the launching intent's "content" extra, on a full-screen
 * page whose title bar has its right slot hidden. The back button and the scan button both just
 * finish the activity. Each lifecycle override wraps its super call in trace calls to
 * ActivityAgent. Resources come from the application instance rather than from the activity
 * context.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.thirdplatform.barcode.widget.TitleTextView;

public class ResultActivity extends ActivityBase {
    private LinearLayout topLeftButton;
    private LinearLayout topRightView;
    private TextView contentView;
    private Button scanButton;
    private TitleTextView titleView;
    private String content;

    /**
     * Must run after setContentView, since every lookup reads the inflated barcode_result_act
     * layout. If there is no intent, content stays null when it is set on the text view.
     */
    private void initViews() {
        topLeftButton = findViewById(R.id.public_top_left);
        topRightView = findViewById(R.id.public_top_right);
        titleView = findViewById(R.id.public_top_text_Id);
        contentView = findViewById(R.id.tv_qr_content);
        scanButton = findViewById(R.id.btnScan);
        Intent intent = getIntent();
        if (intent != null) {
            content = intent.getStringExtra("content");
        }
        contentView.setText(content);
        titleView.setText(APP.getString(R.string.barcode_title_text));
        // INVISIBLE rather than GONE keeps the right slot's space, so the title bar layout does
        // not shift.
        topRightView.setVisibility(View.INVISIBLE);
    }

    private void initListener() {
        topLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                // The click is reported to the analytics helper after the activity has been asked
                // to close.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Behaves the same as the back button: the activity finishes and nothing else is
                // launched from here.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.ResultActivity", "onCreate", true);
        // The window feature must be requested before any content is added, or the platform
        // throws; the fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_result_act);
        // initViews must run before initListener, because the listeners are attached to fields
        // that initViews assigns and would be null otherwise.
        initViews();
        initListener();
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.ResultActivity", "onCreate", false);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity (strings, colors, layouts) uses the application's
        // Resources object instead of the activity's own.
        return IreaderApplication.getInstance().getResources();
    }

    @Override
    protected void onResume() {
        // Each lifecycle override brackets its super call with a true/false pair of trace calls,
        // so the agent sees where the callback starts and ends.
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.ResultActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.ResultActivity", "onResume", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.ResultActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.ResultActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.ResultActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.ResultActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.ResultActivity", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }

}
