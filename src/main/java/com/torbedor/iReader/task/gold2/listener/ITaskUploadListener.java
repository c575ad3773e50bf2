package com.torbedor.iReader.task.gold2.listener;

import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;

/**
 * Result of uploading a finished task: onUploadFinish with the server's answer, or onFail with the
 * server's code and message (-1 and null when there was no answer).
 */
public interface ITaskUploadListener {
    void onUploadFinish(TaskResponseBean responseBean);

    default void onFail(int errorCode, String errorMsg) {
    }
}
