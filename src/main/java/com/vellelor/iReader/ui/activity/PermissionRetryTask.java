/*
 * Retries a permission request after a rationale, reusing the permissions and activity callback
 * held by the wrapped PermissionTask.
 */
package com.vellelor.iReader.ui.activity;

import permission.PermissionUtils;

public class PermissionRetryTask implements Runnable {
    private final PermissionTask task;

    public PermissionRetryTask(PermissionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Requests directly without rechecking, using request code 0 as PermissionTask does.
        PermissionUtils.requestPermissions(task.permissions, 0, task.activity.getPermissionCallback());
    }
}
