/*
 * Switches the status bar between light and dark content on a system that provides its own bar
 * color manager. The Activity overload works through SystemBarHelper's color manager for the
 * window. The View overload first checks that the manager class loads, then sets system UI flags
 * on the view. Each overload returns true only when that path was taken.
 */
package com.torbedor.iReader.tools.statusbar.impl;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.torbedor.iReader.app.IreaderApplication;

import systembar.SystemBarHelper;

public class YunOSHelper {
    public static boolean setStatusBarLightMode(Activity activity, boolean isLightMode) {
        Window window = activity.getWindow();
        try {
            Object systemBarColorManager = SystemBarHelper.ColorManager.getManager(window);
            if (systemBarColorManager != null) {
                SystemBarHelper.ColorManager.setLightMode(systemBarColorManager, window, isLightMode);
                return true;
            }
        } catch (Throwable p) {
            p.printStackTrace();
        }
        return false;
    }

    /**
     * 阿里云OS，需设置特殊代码
     */
    public static boolean setStatusBarLightMode(View view, boolean isLightMode) {
        try {
            // A missing class throws ClassNotFoundException and returns false.
            Class SystemBarColorManager = IreaderApplication.getInstance().getClassLoader().loadClass("com.aliyun.ams.systembar.SystemBarColorManager");
            if (SystemBarColorManager != null) {
                // Light mode sets flags only on API 23+, yet still returns true on older versions.
                // Dark mode replaces all flags with layout-fullscreen alone.
                if (isLightMode) {
                    if (Build.VERSION.SDK_INT >= 16) {//JELLY_BEAN
                        if (Build.VERSION.SDK_INT >= 23) {//M
                            view.setSystemUiVisibility(SystemBarHelper.UiFlags.defaultFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    }
                } else {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                return true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
