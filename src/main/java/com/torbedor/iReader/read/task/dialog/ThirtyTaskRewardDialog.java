/*
 * Keeps the task data set by setTaskData, and on show builds a one-button alert that reports the
 * amount from that data; show also works before any data is set.
 */
package com.torbedor.iReader.read.task.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.torbedor.iReader.read.task.ThirtyTaskData;

/**
 * Tells the reader that the 30-minute reading task is done and how much it paid.
 */
public class ThirtyTaskRewardDialog {

    private final Context mContext;
    private ThirtyTaskData mData;

    public ThirtyTaskRewardDialog(Context context) {
        mContext = context;
    }

    public void setTaskData(ThirtyTaskData data) {
        mData = data;
    }

    public void show() {
        // With no data the amount is an empty string, so the message still shows, only without a
        // number.
        String amount = mData == null ? "" : String.valueOf(mData.amount);
        new AlertDialog.Builder(mContext)
                .setTitle("阅读30分钟奖励")
                .setMessage("恭喜完成今日阅读任务，获得奖励 " + amount + " 元")
                .setPositiveButton("知道了", null)
                .show();
    }
}
