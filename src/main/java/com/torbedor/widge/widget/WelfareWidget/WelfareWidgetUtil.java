package com.torbedor.widge.widget.WelfareWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Storage, switches, formatting and event reports of the welfare widget. */
public class WelfareWidgetUtil {
    private static final String KEY_TASK_DATA = "welfare_widget_task_data";
    /** Welfare page switch; on unless the config turned it off. */
    public static final String KEY_WELFARE_PAGE_ENABLE = "welfare_page_enable";

    public static void setWelfareSPData(String json) {
        SPHelper.getInstance().setString(KEY_TASK_DATA, json);
    }

    public static String getWelfareSPData() {
        return SPHelper.getInstance().getString(KEY_TASK_DATA, null);
    }

    /** Restores the widget's task data from the cached JSON text. */
    public static void updateWelfareInfo(String json) {
        try {
            WelfareAppWidget.updateWelfareInfo(new JSONObject(json));
        } catch (Exception e) {
            WelfareAppWidget.Companion.log("缓存数据解析失败");
        }
    }

    public static boolean getWelfarePageConfig() {
        return SPHelper.getInstance().getBoolean(KEY_WELFARE_PAGE_ENABLE, true);
    }

    /** The local date of the time, e.g. "2024-03-14"; "" for a time not set. */
    public static String getTempStr(long time) {
        if (time <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** Coin amounts without trailing zeros: 100.0 gives "100", 2.5 gives "2.5"; null gives "0". */
    public static String formatDoubleValue(Double value) {
        if (value == null) {
            return "0";
        }
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    public static void reportWidgetCreate() {
        report("add");
    }

    public static void reportWidgetDelete() {
        report("delete");
    }

    /** Reports whether any welfare widget is still on the home screen. */
    public static void reportWidgetState(Context context) {
        Context ctx = context != null ? context : APP.getAppContext();
        int count = 0;
        try {
            int[] ids = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, WelfareAppWidget.class));
            count = ids == null ? 0 : ids.length;
        } catch (Exception e) {
            // no widget service
        }
        report(count > 0 ? "exist" : "none");
    }

    private static void report(String action) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "welfare_widget");
            properties.put("action", action);
            SensorsDataHelper.trackEvent2("widget_state", properties);
        } catch (Exception e) {
            // reporting must not break the widget
        }
    }
}
