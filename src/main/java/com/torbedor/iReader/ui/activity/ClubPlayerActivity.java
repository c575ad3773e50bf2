package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The listening (audio book) player screen. The audio player itself is not part of this build;
 * the screen shows the title it was opened for.
 */
public class ClubPlayerActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        String name = extras != null ? extras.getString("bookName", extras.getString("name", "")) : "";
        title.setText(name);
        setContentView(title);
    }
}
