/*
 * Receives the first image loaded for NotificationUtils.sendNotificationWithImages and decides
 * whether a second load is needed. It holds the list, data, context and manager, which
 * ExpandedIconCallback reads back through its reference to this object, so both callbacks fill and
 * post the same list.
 */
package app.push;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.http.request.ImageRequest;
import com.ap.android.trunk.sdk.extra.daemon.DaemonTask;

import java.util.LinkedList;

import http.TaskCallback;

public final class NotifyIconCallback implements TaskCallback<Bitmap> {

    public final LinkedList<Bitmap>          list;
    public final DaemonTask.NotificationData data;
    public final Context                     context;
    public final NotificationManager         manager;

    public NotifyIconCallback(LinkedList<Bitmap> list, DaemonTask.NotificationData data, Context context, NotificationManager manager) {
        this.list = list;
        this.data = data;
        this.context = context;
        this.manager = manager;
    }

    @Override
    public void before() {
    }

    @Override
    public void success(Bitmap result) {
        Bitmap bitmap = result;
        // A null image ends the flow here, with no icon, no second request and no notification.
        if (bitmap == null)
            return;
        list.add(0, bitmap);
        // A second image is fetched only when data.g is non-empty and starts with "http".
        // Otherwise the notification is posted at once with the single icon.
        boolean needExpandImage = !TextUtils.isEmpty(data.g) && data.g.startsWith("http");
        if (needExpandImage)
            CoreUtils.sendRequest(context, new ImageRequest(data.g, 4_000, Bitmap.Config.RGB_565, new ExpandedIconCallback(this)));
        else
            try {
                // Failures while building or posting are caught and logged here.
                NotificationUtils.showNotification(context, manager, data, list);
            } catch (Throwable t) {
                LogUtils.w(NotificationUtils.LOG_TAG, "something went wrong when trying to show notification", t);
            }
    }

    @Override
    public void error(String errorMsg) {

    }

    @Override
    public void after() {
    }

    @Override
    public void cancel() {
    }
}
