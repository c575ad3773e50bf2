/*
 * Shows a screen that reports the device's active connection type and whether the backend at
 * URL.URL_BASE answers an HTTP request, and how long it took. onCreate builds a scrolling text
 * view and starts diagnose at once. diagnose writes the local facts straight away, then probes the
 * server on a background thread and posts the outcome back to the main thread. Every line goes
 * through append, which adds it to one growing report and shows the whole report again.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

import java.net.HttpURLConnection;

/** Network check of the about page: the connection type and whether the backend answers, and how fast. */
public class NetworkDiagnoseActivity extends ActivityBase {

    private TextView resultView;
    private final StringBuilder report = new StringBuilder();
    /**
     * Bound to the main looper so the probe thread can hand its result back to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        resultView = new TextView(this);
        int padding = Util.dipToPixel2(20);
        resultView.setPadding(padding, padding, padding, padding);
        resultView.setTextSize(14);
        scrollView.addView(resultView);
        setContentView(scrollView);
        setTitle("网络诊断");
        // resultView must exist before this call, because diagnose writes to it straight away.
        diagnose();
    }

    private void diagnose() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        append("网络类型：" + (info == null || !info.isConnected() ? "未连接" : info.getTypeName()));
        append("服务器：" + URL.URL_BASE);
        append("正在检测…");
        // The HTTP probe runs off the main thread; the lines above show at once, and the server
        // line arrives later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                long start = System.currentTimeMillis();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new java.net.URL(URL.URL_BASE + "/").openConnection();
                    // Each timeout is 10 s, so a server that accepts the connection but never
                    // replies can take about 20 s before the failure line shows.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    // The elapsed time covers connecting and waiting for the status code, not just
                    // the network round trip.
                    result = "服务器响应：" + code + "，耗时 " + (System.currentTimeMillis() - start) + " ms";
                } catch (Exception e) {
                    // Any failure, such as a timeout or an unknown host, is reported only by its
                    // exception class name.
                    result = "无法连接服务器：" + e.getClass().getSimpleName();
                }
                final String text = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        append(text);
                    }
                });
            }
        }).start();
    }

    /**
     * The report only grows: each call adds one line, and the whole text is set again.
     */
    private void append(String line) {
        report.append(line).append('\n');
        resultView.setText(report);
    }
}
