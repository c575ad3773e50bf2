package com.zalroro.ad.yzz.ui;

/**
 * Settings of the yzz task-ad pages: whether a page shows the task toast when a download starts,
 * and its text.
 */
public class ADActivity {
    public static boolean shouldShowToast = false;
    public static String taskToastMessage = "";
}
