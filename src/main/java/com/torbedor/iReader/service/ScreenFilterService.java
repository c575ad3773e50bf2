package com.torbedor.iReader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * The eye-protection filter: a faint amber layer over the whole screen while the "protect eyes"
 * setting is on. It needs the overlay permission; without it the service stops at once.
 */
public class ScreenFilterService extends Service {

    private static final int FILTER_COLOR = 0x33FFA000;

    private View mFilterView;

    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, ScreenFilterService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, ScreenFilterService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mFilterView == null && !addFilter()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    private boolean addFilter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return false;
        }
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        View view = new View(this);
        view.setBackgroundColor(FILTER_COLOR);
        try {
            wm.addView(view, lp);
        } catch (Exception e) {
            return false;
        }
        mFilterView = view;
        return true;
    }

    @Override
    public void onDestroy() {
        if (mFilterView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mFilterView);
            mFilterView = null;
        }
        super.onDestroy();
    }
}
