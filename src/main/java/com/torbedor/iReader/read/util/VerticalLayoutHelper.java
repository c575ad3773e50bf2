package com.torbedor.iReader.read.util;

import com.torbedor.iReader.read.Config.ConfigMgr;

/** Whether the reader lays text out vertically (top to bottom, columns right to left). */
public class VerticalLayoutHelper {

    public static boolean isVertical() {
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }
}
