/*
 * When a reader window closes, hides the system status bar again unless the config allows showing
 * it, and may close the navigation bar; when a window opens, shows the more-menu hint.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

class WindowStatusListener implements ListenerWindowStatus {
    final ShowReadMenuTask task;

    WindowStatusListener(ShowReadMenuTask task) {
        this.task = task;
    }

    @Override
    public void onClosed(int win_id) {
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            task.fragment.activity.hideSystemStatusBar();
            Handler handler = task.fragment.getHandler();
            if (handler != null) {
                // Removing the pending run before posting leaves only one run, 50 ms later, even
                // after repeated closes; without a handler it runs at once.
                handler.removeCallbacks(task.fragment.mDisableSystemBarRunnable);
                handler.postDelayed(task.fragment.mDisableSystemBarRunnable, 50);
            } else {
                task.fragment.mDisableSystemBarRunnable.run();
            }
        }
        // The navigation bar is closed only while window 900000001 is not showing and the activity
        // exists and is not finishing.
        if (!task.fragment.mControl.isShowing(900000001) && task.fragment.getActivity() != null && !task.fragment.getActivity().isFinishing()) {
            SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
        }
    }

    @Override
    public void onOpened(int win_id) {
        task.fragment.showMoreMenuHint();
    }

}
