/*
 * Shares a text and an optional image to Weibo through the Weibo SDK, using the "status" and "pic"
 * extras of the launching intent. onCreate registers the share handler and starts the share. The
 * SDK's result comes back through onActivityResult or onNewIntent, both of which pass it to
 * doResultIntent, and that calls one of the three WbShareCallback methods. Each callback reports a
 * code to Share and finishes the activity.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.threadpool.TaskDispatcher;

import util.BitmapFetcher;
import util.StringUtils;

/**
 * 使用微博SDK分享文本、图片
 * 
 */
public class WeiboShareActivity extends Activity implements WbShareCallback {

	public WbShareHandler shareHandler = null;
	public boolean firstLaunch = true;
	public boolean newIntentReceived = false;
	public boolean resumed = false;
	public long startTime;
	public String picUrl;
	public String status;
	
	// 创建文本消息对象
	private TextObject createTextObject(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}

	// 创建图片消息对象
	private ImageObject createImageObject(String imagePath) {

		ImageObject imageObject = new ImageObject();
		imageObject.imagePath = imagePath;
		return imageObject;
	}

	/**
	 * 分享文本和图片到微博
	 */
	private void shareWeibo(String shareText, final String imagePath) {
		// 1. 初始化微博的分享消息
		final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		
		// Empty text leaves textObject unset, so an image-only share is possible.
		if (!TextUtils.isEmpty(shareText)) {
			weiboMessage.textObject = createTextObject(shareText);
		}

		if (!TextUtils.isEmpty(imagePath)) {
			// The image may be fetched from the web, so it is loaded on a pool thread; the message
			// is sent on the UI thread once it is in.
			TaskDispatcher.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ImageObject iObject = new ImageObject();
					// loadBitmap returns null on any failure, and that null is what the image
					// object receives.
					iObject.setImageObject(loadBitmap(imagePath));
					weiboMessage.imageObject = iObject;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							shareHandler.shareMessage(weiboMessage, false);
						}
					});
				}
			});
			// Returning here keeps the message from being sent a second time, without its image,
			// on the calling thread.
			return;
		}
		// 发送分享消息
		shareHandler.shareMessage(weiboMessage, false);
	}

	/**
	 * 获取bitmap对象
	 */
	public Bitmap loadBitmap(String url) {
		Bitmap bmp = null;
		try {
			if (StringUtils.isEmpty(url))
				return null;

			if (url.startsWith("http://")) {
				bmp = BitmapFetcher.fetchBitmap(url);
			} else {
				bmp = VolleyLoader.getInstance().get(url, 0, 0);
			}
			return bmp;
		} catch (Exception e) {
		}
		// Reached only when an exception was thrown; the exception is dropped and the caller gets
		// null.
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareHandler.doResultIntent(data, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			finish();
			return;
		}
		shareHandler = new WbShareHandler(this);
		// The handler must be registered before shareWeibo runs, since that method sends through
		// it.
		shareHandler.registerApp();
		status = bundle.getString("status", "");
		picUrl = bundle.getString("pic", "");
		shareWeibo(status, picUrl);
		firstLaunch = false;
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareHandler.doResultIntent(intent, this);
		newIntentReceived = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows onCreate and only sets the flag; any later resume closes the
		// activity unless onNewIntent has run since launch.
		if (resumed) {
			if (!newIntentReceived) {
				finish();
			}
		} else {
			resumed = true;
		}
	}

	@Override
	public void onWbShareCancel() {
        // Share receives 0 for success, 1 for cancel and 2 for failure.
        Share.getInstance().onShareWeiboCallback(1);
		finish();
	}

	@Override
	public void onWbShareFail() {
        Share.getInstance().onShareWeiboCallback(2);
		finish();
		
	}

	@Override
	public void onWbShareSuccess() {
        Share.getInstance().onShareWeiboCallback(0);
		finish();
	}

}
