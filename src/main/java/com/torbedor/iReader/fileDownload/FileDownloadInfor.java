/*
 * Describes one downloadable file and owns the DOWNLOAD_INFO that holds its path, url, status and
 * progress. FileDownload updates that object while downloading, and FileDownloadManager files
 * tasks by its path. toJson and fromJson give the record that FileDownloadManager keeps across
 * launches, with the optional package details flattened into pkg and pkgVersion. isCRC checks the
 * finished file against the expected checksum.
 */
package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * One downloadable file (plugin package, theme, apk...) with its download state.
 * mType: 2 theme, 6 apk, 17 TTS plugin (others as the callers use them).
 */
public class FileDownloadInfor {

    /** What an apk download installs. */
    public static class FileInforExt {
        private final String mPackageName;
        private final int mVersionCode;

        public FileInforExt(String packageName, int versionCode) {
            mPackageName = packageName;
            mVersionCode = versionCode;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public int getVersionCode() {
            return mVersionCode;
        }
    }

    public int mType;
    public String mFileName;
    public String mDownloadUrl;
    public String mIconUrl;
    public String mDesc;
    public String mApplyVer;
    public String mCRC;
    public String mPreviewImg;
    public double mVersion;
    public String mShowName;
    /** Started by the app itself rather than by the user (not shown as the user's download). */
    public boolean mAutoDownload;
    public FileInforExt mFileInforExt;
    public String mCategory;
    public String mExtra;
    /**
     * Built by the constructor from the path, url and size. Its path is the key
     * FileDownloadManager files the download under, so changing the path after add would leave the
     * task under the old key.
     */
    public DOWNLOAD_INFO mDownload_INFO;

    public FileDownloadInfor(int type, String filePath, int fileSize, String url, String iconUrl, String fileName,
                             String desc, String applyVer, String crc, String previewImg, double version,
                             String showName, boolean autoDownload, FileInforExt ext) {
        // The same as the full constructor, with no category and no extra.
        this(type, filePath, fileSize, url, iconUrl, fileName, desc, applyVer, crc, previewImg, version, showName,
                autoDownload, ext, null, null);
    }

    public FileDownloadInfor(int type, String filePath, int fileSize, String url, String iconUrl, String fileName,
                             String desc, String applyVer, String crc, String previewImg, double version,
                             String showName, boolean autoDownload, FileInforExt ext, String category, String extra) {
        mType = type;
        mDownloadUrl = url;
        mIconUrl = iconUrl;
        mFileName = fileName;
        mDesc = desc;
        mApplyVer = applyVer;
        mCRC = crc;
        mPreviewImg = previewImg;
        mVersion = version;
        mShowName = showName;
        mAutoDownload = autoDownload;
        mFileInforExt = ext;
        mCategory = category;
        mExtra = extra;
        // Every new record starts at STATUS_NONE, and its total size comes from the caller's
        // fileSize.
        mDownload_INFO = new DOWNLOAD_INFO(filePath, url, DOWNLOAD_INFO.STATUS_NONE);
        mDownload_INFO.fileTotalSize = fileSize;
    }

    public String getFilePath() {
        return mDownload_INFO.filePathName;
    }

    /** Whether the downloaded file matches mCRC (CRC32, hex or decimal); no CRC given passes. */
    public boolean isCRC() {
        if (TextUtils.isEmpty(mCRC)) {
            return true;
        }
        String path = getFilePath();
        if (TextUtils.isEmpty(path)) {
            // When a CRC is given but there is no path, there is nothing to check, so the check
            // fails.
            return false;
        }
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                crc.update(buf, 0, n);
            }
        } catch (Exception e) {
            // A missing or unreadable file counts as a mismatch.
            return false;
        }
        long value = crc.getValue();
        String expected = mCRC.trim();
        // Three spellings are accepted. For a value of 0x0a1b2c3d, the match is "a1b2c3d" or
        // "0a1b2c3d" in either case, or the exact decimal "169552957".
        return expected.equalsIgnoreCase(Long.toHexString(value)) || expected.equalsIgnoreCase(String.format("%08x", value))
                || expected.equals(String.valueOf(value));
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The keys must stay in step with fromJson. total and curr keep the progress, so a
            // paused download still shows its share after a restart. put with a null value leaves
            // the key out.
            json.put("type", mType).put("path", getFilePath()).put("url", mDownloadUrl).put("icon", mIconUrl)
                    .put("name", mFileName).put("desc", mDesc).put("applyVer", mApplyVer).put("crc", mCRC)
                    .put("preview", mPreviewImg).put("version", mVersion).put("showName", mShowName)
                    .put("auto", mAutoDownload).put("category", mCategory).put("extra", mExtra)
                    .put("status", mDownload_INFO.downloadStatus).put("total", mDownload_INFO.fileTotalSize)
                    .put("curr", mDownload_INFO.fileCurrSize);
            if (mFileInforExt != null) {
                json.put("pkg", mFileInforExt.getPackageName()).put("pkgVersion", mFileInforExt.getVersionCode());
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    static FileDownloadInfor fromJson(JSONObject json) {
        // The package details come back only when pkg was saved; pkgVersion defaults to 0.
        FileInforExt ext = json.has("pkg") ? new FileInforExt(json.optString("pkg"), json.optInt("pkgVersion")) : null;
        // Absent text keys come back as null, which matches fields that were null when the record
        // was saved.
        FileDownloadInfor infor = new FileDownloadInfor(json.optInt("type"), json.optString("path", null),
                json.optInt("total"), json.optString("url", null), json.optString("icon", null),
                json.optString("name", null), json.optString("desc", null), json.optString("applyVer", null),
                json.optString("crc", null), json.optString("preview", null), json.optDouble("version", 0),
                json.optString("showName", null), json.optBoolean("auto"), ext,
                json.optString("category", null), json.optString("extra", null));
        // Status and progress are restored after construction, because the constructor always
        // starts at STATUS_NONE.
        infor.mDownload_INFO.downloadStatus = json.optInt("status");
        // curr and total go through setProgress; for example, curr 500 and total 1000 restore a
        // download that is half done.
        infor.mDownload_INFO.setProgress(json.optInt("curr"), json.optInt("total"));
        return infor;
    }
}
