package com.torbedor.iReader.read.ui;

import detail.FragmentCallback;
import detail.ReadPageDetailView;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.WindowManager;
import android.widget.FrameLayout;
import idea.IdeaCallback;
import idea.IdeaManager;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressLayout;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.report.report.ReportField;

import app.epub.ChapDownloadData;
import app.gold.timing.BookBrowserTiming;
import util.BookIdUtil;
import highlight.HighLightManager;
import pluginpage.PluginManager2;
import drm.DrmCallback;
import book.BookController;
import text.StringUtil;
import nightmode.NightPanel;
import org.json.JSONObject;
import eventreport.ReportHelper;
import openreport.ReportManager;
import audio.AudioPlayer;
import gold.GoldTaskManager;
import presenter.BookBrowserPresenter;

/**
 * Reading page fragment. It receives epub font switch notices, JNI events, token requests and
 * FragmentCallback calls.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentCallback {

    public static final String DICT_DIR = "dict";
    public static final String DICT_DATA_FILE = "dict.utf8.xdb";
    public static final int DELAY_MILLIS = 2000;
    public BookController bookManager;//书籍管理器
    public BookBrowserTiming ttsController;
    public String currentText;
    public boolean isDrmBook;
    public String bookPath;
    public SystemBarTintManager mSystemBarTint;
    public boolean isOpenErrorShown;
    public boolean isCatalogShown;
    public boolean finishing;
    public AdProxy adProxy;
    public boolean isBookOpenTracked; // 书籍打开埋点上报状态
    public boolean isBookReady;
    public IAdView adView;
    public boolean isAdLoaded;
    public IAdView chapterAdView;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    public String bookPath2;
    public ReadMenu_Bar readMenuBar;//底部菜单栏
    public WindowWebView webView;
    public AudioPlayer audioPlayer;
    public IdeaManager chapterLoader;
    public ChapDownloadData.ChapterListener chapterListener; // 章节下载监听器
    public IdeaGuideView ideaGuideBottom;
    public boolean isChapterLoaded;
    public boolean isFlipping;
    public int currentChapter;
    public GoldTasknd mGoldTask;
    public BaseAnimProgressLayout progressLayout;
    public boolean isMenuShown;
    public long lastReadTime;
    public Activity_BookBrowser_TXT activity;
    public boolean isRecovered;
    public NightPanel nightPanel;
    public Rect pageRect;
    public long readStartTime;
    public Time time = new Time();
    public String tipText = "";
    public ArrayMap<String, String> reportParams = new ArrayMap<>();
    public SparseArray<RedEnvelopesTask> redEnvelopesTasks;

    private void saveNote(String remark, String startPos, String endPos, int id, String name, double paragraphIndex,
            int pStartOffset, String ideaStr, boolean showIdea) {
        // An empty remark saves nothing and leaves the current selection highlighted, since
        // clearHighlight is not reached.
        if (TextUtils.isEmpty(remark)) {
            return;
        }
        BEvent.event("ps_note01");
        BookHighLight bookHighLight = new BookHighLight();
        bookHighLight.bookId = bookManager.getBookItem().mID;
        bookHighLight.positionS = startPos;
        bookHighLight.positionE = endPos;
        bookHighLight.summary = ideaStr;
        bookHighLight.remark = remark;
        bookHighLight.color = MineRely.getHighLightColor();
        bookHighLight.unique = MineRely.getHighLight_Uni(BookIdUtil.getBookId(bookManager.getBookItem()),
                bookHighLight.positionS, bookHighLight.positionE);
        // The row is inserted before the idea bean is built because notesId, the upload and the
        // drawing all depend on the generated id.
        bookHighLight.id = DBAdapter.getInstance().insertHighLight(bookHighLight);
        ParagraphIdeaBean ideaBean = new ParagraphIdeaBean();
        bookHighLight.mIdea = ideaBean;
        ideaBean.chapterId = id;
        ideaBean.paragraphId = paragraphIndex;
        ideaBean.paragraphOffset = pStartOffset;
        ideaBean.notesId = bookHighLight.id;
        ideaBean.chapterName = name;
        // noteType is 1 when the idea is shown and 2 otherwise.
        if (showIdea) {
            ideaBean.noteType = 1;
        } else {
            ideaBean.noteType = 2;
        }
        //上传
        if (chapterLoader != null && bookHighLight.id != -1) {
            chapterLoader.addHighLight(bookHighLight);
            // Private highlights are added to the loader but never synced.
            if (!bookHighLight.isPrivate()) {
                chapterLoader.syncHighLight(bookHighLight, true);
            }
            // The row id is narrowed to int for the bubble callback; ids beyond the int range
            // would wrap.
            final int pKeyID = (int) bookHighLight.id;
            final int chapterIndex = id;
            chapterLoader.publishIdea(bookHighLight, new IdeaCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    BookBrowserFragment.this.showIdeaPostBubble(true, pKeyID, chapterIndex);
                }
            });
        }
        //画线
        if (bookHighLight.id > 0) {
            HighLightManager.getInstance().addIdea(bookHighLight.mIdea);
        }
        // These run even when the insert failed, so the selection and the window are cleared
        // either way.
        clearHighlight();
        mControl.dissmiss(900000002);
        onPageChanged(showIdea);
    }

    private void showGoldTask() {
        // When the task exists, its progress is shown and updated. Otherwise the red pack task is
        // requested and timing starts instead.
        mGoldTask = GoldTaskManager.getInstance().getTask(17);
        if (mGoldTask != null) {//存在阅读时长金币任务
            FrameLayout layout = progressLayout;
            if (layout != null) {
                // 0 is View.VISIBLE.
                layout.setVisibility(0);
            }
            updateGoldProgress();
        } else {
            requestRedPackTask();
            ttsController.startTiming();
        }
    }

    private boolean checkSdcardBook() {
        // A null bookManager also leads to toastSdcard, and toastSdcard is only called when the
        // book is not internal. Returns true after finish so the caller can stop.
        if ((bookManager == null || !PATH.isInternalBook(bookManager.getBookItem().mFile))
                && Util.toastSdcard()) { // 本地图书如果在SD卡中，则弹窗Toast提示
            finish();
            return true;
        }
        return false;
    }

    /**
     * DRM打开成功时间戳下载
     */
    private final void downloadDrmTimeStamp() {
        LOG.E("LOG", "down DRM TimeStamp");
        // With no network (-1) no request is made; checkDrmTimeStamp gets a null timestamp and
        // uses the phone clock.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            checkDrmTimeStamp(null, "NET_TYPE_INVALID=true");
            return;
        }

        // While isFlipping is set, no request is made and the same failure page as a failed time
        // check is shown.
        if (isFlipping) {
            showPageInfo(7);
            getHandler().sendEmptyMessage(406);
            return;
        }

        DRMHelper drmHelper = new DRMHelper();
        drmHelper.setCallback(new DrmCallback() {
            @Override
            public void onComplete(final String timeStamp) {
                // Both callbacks move to the UI thread before touching fragment state.
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BookBrowserFragment fragment = BookBrowserFragment.this;
                        BookBrowserFragment.setFlipping(fragment,
                                BookBrowserFragment.checkFileMatch(fragment, timeStamp, "onComplete"));
                    }
                });
            }

            @Override
            public void onError(final String errorMsg) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty error message is ignored, so nothing is checked or reported for
                        // it.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            // Messages longer than 500 characters are cut to their first 500, e.g.
                            // an 800-character message keeps 500.
                            BookBrowserFragment.checkFileMatch(BookBrowserFragment.this, null,
                                    "onError=" + (errorMsg.length() > 500 ? errorMsg.substring(0, 500) : errorMsg));
                        }
                    }
                });
            }
        });
        drmHelper.requestTimeStamp();
    }

    private void registerAdView(IAdView adView, int adId, int startOffset, int endOffset, int chapterPages) {
        Bundle bundle = buildReadPageAdBundle(startOffset, endOffset, chapterPages, -100, -100);
        bundle.putInt("param_jni_ad_item_id", adId);
        AdUtil.registerAdViewForInteraction(adView, bundle);
    }

    public static void setReadMenuBar(BookBrowserFragment fragment, ReadMenu_Bar mReadMenu_Bar) {
        fragment.initReadMenu(mReadMenu_Bar);
    }

    public static void callOpenReaderSetting(BookBrowserFragment fragment) {
        fragment.openReaderSetting();
    }

    public static WindowControl getWindowControl4(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static IdeaGuideView getIdeaGuideView(BookBrowserFragment fragment) {
        return fragment.ideaGuideBottom;
    }

    public static FragmentPresenter getPresenter2(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    /**
     * Returns the value it stored so it can be used inline.
     */
    public static boolean setDrmChecked(BookBrowserFragment fragment, boolean checked) {
        fragment.isDrmBook = checked;
        return checked;
    }

    private void updateSystemBar() {
        // The window flags are left untouched while a menu is showing.
        if (mControl.hasShowMenu()) {
            return;
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so each branch clears the
            // opposite flag before setting its own.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mSystemBarTint = SystemBarUtil.getSystemBar(getActivity(), true);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(getActivity());
        }
    }

    private boolean isLandscape() {
        int orientation = activity.getRequestedOrientation();
        // Only fixed and sensor landscape count; reverse and user landscape return false.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /***
     * @return true :成功，false：失败
     */
    private boolean checkDrmTimeStamp(String timeStamp, String errorInfo) {
        int ret = -1;
        String exception = "";
        //set drm timestamp
        if (!StringUtil.isEmpty(timeStamp)) {
            ret = core.setMemTime(timeStamp);
            if (ret != 0) {
                exception += "setMemTime=" + ret + ",timeStamp=" + timeStamp;
            }
        }
        //setTime
        if (ret != 0) {
            // The phone time is passed in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
            long curTime = System.currentTimeMillis() / 1000;
            ret = core.setPhoneCurtTime(curTime);
            if (ret != 0) {
                exception += " ; setPhoneCurtTime=" + ret + ",curTime=" + curTime;
            }
        }
        if (ret == 0) {
            // A type-24 book sends the audio stop only before the open has been tracked. Other
            // books continue through message 410.
            if (isBookType24()) {
                if (!isBookOpenTracked) {
                    sendAudioStop();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            showPageInfo(7);
            getHandler().sendEmptyMessage(406);
            // The message gathers every failed step. When both calls fail it holds the setMemTime
            // result, the setPhoneCurtTime result, the stored service time and the caller's
            // errorInfo.
            exception += " ; SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; " + errorInfo;
            // 上报打开图书异常情况
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("book_id", getBookIdText());
            params.put("bookPath", bookPath2);
            params.put("error_msg", exception);
            params.put("scene_reason", String.valueOf(8));
            // "0" when the open has already been tracked and "1" otherwise. The same flag picks
            // which report below receives the params.
            params.put("isOpenBook", isBookOpenTracked ? "0" : "1");
            if (isBookOpenTracked) {
                // 埋点 阅读页-图书打开异常上报接口
                ReportManager.getInstance().reportOpenError(params);
            } else {
                // [打开图书事件]
                ReportHelper.report(ReportField.OPEN_BOOK, params);
            }
        }

        return ret == 0;
    }

    private void onReadThemeChange(final String theme) {
        // Without a configChanger there is no render config, so nothing is rethemed or broadcast.
        if (configChanger == null) {
            return;
        }
        // The ad and panel updates are posted and run after this method returns, while the
        // MineRely call and the broadcast below run at once. The runnable reads configChanger
        // again when it runs.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment fragment = BookBrowserFragment.this;
                AdUtil.onThemeChangeAd(BookBrowserFragment.getBottomAdView(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getAdView(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getReadEndAdView(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getAdView3(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getAdView4(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getAdView2(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                AdUtil.onThemeChangeAd(BookBrowserFragment.getTopAdView(fragment), theme,
                        fragment.configChanger.getRenderConfig(),
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
                if (BookBrowserFragment.getDetailView(fragment) != null) {
                    ReadPageDetailView detailView = BookBrowserFragment.getDetailView(fragment);
                    detailView.updateBackground(BookBrowserFragment.buildFeeMessage(fragment,
                            fragment.configChanger.getRenderConfig().getBgColor(),
                            fragment.configChanger.getRenderConfig().isUseBgImgPath2(),
                            fragment.configChanger.getRenderConfig().getBgImgPath()));
                }
                if (BookBrowserFragment.getCommentLayout(fragment) != null) {
                    BookBrowserFragment.getCommentLayout(fragment).setColorByNightMode();
                }
                if (BookBrowserFragment.getNightController(fragment) != null) {
                    BookBrowserFragment.getNightController(fragment)
                            .setNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }
                if (BookBrowserFragment.getNightPanel(fragment) != null) {
                    BookBrowserFragment.getNightPanel(fragment)
                            .setNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }
            }
        });
        MineRely.onReadPageThemeChange(theme, configChanger.getRenderConfig(),
                ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        Intent intent = new Intent();
        intent.setAction("dj.action.read.page.theme.change");
        intent.putExtras(MineRely.getReadPageThemeBundle());
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    private final void openThinkTopic(final boolean isOpenFromHeighLight, int id, int chapId, int ideaType) {
        sendCommentEvent("阅读页", "click_think_action");
        String url = PluginManager2.getPluginPath("pluginwebdiff_djgroup") + "/TopicDetailFragment";
        Bundle bundle = new Bundle();
        int quoteCount;
        if (isOpenFromHeighLight) {
            int chapter_id = chapId;
            int offset = -1;
            // Type 1 maps a note key id to its paragraph through the stored highlight's group id.
            // Type -3 already carries the paragraph id. Any other type keeps offset -1.
            if (ideaType == 1) {
                BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
                if (bookHighLight != null) {
                    offset = (int) bookHighLight.getGroupId();
                } else {
                    PluginRely.showToast("想法不存在");
                    return;
                }
            } else if (ideaType == -3) {
                offset = id;//交换后的id为 划线id
            }
            quoteCount = chapterLoader.getParagraphIdeaCount(chapId, offset, null);
            // With no ideas on the paragraph nothing is opened.
            if (quoteCount == 0) {
                return;
            }
            layoutCore.highlightParagraph(offset);
            String startPosition = layoutCore.getHighlightPosition(true);
            String endPosition = layoutCore.getHighlightPosition(false);
            bundle.putInt("chapterId", chapter_id);
            bundle.putString("ideaPosStart", startPosition);
            bundle.putString("ideaPosEnd", endPosition);
            bundle.putString("ideaFrom", layoutCore.getHighlightContent(-1, 0));
            bundle.putInt("topicType", 5);
            bundle.putInt("paragraphId", offset);
            bundle.putInt("paragraphOffset", layoutCore.getHighlightParagraphSrcOff());
        } else {
            String startPosition = layoutCore.getPageMinPosition();
            String endPosition = layoutCore.getPageMaxPosition();
            // The layout indices are shifted by one, e.g. index 4 is sent as chapter 5.
            int chapter_id = layoutCore.getPageMinChapterIndex() + 1;
            int max_chapter_id = layoutCore.getPageMaxChapterIndex() + 1;
            float startPercent = layoutCore.getPageMinPercentInChapter();
            float endPercent = layoutCore.getPageMaxPercentInChapter();
            // When the page spans two chapters, the count runs from the start percent to the end
            // of the first chapter.
            if (max_chapter_id != chapter_id) {
                endPercent = 1.0f;
            }

            quoteCount = chapterLoader.getPageIdeaCount(chapter_id, startPercent, endPercent);
            // With no ideas on the page nothing is opened.
            if (quoteCount == 0) {
                return;
            }

            bundle.putInt("chapterId", chapter_id);
            bundle.putFloat("ideaMinPercent", startPercent);
            bundle.putFloat("ideaMaxPercent", endPercent);
            bundle.putFloat("ideaPercent", endPercent);
            bundle.putString("ideaPosStart", startPosition);
            bundle.putString("ideaPosEnd", endPosition);
            bundle.putString("ideaFrom", layoutCore.getPageContent());
            bundle.putInt("topicType", 17);
        }

        bundle.putInt("ideaNum", quoteCount);
        bundle.putBoolean("fullScreen", false);
        bundle.putBoolean("allowDrag", true);
        bundle.putInt("topSpace", Util.dipToPixel(getContext(), 80));
        // Sends "0" as the book id when no bookManager is set.
        bundle.putString("bookId", bookManager == null ? "0" : BookIdUtil.getBookId(bookManager.getBookItem()));
        // An empty chapter name falls back to the formatted string with the current chapter index
        // plus one.
        bundle.putString("chapterName", TextUtils.isEmpty(layoutCore.getChapterNameCur()) ?
                String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1)
                : layoutCore.getChapterNameCur());
        bundle.putString("actionId", String.valueOf(id));
        bundle.putBoolean("newActivity", true);
        bundle.putInt("inAnim", 0);
        bundle.putInt("outAnim", 0);
        boolean isPortrait = APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        bundle.putBoolean("isPortrait", isPortrait);
        bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
        bundle.putBoolean("isShowFinishAnim", false);
        if (bookManager != null && bookManager.getBookItem() != null) {
            BookItem item = bookManager.getBookItem();
            JSONObject jsonObject = new JSONObject();
            // A failed put is swallowed; baseBook is still sent with the fields put before it.
            try {
                jsonObject.put("name", item.mName);
                jsonObject.put("type", item.mType);
                jsonObject.put("readpostion", layoutCore.getPosition());
                jsonObject.put("readpercent", layoutCore.getPositionPercent());
                jsonObject.put("bookid", BookIdUtil.getBookId(item));
                jsonObject.put("updatetime", item.mReadTime);
                jsonObject.put("deviceName", DeviceInfor.mBrand + DeviceInfor.mModelNumber);
                jsonObject.put("chapter", item.mRealChapId);
            } catch (Exception e) {
            }
            bundle.putString("baseBook", jsonObject.toString());
        }
        PluginManager2.startFragment(getActivity(), url, bundle);
    }

    public static SystemBarTintManager getSystemBarTintManager(BookBrowserFragment fragment) {
        return fragment.mSystemBarTint;
    }

    public static void callToggleNightMode(BookBrowserFragment fragment) {
        fragment.toggleNightMode();
    }

    public static ReadMenu_Bar getReadMenuBar(BookBrowserFragment fragment) {
        return fragment.readMenuBar;
    }

    public static void callSaveNote(BookBrowserFragment fragment, String remark, String startPos, String endPos, int id,
            String name, double paragraphIndex, int pStartOffset, String ideaStr, boolean showIdea) {
        fragment.saveNote(remark, startPos, endPos, id, name, paragraphIndex, pStartOffset, ideaStr, showIdea);
    }

    public static boolean callIsGoldCoinEnabled(BookBrowserFragment fragment) {
        return fragment.isGoldCoinEnabled();
    }

    public static AudioPlayer getAudioPlayer(BookBrowserFragment fragment) {
        return fragment.audioPlayer;
    }

    // 词典插件已下载时直接打开，否则提示安装
    private void startDict() {
        String downloadFullPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        if (FileDownloadManager.getInstance().getTask(downloadFullPath) != null) {
            Plugin.startPluginDICT(getActivity());
            return;
        }
        APP.showDialog_custom(getString(R.string.dict_dlg_restmind_title),
                getString(R.string.dict_dlg_notinstall_message),
                R.array.alert_btn_tip_install_dict, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int type, Object data) {
                        // Type 1 closes without action; only type 11 starts the plugin, and any
                        // other type is ignored.
                        if (type == 1) {
                            return;
                        }
                        if (type == 11) {
                            BEvent.event("instal_dict");
                            Plugin.startPluginDICT(BookBrowserFragment.this.getActivity());
                        }
                    }
                }, true, null);
    }

    private void initReadPage() {
        // The proxy is created only once. When the factory returns null a plain AdProxy is used,
        // so adProxy is never null after this block.
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }
        // The current theme reaches MineRely before any ad loader runs.
        MineRely.onReadPageThemeChange(
                ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName,
                ConfigMgr.getInstance().getReadConfig().buildRenderConfig(),
                ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        initReadEndAd();
        initPageOpenAd();
        loadPageAd();
        initReadCoinAd();
        loadWallAd();
        loadWallAd2();
        loadWelfareDialogAd();
    }

    /**
     * False when no bookManager or book item is set.
     */
    private boolean isBookType24() {
        return bookManager != null && bookManager.getBookItem() != null &&
                bookManager.getBookItem().mType == 24;
    }

    private final void openChapterNoRefresh(int chapterIndex, int pageOffset) {
        openChapterWithToken(chapterIndex, pageOffset, false);
    }

    private void reloadPage() {
        core layout = layoutCore;
        // Does nothing until layoutCore is set.
        if (layout == null) {
            return;
        }
        layout.reloadPage();
    }
}
