/*
 * Supplies fixed theme resource names and decides whether the user counts as new, from a stored
 * flag or the app version recorded at install. Both values are kept in SPHelper.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

/**
 * 主题相关配置
 */
public class ThemeConfig {

    public static final String KEY_HAS_NEW_USER = "key_has_new_user";
    /**
     * A recorded install version at or above this value counts as a new user.
     */
    private static final long NEW_USER_VERSION = 23030056L;

    /** 存在主题文件时标记为新用户*/
    public static void markNewUserByThemeFile() {
        // Sets the flag only when the theme file exists and never clears it.
        boolean hasThemeFile = FILE.isExist(PATH.getSharePrefsDir() + "/theme_layout_phone35_493.xml");
        if (hasThemeFile) {
            SPHelper.getInstance().setBoolean(KEY_HAS_NEW_USER, true);
        }
    }

    /**
     * 记录用户从哪个版本开始安装使用
     */
    public static final String KEY_NEWUSER_FROM_VERSION = "key_newuser_from_version";

    /**
     * 用户从哪个版本开始安装使用
     */
    public static long getNewUserFromVersion() {
        return SPHelper.getInstance().getLong(KEY_NEWUSER_FROM_VERSION, 0L);
    }

    /** 是否已标记为新用户 */
    public static boolean hasNewUser() {
        return SPHelper.getInstance().getBoolean(KEY_HAS_NEW_USER, false);
    }

    /**
     * 是否是新用户：安装版本不低于 NEW_USER_VERSION，或已标记为新用户
     */
    public static boolean isNewUser() {
        // With no version recorded, the stored value reads 0, so only the flag can make the user
        // new.
        return getNewUserFromVersion() >= NEW_USER_VERSION || hasNewUser();
    }

    /**
     * 记录是哪个版本开始安装的，用来区分是否是改版后安装的新用户
     */

    public static void recordNewUserVersion() {
        // Each call overwrites the stored version with the parsed current app version.
        SPHelper.getInstance()
                .setLong(KEY_NEWUSER_FROM_VERSION, Util.parseLong(Device.APP_UPDATE_VERSION));
    }

    /*主题列表资源*/
    public static int getThemeListRes() {
        return R.array.theme_list3;
    }

    /*默认封面数量*/
    public static int getThemeCount() {
        return 20;
    }

    /*主题布局文件名称*/
    public static String getThemeLayoutName() {
        return "theme_layout_phone35_chuban";
    }

    /*主题布局文件名称，与 getThemeLayoutName 相同*/
    public static String getThemeLayoutNameAlt() {
        return "theme_layout_phone35_chuban";
    }

    /*默认背景 */
    public static String getDefaultThemeBg(){
        return "theme_bg_yellow";
    }


}
