/*
 * Shows a dialog that the back key cannot close, which downloads and installs the plugin_tts
 * plugin and shows its progress. onCreate registers ttsInstallReceiver and calls loadPluginState.
 * That method finds the plugin_tts row, checks the host version against the row's apply version,
 * and for each inherited pluginFilePaths entry registers, starts, toggles or restarts a download.
 * Download updates go through onDownloadChanged, which filters by type 17 and ttsDownloadPath
 * before updateProgress shows the percentage. For statuses 4 and 5, updateProgress also hands the
 * record to resolvePluginStatus to install or upgrade. The dialog closes on the install broadcast,
 * a background tap, or a download status of -1 or 2.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import c8.PluginManager2;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Slide.SlideRow;
import com.torbedor.iReader.Slide.SlideRowChildren;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import e4.SlideRowManager;

import java.io.File;
import java.text.DecimalFormat;

import analytics.SensorsHelper;

import n6.PluginUpdateHelper;

public class ActivityReadTTS extends ActivityPluginBase {

    public static String ttsInstallTag = "TTS_install";

    /**
     * Full download path of the plugin_tts package, set in loadPluginState; onDownloadChanged
     * compares incoming file paths with it to ignore other downloads, and startOrChangeStatus
     * toggles the download at this path.
     */
    public String ttsDownloadPath;
    /**
     * The plugin_tts child of the slide row; it stays null until loadPluginState finds it, and the
     * later methods read its name, version, URL, apply version and CRC.
     */
    public SlideRowChildren ttsPluginRow;
    public TextView progressText;
    /**
     * Always prints two decimals with an optional integer part, so 42.5 becomes "42.50" and 0.5
     * becomes ".50".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("#.00");

    /**
     * Registered in onCreate and unregistered in onDestroy; it reacts only when both the pluginId
     * extra is plugin_tts and the action is the plugin-install action, so installs of other
     * plugins leave the dialog open.
     */
    public ActionObservable.ActionReceiver ttsInstallReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() == null) {
                return;
            }
            if (intent.getExtras().getString("pluginId").equalsIgnoreCase("plugin_tts")) {
                if ("action_plugin_install".equalsIgnoreCase(intent.getAction())) {
                    finishWithoutAnimation();
                    // Sends the TTS install local broadcast after the dialog has been asked to
                    // finish.
                    PluginRely.sendLocalBroadcast("dj.action.tts.install");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_tts_layout);
        // Tapping the background closes the dialog without cancelling any download, so the
        // download keeps running in the background; the quick-click guard drops repeated taps.
        findViewById(R.id.Id_tts_install_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                SensorsHelper.trackButtonClick("click_Item", getActScreenName(), "阅读页", "后台安装", "TTS安装引导弹框");
                finishWithoutAnimation();
            }
        });
        NightShadowLinearLayout mRoot = (NightShadowLinearLayout) findViewById(R.id.Id_root);
        // Rounds the card's corners using 10 dp converted to pixels.
        mRoot.setCorners(Util.dipToPixel(APP.getResources(), 10), 15);
        progressText = (TextView) findViewById(R.id.Id_tts_install_progress);
        setGuestureEnable(false);
        //监听插件安装广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_plugin_install");
        ActionManager.registerBroadcastReceiver(ttsInstallReceiver, filter);
        // The display event is tracked only when loadPluginState returned true, that is when it
        // did not close the activity.
        if (loadPluginState()) {
            SensorsHelper.trackButtonClick("get_Item", getActScreenName(), "阅读页", null, "TTS安装引导弹框");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver is not left registered after the
        // activity is gone.
        ActionManager.unregisterBroadcastReceiver(ttsInstallReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish re-enables gestures, which onCreate turned off, and suppresses the closing
        // animation.
        PluginRely.enableGesture(true);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public String getActScreenName() {
        return "阅读页TTS安装页";
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    @Override
    public boolean isSupportNight() {
        return false;
    }

    @Override
    public String getActTitle() {
        return "阅读页TTS安装页";
    }

    //返回键不可点击
    @Override
    public void onBackPressed() {
    }

    // 更新插件数据（download状态，下载量，版本号）
    @Override
    public void onDownloadChanged(FileDownloadInfor info) {
        // Accepts a null info or a type-17 record, the type createDownloadInfor builds; a non-null
        // record must also match ttsDownloadPath, and nothing happens until loadPluginState has
        // set both fields.
        if (info == null || info.mType == 17) {
            if (ttsPluginRow != null && ttsDownloadPath != null
                    && (info == null || ttsDownloadPath.equals(info.mDownload_INFO.filePathName))) {
                updateProgress(info);
            }
        }
    }

    private boolean loadPluginState() {
        SlideRow slideRow = null;
        Intent intent = getIntent();
        // The row comes from the intent extra "SliedeRow" when present, otherwise from the
        // SlideRowManager singleton; if neither yields a row the activity closes and false is
        // returned.
        if (intent == null || !intent.hasExtra("SliedeRow")) {
            slideRow = SlideRowManager.getInstance().getSlideRow();
        } else {
            slideRow = (SlideRow) intent.getSerializableExtra("SliedeRow");
        }
        if (slideRow == null) {
            finishWithoutAnimation();
            return false;
        }
        if (slideRow != null && slideRow.mArrayList != null) {
            // Scans from the end with a case-insensitive match, so if several children are named
            // plugin_tts the last one in the list is used.
            for (int i = slideRow.mArrayList.size() - 1; i >= 0; i--) {
                if (slideRow.mArrayList.get(i).mName.equalsIgnoreCase("plugin_tts")) {// 插件ID和TTS插件名称一致，都是plugin_tts
                    ttsPluginRow = slideRow.mArrayList.get(i);
                    ttsDownloadPath = FileDownloadConfig.getDownloadFullPath(ttsPluginRow.mName);
                    break;
                }
            }
        }
        if (ttsPluginRow == null)// 没有这个插件
        {
            finishWithoutAnimation();
            return false;
        }
        // A non-empty apply version above the host version, e.g. host 1000 and apply 1200, shows
        // the update toast, starts the host update check and closes; a non-numeric apply version
        // lands in the empty catch and the check is skipped.
        int hostVersion = Integer.parseInt(Device.APP_UPDATE_VERSION);
        int applyVersion = 0;
        try {
            applyVersion = TextUtils.isEmpty(ttsPluginRow.mApplyVersion) ? 0 : Integer.parseInt(ttsPluginRow.mApplyVersion);
            if (hostVersion < applyVersion) {
                APP.showToast(R.string.plugin_update_software);
                PluginUpdateHelper.checkUpdate();
                finishWithoutAnimation();
                return false;
            }
        } catch (Exception e) {
        }
        // Each inherited path without a download record is migrated and then registered or
        // downloaded; each path with a record is handled according to its download status.
        String[] oldPlugins = pluginFilePaths;
        int count = oldPlugins == null ? 0 : oldPlugins.length;
        for (int i = 0; i < count; i++) {
            String item = oldPlugins[i];
            boolean hasProperty = true;
            FileDownloadInfor property = FileDownloadManager.getInstance().getProperty(item);
            if (property == null) {
                hasProperty = false;
                try {
                    // 旧版本路径下的插件包移到当前路径
                    String name = item.substring(item.lastIndexOf(File.separator) + 1);
                    if (!FILE.isExist(item) && FILE.isExist(PluginUtil.getOldVersionZipPath(name))) {
                        FILE.rename(PluginUtil.getOldVersionZipPath(name), item);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // A package already on disk is registered as finished instead of being downloaded
                // again; otherwise the plugin directory must be creatable before a new download is
                // started.
                if (FILE.isExist(FileDownloadConfig.getDownloadFullPath(ttsPluginRow.mName))) {
                    FileDownloadInfor downloadInfo = createDownloadInfor(ttsPluginRow);
                    if (downloadInfo != null) {
                        downloadInfo.mDownload_INFO.downloadStatus = DOWNLOAD_INFO.STATUS_FINISHED;
                        FileDownloadManager.getInstance().add(downloadInfo, DOWNLOAD_INFO.STATUS_FINISHED);
                    }
                } else {
                    FileDownloadInfor downloadInfor = createDownloadInfor(ttsPluginRow);
                    if (downloadInfor != null && !ensurePluginDir(downloadInfor.mFileName)) {
                        APP.showToast(R.string.create_folder_fail);
                        finishWithoutAnimation();
                        return false;
                    }
                    startOrChangeStatus(downloadInfor, true);
                }
            }
            if (hasProperty) {
                if (!ensurePluginDir(property.mFileName)) {
                    APP.showToast(R.string.create_folder_fail);
                    finishWithoutAnimation();
                    return false;
                }
                AbsPlugin plug = PluginFactory.createPlugin(property.mFileName);
                int status = property.mDownload_INFO.downloadStatus;
                // Statuses 0 and 7, or status 4 when a newer version exists, cancel the old record
                // and start a fresh download. Status 2 toggles the existing download through
                // changeStatus. Status 4 with the newest version not installed also restarts the
                // download and shows the installing label.
                if (status == 0 || status == 7 || (status == 4 && plug != null && plug.hasUpdate(PluginUtil.getPluginNewestVersion(property.mFileName)))) {
                    FileDownloadManager.getInstance().cancel(item, true);
                    startOrChangeStatus(createDownloadInfor(ttsPluginRow), true);
                } else if (status == 2) {
                    startOrChangeStatus(property, false);
                } else if (status == 4 && plug != null && !plug.isInstall(PluginUtil.getPluginNewestVersion(property.mFileName), false)) {
                    FileDownloadManager.getInstance().cancel(item, true);
                    startOrChangeStatus(createDownloadInfor(ttsPluginRow), true);
                    progressText.setText("安装中...");
                }
            }
        }
        // Returning true keeps the dialog open and makes onCreate send the display event.
        return true;
    }

    /**
     * With a null infor, a finished record is created when the type-2 plugin is installed or its
     * file exists. A record then sets the progress text, except statuses -1 and 2, which close the
     * dialog. Statuses 4 and 5 also go through resolvePluginStatus, which may call this method
     * again after resetting the record.
     */
    private void updateProgress(FileDownloadInfor infor) {
        if (infor == null) {
            AbsPlugin plugin = PluginFactory.createPlugin(ttsPluginRow.mName);
            if (plugin.getType() != 2) {
                return;
            }
            if (plugin.isInstall(0, false) || FILE.isExist(ttsDownloadPath)) {
                infor = createDownloadInfor(ttsPluginRow);
                if (infor != null) {
                    infor.mDownload_INFO.downloadStatus = DOWNLOAD_INFO.STATUS_FINISHED;
                    FileDownloadManager.getInstance().add(infor, DOWNLOAD_INFO.STATUS_FINISHED);
                }
            }
        }
        if (infor != null) {
            DOWNLOAD_INFO downloadInfo = infor.mDownload_INFO;
            String progress = formatProgress(downloadInfo.fileTotalSize, downloadInfo.downloadSize);
            int status = infor.mDownload_INFO.downloadStatus;
            if (status == -1 || status == 2) {
                finishWithoutAnimation();
            } else if (status == 4 || status == 5) {
                resolvePluginStatus(infor);
                progressText.setText(String.format(APP.getString(R.string.tts_download_progress), progress));
            } else {
                progressText.setText(String.format(APP.getString(R.string.tts_download_progress), progress));
            }
        }
    }

    private String formatProgress(int total, int download) {
        // 下载比例最多显示到99%
        double percent = (total == 0) ? 0.00 : 100 * Math.min(download / (double) total, 0.99);
        try {
            return decimalFormat.format(percent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string is returned only if formatting throws.
        return "";
    }


    /**
     * After a passed CRC check, returns the upgrade result 5 or 7 when the row's version is newer,
     * 6 when already installed, 4 for a type-4 plugin whose file exists, and 5 after starting
     * installation. It returns 0 for a failed CRC, a null plugin or a missing file. updateProgress
     * ignores the returned value.
     */
    private int resolvePluginStatus(FileDownloadInfor infor) {
        double hostVersion = -1;
        try {
            // The row version stays -1 when it is empty or not a number.
            hostVersion = TextUtils.isEmpty(ttsPluginRow.mVersion) ? -1 : Double.parseDouble(ttsPluginRow.mVersion);
        } catch (NumberFormatException e) {
        }

        if (infor != null && infor.isCRC()) {// 校验成功
            AbsPlugin plugin = PluginFactory.createPlugin(infor.mFileName);
            if (plugin != null) {
                // 需要升级
                if (plugin.hasUpdate(hostVersion)) {
                    // The upgrade and already-installed branches first set the record to status 4
                    // and add it to the download manager again.
                    markDownloaded(infor);
                    return PluginManager2.getInstance().upgradePlugin(plugin) ? 5 : 7;
                    // 已安装
                } else if (plugin.isInstall(0, false)) {
                    markDownloaded(infor);
                    return 6;
                }
                // 需要安装插件资源文件
                else if (FILE.isExist(FileDownloadConfig.getDownloadFullPath(infor.mFileName))) {

                    if (plugin.getType() == 4) {
                        return 4;
                    } else {
                        PluginManager2.getInstance().installPlugin(plugin, infor);
                        return 5;
                    }

                    // 插件文件不存在重新下载
                } else {
                    // The CRC passed but the package file is gone, so the record is reset and
                    // passed back through updateProgress.
                    infor.mDownload_INFO.reset();
                    updateProgress(infor);
                }
            }
        }
        return 0;
    }

    private void markDownloaded(FileDownloadInfor infor) {
        if (infor == null) {
            return;
        }
        DOWNLOAD_INFO downloadInfo = infor.mDownload_INFO;
        // Only a status change re-adds the record, so repeated calls for an already status-4
        // record do nothing.
        if (downloadInfo.downloadStatus != 4) {
            downloadInfo.downloadStatus = 4;
            FileDownloadManager.getInstance().add(infor);
        }
    }

    private void startOrChangeStatus(FileDownloadInfor infor, boolean isStart) {
        if (infor == null) {
            return;
        }
        if (isStart) {
            // Starting stores the row version under tts_plug_version, or 0 if it cannot be parsed,
            // before the download starts at the record's file path.
            float version = 0;
            try {
                version = Float.parseFloat(ttsPluginRow.mVersion);
            } catch (Exception e) {
            }
            SPHelperTemp.getInstance().seFloat("tts_plug_version", version);
            FileDownloadManager.getInstance().start(infor.getFilePath());
        } else {
            // Toggling always acts on ttsDownloadPath, not on the path of the given record.
            FileDownloadManager.getInstance().changeStatus(ttsDownloadPath);
        }
    }

    /**
     * Success is checked by whether the directory exists afterwards, so a directory that already
     * existed also counts; an empty name returns false.
     */
    private boolean ensurePluginDir(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String pluginDir = PluginUtil.getPlugDir(filePath);
        FILE.createDir(pluginDir);
        return FILE.isDirExist(pluginDir);
    }

    /**
     * Builds a type-17 record from the row and registers it with the download manager, returning
     * the property the manager stores. It returns null if the version is not a number or if
     * construction or registration throws.
     */
    private FileDownloadInfor createDownloadInfor(SlideRowChildren info) {
        try {
            double version = Double.parseDouble(info.mVersion);

            FileDownloadInfor downloadInfo = new FileDownloadInfor(17,
                    FileDownloadConfig.getDownloadFullPath(info.mName),
                    0,
                    info.mURL, info.mIconURL, info.mName, "", info.mApplyVersion, info.mCRC, "",
                    version, info.mShowName, true, null);
            downloadInfo.mCRC = info.mCRC;
            FileDownload fileDownload = FileDownloadManager.getInstance().add(downloadInfo);
            if (fileDownload != null) {
                return fileDownload.mFileProperty;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
