/*
 * Holds one splash advert described by a JSON string and keeps its image file on disk in step with
 * it. init parses the fields, decides whether the advert is expired, derives the file path from an
 * MD5 of the image URL, and then calls load. load deletes the files of an expired advert, or
 * starts a download when the image is neither on disk nor in progress; SplashCache marks the paths
 * being downloaded. download writes to a ".tmp" file and records the server's content length under
 * the MD5 key in SPHelperTemp. It renames the file only when its size matches that length.
 */
package com.torbedor.iReader.Platform.Splash;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.net.HttpChannel;

import splash.SplashCache;

import http.HttpEvent;
import http.HttpEventData;
import http.HttpEventListener;

import java.io.Serializable;

import util.StringUtils;

import org.json.JSONObject;

/**
 * 闪屏广告信息载体
 * 
 */
public class SplashInfor implements Serializable {
	public static final long serialVersionUID = -7735804057137253410L;
	public boolean isExpired;
	public String mFilePath;
	public String mFileTmp;
	public String mSplashUrl;
	public String mAction;
	public String mActionData;
	public String mUnique;
	public long mStartTime;
	public long mEndTime;
	public long mShowTime;
	public HttpChannel mChannel;
	public static final int RETRY_COUNT = 3;
	public int mRetry;
	public int mId;

	/**
	 * 根据服务器返回内容初始化闪屏内容
	 * 
	 * @param strTmp
	 *            数据内容
	 * @return 初始化是否成功
	 */
	public boolean init(String strTmp) {
		boolean success = false;
		// Starting as expired means a failed parse leaves the advert treated as expired.
		isExpired = true;
		if (StringUtils.isEmpty(strTmp)) {
			return success;
		}
		try {
			JSONObject objJson = new JSONObject(strTmp);
			mSplashUrl = objJson.optString("splashurl", "");
			mStartTime = objJson.optLong("starttime", 0);
			mEndTime = objJson.optLong("endtime", 0);
			mShowTime = objJson.optLong("showtime", 0);
			String action = objJson.optString("action", "");
			String actionData = objJson.optString("data", "");
			// 判断当前时间是否超过展示期限
			isExpired = !(DATE.currDateLong() <= mEndTime) || mStartTime == 0 ||
					mEndTime == 0;
			// 记录闪屏行为
			if (!StringUtils.isEmpty(action) &&
					!StringUtils.isEmpty(actionData)) {
				mAction = action;
				mActionData = actionData;
				LOG.I("LOG", "Splash Data Action:" + mAction + "ActionData:" +
						mActionData);
			}
			// 记录URL关联的文件路径
			mUnique = MD5.getMD5(mSplashUrl);
			mFilePath = PATH.getSkinDir() + mUnique;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success ignores expiry: an advert with both times set and a URL counts as initialized
		// even when it is already past its end time.
		success = (mStartTime > 0 && mEndTime > 0 &&
				!StringUtils.isEmpty(mSplashUrl));
		load();
		return success;
	}

	/**
	 * 加载闪屏广告内容
	 */
	private void load() {
		mFileTmp = mFilePath + ".tmp";
		// 闪屏图片已经过期，删除该图片
		if (isExpired || StringUtils.isEmpty(mSplashUrl)) {
			FILE.delete(mFilePath);
			FILE.delete(mFileTmp);
			SPHelperTemp.getInstance().setInt(mUnique, 0);
		} else {
			// 闪屏图片有效，判断闪屏内容是否已经下载
			if (SplashCache.contains(mFilePath)) {
				return;
			}
			if (FILE.isExist(mFilePath)) {
				return;
			}
			SplashCache.add(mFilePath, this);
			download();
		}
	}

	/**
	 * 下载闪屏内容
	 */
	private void download() {
		if (mChannel != null) {
			mChannel.cancel();
			mChannel = null;
		}
		// 如果未记录文件大小，表示第一次下载，直接删除之前下载内容
		if (SPHelperTemp.getInstance().getInt(mUnique, 0) == 0) {
			FILE.delete(mFileTmp);
		}
		if (FILE.isExist(mFilePath)) {
			return;
		}
		mChannel = new HttpChannel();
		mChannel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(HttpEvent event, int eventId, Object param) {
				// 图片下载完毕，判断下载尺寸是否和服务器一致
				if (eventId == com.torbedor.net.HttpEvent.EVENT_FILE) {
					if (FILE.isExist(mFileTmp)) {
						int size = SPHelperTemp.getInstance().getInt(mUnique, 0);
						// The stored length is compared with the temp file's size; on a mismatch
						// both are cleared, so the next load starts afresh.
						if ((int) FILE.getSize(mFileTmp) != size) {
							FILE.delete(mFileTmp);
							SPHelperTemp.getInstance().setInt(mUnique, 0);
						} else {
							FILE.rename(mFileTmp, mFilePath);
						}
					}
					SplashCache.remove(mFilePath);
				} else if (eventId == com.torbedor.net.HttpEvent.EVENT_ERROR) {
					// 下载错误，重试机制
					if (mRetry < RETRY_COUNT) {
						mRetry++;
						download();
					} else {
						SplashCache.remove(mFilePath);
					}
				} else if (eventId == com.torbedor.net.HttpEvent.EVENT_HEADER) {
					// 记录服务器返回的文件大小
					if (SPHelperTemp.getInstance().getInt(mUnique, 0) == 0) {
						HttpEventData et = (HttpEventData) param;
						SPHelperTemp.getInstance().setInt(mUnique, et.contentLength);
					}
				}
			}
		});
		// 调用网络请求
		mChannel.downloadFile(mSplashUrl, mFileTmp);
	}
}
