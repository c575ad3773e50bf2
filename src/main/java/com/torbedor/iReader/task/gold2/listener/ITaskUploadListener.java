package com.torbedor.iReader.task.gold2.listener;

import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;

/**
 * Result of uploading a finished task; responseBean is null when the upload failed.
 */
public interface ITaskUploadListener {
    void onUploadFinish(TaskResponseBean responseBean);
}
