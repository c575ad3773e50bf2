/*
 * Runs on its own thread, walking either external storage or the app's files directory. It
 * collects the absolute paths of files whose lowercased names end in one of the listed extensions.
 * The handler receives the list once the walk ends. If cancel was called first, nothing is sent.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.app.APP;

import java.io.File;
import java.util.ArrayList;

/**
 * Scans the device for local books (txt, epub, pdf) in the background. When done it sends
 * message MSG_SCAN_DONE with the list of paths to the handler.
 */
public class LocalBookScanner extends Thread {

    public static final int MSG_SCAN_DONE = 1280;
    private static final String[] EXT = {".txt", ".epub", ".pdf", ".umd", ".ebk3"};

    private final Handler handler;
    private final boolean sdCard;
    private volatile boolean cancelled;

    public LocalBookScanner(Handler handler, boolean sdCard) {
        this.handler = handler;
        this.sdCard = sdCard;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        File root = sdCard ? Environment.getExternalStorageDirectory() : APP.getAppContext().getFilesDir();
        ArrayList<String> found = new ArrayList<>();
        scan(root, found, 0);
        if (!cancelled && handler != null) {
            Message msg = handler.obtainMessage(MSG_SCAN_DONE, found);
            handler.sendMessage(msg);
        }
    }

    private void scan(File dir, ArrayList<String> found, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        // The root is depth 0, so directories down to depth 6 are listed. listFiles gives null for
        // a path that cannot be listed, which ends that branch.
        if (files == null || depth > 6) {
            return;
        }
        for (File f : files) {
            // Checked for every entry, so a cancel stops the walk soon instead of waiting for
            // whole subtrees to finish.
            if (cancelled) {
                return;
            }
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) {
                    scan(f, found, depth + 1);
                }
            } else {
                String name = f.getName().toLowerCase();
                for (String e : EXT) {
                    if (name.endsWith(e)) {
                        found.add(f.getAbsolutePath());
                        break;
                    }
                }
            }
        }
    }
}
