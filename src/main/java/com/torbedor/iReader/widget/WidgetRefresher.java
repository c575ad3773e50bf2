package com.torbedor.iReader.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.torbedor.iReader.app.APP;

/** Asks the app's home screen widgets to redraw (the shelf changed). */
public class WidgetRefresher {

    public static void refresh() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(APP.getAppContext().getPackageName());
        APP.getAppContext().sendBroadcast(intent);
    }
}
