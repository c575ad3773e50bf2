/*
 * Builds the page in code, with no layout file. The lines of text are collected first, then shown
 * in one text view inside a scroll view so long text can scroll. The text is selectable so the
 * values can be copied.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;

/**
 * Developer test page opened from the reading menu (MenuBarListener case 25): shows the build's
 * package, version and the backend it talks to.
 */
public class ActivityTestJie extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        text.append("package: ").append(getPackageName()).append('\n');
        // If the package manager throws, the version line is left out and the package and server
        // lines still show.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            text.append("version: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        } catch (Exception e) {
            // version unknown
        }
        text.append("server: ").append(URL.URL_BASE).append('\n');
        TextView view = new TextView(this);
        // Converts 16 dp to pixels for this screen, e.g. 48 px at a density of 3.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        view.setTextIsSelectable(true);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}
