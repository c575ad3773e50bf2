package com.torbedor.widge.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;
import com.torbedor.widge.widget.WelfareWidget.WelfareAppWidget;

/**
 * Desktop widget helpers: whether the welfare widget can be or has been added, launches from
 * the widget, and the timing of the "add the widget" guide.
 */
public class WidgetUtil {

    /** Host of the links the widget opens the app with. */
    private static final String WIDGET_HOST = "com.vellelor.iReader.dj.speed";
    private static final String KEY_WIDGET_LOAD_TIME = "widget_splash_load_time";
    private static final String KEY_NEXT_SHOW_PREFIX = "widget_guide_next_show_";
    /** A widget launch shows the splash ad at most once in this time. */
    private static final long WIDGET_SPLASH_INTERVAL = 30 * 60 * 1000L;

    /** Set when a book is opened from the widget to be listened to: TTS starts once it opens. */
    public static boolean needOpenTTSOnOpenBookSuccess = false;

    private static ComponentGuideTactic sTactic;

    private WidgetUtil() {
    }

    /** Whether the launcher lets the app pin a widget (Android 8 and later). */
    public static boolean isSupportWidget() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(APP.getAppContext());
        return manager != null && manager.isRequestPinAppWidgetSupported();
    }

    /** Whether a welfare widget is on the home screen now. */
    public static boolean curHasAddWidget() {
        Context context = APP.getAppContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return false;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WelfareAppWidget.class));
        return ids != null && ids.length > 0;
    }

    /**
     * Whether this launch came from the widget and may show the splash ad: not more than once in
     * WIDGET_SPLASH_INTERVAL.
     */
    public static boolean isCanShowScreenAd(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !WIDGET_HOST.equals(uri.getHost())) {
            return false;
        }
        long last = SPHelperTemp.getInstance().getLong(KEY_WIDGET_LOAD_TIME, 0L);
        return System.currentTimeMillis() - last >= WIDGET_SPLASH_INTERVAL;
    }

    /** Records that the splash ad was requested for a widget launch. */
    public static void updateWidgetLoadTime() {
        SPHelperTemp.getInstance().setLong(KEY_WIDGET_LOAD_TIME, System.currentTimeMillis());
    }

    /** The time before which the guide named scene is not shown again; 0 when unset. */
    public static long getNextShowTime(String scene) {
        return SPHelperTemp.getInstance().getLong(KEY_NEXT_SHOW_PREFIX + scene, 0L);
    }

    public static boolean isOverNextShowTime(String scene) {
        return System.currentTimeMillis() >= getNextShowTime(scene);
    }

    /** The server's widget guide settings, or null until they are fetched. */
    public static ComponentGuideTactic getTactic() {
        return sTactic;
    }

    public static void setTactic(ComponentGuideTactic tactic) {
        sTactic = tactic;
    }
}
