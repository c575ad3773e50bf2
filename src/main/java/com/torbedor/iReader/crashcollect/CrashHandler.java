package com.torbedor.iReader.crashcollect;

import android.content.Context;
import android.util.Log;

import com.torbedor.iReader.app.PATH;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Writes uncaught crashes and reported ("custom") crashes to crash log files under the cache
 * folder, then lets the previous handler run. Threads marked with wrapIgnoreThread end quietly
 * instead of taking the app down.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static volatile CrashHandler sInstance;

    private final Set<Thread> ignoredThreads = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>()));
    private Thread.UncaughtExceptionHandler previous;
    private Context context;
    private boolean inited;

    public static CrashHandler getInstance() {
        if (sInstance == null) {
            synchronized (CrashHandler.class) {
                if (sInstance == null) {
                    sInstance = new CrashHandler();
                }
            }
        }
        return sInstance;
    }

    /** Installs the handler once. With debug set, crashes are also printed to the log. */
    public synchronized void init(Context context, boolean debug) {
        this.context = context != null ? context.getApplicationContext() : null;
        if (inited) {
            return;
        }
        inited = true;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** An exception in this thread is recorded but does not end the app. */
    public void wrapIgnoreThread(Thread thread) {
        if (thread != null) {
            ignoredThreads.add(thread);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        write("crash", e);
        if (ignoredThreads.contains(thread)) {
            return;
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    public static void throwCustomCrash(Throwable e) {
        throwCustomCrash("CUSTOM_CRASH", e);
    }

    /** Records a caught problem under tag without stopping the app. */
    public static void throwCustomCrash(String tag, Throwable e) {
        Log.w(TAG, tag, e);
        getInstance().write(tag, e);
    }

    private void write(String tag, Throwable e) {
        File dir = new File(PATH.getCacheDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println(tag);
            if (e != null) {
                e.printStackTrace(out);
            }
        } catch (Throwable ignore) {
            // a crash log that can't be written is dropped
        }
    }
}
