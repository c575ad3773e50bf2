/*
 * Creates the app's folder tree and builds file paths for books, chapters, covers, caches and
 * serialized EPUB data. The static initializer calls init when the class loads, and init resolves
 * two roots and creates each folder. Every getter appends to these roots. Per-book names join the
 * book file's base name with the absolute hash of its full path, so same-named books in different
 * folders get different names unless their hashes collide.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * The app's folders. All live under the app's own files and cache folders, so nothing needs
 * storage permission. Every folder path ends with "/".
 */
public class PATH {

    /** Name of the root folder inside the app's files folder. */
    public static String FOLDER_NAME = "iReader";
    /** MMKV's root folder. */
    public static String mmkv_path = "";

    /**
     * getChapIDByChapPathName strips either suffix as an extension.
     */
    private static final String CHAP_SUFFIX = ".chp";
    private static final String SERIAL_CHAP_SUFFIX = ".sch";

    /**
     * Absolute folders ending in "/", set by init.
     */
    private static String sRoot;
    private static String sCacheRoot;

    static {
        // If PATH is first used before APP has a context, the roots point to temp folders until
        // init() runs again, as StartupTaskRunner does.
        init();
    }

    /** Resolves the root folders from the application context and creates the folder tree. */
    public static synchronized void init() {
        Context ctx = APP.getAppContext();
        File files;
        File cache;
        if (ctx != null) {
            files = ctx.getFilesDir();
            cache = ctx.getCacheDir();
        } else {
            // Without a context, the roots go under java.io.tmpdir.
            files = new File(System.getProperty("java.io.tmpdir"), "ireader-files");
            cache = new File(System.getProperty("java.io.tmpdir"), "ireader-cache");
        }
        // FOLDER_NAME is read only here, so a new value takes effect only after another init call.
        sRoot = new File(files, FOLDER_NAME).getAbsolutePath() + "/";
        sCacheRoot = new File(cache, FOLDER_NAME).getAbsolutePath() + "/";
        // mmkv_path has no trailing "/", unlike the other folders; the slash is added only in the
        // mkdirs list.
        mmkv_path = sRoot + "mmkv";
        String[] dirs = {getBookDir(), getChapDir(), getCoverDir(), getBackupDir(), getSkinDir(),
                getCacheDir(), getCacheDirInternal(), getSdcardCache(), getSharePrefsDir(),
                getSerializedEpubRoot(), getHeadDir(), getRecommendDir(), mmkv_path + "/"};
        for (String dir : dirs) {
            // mkdirs creates missing parents, and its result is ignored, so folders that already
            // exist or cannot be made are passed over.
            new File(dir).mkdirs();
        }
    }

    private static String root() {
        // init sets both roots before it calls any getter, so the getters in init's list do not
        // re-enter init.
        if (sRoot == null) {
            init();
        }
        return sRoot;
    }

    private static String cacheRoot() {
        if (sCacheRoot == null) {
            init();
        }
        return sCacheRoot;
    }

    public static String getBookDir() {
        return root() + "books/";
    }

    public static String getChapDir() {
        return root() + "chaps/";
    }

    public static String getCoverDir() {
        return root() + "covers/";
    }

    public static String getBackupDir() {
        return root() + "backup/";
    }

    public static String getSkinDir() {
        return root() + "skins/";
    }

    public static String getHeadDir() {
        return root() + "head/";
    }

    private static String getRecommendDir() {
        return root() + "recommend/";
    }

    private static String getSerializedEpubRoot() {
        return root() + "serial/";
    }

    public static String getSharePrefsDir() {
        return root() + "prefs/";
    }

    public static String getCacheDir() {
        return cacheRoot() + "cache/";
    }

    public static String getCacheDirInternal() {
        return cacheRoot() + "internal/";
    }

    public static String getSdcardCache() {
        return cacheRoot() + "sdcache/";
    }

    public static String getCloudCachePath() {
        return getCacheDir() + "cloud.cache";
    }

    public static String getColdOpenBookFilePath() {
        return getCacheDir() + "cold_open_book.json";
    }

    public static String getUsrHeadPicPath(String userName) {
        // Null and empty user names share the file "default.jpg".
        return getHeadDir() + (TextUtils.isEmpty(userName) ? "default" : userName) + ".jpg";
    }

    /** File name of a path without folder and extension. */
    private static String baseName(String path) {
        // Example: "/a/Book.v2.epub" gives "Book.v2". A name that starts with a dot, such as
        // ".hidden", keeps its dot, because dot > 0 fails at index 0.
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getCoverPathName(String bookPath) {
        // String.valueOf turns a null path into "null", so a null path gives an empty base name
        // plus the hash of "null" instead of throwing.
        return getCoverDir() + baseName(bookPath) + Math.abs(String.valueOf(bookPath).hashCode()) + ".jpg";
    }

    public static String getBookCoverPath(String bookPath) {
        return getCoverPathName(bookPath);
    }

    /** The cache file's name for a book file: its own name plus ".cache". */
    public static String getBookCachePathNamePostfix(String bookPath) {
        // Uses the same base-plus-hash stem as the cover name, so one book's cover, cache and
        // open-fail files share a stem.
        return getCacheDir() + baseName(bookPath) + Math.abs(String.valueOf(bookPath).hashCode()) + ".cache";
    }

    /** Marker file written while a book is opened; left behind when opening crashed. */
    public static String getBookNameCheckOpenFail(String bookPath) {
        return getCacheDir() + baseName(bookPath) + Math.abs(String.valueOf(bookPath).hashCode()) + ".openfail";
    }

    public static String getBookNameNoQuotation(String name) {
        if (name == null) {
            return "";
        }
        // Removes ASCII double quotes, curly double quotes and the CJK double angle brackets 《 and
        // 》 wherever they occur.
        return name.replace("\"", "").replace("\u201c", "").replace("\u201d", "")
                .replace("\u300a", "").replace("\u300b", "");
    }

    public static String getBookRecomendPath(String bookPath) {
        // These names carry no path hash, so two books with the same base name map to the same
        // .rec and .del files.
        return getRecommendDir() + baseName(bookPath) + ".rec";
    }

    public static String getBookRecomendDelSignalFile(String bookPath) {
        return getRecommendDir() + baseName(bookPath) + ".del";
    }

    public static boolean isInternalBook(String bookPath) {
        // Only books stored under the app's books folder count. The check compares string prefixes
        // and does not look up the file.
        return bookPath != null && bookPath.startsWith(getBookDir());
    }

    public static String getChapPathName(int bookId, int chapId) {
        return getChapPathName(String.valueOf(bookId), chapId);
    }

    public static String getChapPathName(String bookId, int chapId) {
        // Example: book 12, chapter 3 gives <root>chaps/12/3.chp. The per-book folder is not
        // created here.
        return getChapDir() + bookId + "/" + chapId + CHAP_SUFFIX;
    }

    /** The chapter number in a name built by getChapPathName or getSerializedEpubChapPathName, or -1. */
    public static int getChapIDByChapPathName(String path) {
        String name = baseName(path);
        try {
            // Names that are not numbers, such as "chaplist" or "res_2", give -1.
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getChapListPathName_New(int bookId) {
        return getChapListPathName_New(String.valueOf(bookId));
    }

    public static String getChapListPathName_New(String bookId) {
        return getChapDir() + bookId + "/chaplist.json";
    }

    public static String getSerializedEpubBookDir(int bookId) {
        return getSerializedEpubBookDir(String.valueOf(bookId));
    }

    public static String getSerializedEpubBookDir(String bookId) {
        return getSerializedEpubRoot() + bookId + "/";
    }

    public static String getSerializedEpubChapPathName(int bookId, int chapId) {
        return getSerializedEpubChapPathName(String.valueOf(bookId), chapId);
    }

    public static String getSerializedEpubChapPathName(String bookId, int chapId) {
        return getSerializedEpubBookDir(bookId) + chapId + SERIAL_CHAP_SUFFIX;
    }

    public static String getSerializedEpubResPathName(int bookId, int version) {
        return getSerializedEpubResPathName(String.valueOf(bookId), version);
    }

    public static String getSerializedEpubResPathName(String bookId, int version) {
        // One zip per resource version: version 2 gives <book dir>res_2.zip.
        return getSerializedEpubBookDir(bookId) + "res_" + version + ".zip";
    }
}
