package com.torbedor.iReader.tools;

/**
 * Work left for after the launch init: the temporary files of the last run are removed in the
 * background.
 */
public class MiscHelper {

    public static void runDeferred() {
        com.torbedor.iReader.threadpool.TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                TempFileHelper.clear();
            }
        });
    }
}
