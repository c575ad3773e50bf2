package com.torbedor.iReader.read.ui;

import detail.FragmentCallback;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import da.CatalogWindow;

import java.io.File;
import java.io.FilenameFilter;

import m9.BookController;
import m9.SerializedEpubController;

import app.epub.ChapDownloadData;

import t4.SettingsStore;

import xa.ChapterInfo;

import yb.BookBrowserPresenter;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver, FragmentCallback {

    // ===== 核心数据 =====
    public String bookId;
    public BookController bookManager;
    public CatalogWindow catalogWindow;
    public HighLighter highLighter;

    // ===== 广告相关 =====
    public IAdView chapterEndAdView;
    public boolean adEnabled;

    // ===== 其他状态 =====
    public CountDownTimer countDownTimer;
    public boolean deleteDialogShown;

    /**
     * 显示删除内容对话框
     */
    public void showDeleteContentDialog() {
        if (deleteDialogShown)
            return;

        // The dialog shows only while this per-book flag is set. Confirming, or cancelling with
        // the box checked, removes it.
        if (!SettingsStore.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId2(),
                false)) {
            return;
        }

        // The dialog controller comes from ActivityBase, so any other host activity is skipped.
        if (getActivity() == null || !(getActivity() instanceof ActivityBase)) {
            return;
        }

        // The flag is set before showing, so later calls return early. Only unfinished serialized
        // books get the dialog.
        if (bookManager instanceof SerializedEpubController && !bookManager.isCompleted()) {
            deleteDialogShown = true;
            AlertDialogController alertDialogController = ((ActivityBase) getActivity()).getAlertDialogController();
            ViewGroup contentView = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
            Util.applyAlertDialogCenterMargin(contentView);
            TextView textView = contentView.findViewById(R.id.delete_content_show);
            textView.setText(R.string.read_chap_error_delete_content);
            final CheckBox checkBox = contentView.findViewById(R.id.delete_source_checkbox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles before its click listener runs, so checked here means it
                    // was just checked.
                    if (checkBox.isChecked()) {
                        reportDeleteDialogEvent(BookBrowserFragment.this, "unshow");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            contentView.findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Here the state is read before toggling, so unchecked means it is about to
                    // become checked. Both paths report "unshow" only on the change to checked.
                    if (!checkBox.isChecked()) {
                        reportDeleteDialogEvent(BookBrowserFragment.this, "unshow");
                    }
                    checkBox.setChecked(!checkBox.isChecked());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            alertDialogController.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int which, Object msg) {
                    // Value 1 returns without clearing the flag or reporting. Value 11 is the
                    // confirm path, and any other value is handled as cancel.
                    if (which == 1) {
                        return;
                    }
                    if (which == 11) {
                        finish();

                        File file = new File(PATH.getSerializedEpubBookDir(getBookId2()));
                        if (file.isDirectory()) {
                            File[] zycpList = file.listFiles(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String name) {
                                    // Only files ending in ".zycp" are deleted. Other files in the
                                    // book directory stay.
                                    if (!TextUtils.isEmpty(name) && name.endsWith(".zycp")) {
                                        return true;
                                    }
                                    return false;
                                }
                            });


                            for (File file2 : zycpList) {
                                file2.delete();

                                if (file.isFile() && file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                        // On confirm the flag is always cleared, whatever the checkbox state.
                        SettingsStore.getInstance().remove("chapter_content_delete_dialog" + getBookId2());

                        reportDeleteDialogEvent(BookBrowserFragment.this, "confirm");
                    } else {
                        if (checkBox.isChecked()) {
                            SettingsStore.getInstance().remove("chapter_content_delete_dialog" + getBookId2());
                        }
                        reportDeleteDialogEvent(BookBrowserFragment.this, "cancel");
                    }
                }
            });
            alertDialogController.showDialogSingle(getActivity(), contentView,
                    APP.getString(R.string.ask_tital),
                    APP.getString(R.string.btn_cancel),
                    "",
                    APP.getString(R.string.btn_ok),
                    false, true);
            // This is set only after the dialog is requested, and only on this path.
            GlobalFieldRely.isShowingGlobalDialog = true;
        }
    }

    /**
     * 获取真实章节ID
     */
    public int getRealChapterId() {
        if (bookManager != null) {
            // Returns 0 when there is no controller or no current chapter.
            return bookManager.getCurrentChapter() != null ? bookManager.getCurrentChapter().mRealChapId : 0;
        }
        return 0;
    }

    /**
     * 获取下载进度监听器
     */
    public ChapDownloadData.DownloadProgressListener getChapDownloadData() {
        // The catalog window's listener takes precedence. The fragment's own is used only when
        // there is no catalog window.
        if (catalogWindow != null) {
            return catalogWindow.getDownloadProgressListener();
        }

        return getDownloadProgressListener();
    }

    public void showUpdateTtsDialog() {
        APP.showDialog_custom(getString(R.string.ask_tital), getString(R.string.dict_dlg_has_update_message),
                R.array.alert_btn_tip_update_tts, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object msg) {
                        // Value 1 does nothing, 11 opens the dictionary plugin, and other values
                        // fall through with no action.
                        if (which == 1) {
                            return;
                        }
                        if (which == 11) {
                            Plugin.startPluginDICT(getActivity());
                        }
                    }
                }, true, null);
    }

    /**
     * 获取章节信息
     */
    public ChapterInfo getChapterInfo() {
        if (catalogWindow != null) {
            return catalogWindow.getChapterInfo();
        }
        return null;
    }

    /**
     * 检查是否要显示阅读页广告
     */
    public boolean shouldShowReadPageAd() {
        // 先按广告视图和广告参数判断，再将结果交给外层判断
        return AdUtil.isShowReadPageAd(AdUtil.isShowReadPageAd(chapterEndAdView, buildAdBundle()));
    }

    public void checkAutoScrollTip() {
        int appVersion = Integer.parseInt(Device.APP_UPDATE_VERSION);
        int num = SPHelperTemp.getInstance().getInt("AutoScrollNum", appVersion);
        // The stored count defaults to the app version, so the tip shows on three calls per
        // version. With version 700, counts 700, 701 and 702 show it and 703 stops it. A count
        // left from an older version is below the range and never shows. A non-numeric version
        // string throws here.
        if (num >= appVersion && num < appVersion + 3) {
            SPHelperTemp.getInstance().setInt("AutoScrollNum", num + 1);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }

    /**
     * 获取书籍ID字符串用于显示
     */
    public String getBookIdForDisplay() {
        String idText = getBookIdText();
        // A "0" id text falls back to the bookId field.
        return "0".equals(idText) ? bookId : idText;
    }
}
