/*
 * Deletes large, old files from the app's internal and external cache directories on a background
 * thread. start() registers both directories and launches a thread that runs run(). run() walks
 * each directory breadth-first, collects files of at least 1 MB last modified at least six hours
 * ago, deletes them and clears the directory list. The running flag keeps a second start() from
 * adding directories or spawning another thread while a pass is in progress.
 */
package app.support;

import android.content.Context;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description:APP缓存清理器
 */

public class CacheCleaner implements Runnable {
    //缓存文件保留时间 6小时
    public static final long SIX_HOURS_MS  = 6 * 3600 * 1000L;
    //1M字节
    public static final long BYTES_PER_MB  = 1024 * 1024L;

    /** 待清理的缓存目录，由写入线程和读取线程共享，读取线程迭代该列表，写入线程向该列表添加内容 */
    public List<File> cacheDirs;

    /**
     * running is true from start() until run() finishes, and start() does nothing while it is set.
     */
    public AtomicBoolean running;
    public Thread        cleanerThread;

    public static volatile CacheCleaner instance;

    /**
     * The volatile field and the second null check inside the lock mean concurrent first calls
     * create only one instance.
     */
    public static CacheCleaner getInstance() {
        if (null == instance) {
            synchronized (CacheCleaner.class) {
                if (null == instance) {
                    instance = new CacheCleaner();
                }
            }
        }

        return instance;
    }

    public CacheCleaner() {
        running = new AtomicBoolean(false);
        cacheDirs = Collections.synchronizedList(new LinkedList<File>());
    }

    public void start(Context context) {
        // compareAndSet claims the running flag atomically, so of two concurrent calls only one
        // proceeds.
        if (null == context || !running.compareAndSet(false, true)) {
            //上下文为空或正在运行中
            return;
        }

        cacheDirs.add(context.getCacheDir());
        // getExternalCacheDir() can return null; listExpiredFiles returns an empty list for a null
        // directory.
        cacheDirs.add(context.getExternalCacheDir());

        cleanerThread = new Thread(this);
        cleanerThread.start();
    }

    /**
     * 遍历目录下所有已过期的大文件
     */
    public LinkedList<File> listExpiredFiles(File file) {
        LinkedList<File> files = new LinkedList<File>();
        // Null, missing or unlistable roots give an empty list.
        if (null == file || !file.exists() || null == file.listFiles()) {
            return files;
        }

        File[] children = null;
        // 广度优先搜索目录中的所有文件
        LinkedList<File> subDirs = new LinkedList<File>(Arrays.asList(file.listFiles()));
        // Directories are queued at the tail and taken from the head, so each level is scanned
        // before the next one.
        while (!subDirs.isEmpty()) {
            File dir = subDirs.removeFirst();
            children = dir.listFiles();
            if (null == children) {
                continue;
            }

            for (File child : children) {
                if (child.isDirectory()) {
                    subDirs.add(child);
                } else if (isCleanable(child)) {
                    files.add(child);
                }
            }
        }

        return files;
    }

    public boolean isExpired(long lastModified) {
        // Reaching the six-hour mark is enough, e.g. a file last modified exactly 21,600,000 ms
        // ago is expired.
        return System.currentTimeMillis() - lastModified >= SIX_HOURS_MS;
    }

    public boolean isLargeFile(long size) {
        // 1,048,576 bytes or more; a file of exactly 1 MB counts as large.
        return size >= BYTES_PER_MB;
    }

    public boolean isCleanable(File file) {
        return (file != null && isLargeFile(file.length()) && isExpired(file.lastModified()));
    }

    /**
     * Picks the largest unit the size reaches and keeps one decimal, e.g. 1536 gives 1.5KB and
     * 1572864 gives 1.5MB; below 1024 the raw count is printed, and zero or a negative value gives
     * 0B.
     */
    public static String formatSize(long size) {
        StringBuffer text = new StringBuffer();
        DecimalFormat format = new DecimalFormat("###.0");
        if (size >= 1024 * 1024 * 1024) {
            text.append(format.format((double) size / (1024 * 1024 * 1024)));
            text.append("GB");
        } else if (size >= BYTES_PER_MB) {
            text.append(format.format((double) size / BYTES_PER_MB));
            text.append("MB");
        } else if (size >= 1024) {
            text.append(format.format((double) size / 1024));
            text.append("KB");
        } else if (size < 1024) {
            if (size <= 0) {
                text.append("0B");
            } else {
                text.append((int) size);
                text.append("B");
            }
        }

        return text.toString();
    }

    @Override
    public void run() {
        // Also marks the cleaner busy when run() is invoked directly rather than through start().
        running.set(true);

        List<File> files = new LinkedList<File>();
        // All files are collected first and deleted afterwards, so no deletion happens during a
        // directory walk.
        if (!Util.isEmpty(cacheDirs)) {
            LinkedList<File> ret = null;
            for (File dir : cacheDirs) {
                ret = listExpiredFiles(dir);
                if (!Util.isEmpty(ret)) {
                    files.addAll(ret);
                }
            }
        }

        // 检查并删除超过六小时的大文件
        if (!Util.isEmpty(files)) {
            for (File file : files) {
                FILE.delete(file);
            }
        }

        // Clearing the list before releasing the flag leaves it empty for the next start(), which
        // adds both directories again.
        cacheDirs.clear();
        running.set(false);
    }
}
