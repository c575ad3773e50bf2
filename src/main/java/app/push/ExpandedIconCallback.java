/*
 * Adds the second, expanded image to the bitmap list that NotifyIconCallback shares with it, then
 * posts the notification through NotificationUtils.showNotification.
 */
package app.push;

import android.graphics.Bitmap;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import http.TaskCallback;

public final class ExpandedIconCallback implements TaskCallback<Bitmap> {

    public final NotifyIconCallback notifyIconCallback;

    public ExpandedIconCallback(NotifyIconCallback notifyIconCallback) {
        this.notifyIconCallback = notifyIconCallback;
    }

    @Override
    public void before() {
    }

    @Override
    public void success(Bitmap result) {
        Bitmap bitmap = result;
        // The image is appended after the main icon at index 0, so showNotification finds it at
        // index 1 for the large icon view.
        notifyIconCallback.list.addLast(bitmap);
    }

    @Override
    public void error(String errorMsg) {
    }

    @Override
    public void after() {
        try {
            // Posting happens in after() rather than in success(), so if no image was appended the
            // list still holds only the main icon, which then fills both image views.
            NotificationUtils.showNotification(notifyIconCallback.context, notifyIconCallback.manager, notifyIconCallback.data, notifyIconCallback.list);
        } catch (Throwable t) {
            LogUtils.w(NotificationUtils.LOG_TAG, "something went wrong when trying to show notification", t);
        }
    }

    @Override
    public void cancel() {

    }
}
