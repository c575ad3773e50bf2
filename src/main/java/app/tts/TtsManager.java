/*
 * Drives a plugin-supplied text-to-speech player over the reading engine's text. installPlugin
 * loads the plugin class, createPlayer builds the player and attaches its listeners, and the
 * init-complete callback applies mode, speed, voice and volume before it starts playback and takes
 * audio focus. Text moves from the engine into the player as position-tagged segments on demand,
 * and the engine's highlight mark follows the segment being read. A broadcast receiver,
 * audio-focus changes and a minute-based timer pause, resume, skip or stop the player, and
 * stopByReason tears the session down. Work raised by player callbacks is mostly posted to the
 * application's main handler, and the UI is told about changes through TtsCallback.
 */
package app.tts;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import plugin.PluginLoadListener;
import plugin.TtsPluginInstaller;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.Plug.Tts.ErrorCode;
import com.torbedor.iReader.Plug.Tts.ITtsPlay;
import com.torbedor.iReader.Plug.Tts.ITtsPlayListener;
import com.torbedor.iReader.Plug.Tts.ITtsPlayProgressListener;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tts.TTSService;
import com.torbedor.iReader.read.ui.MediaButtonReceiver;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import ad.control.PrivilegeManager;

import analytics.SensorsHelper;

import app.reader.chapter.BookSource;

import java.util.ArrayList;
import java.util.List;

import video.reward.VideoRewardDialog;

import cleaner.ResourceCleaner;

/**
 * TTS 语音播放控制器：负责播放器生命周期、通知栏、音频焦点、免费试听与广播监听。
 * 与 UI 层通过 {@link TtsCallback} 回调。
 */
public class TtsManager implements AudioManager.OnAudioFocusChangeListener {
    public static final String TAG = "TTS_Manager";

    /** 提示片段的位置标记：用于在播放队列中插入「试听结束」提示 */
    public static final String TIP_START_POS = "tip_start";
    /**
     * Together with TIP_START_POS this forms the only start/end pair that isTipPosition accepts.
     * buildTipContent tags the trial-end notice with it, so the content callbacks can tell the
     * notice apart from book text and skip engine lookups for it.
     */
    public static final String TIP_END_POS = "tip_end";

    /**
     * Passed to setVolumeOption right before each play in the init-complete handler, so every
     * session starts at this volume.
     */
    public static final int VOLUME_MAX = 100;
    /** 连续播放达到此时长后弹出休息提醒 */
    public static final int MAX_PLAY_DURATION_MS = 1000 * 60 * 60 * 2;
    /**
     * MAX_PLAY_DURATION_MS above works out to 1000*60*60*2 = 7,200,000 ms. ONE_MINUTE_MS is the
     * step of the timer: the progress listener folds elapsed time in only once 60,000 ms have
     * passed, and remainMinutes is derived by dividing accumulatedTime by it.
     */
    public static final int ONE_MINUTE_MS = 60 * 1000;
    public static final int ONE_SECOND_MS = 1000;

    /** 播放器支持的设置项位标志 */
    private int supportFlags;
    /**
     * The four voice arrays are filled by onInitComplete and stay null until the player reports a
     * successful init. An id and a name at the same index belong together, and the name lookups
     * rely on that by reading names[x] for the matching ids[x].
     */
    private String[] localVoiceIds;
    private String[] onlineVoiceIds;
    private String[] localVoiceNames;
    private String[] onlineVoiceNames;
    /**
     * Length of the sleep timer in minutes, as last set. While it is zero or less, the countdown
     * in the progress listener does not accumulate time.
     */
    private int remindMinutes;
    /**
     * Minutes left on the timer. It starts at -1, setRemindMinutes resets it to the full length,
     * stopByReason sets it to 0, and it is handed to the callback on each minute tick.
     */
    private int remainMinutes = -1;
    /**
     * While true, a Pause status from the player is forwarded as callback.onPause. Internal pauses
     * switch it off around the pause call, so the UI is not told that playback ended.
     */
    private boolean autoResume = true;
    /** 设置播放参数期间为 true，使播放器回调{@link ITtsPlayListener#onStatusChange}不触发界面刷新 */
    private boolean internalSetting = false;
    /**
     * Set only when a transient focus loss paused playback. Regaining focus therefore resumes only
     * pauses the manager caused itself and leaves user pauses alone.
     */
    private boolean pausedByFocus = false;
    /**
     * Wall-clock millis of the last updateNotification attempt. refreshNotification compares
     * against it to keep updates at least one second apart.
     */
    private long lastNotifyTime;
    /**
     * Uptime of the last user activity or playback start. checkRestTimeout measures the
     * continuous-play limit from it.
     */
    private long lastActiveTime = SystemClock.uptimeMillis();

    private TtsCallback callback;
    private String lastTitle;
    private String lastChapter;
    /**
     * Along with lastTitle and lastChapter, this holds the values last sent to the notification. A
     * call with identical values skips sending.
     */
    private TTSStatus lastNotifyStatus;
    /**
     * Uptime at which the current minute window began. 0 means no window is open, and the next
     * progress callback opens one.
     */
    private long speakStartTime;
    /**
     * Milliseconds of speech counted toward the sleep timer since setRemindMinutes last reset it.
     */
    private long accumulatedTime;
    /**
     * True while the trial-end notice is queued or being read. It keeps the trial branch from
     * pushing the notice twice and is cleared when the notice finishes. It is volatile so a write
     * on one thread is seen by reads on another.
     */
    private volatile boolean speaking;
    private long pendingTime;
    private core engine;
    private BookSource bookSession;
    /**
     * Receives the speak-update message from sendSpeakUpdate. It is optional and stays null until
     * setUiHandler is called.
     */
    private Handler uiHandler;
    /**
     * Created on the first installPlugin call and reused by later loads.
     */
    private PlatForm platform;

    private Context context;
    /**
     * Media-button receiver component, registered with the audio manager when playback starts and
     * unregistered on stop.
     */
    private ComponentName mediaButtonComponent;
    private AudioManager audioManager;
    private BroadcastReceiver mediaReceiver;

    /**
     * Null whenever no playback session exists. Nearly every public method checks it first, and
     * stopByReason clears it, which makes late player callbacks and posted runnables return early.
     */
    private ITtsPlay player;
    /**
     * The last segment reported by onContentChange. A repeated report of the same object does not
     * re-mark the page.
     */
    private TTSContent currentContent;

    /**
     * When context is null, the audio manager, the media-button component and the receiver all
     * stay unset. Otherwise the receiver is registered here, once per manager, so broadcasts are
     * heard even before a player exists, although every branch of the receiver requires one.
     */
    public TtsManager(Context context, core engine, BookSource bookSession) {
        this.engine = engine;
        this.bookSession = bookSession;
        this.context = context;
        if (this.context != null) {
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            mediaButtonComponent = new ComponentName(this.context.getPackageName(), MediaButtonReceiver.class.getName());
            registerMediaReceiver(this.context);
        }
    }

    /**
     * Called only from onStatusChange, when a Pause arrives while autoResume is set.
     */
    private void notifyPlayEnd() {
        if (callback != null) {
            callback.onPause();
        }
    }

    /**
     * Asks TTSService to show the playback notification. The intent carries the book name, the
     * current chapter, the local cover path, a cover download URL and the player's status ordinal,
     * which is Uninit when there is no player. The URL is built only for a book with a nonzero id;
     * otherwise an empty string is sent.
     */
    private void showNotification() {
        String content = engine.getChapterNameCur();
        String title = bookSession.getBookItem().mName;
        String coverPath = bookSession.getBookItem().mCoverPath;
        TTSStatus status = TTSStatus.Uninit;
        String coverUrl = "";
        BookItem bookItem;
        if (bookSession != null && (bookItem = bookSession.getBookItem()) != null
                && bookItem.mBookID != 0) {
            coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookItem.mBookID);
        }

        if (player != null) {
            status = player.getStatus();
        }
        Intent intent = new Intent(context, TTSService.class);
        intent.setAction("com.torbedor.ireader.tts.shownotification");
        intent.putExtra("title", title);
        intent.putExtra("message", content);
        intent.putExtra("coverpath", coverPath);
        intent.putExtra("coverurl", coverUrl);
        intent.putExtra("status", status.ordinal());
        context.startService(intent);
    }

    /** 停止播放并清空计时器 */
    private void stopByReason(BID.TTSStopBy rsn) {
        // Does nothing when there is no player. Otherwise it stops and clears the player, zeroes
        // every timer field so the next session starts fresh, tells the callback and the UI,
        // removes the notification, and releases the media button and audio focus. The reason's
        // ordinal is logged as an event unless the reason is notRecord.
        if (player != null) {
            player.stop();
            synchronized (this) {
                player = null;
            }
            remainMinutes = 0;
            remindMinutes = 0;
            accumulatedTime = 0L;
            speakStartTime = 0L;
            if (callback != null) {
                callback.onStop();
            }
            notifyDefaultUi();

            APP.showToast(R.string.tts_tip_exit);
            clearNotification();
            if (null != audioManager) {
                // A failure while releasing the media button or the focus is only printed, so the
                // stop event below is still recorded.
                try {
                    audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
                    audioManager.abandonAudioFocus(this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (rsn != BID.TTSStopBy.notRecord) {
                //打点关闭tts
                ArrayMap<String, String> pm = new ArrayMap<String, String>();
                pm.put("set", String.valueOf(rsn.ordinal()));
                BEvent.event("bkmu1306", pm);
            }
        }
    }

    private void updateNotification() {
        // The time is stamped before the duplicate check, so even a skipped update restarts
        // refreshNotification's one-second window.
        lastNotifyTime = System.currentTimeMillis();
        String title = bookSession.getBookItem().mName;
        String content = engine.getChapterNameCur();

        TTSStatus status = TTSStatus.Uninit;
        if (player != null) {
            status = player.getStatus();
        }
        // When title, chapter and status all match what was last sent, no intent is sent.
        if (TextUtils.equals(lastTitle, title) && TextUtils.equals(lastChapter, content) && lastNotifyStatus == status) {
            return;
        }

        Intent intent = new Intent(context, TTSService.class);
        intent.setAction("com.torbedor.ireader.tts.updatenotification");
        intent.putExtra("title", title);
        intent.putExtra("message", content);
        intent.putExtra("status", status.ordinal());
        // startService 可能抛出异常
        try {
            context.startService(intent);
            lastTitle = title;
            lastChapter = content;
            lastNotifyStatus = status;
        } catch (Throwable err) {
            LOG.e(err);
            lastTitle = lastChapter = "";
            lastNotifyStatus = null;
        }
    }

    private String getAppString(int id) {
        return APP.getString(id);
    }

    /**
     * Wraps getTipText in a single segment tagged with the tip start/end markers. onContentChange,
     * onNeedMoreContent and onContentComplete use those markers to recognise it.
     */
    private TTSContent buildTipContent() {
        AdStatusTracker pos = new AdStatusTracker(TIP_START_POS, TIP_END_POS);
        return new TTSContent(pos, getTipText());
    }

    private List<TTSContent> buildTipList() {
        List<TTSContent> result = new ArrayList<>();
        result.add(buildTipContent());
        return result;
    }

    private String getTipText() {
        // When checkVip returns true for these two keys, the notice also offers watching a short
        // video; otherwise it mentions only membership.
        if (VideoRewardDialog.checkVip("VIDEOFREE", "VIDEOTTS")) {
            return "免费体验时长已用完，您可开通会员或选择观看一则小视频继续免费收听";
        }
        return "免费体验时长已用完，您可开通会员继续免费收听";
    }

    private void notifyDefaultUi() {
        // Code 900000002 is the default refresh request. Other callers send it together with
        // additional codes.
        notifyUi(900000002);
    }

    private void notifyUi(int... what) {
        if (callback != null) {
            callback.onUpdateUi(what);
        }
    }

    /**
     * Replaces any earlier receiver, then listens for the notification controls (actions prefixed
     * with the package name), the headset actions and the network-change action. Every branch
     * needs a live player. A branch that acts ends with an event carrying the tg and set values it
     * chose; for example, a headset play/pause press during playback logs tg=1 and set=0.
     */
    private void registerMediaReceiver(Context context) {
        unregisterMediaReceiver();
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, final Intent intent) {
                String action = intent.getAction();
                int setReason = 0;
                int tg = 0;
                boolean needStaticPdClick = false;
                if (player != null &&
                        ((APP.getPackageName() + "com.torbedor.iReader.tts.play").equals(action) ||
                                "com.torbedor.iReader.mediabutton.playmedia".equals(action))) {
                    //更新播放状态 并通知状态改变
                    TTSStatus status = player.getStatus();
                    // Toggle. While playing, the player is paused with autoResume off, so the
                    // pause is not reported to the callback as the end of playback. While paused,
                    // it resumes and asks for two refresh codes. The headset form of the action
                    // sets tg to 1, and the notification form leaves it at 0.
                    if (status == TTSStatus.Play) {
                        tg = 0;
                        setReason = 0;
                        setAutoResume(false);
                        player.pause();
                        setAutoResume(true);
                        if ("com.torbedor.iReader.mediabutton.playmedia".equals(action)) {
                            tg = 1;
                        }
                        needStaticPdClick = true;
                    } else if (status == TTSStatus.Pause) {
                        tg = 0;
                        setReason = 1;
                        player.resume();
                        notifyUi(new int[]{900000002, 900000004});
                        if ("com.torbedor.iReader.mediabutton.playmedia".equals(action)) {
                            tg = 1;
                        }
                        needStaticPdClick = true;
                    }

                } else if (player != null && (APP.getPackageName() + "com.torbedor.iReader.tts.exit").equals(action)) {
                    //结束播放
                    tg = 0;
                    setReason = 4;
                    // Exit from the notification tears down the session and also stops the
                    // engine's TTS mode.
                    stopPlay(BID.TTSStopBy.statusbar, true);
                    needStaticPdClick = true;
                } else if (player != null && "com.torbedor.iReader.mediabutton.unpluged".equals(action)) {
                    // Unplugging the headset pauses only while playing. A paused player is left
                    // alone and no event is logged.
                    if (player.getStatus() == TTSStatus.Play) {
                        tg = 2;
                        setReason = 0;
                        player.pause();
                        needStaticPdClick = true;
                    }
                } else if (player != null && ("com.torbedor.iReader.mediabutton.nextmedia".equals(action)
                        || (APP.getPackageName() + "com.torbedor.iReader.tts.next").equals(action))) {
                    // Next and previous sentence can come from either the notification or the
                    // headset, and both log tg 1.
                    tg = 1;
                    setReason = 2;
                    player.nextSentence();
                    needStaticPdClick = true;
                } else if (player != null && ("com.torbedor.iReader.mediabutton.prevmedia".equals(action)
                        || (APP.getPackageName() + "com.torbedor.iReader.tts.pre").equals(action))) {
                    tg = 1;
                    setReason = 3;
                    player.preSentence();
                    needStaticPdClick = true;
                } else if (player != null && "com.torbedor.iReader.net.change".equals(action)) {

                    // Network changes matter only in online mode (mTTSMode 1). A newType of -1
                    // pauses playback and switches to local mode with the local voice, with the
                    // switch and the toast run only when a callback is set. A value of 3 changes
                    // nothing. Any other value pauses playback and shows a dialog in which button
                    // 11 switches to local and any other button resumes.
                    final Config_Read config = ConfigMgr.getInstance().getReadConfig();
                    intent.getIntExtra("lastType", -2);
                    int net = intent.getIntExtra("newType", -2);
                    if (config.mTTSMode == 1) {
                        if (net == -1) {
                            tg = 3;
                            setReason = 0;
                            LOG.E(TAG, "NETTYPE TO INVALID");
                            setAutoResume(false);
                            player.pause();
                            setAutoResume(true);
                            //不可用网络，切换到本地
                            if (callback != null) {
                                callback.onModeChange(0);
                                setTtsModeOption(0);
                                setVoiceOption(config.mTTSVoiceL);
                                notifyDefaultUi();
                                APP.showToast("自动切换到离线朗读");
                            }
                            needStaticPdClick = true;
                        } else if (net == 3) {
                            tg = 0;
                            setReason = 0;
                        } else {
                            tg = 3;
                            setReason = 0;
                            LOG.E(TAG, "NETTYPE WIFI TO 2G/3G");

                            // This pause leaves autoResume on, so the callback does hear it as
                            // onPause while the dialog is up.
                            player.pause();
                            IDefaultFooterListener l = new IDefaultFooterListener() {

                                @Override
                                public void onEvent(int resId, Object parms) {
                                    if (resId == 11 /* 切换本地 */) {
                                        if (callback != null) {
                                            callback.onModeChange(0);
                                        }
                                        setTtsModeOption(0);
                                        setVoiceOption(config.mTTSVoiceL);
                                        notifyDefaultUi();
                                    } else {
                                        resumePlay();
                                    }
                                }
                            };
                            APP.showDialog_custom(getAppString(R.string.play_tts), getAppString(R.string.tts_dlg_offline_message), R.array.alert_btn_tip_offline_tts, l, false, null);
                            needStaticPdClick = true;
                        }
                    } else {
                        tg = 0;
                        setReason = 0;
                    }
                }
                // Only branches that acted set the flag, so ignored or no-op broadcasts log
                // nothing.
                if (needStaticPdClick) {
                    ArrayMap<String, String> pm = new ArrayMap<>();
                    pm.put("tg", String.valueOf(tg));
                    pm.put("set", String.valueOf(setReason));
                    BEvent.event("bkmu130401", pm);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.net.change");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.play");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.exit");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.next");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.pre");
        // 下面的广播都是接收来自耳机的广播
        // 耳机拔出
        filter.addAction("com.torbedor.iReader.mediabutton.unpluged");
        // 耳机下一个
        filter.addAction("com.torbedor.iReader.mediabutton.nextmedia");
        // 耳机上一个
        filter.addAction("com.torbedor.iReader.mediabutton.prevmedia");
        // 播放/暂停
        filter.addAction("com.torbedor.iReader.mediabutton.playmedia");
        // From API 33 a runtime receiver must state whether it is exported. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app. A failed registration is only logged, which
        // leaves the manager without broadcast controls.
        try {
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(mediaReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mediaReceiver, filter);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Instantiates the plugin class through its no-arg constructor, hands it the platform and
     * attaches the progress and event listeners. It returns false before attaching listeners when
     * the class is null, cannot be built, or the platform has no app context. Playback does not
     * start here; it starts later from onInitComplete, once the player's init finishes.
     */
    private boolean createPlayer(final PlatForm pfm, Class<?> cls) {
        if (cls == null) return false;
        try {
            player = (ITtsPlay) cls.newInstance();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
            return false;
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return false;
        }

        Context appContext = pfm.getAPPContext();
        if (appContext == null)
            return false;

        ((IPlug) player).setPlatform(pfm);

        // 获取TTS播放进度
        player.setPlayProgressListener(new ITtsPlayProgressListener() {
            @Override
            public void onSpeakProgress(final TTSContent speakingContent, final float progress) {
                // The highlight work runs on the main handler. For a segment that crosses a page
                // end, the mark is redrawn with false instead of the true used in onContentChange,
                // either when progress lies in [pageTailStart, pageTailEnd) or when it has passed
                // the end and no redraw has happened yet. Example: with start 0.50 and end 0.55,
                // progress 0.52 triggers the redraw, while progress 0.60 triggers it only if no
                // earlier callback did.
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (speakingContent == null) {
                            return;
                        }
                        // Every segment this class builds carries an AdStatusTracker, and the cast
                        // relies on that.
                        AdStatusTracker pos = (AdStatusTracker) speakingContent.mPos;
                        if (pos != null && pos.crossPage) {
                            LOG.E(TAG, "SpeakProgress:" + progress + "," + pos.pageTailStart + "," + pos.pageTailEnd + ",hasAcrossPage" + pos.hasAcrossPage);
                            if ((progress >= pos.pageTailStart && progress < pos.pageTailEnd) || (progress >= pos.pageTailEnd && !pos.hasAcrossPage)) {
                                LOG.E(TAG, "goto--------");
                                pos.hasAcrossPage = true;
                                engine.clrTTSMark();
                                engine.addTTSMark(pos.startPos, pos.endPos, false);
                            }
                        }
                    }
                });
                // Timer accounting runs directly in the listener, not on the handler. The first
                // callback opens a window. A callback at least a minute later closes the window,
                // adds it to accumulatedTime only while a timer is set, and posts
                // checkRestTimeout, which also watches the two-hour limit. Example: remindMinutes
                // 30 with accumulatedTime 125,000 ms gives 30 - 125000/60000 = 30 - 2 = 28 minutes
                // left.
                if (speakStartTime <= 0) {
                    speakStartTime = SystemClock.uptimeMillis();
                } else {
                    long now = SystemClock.uptimeMillis();
                    long delta = now - speakStartTime;
                    LOG.D(TAG, "SpeakProgress mTTSRemainMinute:" + remainMinutes + " mAccumulativeTime:" + accumulatedTime + " mTTSRemainMinuteRecord:" + remindMinutes + " duration:" + delta);
                    if (delta >= ONE_MINUTE_MS) { //大于1分钟
                        speakStartTime = now;
                        if (remindMinutes > 0) {
                            accumulatedTime += delta;
                            remainMinutes = remindMinutes - (int) (accumulatedTime / ONE_MINUTE_MS);
                        }
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                checkRestTimeout();
                            }
                        });
                    }
                }
            }
        });
        // 注册TTS插件事件监听
        player.init(new ITtsPlayListener() {
            @Override
            public void onStatusChange(TTSStatus status) {
                // Setters wrap their player calls in internalSetting, so a Play status caused by a
                // setter does not trigger the default UI refresh. Pause reaches the callback as
                // onPause only when autoResume is set. After that, the status goes to the callback
                // in every case and the notification is refreshed.
                if (status == TTSStatus.Pause && autoResume) {
                    notifyPlayEnd();
                } else if (status == TTSStatus.Play && !internalSetting) {//非内部调用的设置
                    notifyDefaultUi();
                }
                if (callback != null) { //注意:执行到此处时播放器可能已关闭
                    callback.onStatusChange(status);
                }
                refreshNotification(); //注意:执行到此处时播放器可能已关闭
            }

            @Override
            public void onContentChange(TTSContent content) {
                // Ignores the trial notice. For a new segment object it posts work that asks the
                // engine where the page tail falls within the segment. If there is one, the tail
                // is stored as a fraction of the text length: tail index 9 in 20 characters gives
                // 10/20 = 0.50 and 11/20 = 0.55. The highlight then moves to the segment.
                // currentContent is updated right away, so a repeated report of the same object is
                // not posted twice.
                if (isTipPosition(content)) {
                    return;
                }
                if (content != null && engine != null) {
                    if (content != currentContent) {
                        final TTSContent finalContent = content;
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AdStatusTracker pos = (AdStatusTracker) finalContent.mPos;
                                int crossPageCharIndex = engine.getPageTailCharIndexInPosition(pos.startPos, pos.endPos);
                                String buzi = finalContent.mContent;
                                int len = buzi == null ? 0 : buzi.length();
                                if (crossPageCharIndex >= 0 && len > 0) {
                                    pos.crossPage = true;
                                    pos.pageTailStart = (float) (crossPageCharIndex + 1) / len;
                                    pos.pageTailEnd = (float) (crossPageCharIndex + 2) / len;
                                    LOG.E(TAG, "onContentChange --> Content:" + finalContent.mContent + " \nPageTail:" + pos.pageTailStart + "," + pos.pageTailEnd);
                                }
                                engine.clrTTSMark();
                                engine.addTTSMark(pos.startPos, pos.endPos, true);
                                if (bookSession != null) {
                                    bookSession.onTtsMarkChanged(0, 0);
                                }
                            }
                        });
                    }
                    currentContent = content;
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                APP.showToast("error:" + errorCode.name());
            }

            @Override
            public void onInitComplete(boolean ok, int flag, String[] lids, String[] lNames, String[] oids, String[] oNames) {
                // On success, the flag bits and voice lists are stored at once and the rest runs
                // on the main handler; if the player was cleared in the meantime, that step shows
                // a failure toast instead of playing. On failure, the session is torn down without
                // a stop event. In both cases the outcome is tracked and the progress dialog is
                // hidden.
                if (ok) {
                    supportFlags = flag;
                    localVoiceIds = lids;
                    onlineVoiceIds = oids;
                    localVoiceNames = lNames;
                    onlineVoiceNames = oNames;
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                if (player == null) {
                                    APP.showToast(R.string.tts_tip_init_tts_fail);
                                    APP.hideProgressDialog();
                                    return;
                                }
                                if (callback != null) {
                                    callback.onInitComplete();
                                }
                                TaskMgr.getInstance().addFeatureTask(10);
                                Config_Read config = ConfigMgr.getInstance().getReadConfig();
                                int net = Device.getNetType();
                                // A stored voice id equal to the marker string is replaced by the
                                // first voice the player offers and saved together with its name.
                                // This happens separately for local and online, so later
                                // setVoiceOption calls pass an id the player reported.
                                if (config.mTTSVoiceL != null && "##_##_##".equals(config.mTTSVoiceL)) {
                                    if (getLocalIds() != null && getLocalIds().length > 0) {
                                        config.mTTSVoiceL = localVoiceIds[0];
                                        config.changeTTSVoiceLocalTo(config.mTTSVoiceL);
                                        config.mTTSNameL = localVoiceNames[0];
                                        config.changeTTSVoiceNameLocalTo(config.mTTSNameL);
                                    }
                                }

                                if (config.mTTSVoiceO != null && "##_##_##".equals(config.mTTSVoiceO)) {
                                    if (getOnlineIds() != null && getOnlineIds().length > 0) {
                                        config.mTTSVoiceO = onlineVoiceIds[0];
                                        config.changeTTSVoiceOnlineTo(config.mTTSVoiceO);
                                        config.mTTSNameO = onlineVoiceNames[0];
                                        config.changeTTSVoiceNameOnlineTo(config.mTTSNameO);
                                    }
                                }

                                ResourceCleaner.getInstance().clean();
                                // Online mode with no network falls back to local: the callback is
                                // told the mode changed, and mode 0 with the local voice is
                                // applied before play.
                                if (config.mTTSMode == 1 && net == Device.NET_NONE) {
                                    if (callback != null) {
                                        callback.onModeChange(0);
                                    }
                                    // startTTS runs before the option calls, and the options are
                                    // set before play so playback begins with them. The media
                                    // button, audio focus and notification come after play. The
                                    // media-button registration may fail silently, but
                                    // requestAudioFocus is not guarded.
                                    engine.startTTS();
                                    setTtsModeOption(0);
                                    setSpeedOption(config.mTTSSpeed);
                                    setVoiceOption(config.mTTSVoiceL);
                                    setVolumeOption(VOLUME_MAX);
                                    player.play();
                                    ArrayMap<String, String> pm0 = new ArrayMap<String, String>();
                                    pm0.put("tg", String.valueOf(0));
                                    pm0.put("bid", String.valueOf(bookSession.getBookItem().mBookID));
                                    pm0.put("set", String.valueOf(0));
                                    BEvent.event("bkmu13", pm0);
                                    lastActiveTime = SystemClock.uptimeMillis();
                                    try {
                                        audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                                    } catch (Exception e) {
                                    }
                                    audioManager.requestAudioFocus(TtsManager.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                    showNotification();
                                    // With no saved local voice name, the name at the index of the
                                    // matching id is saved. The name event is logged whether or
                                    // not a name was found by the lookup or already stored.
                                    if (TextUtils.isEmpty(config.mTTSNameL)) {
                                        for (int x = 0; x < localVoiceIds.length; x++) {
                                            if (localVoiceIds[x].equals(config.mTTSVoiceL)) {
                                                config.mTTSNameL = localVoiceNames[x];
                                                config.changeTTSVoiceNameLocalTo(config.mTTSNameL);

                                                ArrayMap<String, String> bpj = new ArrayMap<String, String>();
                                                bpj.put("val", config.mTTSNameL);
                                                BEvent.event("bkmu13020101", bpj);
                                                break;
                                            }
                                        }
                                    } else {
                                        ArrayMap<String, String> bpj = new ArrayMap<String, String>();
                                        bpj.put("val", config.mTTSNameL);
                                        BEvent.event("bkmu13020101", bpj);
                                    }
                                } else {
                                    // The normal start uses the configured mode together with that
                                    // mode's voice id and name. The start event records set as 1
                                    // for network type 3 and 2 otherwise, plus the speed and pos
                                    // 1.
                                    String id = config.mTTSMode == 0 ? config.mTTSVoiceL : config.mTTSVoiceO;
                                    String name = config.mTTSMode == 0 ? config.mTTSNameL : config.mTTSNameO;
                                    engine.startTTS();
                                    setTtsModeOption(config.mTTSMode);
                                    setSpeedOption(config.mTTSSpeed);
                                    setVoiceOption(id);
                                    setVolumeOption(VOLUME_MAX);
                                    player.play();
                                    ArrayMap<String, String> pm1 = new ArrayMap<String, String>();
                                    pm1.put("tg", String.valueOf(config.mTTSMode));
                                    pm1.put("set", String.valueOf(net == 3 ? 1 : 2));
                                    pm1.put("val", String.valueOf(config.mTTSSpeed));
                                    pm1.put("pos", String.valueOf(1));
                                    pm1.put("bid", String.valueOf(bookSession.getBookItem().mBookID));
                                    BEvent.event("bkmu13", pm1);
                                    lastActiveTime = SystemClock.uptimeMillis();
                                    try {
                                        audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                                    } catch (Exception e) {
                                    }
                                    audioManager.requestAudioFocus(TtsManager.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                    showNotification();
                                    // The id list, name field and event name all follow the mode:
                                    // local lists and the first event name for mode 0, online
                                    // lists and the second event name otherwise. If no id matches,
                                    // nothing is saved or logged.
                                    if (TextUtils.isEmpty(name)) {
                                        String[] ids = (config.mTTSMode == 0) ? localVoiceIds : onlineVoiceIds;
                                        for (int x = 0; x < ids.length; x++) {
                                            if (ids[x].equals(id)) {
                                                ArrayMap<String, String> pjs = new ArrayMap<String, String>();
                                                if (config.mTTSMode == 0) {
                                                    config.mTTSNameL = localVoiceNames[x];
                                                    config.changeTTSVoiceNameLocalTo(config.mTTSNameL);
                                                    pjs.put("val", config.mTTSNameL);
                                                    BEvent.event("bkmu13020101", pjs);
                                                } else {
                                                    config.mTTSNameO = onlineVoiceNames[x];
                                                    config.changeTTSVoiceNameOnlineTo(config.mTTSNameO);
                                                    pjs.put("val", config.mTTSNameO);
                                                    BEvent.event("bkmu130202", pjs);
                                                }
                                                break;
                                            }
                                        }
                                    } else {
                                        ArrayMap<String, String> pjs = new ArrayMap<String, String>();
                                        pjs.put("val", name);
                                        String ec = (config.mTTSMode == 0) ? "bkmu13020101" : "bkmu130202";
                                        BEvent.event(ec, pjs);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Teardown with notRecord, so a failed init logs no stop event.
                    stopByReason(BID.TTSStopBy.notRecord);
                    APP.showToast(R.string.tts_tip_init_tts_fail);
                }
                SensorsHelper.trackButtonClick("click_Item",
                        APP.getString(R.string.bookbrowser_read_title),
                        "阅读页", null, ok ? "TTS开启成功" : "TTS开启失败");
                APP.hideProgressDialog();
            }

            @Override
            public void onNeedMoreContent(LoadDirction loadDirction, TTSContent content) {
                // Ignores requests raised by the notice. On the main handler, and only while both
                // the engine and the player exist, it picks where to continue. With no content it
                // uses the engine's current position, read as next_here; pre continues from the
                // segment's start and other directions from its end. Up to 100 segments are
                // fetched and entries with empty text are dropped. If nothing is left, the player
                // is cancelled immediately.
                if (isTipPosition(content)) {
                    return;
                }
                final LoadDirction finalLoadDirction = loadDirction;
                final TTSContent finalContent = content;
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (engine == null || player == null) {
                            return;
                        }
                        LoadDirction dir = finalContent == null ? LoadDirction.next_here : finalLoadDirction;
                        String pos;
                        if (finalContent == null) {
                            pos = engine.getPosition();
                        } else {
                            pos = dir == LoadDirction.pre ? ((AdStatusTracker) finalContent.mPos).startPos : ((AdStatusTracker) finalContent.mPos).endPos;
                        }
                        JNIPositionContent[] cons = engine.getTTSContent(pos, dir.ordinal(), 100);
                        if (cons == null || cons.length <= 0) {
                            player.cancel(true);
                        } else {
                            List<TTSContent> result = new ArrayList<TTSContent>();
                            for (int i = 0; i < cons.length; i++) {
                                if (cons[i] != null && !TextUtils.isEmpty(cons[i].content)) {
                                    LOG.E(TAG, "Position:[" + cons[i].posStart + "," + cons[i].posEnd + "]");
                                    AdStatusTracker pos2 = new AdStatusTracker(cons[i].posStart, cons[i].posEnd);
                                    result.add(new TTSContent(pos2, cons[i].content));
                                }
                            }
                            if (!result.isEmpty()) {
                                player.pushContent(result);
                            } else {
                                player.cancel(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onContentComplete(final TTSContent tipContent) {
                // Handles two cases. When the notice itself finishes, this sends the speak update,
                // cancels, stops without a stop event and clears speaking. When a book segment
                // finishes while isTrialLimited is true, playback is replaced by the notice: pause
                // with autoResume off, cancel, clear the highlight, push the notice and play.
                // isTrialLimited is evaluated in the listener for every completed book segment,
                // and speaking stops a second completion from queueing the notice again.
                if (isTipPosition(tipContent)) {
                    // 到达系统提示尾部，停止播放
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (player == null) {
                                return;
                            }
                            sendSpeakUpdate();
                            // cancel(false) runs before the full stop; the stop also disables the
                            // engine's TTS mode.
                            player.cancel(false);
                            stopPlay(BID.TTSStopBy.notRecord, true);
                            speaking = false;
                        }
                    });
                } else if (isTrialLimited()) {
                    // 试听受限：停止正文并播放试听结束提示
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (player == null || speaking) {
                                return;
                            }
                            setAutoResume(false);
                            pausePlay();
                            setAutoResume(true);
                            cancelPlay(true);

                            if (engine != null) {
                                engine.clrTTSMark();
                            }
                            player.pushContent(buildTipList());
                            player.play();
                            speaking = true;
                        }
                    });
                }
            }
        });
        return true;
    }

    private boolean isTrialLimited() {
        // With no book session or a VIP book there is no limit. Otherwise the trial is limited
        // exactly when tryGrantTtsVip returns false, and that call runs on every check.
        boolean noLimit = bookSession == null || bookSession.isVip();
        if (noLimit) {
            return false;
        }
        return !PrivilegeManager.getInstance().tryGrantTtsVip();
    }

    private boolean isTipPosition(TTSContent content) {
        // A segment counts as the notice only when both markers match. Null content or a null
        // position does not count.
        if (content != null) {
            AdStatusTracker pos = (AdStatusTracker) content.mPos;
            if (pos != null && TextUtils.equals(pos.startPos, TIP_START_POS) && TextUtils.equals(pos.endPos, TIP_END_POS)) {
                return true;
            }
        }
        return false;
    }

    /** 定时剩余时长用完时停止播放；连续播放过久时暂停并弹出休息提醒 */
    private void checkRestTimeout() {
        // Runs after each counted minute. The timer expires when the status is Play, a timer is
        // set and remainMinutes is 0 or less; for example, remindMinutes 30 with remainMinutes 0
        // stops playback and disables engine TTS. Otherwise the callback gets the remaining
        // minutes. If playback has run more than 7,200,000 ms since lastActiveTime, the player
        // pauses and a dialog asks the user: button 11 resumes and restarts the count, button 1
        // does nothing, and any other button stops.
        if (isStatus(TTSStatus.Play) && remindMinutes > 0 && remainMinutes <= 0) {
            stopPlay(BID.TTSStopBy.timeout, true);
            return;
        }
        if (callback != null) {
            callback.onRemainMinutesChange(remainMinutes);
        }
        if (isStatus(TTSStatus.Play)) {
            long duration = SystemClock.uptimeMillis() - lastActiveTime;
            if (duration > MAX_PLAY_DURATION_MS) {
                player.pause();
                IDefaultFooterListener l = new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int resId, Object parms) {
                        if (resId == 1) {
                            return;
                        }
                        boolean resum = resId == 11;
                        if (resum && player != null) {
                            lastActiveTime = SystemClock.uptimeMillis();
                            player.resume();
                        } else {
                            stopPlay(BID.TTSStopBy.dlg, true);
                        }
                    }
                };
                APP.showDialog_custom(getAppString(R.string.tanks_tip), getAppString(R.string.tts_dlg_restmind_message),
                        R.array.alert_btn_tip_exit_tts, l, false, null);
            }
        }
    }

    /**
     * Any exception, such as one for a receiver that is not registered, is swallowed, so
     * registerMediaReceiver can call this before the first registration. mediaReceiver is cleared
     * only when unregistering succeeds.
     */
    public void unregisterMediaReceiver() {
        try {
            context.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        } catch (Exception e) {
        }
    }

    /**
     * Sends message 920035 to the UI handler, and only if one has been set.
     */
    private void sendSpeakUpdate() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(920035);
        }
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /** 播放器存在时设置 internalSetting 标志 */
    public void setInternalFlag(boolean b) {
        // Ignored while there is no player, so a flag set before playback starts has no effect.
        if (player != null) {
            internalSetting = b;
        }
    }

    public void saveGuideRead(boolean b) {
        SPHelperTemp.getInstance().setBoolean("guide_read_tts", b);
    }

    /** 为 true 时播放器暂停会通知回调 */
    public void setAutoResume(boolean b) {
        // Like setInternalFlag, this is ignored without a player. The receiver and the trial
        // branch clear it around their pauses and then set it back to true.
        if (player != null) {
            autoResume = b;
        }
    }

    /** 分钟 */
    public void setRemindMinutes(int minute) {
        // Restarts the countdown from the full length and discards counted time. Passing 0
        // switches the countdown off, because the progress listener only accumulates while
        // remindMinutes is positive.
        remindMinutes = minute;
        remainMinutes = minute;
        accumulatedTime = 0;
        speakStartTime = 0;
    }

    public void setCallback(TtsCallback callback) {
        this.callback = callback;
    }

    /**
     * 播放模式 0：本地合成 1：在线合成
     */
    public void setTtsModeOption(int mode) {
        // Each option setter acts only when the player exists and advertises the matching bit in
        // supportFlags: 8 for mode here, 4 for speed, 2 for voice and 1 for volume. Each wraps its
        // player call in internalSetting, so a Play status it causes does not refresh the UI. Mode
        // 0 maps to false and any other mode to true.
        if (player != null && (supportFlags & 8) == 8) {
            internalSetting = true;
            player.setTTSMode(mode == 0 ? false : true);
            internalSetting = false;
        }
    }


    /**
     * 播放速度
     */
    public void setSpeedOption(int speed) {
        // Gated by bit 4 of supportFlags. The speed is passed through unchanged.
        if (player != null && (supportFlags & 4) == 4) {
            internalSetting = true;
            player.setSpeed(speed);
            internalSetting = false;
        }
    }

    /**
     * 播放声音
     */
    public void setVoiceOption(String voiceId) {
        // Gated by bit 2. Errors from the plugin are caught here, so internalSetting is always
        // reset afterwards.
        if (player != null && (supportFlags & 2) == 2) {
            internalSetting = true;
            try {
                player.setVoice(voiceId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            internalSetting = false;
        }
    }

    /**
     * 设置播放音量
     */
    public void setVolumeOption(int volume) {
        // Gated by bit 1. In the shown code it is called with VOLUME_MAX.
        if (player != null && (supportFlags & 1) == 1) {
            internalSetting = true;
            player.setVolume(volume);
            internalSetting = false;
        }
    }

    /**
     * 打开插件页
     */
    public void openPluginPage() {
        // Opens the plugin reading page from the current activity, passing the download directory
        // of the plugin_tts package as the only entry.
        String dir = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        String[] files = {dir};
        Plugin.startPluginReadPageTTS(APP.getCurrActivity(), files);
    }

    public void downloadPlugin() {
        installPlugin(false);
    }

    /**
     * Runs only when there is no player, so calls during playback do nothing. Loader outcomes: not
     * installed or needing an update logs an event and opens the plugin page. A loaded class
     * creates the player when the guide has been read or noGuide is set; otherwise the callback is
     * asked to show the guide first. A failure in createPlayer produces a toast.
     */
    public void installPlugin(final boolean noGuide) {
        if (player == null) {
            TtsPluginInstaller installer = new TtsPluginInstaller("plugin_tts");
            if (null == platform) {
                platform = new PlatForm("plugin_tts");
            }
            installer.load(platform, new PluginLoadListener() {

                @Override
                public void onNotInstalled() {
                    ArrayMap<String, String> pm = new ArrayMap<String, String>();
                    pm.put("pos", String.valueOf(1));
                    pm.put("bid", String.valueOf(bookSession.getBookItem().mBookID));
                    BEvent.event("bkmu1301", pm);
                    openPluginPage();
                }

                @Override
                public void onLoadStart() {
                    // 显示进度框
                    APP.showProgressDialog(getAppString(R.string.tts_plg_init_progress));

                }

                @Override
                public void onLoadFinish() {
                    APP.hideProgressDialog();

                }

                @Override
                public void onLoaded(Class<?> cls) {
                    if (isGuideRead() || noGuide) {
                        if (!createPlayer(platform, cls)) {
                            APP.showToast(R.string.tts_tip_init_tts_fail);
                        }
                    } else {
                        if (callback != null) {
                            callback.onShowGuide();
                        }
                    }
                }

                @Override
                public void onNeedUpdate() {
                    ArrayMap<String, String> pm = new ArrayMap<String, String>();
                    pm.put("pos", String.valueOf(1));
                    pm.put("bid", String.valueOf(bookSession.getBookItem().mBookID));
                    BEvent.event("bkmu1301", pm);
                    openPluginPage();
                }

                @Override
                public void onOpenPage() {
                    openPluginPage();
                }
            });
        }
    }

    /**
     * Tears down the session when there is a player. When disableTts is true, it also stops the
     * engine's TTS mode even if no player existed.
     */
    public void stopPlay(BID.TTSStopBy rsn, boolean disableTts) {
        if (player != null) {
            stopByReason(BID.TTSStopBy.notRecord);
        }

        if (engine != null && disableTts) {
            engine.stopTTS();
        }
    }

    /**
     * Button 11 opens the plugin page. Button 1 and any other button do nothing.
     */
    public void showForceUpdateDialog() {
        IDefaultFooterListener L = new IDefaultFooterListener() {

            @Override
            public void onEvent(int resId, Object parms) {
                if (resId == 1) {
                    return;
                }

                if (resId == 11) {
                    openPluginPage();
                }
            }
        };
        APP.showDialog_custom(getAppString(R.string.update_tip), getAppString(R.string.tts_dlg_force_update_message),
                R.array.alert_btn_tip_update_tts, L, true, null);
    }

    /**
     * Button 11 logs the install event and opens the plugin page. Other buttons do nothing.
     */
    public void showInstallPluginDialog() {
        IDefaultFooterListener L = new IDefaultFooterListener() {

            @Override
            public void onEvent(int resId, Object parms) {
                if (resId == 1) {
                    return;
                }

                if (resId == 11) {
                    ArrayMap<String, String> pjs = new ArrayMap<String, String>();
                    pjs.put("pos", String.valueOf(1));
                    pjs.put("bid", String.valueOf(bookSession.getBookItem().mBookID));
                    BEvent.event("bkmu1301", pjs);
                    openPluginPage();
                }
            }
        };
        APP.showDialog_custom(getAppString(R.string.install_tts_plugin), getAppString(R.string.tts_dlg_notinstall_message),
                R.array.alert_btn_tip_install_tts, L, true, null);
    }

    /**
     * Button 11 logs the event and opens the plugin page. Button 1 does nothing. Any other button
     * reloads through installPlugin(false), which still applies the guide check.
     */
    public void showHasUpdateDialog() {
        IDefaultFooterListener onBtnEventlistener = new IDefaultFooterListener() {

            @Override
            public void onEvent(int resId, Object parms) {
                if (resId == 1) {
                    return;
                }
                if (resId == 11) {
                    ArrayMap<String, String> pjs = new ArrayMap<>();
                    pjs.put("pos", String.valueOf(1));
                    pjs.put("bid", String.valueOf(bookSession.getBookItem().mBookID));
                    BEvent.event("bkmu1301", pjs);
                    openPluginPage();
                } else {
                    downloadPlugin();
                }
            }
        };
        APP.showDialog_custom(getAppString(R.string.tts_dlg_restmind_title), getAppString(R.string.tts_dlg_has_update_message),
                R.array.alert_btn_tip_update_tts, onBtnEventlistener, true, null);
    }

    /**
     * 取消播放器中当前内容的朗读
     */
    public void cancelPlay(boolean immediate) {
        // Passes immediate through to the player and does nothing without one.
        if (player != null) {
            player.cancel(immediate);
        }
    }

    public void refreshNotification() {
        // Sends at most one update per second. Within a second of the last attempt, it instead
        // removes any pending 200003 message on the current activity handler and schedules a new
        // one a second later, so a burst leaves a single pending message. Example: a send at
        // t=5,000 followed by a call at t=5,400 schedules the message for t=6,400.
        if (System.currentTimeMillis() - lastNotifyTime > 1000) {
            updateNotification();
        } else {
            if (APP.getCurrHandler() != null) {
                APP.getCurrHandler().removeMessages(200003);
                APP.getCurrHandler().sendEmptyMessageDelayed(200003, 1000);
            }
        }
    }

    /** 移除系统通知 */
    public void clearNotification() {
        // Unlike the other notification calls, this does not check the player and can be called on
        // its own.
        Intent intent = new Intent(context, TTSService.class);
        intent.setAction("com.torbedor.ireader.tts.clearnotification");
        context.startService(intent);
    }

    public boolean isGuideRead() {
        // Reads the same key that saveGuideRead writes, and defaults to false, so the guide is
        // shown on first use.
        return SPHelperTemp.getInstance().getBoolean("guide_read_tts", false);
    }

    /**
     * These getters return the stored arrays themselves, which are null before a successful init.
     */
    public String[] getLocalIds() {
        return localVoiceIds;
    }

    public String[] getLocalNames() {
        return localVoiceNames;
    }

    public String[] getOnlineIds() {
        return onlineVoiceIds;
    }

    public String[] getOnlineNames() {
        return onlineVoiceNames;
    }

    public int getSupplier() {
        // Returns 0 when there is no player or the player does not set bit 16.
        if (player != null && (supportFlags & 16) == 16) {
            return player.getSupplier();
        }
        return 0;
    }

    public TTSStatus getStatus() {
        // Returns null without a player, whereas isStatus returns false in that case.
        return player == null ? null : player.getStatus();
    }

    public int getRemainMinutes() {
        return remainMinutes;
    }

    public boolean isActive() {
        // Active means a player exists whose status is Play or Pause.
        return player != null && (player.getStatus() == TTSStatus.Play || player.getStatus() == TTSStatus.Pause);
    }

    public boolean isStatus(TTSStatus st) {
        return player != null && st == player.getStatus();
    }

    public boolean hasPlayer() {
        return player != null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus gain resumes only a pause caused by a transient loss. A permanent loss stops
        // playback and the engine's TTS mode. A transient loss, including one that allows ducking,
        // pauses playback and marks the pause as focus-caused.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (isStatus(TTSStatus.Pause)) {
                    if (pausedByFocus) {
                        pausedByFocus = false;
                        player.resume();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (player != null) {
                    stopPlay(BID.TTSStopBy.audioFoucs, true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (isStatus(TTSStatus.Play)) {
                    pausedByFocus = true;
                    player.pause();
                }
                break;
        }
    }

    public void playNextSentence() {
        if (player != null) {
            player.nextSentence();
        }

    }

    /**
     * Discards queued speech, then refills from the engine at jnis.str1, passing direct as a
     * LoadDirction ordinal. The pre direction fetches a single segment and other directions up to
     * 100. A null or all-empty result returns after the cancel and leaves nothing queued.
     */
    public void reloadContent(JNIMessageStrs jnis, int direct, int maxLength) {
        if (player != null && engine != null) {
            // 清空播放
            player.cancel(true);
            JNIPositionContent[] cons = engine.getTTSContent(jnis.str1, direct, direct == LoadDirction.pre.ordinal() ? 1 : 100);
            if (cons == null) {
                return;
            }
            List<TTSContent> result = new ArrayList<TTSContent>();
            for (int i = 0; i < cons.length; i++) {
                if (cons[i] != null && !TextUtils.isEmpty(cons[i].content)) {
                    AdStatusTracker pos = new AdStatusTracker(cons[i].posStart, cons[i].posEnd);
                    result.add(new TTSContent(pos, cons[i].content));
                }
            }
            if (result.isEmpty()) {
                return;
            }
            player.pushContent(result);
            player.play();
        }
    }

    public void pausePlay() {
        // Clearing speakStartTime keeps paused time out of the sleep timer, because the next
        // progress callback opens a new window.
        speakStartTime = 0;
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Starts the player if one exists. Unlike resumePlay, it calls play rather than resume.
     */
    public void startPlay() {
        if (player != null) {
            player.play();
        }
    }

    public void playPreviousSentence() {
        if (player != null) {
            player.preSentence();
        }
    }

    /**
     * Restarts the two-hour continuous-play count, but only while a player exists.
     */
    public void touchActiveTime() {
        if (player != null) {
            lastActiveTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Resumes the player if one exists.
     */
    public void resumePlay() {
        if (player != null) {
            player.resume();
        }
    }

    /**
     * The listeners and runnables read this field when they run, so later callbacks use the new
     * engine.
     */
    public void setEngine(core engine) {
        this.engine = engine;
    }

}
