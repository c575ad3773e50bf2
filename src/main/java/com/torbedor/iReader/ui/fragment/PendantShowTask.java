/*
 * Applies one pendant result to the fragment. A null item removes the pendant container; otherwise
 * a new FloatOperateView is installed through addFloatView. Items that are not transformable are
 * shown at once. A transformable item is shown directly when the stored transform time falls on
 * today. Otherwise the container is made INVISIBLE, which keeps it laid out so showTransformDialog
 * can read its screen position, and the image is loaded as ARGB_8888 into PendantImageListener.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.FloatItem;

class PendantShowTask implements Runnable {
    final PendantDataListener listener;
    final FloatItem item;

    PendantShowTask(PendantDataListener listener, FloatItem item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void run() {
        if (item == null) {
            // The field still points at the removed container. addFloatView removes it again
            // before adding a new one.
            if (listener.fragment.floatContainer != null) {
                listener.fragment.rootView.removeView(listener.fragment.floatContainer);
            }
        } else {
            listener.fragment.addFloatView(listener.fragment.createFloatView(item));
            if (item.isTransformable()) {
                //判断一下今天是否展示过
                long dialogToPendantShowTime = SPHelper.getInstance().getLong("dialog_to_pendant_show_time", 0L);
                if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), dialogToPendantShowTime)) {
                    if (PluginRely.isDebuggable())
                        LOG.D("TransformDialogToPendant", "展示挂件：今天已经显示过转挂件弹窗了，直接展示挂件,之前的展示时间：" + DATE.getDateYMDHMS(dialogToPendantShowTime));
                    listener.fragment.reportPendantFailure(item, "今天已经显示过转挂件弹窗了");
                    listener.fragment.showFloatWindow();
                    return;
                }
                //1.隐藏挂件
                listener.fragment.floatContainer.setVisibility(View.INVISIBLE);
                //2.加载挂件图片
                PluginRely.loadImage(item.getImageUrl(), new PendantImageListener(this), 0, 0, Bitmap.Config.ARGB_8888);
            } else {
                if (PluginRely.isDebuggable())
                    LOG.D("TransformDialogToPendant", "展示挂件：当前不是弹窗转挂件，直接展示");
                listener.fragment.showFloatWindow();
            }
        }
    }
}
