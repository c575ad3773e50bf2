/*
 * Contract for the gold-task queue: read the head task per type, refresh the config, save a
 * finished task and push saved tasks. TaskCallback reports push results, with the ERR_ codes for
 * local failures and otherwise the server's code.
 */
package com.torbedor.iReader.task.gold.task;

import app.gold.timing.GoldTask;

public interface IGoldSupport {
    public GoldTask getCurTask(String type);

    public void pullCfgAndSave();

    public void pushTask(TaskCallback callback);

    public void resetTaskQueue();

    boolean saveTask(GoldTask goldTask);

    public interface TaskCallback{
        public static final int ERR_EMPTY = -1;
        public static final int ERR_NETWORK = -2;
        public static final int ERR_PARSE = -3;
        public void onSuccess();
        public void onFail(int errCode, String msg);
    }
}
