/*
 * Runs a started service that keeps one ongoing media-style notification for a player whose type,
 * broadcast actions and target activity come from the abstract getters at the end. onStartCommand
 * dispatches on the intent action: the start action builds the notification through
 * showNotification, the update action redraws it through updateNotification, and the other actions
 * stop the service or toggle foreground mode. The static fields lastType and lastTag are shared by
 * every subclass. They let only the most recently started player type call startForeground, and
 * they let a newly started type stop the previous one. A one-off server request supplies an
 * optional extra action button, and click and exposure events are reported with the player's
 * current book and chapter.
 */
package com.torbedor.iReader.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.Notification.Action;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import device.DeviceStatus;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.BitmapRounder;
import com.torbedor.iReader.read.ui.EventActivity;
import com.torbedor.iReader.reject.VersionCode;
import app.push.NotificationChannels;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知栏
 *
 */
@VersionCode(750)
public abstract class AudioNotificationServiceBase extends Service {

    /**
     * Player type of the most recent start action across all subclasses, -1 before any. Foreground
     * calls are made only while getPlayerType() equals it.
     */
    private static int lastType = -1;
    /**
     * Stop action of the player type held in lastType, used to stop that player when another type
     * starts.
     */
    private static String lastTag;
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String COVER_PATH = "coverpath";
    public static final String COVER_URL = "coverurl";
    public static final String STATUS = "status";
    public static final String HAS_PRE = "hasPre";
    public static final String HAS_NEXT = "hasNext";
    private static final int NOTIFICATION_ID = 7001001;
    /**
     * Player type currently holding the foreground notification, or -1. It is set after each
     * successful startForeground and cleared only by the same type.
     */
    public static int runningType = -1;
    private NotificationManager notificationManager;
    private AlarmManager alarmManager;

    /**
     * While false, updateNotification and bindButtonConfig return early, so a hidden notification
     * is not brought back by status updates.
     */
    private boolean isActive = true;

    private RemoteViews remoteViews;
    private RemoteViews smallRemoteViews;

    private WakeLock wakeLock;
    private WifiLock wifiLock;
    private PendingIntent pendingIntent;

    private Action pause;
    private Action play;
    private Action close;

    private boolean isPlaying;
    /**
     * Last status received from an intent. The value 3 means playing, and the cover loader and
     * configuration changes redraw from it.
     */
    private int status = -1;

    private Notification notification;

    private static ColorStateList textColors;
    /**
     * True until the first button-config request is sent. It is set back to true on a failed
     * request so that the next showNotification retries.
     */
    private boolean needsConfigRequest = true;
    /**
     * Makes the get_Item exposure event fire once per activation. onStartCommand sets it again
     * when a start follows an inactive period.
     */
    private boolean needsTrackReport = true;
    /**
     * Last server body handed to bindButtonConfig, reapplied to the RemoteViews that each
     * showNotification rebuilds.
     */
    private JSONObject buttonConfig;
    private static boolean isNightTheme;

    /**
     * Alpha values for the previous and next icons out of 255. A disabled icon is drawn at 60,
     * about 24% opacity.
     */
    private int disabledAlpha = 60;
    private int enabledAlpha = 255;

    /**
     * Last known availability of previous and next, saved so that onConfigurationChanged can
     * redraw with the same values.
     */
    private boolean hasPre = true;
    private boolean hasNext = true;

    /**
     * Reads the textColor attribute from one of two notification text styles through the app
     * theme, and recycles the TypedArray before returning the colours.
     */
    private static ColorStateList loadTextColors(boolean custom) {
        int[] attrs = new int[]{android.R.attr.textColor};
        int resId = custom ? R.style.NotificationTitle : R.style.NotificationInfo;
        TypedArray typedArray = APP.getAppContext().getTheme().obtainStyledAttributes(resId, attrs);
        ColorStateList colors = typedArray.getColorStateList(0);
        typedArray.recycle();
        return colors;
    }

    /**
     * Sets the shared isNightTheme flag from the device model even when custom is null, and
     * getTextColors reads that flag. On a matching model it paints the title and message white,
     * then always draws full-alpha previous, next and pause icons into the layout.
     */
    public static void applyNightStyle(RemoteViews custom) {
        isNightTheme = isOppoA33Model();
        if (custom == null) {
            return;
        }
        if (isNightTheme) {
            titleColor = Color.WHITE;
            msgColor = Color.WHITE;
            custom.setTextColor(R.id.tex_notification_titile, titleColor);
            custom.setTextColor(R.id.tex_notification_msg, msgColor);
        }
        custom.setImageViewBitmap(R.id.btn_pre_play, getBitmap(R.drawable.img_tts_notification_pre));
        custom.setImageViewBitmap(R.id.btn_next_play, getBitmap(R.drawable.img_tts_notification_next));
        custom.setImageViewBitmap(R.id.btn_notification_play, getBitmap(R.drawable.img_tts_notification_pause));
    }

    /**
     * Same device check and text colouring as applyNightStyle, but only the play button gets a
     * bitmap, the pause icon. It suits the small layout, which has no previous or next buttons.
     */
    public static void applyPauseButton(RemoteViews custom) {
        isNightTheme = isOppoA33Model();
        if (custom == null) {
            return;
        }
        if (isNightTheme) {
            titleColor = Color.WHITE;
            msgColor = Color.WHITE;
            custom.setTextColor(R.id.tex_notification_titile, titleColor);
            custom.setTextColor(R.id.tex_notification_msg, msgColor);
        }
        custom.setImageViewBitmap(R.id.btn_notification_play, getBitmap(R.drawable.img_tts_notification_pause));
    }

    private static int titleColor;
    private static int msgColor;

    /**
     * Matches the device model number, uppercased, by exact equality against a hard-coded list. A
     * null or empty model counts as no match.
     */
    private static final boolean isOppoA33Model() {
        String[] hitModels = new String[]{"OPPO A33"};
        String model = DeviceInfor.mModelNumber;
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        model = model.toUpperCase();
        for (int i = 0; i < hitModels.length; i++) {
            if (TextUtils.equals(model, hitModels[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a click_Item event for the given player type. A JSONException is swallowed, so the
     * event still goes out with whatever fields were set before the failure.
     */
    public static void trackButtonClick(int type, String button) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("button", button);
            jsonObject.put("item_type", "button");
            putTrackInfo(type, jsonObject);
        } catch (JSONException e) {
        }
        MineRely.sensorsTrack("click_Item", jsonObject);
    }

    /**
     * Builds the notification for a start action: a content intent to the player activity, button
     * broadcasts, text, cover image, then the first post. Both RemoteViews are created anew on
     * every call, so any cached button config must be bound again, as is done at the end.
     */
    private void showNotification(String msg, String title, String coverPath, String coverUrl, int status,
                                  Bundle bundle, boolean hasPrev, boolean hasNextSection) {
        // Cover images are requested at 48dp square, converted to pixels for this context.
        int notificationSize = Util.dipToPixel2(this, 48);
        final int iconWidth = notificationSize;
        final int iconHeight = notificationSize;

        //定义点击通知进入的界面
        Intent notificationIntent = new Intent();

        // 3 为 TTS 播放器
        if (getPlayerType() == 3) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Marks the extras as coming from the notification. This is done only for player type
            // 3, the TTS player, and a missing bundle is created first.
            bundle.putString("notification_source", "notification_source");
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means each call replaces the extras of the same
        // activity PendingIntent rather than creating a new one.
        notificationIntent.setClass(this, getActivityClass());
        notificationIntent.putExtras(bundle);
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (!supportsMediaStyle() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Notification.Builder builder = new Notification.Builder(this)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setActions(buildPauseAction(), buildCloseAction())
                    .setContentIntent(pendingIntent)
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1))
                    .setColor(Color.parseColor("#FFFFFF"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(NotificationChannels.getChannelId(NotificationChannels.CHANNEL_TYPE_AUDIO));
            }
            notification = builder.build();
        } else {
            // Custom layouts: a full one with previous, play and next, and a small one with only
            // play. Each button sends a broadcast whose action is the package name plus the
            // subclass's action suffix. Different actions keep the PendingIntents distinct even
            // though all of them use request code 0.
            String packageName = getPackageName();//包名
            remoteViews = new RemoteViews(packageName, R.layout.tts_notification_bar);
            smallRemoteViews = new RemoteViews(packageName, R.layout.tts_notification_bar_small);

            //暂停播放、播放事件
            remoteViews.setOnClickPendingIntent(
                    R.id.btn_notification_play,
                    PendingIntent.getBroadcast(
                            this,
                            0,
                            new Intent(APP.getPackageName() + getPlayPauseAction()),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            //上一首
            remoteViews.setOnClickPendingIntent(
                    R.id.btn_pre_play,
                    PendingIntent.getBroadcast(
                            this,
                            0,
                            new Intent(APP.getPackageName() + getPreAction()),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            //下一首
            remoteViews.setOnClickPendingIntent(
                    R.id.btn_next_play,
                    PendingIntent.getBroadcast(
                            this,
                            0,
                            new Intent(APP.getPackageName() + getNextAction()),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            // title
            remoteViews.setTextViewText(R.id.tex_notification_titile, title);
            // msg
            remoteViews.setTextViewText(R.id.tex_notification_msg, msg);

            // 播放事件 小布局只有一个按钮
            smallRemoteViews.setOnClickPendingIntent(
                    R.id.btn_notification_play,
                    PendingIntent.getBroadcast(
                            this,
                            0,
                            new Intent(APP.getPackageName() + getPlayPauseAction()),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            // The small layout gets the same title and message as the full one.
            smallRemoteViews.setTextViewText(R.id.tex_notification_titile, title);

            smallRemoteViews.setTextViewText(R.id.tex_notification_msg, msg);

            // The plain title and text are set as well, besides the custom views.
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
            nBuilder.setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(msg);


            // 设置通知栏小布局，SDK >= 24 时另设大布局
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and up, the small layout is the base content.
                // DeviceStatus.useBigContentView() decides whether the full layout becomes the
                // expanded view or replaces the collapsed custom view. Older APIs show only the
                // small layout.
                nBuilder.setContent(smallRemoteViews);
                if (DeviceStatus.useBigContentView()) {
                    nBuilder.setCustomBigContentView(remoteViews);
                } else {
                    nBuilder.setCustomContentView(remoteViews);
                }
            } else {
                nBuilder.setContent(smallRemoteViews);
            }

            // Ongoing and not auto-cancelled, so the user cannot swipe it away while it is in use.
            // The channel id comes from the shared audio channel.
            nBuilder.setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setChannelId(NotificationChannels.getChannelId(NotificationChannels.CHANNEL_TYPE_AUDIO));
            // The views below are edited after build(). The changes reach the status bar when
            // updateNotification next calls startForeground, and that update also resets the play
            // icon from the real status.
            notification = nBuilder.build();

            //oppo a33 上通知栏文字改为白色
            applyNightStyle(remoteViews);
            // Only the play button is redrawn on the small layout, because it has no previous or
            // next buttons.
            applyPauseButton(smallRemoteViews);

            // 加载封面
            VolleyLoader.getInstance().get(coverUrl, coverPath, new ImageListener() {

                @Override
                public void onErrorResponse(ErrorVolley error) {
                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    // A recycled bitmap is ignored, and so is a response arriving after both views
                    // are gone.
                    if (BitmapUtil.isRecycled(response.mBitmap)) {
                        return;
                    }
                    // Both layouts are checked separately because either may be null.
                    if (remoteViews == null && smallRemoteViews == null) {
                        return;
                    }

                    if (remoteViews != null) {
                        remoteViews.setImageViewBitmap(R.id.img_notification_cover,
                                BitmapRounder.getRoundedBitmap(response.mBitmap, Util.dipToPixel2(3)));
                    }

                    if (smallRemoteViews != null) {
                        smallRemoteViews.setImageViewBitmap(R.id.img_notification_cover,
                                BitmapRounder.getRoundedBitmap(response.mBitmap, Util.dipToPixel2(3)));
                    }
                    // Uses the status field rather than the captured argument, so a late image
                    // does not undo a newer status. If this listener runs before
                    // notificationManager is assigned below, the update returns early. The bitmaps
                    // are still in the views and are published by the forced update that follows.
                    updateNotification(AudioNotificationServiceBase.this.status, true, hasPrev, hasNextSection);
                }
            }, iconWidth, iconHeight);
        }

        // The manager must be assigned before updateNotification, whose guard returns while it is
        // null.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification(status, true, hasPrev, hasNextSection);
        // The first call fetches the button config from the server, and its response binds
        // asynchronously. Later calls reuse the cached body on the freshly built views.
        if (needsConfigRequest) {
            requestButtonConfig();
            needsConfigRequest = false;
        } else {
            // Nothing is bound if the request failed or has not answered yet. A failure sets
            // needsConfigRequest again, so the next call retries.
            if (buttonConfig != null) {
                bindButtonConfig(buttonConfig, smallRemoteViews);
                bindButtonConfig(buttonConfig, remoteViews);
            }
        }

        // Exposure event with item_type book, reported once until the service is reactivated.
        if (needsTrackReport) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("item_type", "book");
                putTrackInfo(getPlayerType(), jsonObject);
            } catch (JSONException e) {
            }
            MineRely.sensorsTrack("get_Item", jsonObject);
            needsTrackReport = false;
        }
    }

    /**
     * Re-acquires the wake and Wi-Fi locks and reposts the existing notification, but only when
     * this subclass is the last started player type. Exceptions from startForeground are
     * swallowed.
     */
    private void startForegroundNotification() {
        try {
            acquireWakeLock(APP.getAppContext());
            if (getPlayerType() == lastType && notification != null) {
                startForeground(NOTIFICATION_ID, notification);
                runningType = getPlayerType();
            }
        } catch (Exception ee) {
        }
    }

    /**
     * Clears runningType only if this type holds it, so stopping an older player does not wipe a
     * newer one's marker. It then releases the locks and removes the notification.
     */
    private void stopForegroundNotification() {
        if (runningType == getPlayerType()) {
            runningType = -1;
        }
        releaseWakeLock();
        try {
            super.stopForeground(true);
        } catch (Exception ee) {
        }
    }

    /**
     * Redraws and reposts only when the play state flips or forceUpdate is set. For example, two
     * successive update intents with status 3 repost once, while a change from 3 to 2 swaps the
     * icon back to play. It does nothing before the notification exists or while inactive.
     */
    private void updateNotification(int status, boolean forceUpdate, boolean hasPrev, boolean hasNextSection) {
        if (notificationManager == null || pendingIntent == null
                || notification == null || !isActive) {
            return;
        }
        // 3 为播放中
        boolean isPlaying = (status == 3);
        // The previous and next flags are stored only inside this branch, so a non-forced update
        // that leaves the play state unchanged drops changed flags.
        if ((this.isPlaying != isPlaying) || forceUpdate) {
            this.isPlaying = isPlaying;
            hasPre = hasPrev;
            hasNext = hasNextSection;
            if (supportsMediaStyle()
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (status == 3) {
                    // 播放事件
                    remoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause);
                    smallRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause);
                } else {
                    // 播放事件
                    remoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play);
                    smallRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play);
                }
                // Only the full layout has previous and next. Each is drawn at alpha 255 when
                // available and 60 when not, for example hasPrev false gives a faded previous
                // icon.
                remoteViews.setImageViewBitmap(R.id.btn_pre_play, getAlphaBitmap(R.drawable.img_tts_notification_pre, hasPrev ? enabledAlpha : disabledAlpha));
                remoteViews.setImageViewBitmap(R.id.btn_next_play, getAlphaBitmap(R.drawable.img_tts_notification_next, hasNextSection ? enabledAlpha : disabledAlpha));
            } else {
                Notification.Action[] actions = notification.actions;
                if (actions != null) {
                    actions[0] = status == 3 ? buildPauseAction()
                            : buildPlayAction();
                }
            }
            // Reposting through startForeground both refreshes the shown notification and keeps
            // the service in foreground. It is skipped when another player type started later.
            synchronized (AudioNotificationServiceBase.this) {
                try {
                    if (getPlayerType() == lastType) {
                        startForeground(NOTIFICATION_ID, notification);
                        runningType = getPlayerType();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Caches the body and then, for one layout, shows the button label from buttonConf.content or
     * hides the button when the label is empty. A non-empty url attaches a tracked jump intent,
     * and an empty url clears the click handler. It is called once per layout, and each call ends
     * by reposting the notification.
     */
    private void bindButtonConfig(JSONObject jsonObject, RemoteViews custom) {
        buttonConfig = jsonObject;
        if (!isActive) return;

        if (custom == null) {
            return;
        }

        // A body without buttonConf leaves the layout untouched, though it is still cached above.
        JSONObject buttonConf = jsonObject != null ? jsonObject.optJSONObject("buttonConf") : null;
        if (buttonConf == null) {
            return;
        }

        String title = buttonConf.optString("content");
        String url = buttonConf.optString("url");
        int jumpType = buttonConf.optInt("jumpType");
        custom.setViewVisibility(R.id.id_action, TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        custom.setTextViewText(R.id.id_action, title);
        if (TextUtils.isEmpty(url)) {
            custom.setOnClickPendingIntent(R.id.id_action, null);
        } else {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("button", title);
                jsonObject1.put("item_type", "button");
                putTrackInfo(getPlayerType(), jsonObject1);
            } catch (JSONException e) {
            }
            custom.setOnClickPendingIntent(R.id.id_action, createJumpIntent(this, jumpType, url, jsonObject1));
        }
        // Reposts so the changed RemoteViews appear, again only for the latest player type.
        if (getPlayerType() == lastType) {
            startForeground(NOTIFICATION_ID, notification);
            runningType = getPlayerType();
            startForegroundNotification();
        }
    }

    /**
     * Adds the fixed block and position fields, then the player name, book id and chapter for type
     * 3 (TTS) or type 2 (audiobook). Any other type gets only the fixed fields. For TTS, a saved
     * bean is used when no session is current, and no ids are added if both are null.
     */
    private static void putTrackInfo(int type, JSONObject jsonObject) throws JSONException {
        jsonObject.put("block", "item");
        jsonObject.put("position", "系统通知栏");
        switch (type) {
            case 3: {
                jsonObject.put("content", "TTS播放器");
                TTSSaveBean save = TtsController.getCurrentSaveBean();
                if (save == null) {
                    save = BitmapRounder.getSavedBean();
                }
                if (save != null) {
                    jsonObject.put("item_id", save.getBookID());
                    jsonObject.put("chapters_id", save.getCurChapterIndex());
                }
                break;
            }

            case 2: {
                jsonObject.put("content", "听书播放器");
                ChapterBean chapterBean = VoicePlayerManager.getInstance().getCurrentChapter();
                if (chapterBean != null) {
                    jsonObject.put("item_id", chapterBean.getBookId());
                    jsonObject.put("chapters_id", chapterBean.getChapterId());
                }
                break;
            }
        }
    }

    /**
     * Leaves foreground, which releases the locks and removes the notification, before stopping
     * the service.
     */
    private void stopService() {
        stopForegroundNotification();
        stopSelf();
    }

    /**
     * Opens EventActivity with the tracking payload and the jump target. Using jumpType as the
     * request code keeps one PendingIntent per jump type, and FLAG_UPDATE_CURRENT refreshes its
     * extras on each bind.
     */
    private PendingIntent createJumpIntent(Context context, int jumpType, String jumpUrl, JSONObject extra) {
        int eventRequestId = jumpType;
        Intent intent = new Intent();
        intent.setClass(context, EventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("eventData", extra.toString());
        intent.putExtra("eventId", "click_Item");
        intent.putExtra("jumpType", jumpType);
        intent.putExtra("jumpUrl", jumpUrl);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, eventRequestId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Started-only service; binding is not supported.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Lazily created and cached. Below API 24 it stays null and null is returned. The same caching
     * applies to the play and pause actions.
     */
    private Action buildCloseAction() {
        if (close == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            close = new Action(R.drawable.notification_close, "Close", PendingIntent.getBroadcast(
                    this,
                    0,
                    new Intent(APP.getPackageName() + getCloseAction()),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return close;
    }

    private Action buildPauseAction() {
        if (pause == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pause = new Action(R.drawable.pause, "Pause",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayPauseAction()), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return pause;
    }

    private Action buildPlayAction() {
        if (play == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            play = new Action(R.drawable.play, "Play",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayPauseAction()), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return play;
    }

    /**
     * Draws a drawable resource into a bitmap at the given alpha from 0 to 255, for use in
     * RemoteViews where view alpha is not set.
     */
    public static Bitmap getAlphaBitmap(int resId, int alpha) {
        if (textColors == null) {
            textColors = getTextColors();
        }
        Drawable drawable = ContextCompat.getDrawable(APP.getAppContext(), resId);
        drawable.setAlpha(alpha);
        return BitmapUtil.drawableToBitmap(drawable);
    }

    public static Bitmap getBitmap(int resId) {
        if (textColors == null) {
            textColors = getTextColors();
        }
        return BitmapUtil.drawableToBitmap(ContextCompat.getDrawable(APP.getAppContext(), resId));
    }

    /**
     * White when the night flag is set. Otherwise API 19 and below use the NotificationInfo style
     * colour and newer APIs the NotificationTitle style.
     */
    private static ColorStateList getTextColors() {
        if (isNightTheme) {
            return ColorStateList.valueOf(Color.WHITE);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt <= 19) {
            return loadTextColors(false);
        }
        return loadTextColors(true);
    }

    /**
     * Dispatches by action. Every compared action string comes from a subclass getter, so those
     * getters must not return null. A null intent, such as on a sticky restart, is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (getStartAction().equals(action)) {
                if (!isActive) {
                    needsTrackReport = true;
                }
                isActive = true;
                isPlaying = false;
                // When a different player type was showing, its service is started on the main
                // handler with its own stop action so it shuts down. This is skipped if no handler
                // is available.
                if (lastType != -1 && StringUtil.isNotEmpty(lastTag)) {
                    if ((lastType != getPlayerType()) && APP.getCurrHandler() != null) {//切换播放，先停止之前的类型
                        final int playterType = lastType;
                        final String notifiAction = lastTag;
                        APP.getCurrHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                PluginRely.startService(playterType, null, null, notifiAction);
                            }
                        });
                    }
                }

                // Recorded before showNotification so that its foreground checks treat this type
                // as the current one.
                lastType = getPlayerType();//用于停止前一个service
                lastTag = getStopAction();
                String title = intent.getStringExtra(TITLE);
                String msg = intent.getStringExtra(MESSAGE);
                String coverPath = intent.getStringExtra(COVER_PATH);
                String coverUrl = intent.getStringExtra(COVER_URL);
                // Missing extras default to previous and next available and to status 0, which is
                // shown as not playing.
                boolean hasPrev = intent.getBooleanExtra(HAS_PRE, true);
                boolean hasNextSection = intent.getBooleanExtra(HAS_NEXT, true);
                status = intent.getIntExtra(STATUS, 0);
                showNotification(msg, title, coverPath, coverUrl, status, intent.getExtras(), hasPrev, hasNextSection);
            } else if (getUpdateAction().equals(action)) {
                // Unlike the start action, this reuses the existing views and reposts only on a
                // play-state change.
                status = intent.getIntExtra(STATUS, 0);
                boolean hasPrev = intent.getBooleanExtra(HAS_PRE, true);
                boolean hasNextSection = intent.getBooleanExtra(HAS_NEXT, true);
                updateNotification(status, false, hasPrev, hasNextSection);
            } else if (getStopAction().equals(action)) {
                // isActive is cleared after stopping so that late update intents cannot repost the
                // notification.
                stopService();
                isActive = false;
            } else if (getStopForegroundAction().equals(action)) {//停止通知栏
                // Inactive first, so that updates arriving while hidden are dropped until a
                // start-foreground or start intent.
                isActive = false;
                stopForegroundNotification();
            } else if (getStartForegroundAction().equals(action)) {//恢复通知栏
                // Reactivates and reposts the notification built earlier. Nothing appears if none
                // was built.
                isActive = true;
                startForegroundNotification();
            }
        }
        return super.onStartCommand(intent, flag, startId);
    }

    /**
     * Releases each lock only if held, and drops the reference so that acquireWakeLock creates a
     * new one.
     */
    public synchronized void releaseWakeLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Reuses existing lock objects and acquires each only if not held. A partial wake lock keeps
     * the CPU running with the screen off, and a high-performance Wi-Fi lock keeps the Wi-Fi
     * connection up.
     */
    public synchronized void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zyWakeLock");
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        //获取wifi锁
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "zyTrPlayWifiLock");
        }
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * Asks the server for the notification-bar button config with the user name, sign parameters
     * and type 2. A success with code 0 binds the body on the UI thread to both layouts. A
     * non-zero code throws inside the try and is swallowed, so that failure is not retried.
     */
    public void requestButtonConfig() {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgId, Object param) {
                switch (msgId) {
                    // 0: 请求失败
                    case HttpEvent.EVENT_ERROR:
                        // Transport errors allow the next showNotification to request again.
                        needsConfigRequest = true;
                        break;
                    // 5: 请求完成
                    case HttpEvent.EVENT_STRING:
                        try {
                            final JSONObject jsonObject = new JSONObject(String.valueOf(param));
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {
                                throw new JSONCodeException(code, jsonObject.optString("msg"));
                            }
                            final JSONObject body = jsonObject.optJSONObject("body");
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread, and each call reposts the
                                    // notification once.
                                    bindButtonConfig(body, remoteViews);
                                    bindButtonConfig(body, smallRemoteViews);
                                }
                            });
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        });
        Map<String, String> param = new HashMap<>();
        param.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(param);
        param.put("type", "2");
        // The query is built from the parameters, keyed with usr, and the app's common URL
        // parameters are appended.
        String url = PluginRely.appendURLParam(URL.URL_BROWSER_NOTICE_BAR + net.UrlQuery.buildQuery(param, "usr"));
        httpChannel.requestUrl(url);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces a redraw with the saved status and button flags, for example after a theme or
        // orientation change.
        updateNotification(status, true, hasPre, hasNext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        releaseWakeLock();
    }

    public static boolean supportsMediaStyle() {
        return true;
    }

    /**
     * Suffix appended to the package name to form the play/pause broadcast action. The previous,
     * next and close suffixes are used the same way.
     */
    public abstract String getPlayPauseAction();

    public abstract String getPreAction();

    public abstract String getNextAction();

    public abstract String getCloseAction();

    /**
     * Action that stops this player's service. It is stored in lastTag so a later player type can
     * stop this one.
     */
    public abstract String getStopAction();

    /**
     * Activity opened by tapping the notification body.
     */
    public abstract Class getActivityClass();

    public abstract String getStartAction();

    public abstract String getUpdateAction();

    /**
     * Player kind of the subclass. 3 is the TTS player and 2 the audiobook player in putTrackInfo.
     * It must differ between subclasses for the lastType switching to work.
     */
    public abstract int getPlayerType();

    /**
     * Action that hides the notification without stopping the service.
     */
    public abstract String getStopForegroundAction();

    /**
     * Action that shows the notification again after it was hidden.
     */
    public abstract String getStartForegroundAction();
}
