/*
 * Receives the image load result for a transformable pendant started by PendantShowTask. Both
 * outcomes first store the current server or phone time under dialog_to_pendant_show_time, which
 * PendantShowTask compares to allow one transform dialog per day. An error reports the failure and
 * shows the plain pendant. A loaded bitmap goes to showTransformDialog, and when that returns
 * false the plain pendant is shown instead.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class PendantImageListener implements ZyImageLoaderListener {
    final PendantShowTask task;

    PendantImageListener(PendantShowTask task) {
        this.task = task;
    }

    @Override
    public void onError(Exception e, String url, Drawable errorDrawable) {
        //设置展示时间
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        if (PluginRely.isDebuggable())
            LOG.D("TransformDialogToPendant", "展示挂件：onError 图片加载失败了，直接显示悬浮挂件");
        task.listener.fragment.reportPendantFailure(task.item, "图片加载失败了");
        task.listener.fragment.showFloatWindow();
    }

    @Override
    public void onResponse(Bitmap bitmap, String url, boolean immediate) {
        //设置展示时间
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        if (!task.listener.fragment.showTransformDialog(bitmap, task.item)) {
            if (PluginRely.isDebuggable())
                LOG.D("TransformDialogToPendant", "展示挂件：直接显示悬浮挂件");
            task.listener.fragment.showFloatWindow();
        }
    }
}
