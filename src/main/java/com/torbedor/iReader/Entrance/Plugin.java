package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginLauncher;

/**
 * 打开各插件的页面；插件未安装时容器页先下载安装（LoadPluginFragment）。
 */
public class Plugin {

    public static final String PLUGIN_PDF = "pluginwebdiff_pdf";
    public static final String PLUGIN_OFFICE = "plugin_office";
    public static final String PLUGIN_DICT = "plugin_dict";
    public static final String PLUGIN_TTS = "plugin_tts";
    public static final String PLUGIN_FONT = "plugin_font";
    public static final String PLUGIN_COMMON = "pluginwebdiff_djcommon";

    /** 阅读页听书插件；files 为插件文件所在目录 */
    public static void startPluginReadPageTTS(Activity activity, String[] files) {
        Bundle args = new Bundle();
        args.putStringArray("files", files);
        open(activity, PLUGIN_TTS, args, -1, true);
    }

    public static void startPluginPDF(Activity activity) {
        open(activity, PLUGIN_PDF, null, -1, true);
    }

    public static void startPluginOffice(Activity activity) {
        open(activity, PLUGIN_OFFICE, null, -1, true);
    }

    public static void startPluginDICT(Activity activity) {
        open(activity, PLUGIN_DICT, null, -1, true);
    }

    /** 字体页；overlay 表示阅读页正以叠加方式显示（页面按它调整样式） */
    public static void startFont(Activity activity, Bundle args, int requestCode, boolean overlay) {
        Bundle b = args == null ? new Bundle() : args;
        b.putBoolean("overlay", overlay);
        open(activity, PLUGIN_FONT, b, requestCode, true);
    }

    /** 下载管理页 */
    public static void startDownload(Activity activity, Bundle args) {
        PluginLauncher.open(activity, PluginLauncher.getPluginPath(PLUGIN_COMMON) + "/DownloadFragment", args, -1, true);
    }

    /** 插件中心 */
    public static void startPlugin(Activity activity, Bundle args) {
        PluginLauncher.open(activity, PluginLauncher.getPluginPath(PLUGIN_COMMON) + "/PluginFragment", args, -1, true);
    }

    private static void open(Activity activity, String plugin, Bundle args, int requestCode, boolean anim) {
        PluginLauncher.open(activity, PluginLauncher.getPluginPath(plugin), args, requestCode, anim);
    }
}
