/*
 * Runs either an immediate request for the given permissions or a rationale whose retry action
 * re-requests them.
 */
package com.vellelor.iReader.ui.activity;

import permission.PermissionUtils;

public class PermissionTask implements Runnable {
    final WelcomeActivity activity;
    final String[] permissions;

    public PermissionTask(WelcomeActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        // The check uses REQUIRED_PERMISSIONS rather than the permissions field.
        if (PermissionUtils.hasPermissions(activity, PermissionUtils.REQUIRED_PERMISSIONS)) {
            PermissionUtils.requestPermissions(permissions, 0, activity.getPermissionCallback());
        } else {
            // The retry task reads this task's fields, so it requests the same permissions through
            // the same callback.
            PermissionUtils.showRationale(permissions, new PermissionRetryTask(this));
        }
    }
}
