package com.torbedor.iReader.read.ui;

import detail.FragmentCallback;
import detail.ReadPageDetailView;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import c7.IdeaManager;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.adThird.TDHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressLayout;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;

import e9.PluginInstaller;
import e9.TtsPluginInstaller;
import ga.ChapterFeeHelper;
import h7.BookmarkCallback;
import h7.PlayerHelper;
import ha.ReadEventTracker;
import j9.AutoReadConfig;
import java.util.ArrayList;
import m9.BookController;
import m9.PagingController;
import mb.StringUtil;
import n7.BookKeyUtil;
import n9.AdLifeCycle;
import n9.NightController;
import app.epub.ChapFeeManager;
import app.epub.ChapPackDownloader;
import analytics.SensorsTracker;
import p9.ChapterEvent;
import pa.AdBundleProvider;
import r5.ProgressType;
import rd.ReportManager;
import app.gold.timing.BookBrowserTiming;
import u9.AudioPlayer;
import xa.ChapterFeeCallback;
import xa.ChapterFeeResult;
import yb.BookBrowserPresenter;
import zc.BookmarkManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentCallback {
    public BookController bookManager;
    public BookBrowserTiming bookBrowserTiming;
    public boolean chapFinishNotified;
    public PlayerHelper bookPushController;
    public String bookId;
    public boolean finishing;
    public boolean bookLoaded;
    public IAdView bottomAdView;
    public String chapJumpSource;
    public LayoutCore layoutCore;
    public IAdView chapterEndAdView;
    public boolean chapPackEnabled;
    public HighLighter highLighter;
    public IAdView adView2;
    public WindowWebView webView;
    public AudioPlayer ttsController;
    public AlertDialog alertDialog;
    public View.OnKeyListener keyListener;
    public BookBrowserAudioBean audioBean;
    public ReadPageDetailView adStatHelper;
    public BookView bookView;
    public LinearLayout bottomToolbar;
    public boolean syncPromptReady;
    public BaseAnimProgressLayout progressLayout;
    public boolean syncPromptChecked;
    public HorizontalProgressBar mProgressBar;
    public long readStartTime;
    public long startTime;
    public NightShadowBookBrowserFrameLayout frameLayout;
    public long lastChapterTime;
    public long feeStartTime;
    public boolean chapFeePayed;
    public Activity_BookBrowser_TXT activity;
    public boolean mAutoOpenFlag;
    public NightController mNightController;
    public boolean addedToBookstore;
    public View rootView;
    public AdLifeCycle lifeCycleItem;
    public int pageIndex;
    public String chapterId;
    public boolean curStatusIsShown;
    public BookmarkManager bookmarkBar;
    public IAdView adView;
    public float brightness;
    public AdBundleProvider mChapterHelper2;
    public AdBundleProvider readTimer;
    public Time mTime = new Time();
    public boolean isBookReady2 = true;
    public boolean isExiting = false;
    public String bookSourceTag = "";
    /**
     * -1 until a chapter download records its target chapter.
     */
    public int pendingChapterIndex = -1;
    public ChapterFeeHelper dialogHelper = new ChapterFeeHelper();
    public boolean isLoadAdFailed;
    public final int mBottomMargin;

    /**
     * Runs when the core turns past chapter chapIndex of a serialized epub. If the next chapter's
     * file is already on disk it opens at once. Otherwise the chapter is downloaded behind a
     * cancellable progress dialog, and the book is then reloaded or the chapter opened.
     */
    private void onSerializedEpubJNITurnChap(int epubBookId, int chapIndex) {
        LOG.I("GZGZ_FEE", "onSerializedEpubJNITurnChap,chapId=" + epubBookId + "chapId=" + chapIndex);
        // The target is always the chapter after the one just finished. With chapIndex 4, the file
        // checked and fetched is chapter 5.
        int nextChapter = chapIndex + 1;
        if (FILE.isExist(PATH.getSerializedEpubChapPathName(epubBookId, nextChapter))) {
            // If the book was never loaded, the whole book is reloaded instead of opening just one
            // chapter.
            if (!bookLoaded) {
                reloadBook();
            } else {
                chapJumpSource = "onSerializedEpubJNITurnChap.isExist";
                openChapter(epubBookId, nextChapter, false);
                refreshChapterFee(nextChapter);
            }
        } else {
            ReportManager.getInstance().begin();
            ReportManager.getInstance().record("chapFee,onSerializedEpubJNITurnChap,bookId=" + epubBookId + ",chapter=" + nextChapter);
            // Remembers which chapter is being fetched, before the download starts.
            pendingChapterIndex = nextChapter;
            LOG.I("GZGZ_FEE", "onSerializedEpubJNITurnChap,chapFee=false");
            ChapFeeManager.getInstance().downloadChapter(epubBookId, nextChapter, new ChapterFeeCallback() {
                @Override
                public void onTaskFinish(ChapterFeeResult task, boolean success, Object data) {
                    BookBrowserFragment.setPendingTargetPage(BookBrowserFragment.this, -1);
                    APP.hideProgressDialog();
                    boolean exist;
                    if (success) {
                        // A successful task is not enough. The chapter file must also exist on
                        // disk before anything is opened.
                        exist = FILE.isExist(PATH.getSerializedEpubChapPathName(epubBookId, chapIndex + 1));
                        if (exist) {
                            // A non-DRM chapter reloads the whole book. A DRM chapter is opened
                            // directly at chapIndex + 1.
                            if (!BookBrowserFragment.isDrmChapter(BookBrowserFragment.this)) {
                                BookBrowserFragment.callReloadBook(BookBrowserFragment.this);
                            } else {
                                BookBrowserFragment.setChapJumpSource(BookBrowserFragment.this, "onSerializedEpubJNITurnChap.chapFee");
                                BookBrowserFragment.callOpenChapter(BookBrowserFragment.this, epubBookId, chapIndex + 1, false);
                                BookBrowserFragment.this.refreshChapterFee(chapIndex + 1);
                            }
                        }
                    } else {
                        // success is false here, so exist is false and the failure branch below
                        // always runs.
                        exist = success;
                    }
                    if (!exist) {
                        if (!BookBrowserFragment.isDrmChapter(BookBrowserFragment.this)) {
                            // A cancel from the progress dialog sets this flag, so a cancelled
                            // download shows no error. The fragment is still closed.
                            if (!BookBrowserFragment.isChapFeeCanceled(BookBrowserFragment.this)) {
                                String message = "on onSerializedEpubJNITurnChap -- taskFinish=" + success;
                                String detail = !success
                                        ? message + ", data=" + (data == null ? "null" : data.toString()) : message;
                                BookBrowserFragment.showBookError(BookBrowserFragment.this, 9, null, detail + "::");
                            }
                            // A failed non-DRM chapter ends the reader.
                            BookBrowserFragment.this.finish();
                        } else {
                            // A failed DRM chapter keeps the reader open. Auto-scroll is stopped
                            // and the core is told the chapter download failed.
                            APP.showToast(BookBrowserFragment.this.getResources()
                                    .getString(com.vellelor.iReaderFree.R.string.chapter_accept_fail));
                            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                        }
                        if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null
                                && BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).isShown()) {
                            BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).refreshChapUI();
                        }
                    }
                }
            }, false);
            // The dialog is shown after the download is queued. On cancel, the canceled flag is
            // set first so the later failure callback skips the error dialog.
            showProgressDialog(ProgressType.CHAP_DOWNLOAD, new ChapFeeManager.ProgressCancelListener() {
                @Override
                public void onCancel(Object data) {
                    BookBrowserFragment.setChapFeeCanceled(BookBrowserFragment.this, true);
                    super.onCancel(data);
                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                    BookBrowserFragment.setPendingTargetPage(BookBrowserFragment.this, -1);
                }
            }, null);
        }
    }

    public static long getReadStartTime(BookBrowserFragment fragment) {
        return fragment.readStartTime;
    }

    public static void callStartTTS(BookBrowserFragment fragment) {
        fragment.startTTS();
    }

    /**
     * Returns the value just assigned, so the call can be used as an expression.
     */
    public static boolean setFinishing(BookBrowserFragment fragment, boolean value) {
        fragment.finishing = value;
        return value;
    }

    public static void callUpdateReadState(BookBrowserFragment fragment) {
        fragment.updateReadState();
    }

    public static WindowWebView getWebView(BookBrowserFragment fragment) {
        return fragment.webView;
    }

    public static void callCheckBookState(BookBrowserFragment fragment) {
        fragment.checkBookState();
    }

    public static AdBundleProvider getChapterHelper(BookBrowserFragment fragment) {
        return fragment.mChapterHelper2;
    }

    /**
     * Returns false and leaves the dialog open on a quick repeated click. Otherwise it returns
     * true, even when dialog is null.
     */
    private boolean tryDismissDialog(AlertDialog dialog) {
        if (Util.inQuickClick()) {
            return false;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        return true;
    }

    /**
     * Offers to jump to the reading position synced from the cloud when it is ahead of the current one.
     */
    private void showSyncProgressDialog() {
        if (layoutCore != null && bookPushController != null) {
            if (syncPromptChecked) {
                return;
            }
            if (isBookType24() && !syncPromptReady) {
                return;
            }
            if (ChapterRecBookManager.getInstance().isBookIdByOpen(getBookKey())) {
                return;
            }
            // Every return above leaves the check open, so a later call can still prompt. From
            // here on, any return uses up the prompt for this cloud position. loadCloudProgress
            // clears the flag again when a new position arrives.
            syncPromptChecked = true;
            if (layoutCore.isTempChapterPosition(bookPushController.position)) {
                return;
            }
            if (!StringUtil.isEmpty(bookPushController.position) && !StringUtil.isEmpty(layoutCore.getPosition())) {
                if (layoutCore.isPositionInCurPage(bookPushController.position)) {
                    return;
                }
                // The prompt appears only when the cloud position is strictly ahead of the current
                // one. An equal or earlier cloud position is ignored.
                if (core.comparePosition(layoutCore.getPosition(), bookPushController.position) >= 0) {
                    return;
                }
                if (GlobalFieldRely.isShowingGlobalDialog) {
                    return;
                }
                AudioPlayer tts = ttsController;
                // This reads as (tts playing) || isFinishing(). The prompt is skipped during TTS
                // playback or while the activity is finishing.
                if (tts != null && tts.getTTSStatus() == TTSStatus.Play || isFinishing()) {
                    return;
                }
                View parent = (View) frameLayout.getParent();
                View decorView = getActivity().getWindow().getDecorView();
                if (decorView != null && decorView instanceof ViewGroup) {
                    ((ViewGroup) decorView).getChildCount();
                }
                // The prompt shows only when frameLayout's parent holds at most one child. A
                // parent that is null or not a ViewGroup counts as one child.
                if ((parent != null && parent instanceof ViewGroup ? ((ViewGroup) parent).getChildCount() : 1) <= 1) {
                    WindowControl control = this.mControl;
                    if ((control == null || !control.hasShowWindow()) && bookPushController != null) {
                        String format = getString(ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                                ? com.vellelor.iReaderFree.R.string.cloud_load_book_sys_night
                                : com.vellelor.iReaderFree.R.string.cloud_load_book_sys);
                        String date = Util.compareToday(bookPushController.time, System.currentTimeMillis())
                                ? getString(com.vellelor.iReaderFree.R.string.today) : Util.getyyyy_MM_dd(bookPushController.time);
                        if (StringUtil.isEmpty(bookPushController.position)) {
                            return;
                        }
                        String chapterNameByPosition = layoutCore.getChapterNameByPosition(bookPushController.position);
                        LOG.I("LOG", "rsp.mReadpostion:" + bookPushController.position + " chapName:" + chapterNameByPosition);
                        String chapName = StringUtil.isEmpty(chapterNameByPosition)
                                ? APP.getString(com.vellelor.iReaderFree.R.string.chap_name_none) : chapterNameByPosition;
                        // The format arguments go in this order: date ("today" or yyyy_MM_dd),
                        // time, device name, chapter name. An empty device or chapter name is
                        // replaced by a placeholder string.
                        Spanned spanned = Html.fromHtml(String.format(format, date, Util.getHH_mm(bookPushController.time),
                                StringUtil.isEmpty(bookPushController.deviceName)
                                        ? getString(com.vellelor.iReaderFree.R.string.device_none)
                                        : bookPushController.deviceName, chapName));
                        activity.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int which, Object data) {
                                // which == 1 returns early. The cloud position and dialog state
                                // are kept.
                                if (which == 1) {
                                    return;
                                }
                                // which == 11 jumps to the cloud position. A patch page showing at
                                // the current spot is removed first.
                                if (which == 11) {
                                    BookBrowserFragment fragment = BookBrowserFragment.this;
                                    if (fragment.layoutCore != null && BookBrowserFragment.getBookPushController(fragment) != null) {
                                        if (BookBrowserFragment.this.layoutCore.isPatchPageCur()) {
                                            BookBrowserFragment.this.layoutCore.removeCurtPatchPage();
                                        }
                                        BookBrowserFragment target = BookBrowserFragment.this;
                                        target.layoutCore.onGotoPosition(BookBrowserFragment.getBookPushController(target).position);
                                    }
                                }
                                // Every outcome except which == 1 clears the dialog and drops the
                                // cloud position. The prompt cannot return until a new position is
                                // fetched.
                                BookBrowserFragment.clearSyncDialog(BookBrowserFragment.this);
                                if (BookBrowserFragment.getCurrentWindowControl(BookBrowserFragment.this) != null) {
                                    BookBrowserFragment.getWindowController(BookBrowserFragment.this).dissmiss(900000003);
                                }
                                BookBrowserFragment.setBookPushController(BookBrowserFragment.this, null);
                            }
                        });
                        ViewGroup defaultContent = DefaultView.getDefaultContent("",
                                new SpannableStringBuilder(spanned));
                        activity.getAlertDialogController()
                                .showDialog(getActivity(), defaultContent,
                                APP.getString(com.vellelor.iReaderFree.R.string.syc_read_progress), false, false);
                        // Set after showing, so this method's own check near the top blocks a
                        // second prompt while one is shown.
                        GlobalFieldRely.isShowingGlobalDialog = true;
                    }
                }
            }
        }
    }

    private boolean handleVideoAdText(JNIMessageStrs strs) {
        if (strs != null) {
            String str1 = strs.str1;
            if (str1 != null) {
                // Only messages whose str1 starts with one of these two prefixes are handled. Any
                // other message returns false and is left for other handlers.
                if (!str1.startsWith("iReaderAdInsertText://") && !strs.str1.startsWith("iReaderAdChapterEndVideo://")) {
                    return false;
                }
                Proxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
                boolean showVideo;
                if (proxy != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("transact_command", "get_video_data");
                    bundle.putString("reward_video_position", "VIDEOFREE");
                    bundle.putString("param_video", "param_show_is_video_text");
                    // Asks the ad proxy whether the video text should be shown. Without a proxy
                    // the answer is false.
                    showVideo = (Boolean) proxy.transact(bundle, null).get("param_show_is_video_text");
                } else {
                    showVideo = false;
                }
                if (!showVideo) {
                    TDHelper.onEvent("event_A93");
                    AutoReadConfig.getInstance().showVideoTip(0, false, -1);
                } else {
                    TDHelper.onEvent("event_A91");
                    if (proxy != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("transact_command", "show_video");
                        bundle.putString("reward_video_position", "VIDEOFREE");
                        bundle.putString("param_video_bookid", bookId);
                        proxy.transact(bundle, new Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... args) {
                                BookBrowserFragment.dispatchEvent(BookBrowserFragment.this, "VIDEOFREE", bundle);
                            }
                        });
                    }
                }
                // Once the prefix matches, the message counts as handled whether or not a video
                // was offered.
                return true;
            }
        }
        return false;
    }

    private void openReaderSetting() {
        SensorsTracker.trackClick(getBookIdText(), "book", "\u9605\u8bfb\u8bbe\u7f6e", "\u66f4\u591a\u9605\u8bfb\u8bbe\u7f6e");
        ReadEventTracker.onClick(getBookIdText(), "more");
        bookView.requestRender();
        // The settings screen opens 300 ms after the click is tracked and a render is requested.
        // The menu is closed inside the delayed task, right before launch.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.this.closeMenu();
                Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivityReaderSetting.class);
                intent.putExtra("setting_type", "default");
                intent.putExtra("bookId", BookBrowserFragment.this.getBookIdText());
                BookController controller = BookBrowserFragment.this.bookManager;
                if (controller != null) {
                    // The conversion flag is only sent when a book controller exists.
                    intent.putExtra("ableFanjianConversion", controller.canFanjianConvert());
                }
                // Request code 17. Result handling must match this code.
                BookBrowserFragment.this.startActivityForResult(intent, 17);
                Util.overridePendingTransition(BookBrowserFragment.this.getActivity(),
                        com.vellelor.iReaderFree.R.anim.push_left_in, com.vellelor.iReaderFree.R.anim.push_left_out);
            }
        }, 300L);
    }

    /**
     * Returns true only when a video dialog was shown. With checkFreeBook, the dialog is
     * considered only while isTipShown() is true. Without it, only needShow decides.
     */
    private boolean checkTtsVideo(String position, String subPosition, boolean checkFreeBook) {
        LOG.I("GZGZ_VIDEO", "\u67e5tts:isCheckFreeBook=" + checkFreeBook);
        if (checkFreeBook) {
            LOG.I("GZGZ_VIDEO", "\u67e5tts:isFreeBook=" + isTipShown());
            if (isTipShown()) {
                boolean needShow = ChapterFeeHelper.needShow(position, subPosition);
                LOG.I("GZGZ_VIDEO", "\u67e5tts:needShow=" + needShow);
                if (needShow) {
                    dialogHelper.showVideoDialog(position, subPosition, getActivity(), getBookIdText(), new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... args) {
                            // The event is keyed by subPosition when it is non-empty, otherwise by
                            // position.
                            BookBrowserFragment.dispatchEvent(BookBrowserFragment.this,
                                    TextUtils.isEmpty(subPosition) ? position : subPosition, bundle);
                        }
                    });
                    return needShow;
                }
            }
        } else {
            boolean needShow = ChapterFeeHelper.needShow(position, subPosition);
            if (needShow) {
                dialogHelper.showVideoDialog(position, subPosition, getActivity(), getBookIdText(), new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... args) {
                        BookBrowserFragment.dispatchEvent(BookBrowserFragment.this,
                                TextUtils.isEmpty(subPosition) ? position : subPosition, bundle);
                    }
                });
                return needShow;
            }
        }
        return false;
    }

    /**
     * Starts TTS, or asks to install / update the TTS plugin first.
     */
    private void startTTS() {
        // TTS is refused on a fee page or for books with TTS disabled, each with its own toast.
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(com.vellelor.iReaderFree.R.string.book_pre_read_tts);
            return;
        }
        BookController controller = bookManager;
        if (controller != null && !controller.isTtsEnabled()) {
            APP.showToast(com.vellelor.iReaderFree.R.string.book_forbiden_tts);
            return;
        }
        String downloadFullPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownload task = FileDownloadManager.getInstance().getTask(downloadFullPath);
        float savedVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
        PluginInstaller installer = new TtsPluginInstaller("plugin_tts");
        // An installed plugin older than 2.0 gets the "version too low" path and never reaches the
        // update or play step.
        if (installer.isInstall(0.0, false) && installer.getCurrVersion() < 2.0) {
            ttsController.onPluginVersionTooLow();
            return;
        }
        double pluginNewestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
        // The update prompt needs three things: a download task for the plugin path, a saved
        // version below the newest, and the installer reporting an update.
        if (task != null && savedVersion < pluginNewestVersion && installer.hasUpdate(pluginNewestVersion)) {
            // The newest version is stored before prompting, so the prompt shows once per newest
            // version. With saved 0.0 (the default) and newest 2.5, it prompts and stores 2.5. The
            // next call plays.
            SPHelperTemp.getInstance().seFloat("tts_plug_version", (float) pluginNewestVersion);
            ttsController.onPluginUpdate();
        } else {
            ttsController.play();
        }
    }

    /**
     * Returns the time just stored.
     */
    public static long setReadStartTime(BookBrowserFragment fragment, long time) {
        fragment.readStartTime = time;
        return time;
    }

    public static String callGetBookKey(BookBrowserFragment fragment) {
        return fragment.getBookKey();
    }

    public static WindowControl getControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static void callUpdatePageState(BookBrowserFragment fragment) {
        fragment.updatePageState();
    }

    public static String callGetThemeTag(BookBrowserFragment fragment, int type, boolean flag, String tag) {
        return fragment.getThemeTag(type, flag, tag);
    }

    public static void callUpdateFont(BookBrowserFragment fragment, String font) {
        fragment.updateFont(font);
    }

    public static WindowControl getWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    private void loadCloudProgress() {
        IdeaManager.getInstance().fetchReadProgress(layoutCore, bookManager.getBook().mID, new BookmarkCallback() {
            @Override
            public void onFinish(ArrayList list) {
                // The bookmark refresh is posted to the fragment handler and runs whether or not
                // any progress came back.
                BookBrowserFragment.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (BookBrowserFragment.getHighLighter(BookBrowserFragment.this) != null) {
                            BookBrowserFragment fragment = BookBrowserFragment.this;
                            if (fragment.bookManager != null) {
                                BookBrowserFragment.getHighLighter(fragment).setBookMarks(BookBrowserFragment.this.bookManager.getBookmarks());
                                BookBrowserFragment.this.layoutCore.onRefreshPage(false);
                            }
                        }
                    }
                });
                // A null list counts as empty. Only the first entry is used as the cloud position.
                int count = list == null ? 0 : list.size();
                BookBrowserFragment fragment = BookBrowserFragment.this;
                if (fragment.layoutCore != null && fragment.bookManager != null && count > 0) {
                    BookBrowserFragment.setBookPushController(fragment, (PlayerHelper) list.get(0));
                    // Clearing the flag lets showSyncProgressDialog prompt again for the newly
                    // fetched position.
                    BookBrowserFragment.setSyncPromptChecked(BookBrowserFragment.this, false);
                    if (BookBrowserFragment.this.getHandler() != null) {
                        BookBrowserFragment.this.getHandler().sendEmptyMessage(2006);
                    }
                }
            }

            @Override
            public void onError(int code) {}
        });
    }

    private void downloadChapPack() {
        if (isBookType24() && chapPackEnabled && bookManager != null) {
            String fullKey = BookKeyUtil.getFullDownloadKey(getBookIdText());
            // No pack is requested while a full-book or chapter-pack task for this book is already
            // queued.
            if (ChapPackDownloader.getInstance().getTask(fullKey) != null) {
                return;
            }
            String packKey = BookKeyUtil.getChapPackKey(getBookIdText());
            if (ChapPackDownloader.getInstance().getTask(packKey) != null) {
                return;
            }
            int index;
            // Scans forward from the current chapter and stops at the first chapter where
            // isChapterPaid is true, or at getChapterCount(). bookManager must be a
            // PagingController here, or the cast throws.
            for (index = bookManager.getCurChapterIndex(); index < bookManager.getChapterCount()
                    && !((PagingController) bookManager).isChapterPaid(index); index++) {}
            // The pack starts one past the stop point. With current chapter 3 and chapter 5 the
            // first paid one, startIndex is 6. If none is paid and the count is 10, startIndex is
            // 11.
            index++;
            ChapPackFeeInfo info = new ChapPackFeeInfo();
            info.bookId = getBookIdInt();
            info.bookName = getBookName();
            info.startIndex = index;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + getBookIdText());
            ChapFeeManager.getInstance().downloadChapPack(1, url, info, getChapPackFeeListener(), getChapPackPayListener());
        }
    }

    private void insertAdItem() {
        // Inserts exactly one freshly built ad item into the current page.
        JNIAdItem[] items = {buildAdItem()};
        layoutCore.insertAdItemInCurtPage(items);
    }

    private void destroyAdItem(IAdView view, int itemId) {
        Bundle bundle = buildAdBundle();
        // The item id is added to the common ad bundle before the destroy call.
        bundle.putInt("param_jni_ad_item_id", itemId);
        AdUtil.jNIAdItemDestroy(view, bundle);
    }

    private void refreshAfterFontSwitch(String font) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Skipped when the fragment is no longer attached by the time the post runs.
                if (BookBrowserFragment.this.getActivity() != null) {
                    // Steps run in order: font, menu, page, background. An exception stops the
                    // remaining steps and is only logged.
                    try {
                        BookBrowserFragment.refreshReadFont(BookBrowserFragment.this);
                        BookBrowserFragment.refreshReadMenu(BookBrowserFragment.this);
                        BookBrowserFragment.refreshReadPage(BookBrowserFragment.this);
                        BookBrowserFragment.refreshReadBackground(BookBrowserFragment.this);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            }
        });
    }

    /**
     * Same rule as checkTtsVideo with checkFreeBook true, but no activity is passed and nothing is
     * returned.
     */
    private void checkVideoDialog(String position, String subPosition) {
        if (isTipShown() && ChapterFeeHelper.needShow(position, subPosition)) {
            dialogHelper.showVideo(position, subPosition, getBookIdText(), new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... args) {
                    BookBrowserFragment.dispatchEvent(BookBrowserFragment.this,
                            TextUtils.isEmpty(subPosition) ? position : subPosition, bundle);
                }
            });
        }
    }

    private void startReadTimer() {
        AdBundleProvider timer = readTimer;
        if (timer != null) {
            // A running timer is never restarted. Book id, source tag and chapter are set only on
            // the first start.
            if (timer.isStarted()) {
                return;
            }
            readTimer.setBookId(getBookIdText()).setSourceTag(bookSourceTag).setChapter(String.valueOf(getReadChapterId()));
            readTimer.start();
        }
    }

    public static long getLastChapterTime(BookBrowserFragment fragment) {
        return fragment.lastChapterTime;
    }

    public static boolean callCheckShowVideo(BookBrowserFragment fragment, String position, String subPosition) {
        return fragment.checkShowVideo(position, subPosition);
    }

    public static void callOnChapterEvent(BookBrowserFragment fragment, ChapterEvent event) {
        fragment.onChapterEvent(event);
    }

    public static void callUpdateAdState(BookBrowserFragment fragment) {
        fragment.updateAdState();
    }

    public static void callUpdateToolbar(BookBrowserFragment fragment) {
        fragment.updateToolbar();
    }
}
