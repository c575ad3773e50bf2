/*
 * Turns a push payload string into a posted notification. show parses the JSON into a PushItem and
 * gathers the icon URL and the first big-picture image URL. It waits for PushImageLoader to fetch
 * those into local files, then post builds the notification, and buildClickIntent makes its tap
 * intent. The notification id and the PendingIntent request code both come from the push id's
 * hash, so a later push with the same id replaces the earlier notification and its tap extras.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.torbedor.iReader.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;

import app.push.NotificationChannels;

/**
 * Shows a push message as a notification in the activity channel. The message is JSON: id, title,
 * content, action, data (the target, e.g. {"url": ...}), icon, style with styleData, channel, time,
 * type. Its images are fetched first; a style entry of type big picture shows as a big picture and
 * the style's title color tints the notification. Tapping it starts the app with
 * "djthreepush://<platform>" and the push extras, which PushLaunchRouter reads to open the screen
 * the data names.
 */
public class PushNotifier {

    /**
     * optString gives "" for absent keys, so every string field is non-null after parsing; only
     * text that is not a JSON object throws.
     */
    public static PushItem parse(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        PushItem item = new PushItem(jo.optString("id"), jo.optString("title"), jo.optString("content"),
                jo.optString("action"));
        item.mPushData = jo.optString("data");
        item.mPushIconURL = jo.optString("icon");
        item.mPushChannel = jo.optString("channel");
        item.mPushTime = jo.optString("time");
        // The "type" key is stored in mPushExtralStr, which buildClickIntent sends under both
        // "pushType" and "pushExtral".
        item.mPushExtralStr = jo.optString("type");
        // optJSONObject returns null when "styleData" is missing or is not an object, so setStyle
        // may get a null style body.
        item.setStyle(jo.optString("style"), jo.optJSONObject("styleData"));
        return item;
    }

    /** Parses the message and posts it once its images are loaded; a message that does not parse is dropped. */
    public static void show(final Context context, String json, final String platform) {
        // A payload that does not parse is dropped here, so nothing is posted and the exception
        // stops at this method.
        final PushItem item;
        try {
            item = parse(json);
        } catch (JSONException e) {
            return;
        }
        // The big-picture URL is found before loading so that it is fetched in the same batch as
        // the icon.
        final String bigPic = bigPictureUrl(item.mPushStyleData);
        // A set keeps an icon and a big picture with the same URL from being fetched twice; empty
        // URLs are never added.
        HashSet<String> urls = new HashSet<>();
        if (!TextUtils.isEmpty(item.mPushIconURL)) {
            urls.add(item.mPushIconURL);
        }
        if (!TextUtils.isEmpty(bigPic)) {
            urls.add(bigPic);
        }
        PushImageLoader.preloadImages(context, new PushImageLoader.LoadCallback() {
            @Override
            public void onImagesLoaded(Map<String, String> files) {
                // The callback maps each URL to its local file; post only decodes those files and
                // does no network work.
                post(context, item, platform, file(files, item.mPushIconURL), file(files, bigPic));
            }
        }, urls);
    }

    private static String file(Map<String, String> files, String url) {
        // Yields null for a null map, an empty URL, or a URL with no file (a failed fetch), and
        // post treats null as no image.
        return files == null || TextUtils.isEmpty(url) ? null : files.get(url);
    }

    private static String bigPictureUrl(PushStyle style) {
        if (style == null || style.mStyles == null) {
            return null;
        }
        // The first entry of either big-picture type with a non-empty img wins. For styles [text,
        // bigPic with img "", bigPicButton with img "a"], the result is "a".
        for (PushStyle.StyleInfo info : style.mStyles) {
            if ((info.type == PushStyle.STYLE_TYPE_BIG_PIC || info.type == PushStyle.STYLE_TYPE_BIG_PIC_BUTTON)
                    && !TextUtils.isEmpty(info.img)) {
                return info.img;
            }
        }
        return null;
    }

    static void post(Context context, PushItem item, String platform, String iconFile, String bigPicFile) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                NotificationChannels.getChannelId(NotificationChannels.CHANNEL_TYPE_ACTIVITY))
                .setSmallIcon(Util.getNotificationIconId())
                .setContentTitle(item.mPushTitle)
                .setContentText(item.mPushContent)
                .setAutoCancel(true)
                .setContentIntent(buildClickIntent(context, item, platform));
        // decodeFile returns null for an unreadable file, and then the large icon is left out.
        Bitmap icon = iconFile == null ? null : BitmapFactory.decodeFile(iconFile);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        Bitmap bigPic = bigPicFile == null ? null : BitmapFactory.decodeFile(bigPicFile);
        // With no big picture, BigTextStyle is used instead, so long content can still expand in
        // full.
        if (bigPic != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPic).setSummaryText(item.mPushContent));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(item.mPushContent));
        }
        // The tint is applied only when the style data says it carries a color.
        if (item.mPushStyleData.hasStyleColor()) {
            try {
                builder.setColor(item.mPushStyleData.getTitleColor());
            } catch (IllegalArgumentException e) {
                // unreadable color: keep the default
            }
        }
        // getSystemService can return null, and in that case the notification is silently not
        // shown.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The push id is the tag and its hash is the numeric id, with 0 for a null id. Two
            // pushes with id "42" share both values, so the second replaces the first.
            manager.notify(item.mPushID, item.mPushID == null ? 0 : item.mPushID.hashCode(), builder.build());
        }
    }

    static PendingIntent buildClickIntent(Context context, PushItem item, String platform) {
        // The app's own launcher intent is used; when there is none, a bare intent limited to this
        // package is used instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent().setPackage(context.getPackageName());
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("djthreepush://" + (platform == null ? "" : platform)));
        // NEW_TASK is set because the activity is started from a notification, outside any
        // existing activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushId", item.mPushID);
        intent.putExtra("action", item.mPushAction);
        intent.putExtra("pushType", item.mPushExtralStr);
        intent.putExtra("pushTitle", item.mPushTitle);
        intent.putExtra("pushContent", item.mPushContent);
        intent.putExtra("pushExtral", item.mPushExtralStr);
        intent.putExtra("pushTime", item.mPushTime);
        intent.putExtra("pushChannel", item.mPushChannel);
        intent.putExtra("data", item.mPushData);
        // Distinct ids give distinct PendingIntents. With the same id, FLAG_UPDATE_CURRENT
        // overwrites the existing intent's extras, and FLAG_IMMUTABLE is the mutability
        // declaration that newer Android versions require.
        int requestCode = item.mPushID == null ? 0 : item.mPushID.hashCode();
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
