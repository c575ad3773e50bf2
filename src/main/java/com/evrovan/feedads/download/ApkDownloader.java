/*
 * Drives an ad's app download from click to install. handleDownloadClick chooses one action: open
 * the installed app, install an APK that is already downloaded, pause or resume a running
 * download, show the developer, permission and privacy dialogs, open a store, or load the ad's
 * landing page in an off-screen WebView. When that page starts a download, its URL and its sgpv,
 * sgacc and sgpid query values feed downloadApk. downloadApk runs a DownloadTask into the cache's
 * cacheapk folder and mirrors each stage into a notification, the registered listeners and
 * AdPageReporter codes. A finished file is copied into the apk folder and handed to the system
 * installer, and then a timer polls until the package appears. Tracking values live both in the
 * static downloadParams map and in shared preferences, so an install started later can still
 * report.
 */
package com.evrovan.feedads.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.feedads.R;
import com.evrovan.feedads.adpage.AdPageReporter;
import com.evrovan.feedads.api.notification.DownloadNotificationManager;
import com.evrovan.feedads.api.opensdk.SGAdDownloadNetworkType;
import com.evrovan.feedads.api.opensdk.SGAppDownloadStatus;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.util.AdLogger;
import com.evrovan.feedads.util.AppUtil;
import com.evrovan.feedads.util.AppUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * One instance tracks one app. Until setPackageName runs, packageName is null and fileName is a
 * timestamp name, so the status checks and file lookups in the apk and cacheapk folders do not
 * match the app's package.
 */
public class ApkDownloader {
	public static SGAdDownloadNetworkType networkType;
	/**
	 * Both folders sit under context.getCacheDir(). Downloads are written into cacheapk, and
	 * finished files are copied into apk under the same fileName.
	 */
	public static final String cacheApkDir = "/cacheapk";
	public static final String apkDir = "/apk";
	/**
	 * Receivers of every forwarded callback, called in insertion order by the wrappers in
	 * openWebPage and startDownload. addListener appends without checking, so an item added twice
	 * is called twice.
	 */
	public ArrayList<ApkDownloadCallback> listeners = new ArrayList<ApkDownloadCallback>();
	/**
	 * Used for preferences, files, toasts and starting activities. Every activity start here adds
	 * FLAG_ACTIVITY_NEW_TASK or goes through the application context.
	 */
	public Context context;
	public String targetUrl;
	/**
	 * Suffixes for the tracking values. The in-memory map puts the downId first, so downId abc
	 * gives "abc_sgpv". Preferences put the suffix first and append fileName, so fileName
	 * com.example.apk gives "_sgpvabccom.example.apk".
	 */
	public static final String sgpvKey = "_sgpv";
	public static final String sgaccKey = "_sgacc";
	public static final String sgpidKey = "_sgpid";
	/**
	 * Preferences file for those values. It also holds, under downloadIdKey + fileName, the id of
	 * the last finished download of that file, which installApk uses to find the values again.
	 */
	public static final String downloadPrefsName = "dowanload_sp";
	public static final String downloadIdKey = "dowanload_id";
	/**
	 * Each field holds the latest dialog of its kind. The openWebPage wrapper's onDismiss closes
	 * all three and sets them to null.
	 */
	public Dialog infoDialog;
	public Dialog permissionDialog;
	public Dialog hideDialog;
	public String packageName;
	/**
	 * Set by setPackageName and then updated by download and polling events. It stays null until
	 * one of them runs.
	 */
	public SGAppDownloadStatus status;
	public String fileName;

	// 是否正在下载
	public boolean inProgress = false;
	/**
	 * Static, so it is shared by every instance. It maps downId + suffix to a tracking value and
	 * is read when reporting codes 103, 104, 111 and 112.
	 */
	public static Map<String, String> downloadParams = new HashMap<String, String>();
	/**
	 * Replaced on each downloadApk call. The pause, resume and stop methods check it for null
	 * because it is empty until the first download starts.
	 */
	public DownloadTask downloadTask;
	// 下载进行中为true，收到暂停回调后为false
	public boolean paused = false;
	/**
	 * Lets pollInstallResult move ReadyCallback.onReady from the Timer thread onto the main
	 * thread.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Gates the pause and resume toggle in handleDownloadClick, so a hidden downloader ignores
	 * clicks while a download runs. It is also passed to every notification update.
	 */
	public boolean visible = false;
	
	
	/**
	 * Both fileName and appName start as the current time in milliseconds followed by ".apk",
	 * which overrides the appName field initializer.
	 */
	public ApkDownloader(Context context) {
		this.context = context;
		appName = fileName = System.currentTimeMillis() + ".apk";
	}

	/**
	 * openWebPage's download listener also calls this, replacing the landing page URL with the
	 * file URL the page hands over.
	 */
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	// 下载对话框
	private void showInfoDialog(final View root, final AdInfo adInfo,
			final boolean startDRetailText) {
		// Builds the developer info dialog from adInfo. The permission and privacy links swap this
		// dialog for their own, and their back buttons rebuild it with the same arguments.
		infoDialog = new Dialog(root.getRootView().getContext(),
				R.style.SogouADDialogStyle);
		View inflate = LayoutInflater.from(root.getContext()).inflate(
				R.layout.dialog_download_info, null);
		TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
		TextView tvVersion = (TextView) inflate.findViewById(R.id.tv_version);
		TextView tvDeveloper = (TextView) inflate
				.findViewById(R.id.tv_developer);
		TextView tvPermission = (TextView) inflate
				.findViewById(R.id.tv_permission);
		TextView tvConceal = (TextView) inflate.findViewById(R.id.tv_conceal);
		final TextView tvDownload = (TextView) inflate.findViewById(R.id.tv_download);
		final TextView tvDownloading = (TextView) inflate
				.findViewById(R.id.tv_downloading);
		ImageView ivClose = (ImageView) inflate.findViewById(R.id.iv_close);
		infoDialog.setContentView(inflate);
		tvTitle.setText(adInfo.getApp_head());
		tvVersion.setText("版本号：" + adInfo.getApp_release());
		tvDeveloper.setText("开发者：" + adInfo.getApp_developer());
		tvPermission.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				showPermissionDialog(root, adInfo, startDRetailText);
				infoDialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		tvConceal.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				showHideDialog(root, adInfo, startDRetailText);
				infoDialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// A running download, or one just started by startDRetailText, shows only the downloading
		// label. Otherwise only the download button shows.
		if (!inProgress) {
			tvDownload.setVisibility(View.VISIBLE);
			tvDownloading.setVisibility(View.GONE);
			// Starting immediately only loads the landing page here. The download itself begins
			// when that page triggers one.
			if (startDRetailText) {
				openWebPage(root, adInfo);
				tvDownload.setVisibility(View.GONE);
				tvDownloading.setVisibility(View.VISIBLE);
			}
		} else {
			tvDownload.setVisibility(View.GONE);
			tvDownloading.setVisibility(View.VISIBLE);
		}

		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View arg0) {
				// The close icon is the only exit, because the dialog is made non-cancellable
				// below.
				infoDialog.dismiss();
				infoDialog.cancel();
				SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
			}
		});

		tvDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				// Rechecks connectivity at click time. A network type of 0 shows the no-network
				// toast and leaves the button unchanged.
				if (AppUtil.getNetworkType(context) == 0) {
					Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_LONG)
							.show();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
					return;
				}
				openWebPage(root, adInfo);
				tvDownload.setVisibility(View.GONE);
				tvDownloading.setVisibility(View.VISIBLE);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		// -1 is MATCH_PARENT, so the dialog fills the screen both ways. The size is applied in
		// onShow, once the window is shown.
		infoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				infoDialog.getWindow().setLayout(-1, -1);
			}
		});
		infoDialog.setCanceledOnTouchOutside(false);
		infoDialog.setCancelable(false);
		infoDialog.show();
	}

	// 网页
	private void openWebPage(final View root, final AdInfo adInfo) {
		// Loads targetUrl in a WebView that is never added to a layout. The page runs unseen and
		// serves only to hand over a download URL through the DownloadListener.
		if (AppUtil.getNetworkType(context) == 0) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_LONG).show();
			return;
		}
		// Uses the application context, because the WebView is not tied to the dialog's window.
		final WebView webView = new WebView(context.getApplicationContext());
		webView.requestFocusFromTouch();
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.supportMultipleWindows();
		webSettings.setSupportMultipleWindows(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setNeedInitialFocus(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		webSettings.setUserAgentString(AppUtil.getUserAgent(context));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setDownloadListener(new DownloadListener() {// 监听下载事件
					@Override
					public void onDownloadStart(String url,
							String userAgent, String contentDisposition,
							String mimetype, long contentLength) {
						AdLogger.log("下载："+url+"; contentDisposition:"+contentDisposition+"; mimetype:"+mimetype);
						try {
							setTargetUrl(url);
							Uri uri = Uri.parse(url);
							// getQueryParameter gives null for a missing name, and that null is
							// then reported and stored as is.
							final String sgpv= uri.getQueryParameter("sgpv");
							final String sgacc= uri.getQueryParameter("sgacc");
							final String sgpid= uri.getQueryParameter("sgpid");

							AdLogger.log(sgpv+";"+sgacc+";"+sgpid);
							// The wrapper adds reporting and bookkeeping, then forwards every
							// event to listeners.
							startDownloadTask(root,new ApkDownloadCallback(){
								@Override
								public void onComplete(String downId) {
									// 进入开始下载状态，走上报
									AdPageReporter.report(sgpv, sgacc, sgpid, "102");
									// Fired from onStarted, where downId is known. It reports 102,
									// keeps the values in the static map for later reports, and
									// writes them to preferences under keys that include downId
									// and fileName, so installApk can restore them when the map no
									// longer holds them.
									putDownloadParams(downId, sgpv, sgacc, sgpid);

									SharedPreferences sharedPreferences = context.getSharedPreferences(downloadPrefsName, 0);
									SharedPreferences.Editor myEditor= sharedPreferences.edit();
									myEditor.putString(sgpvKey+downId+fileName, sgpv);
									myEditor.putString(sgaccKey+downId+fileName, sgacc);
									myEditor.putString(sgpidKey+downId+fileName, sgpid);
									myEditor.commit();
									if(listeners!=null){
										for(ApkDownloadCallback item:listeners){
											item.onComplete(downId);
										}
									}
								}
								@Override
								public void onFail() {
									if(listeners!=null){
										for(ApkDownloadCallback item:listeners){
											item.onFail();
										}
									}
								}

								@Override
								public void onDismiss() {
									if(listeners!=null){
										for(ApkDownloadCallback item:listeners){
											item.onDismiss();
										}
									}
									if (infoDialog != null) {
										infoDialog.dismiss();
										infoDialog = null;
									}
									if (hideDialog != null) {
										hideDialog.dismiss();
										hideDialog = null;
									}
									if (permissionDialog != null) {
										permissionDialog.dismiss();
										permissionDialog = null;
									}
								}

								@Override
								public void onInstallStart() {
									if(listeners!=null){
										for(ApkDownloadCallback item:listeners){
											item.onInstallStart();
										}
									}
								}

								@Override
								public void onInstalled() {
									if(listeners!=null){
										for(ApkDownloadCallback item:listeners){
											item.onInstalled();
										}
									}
								}

								@Override
								public void onProgress(int progress) {
									if(listeners!=null){
										for(ApkDownloadCallback item:listeners){
											item.onProgress(progress);
										}
									}
								}

								@Override
								public void onStart() {
									if(listeners!=null){
										for(ApkDownloadCallback item:listeners){
											item.onStart();
										}
									}
								}
							});
							// Runs after startDownloadTask returns. An exception thrown earlier in
							// the try skips it.
							webView.destroy();
						} catch (Exception e) {
							AdLogger.logException(e);
						}
					}

				});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AdLogger.log("-MyWebViewClient->onReceivedError()--\n"
						+ " errorCode=" + errorCode + " \ndescription="
						+ description + " \nfailingUrl=" + failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView webView,
										   SslErrorHandler sslErrorHandler, SslError sslError) {
				// 证书校验失败时不继续加载
				sslErrorHandler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The "http" prefix also matches https, so web and ftp pages load inside this
				// WebView. Any other scheme is sent to an ACTION_VIEW activity, and returning true
				// keeps the WebView from loading it.
				if (url.startsWith("http") || url.startsWith("ftp")) {
					return false;
				}

				// 处理intent协议
				if (url.startsWith("intent://")) {
					try {
						Intent intent = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= 15) {
							intent.setSelector(null);
						}
					} catch (Exception e) {
						AdLogger.logException(e);
						AdLogger.recordException(e);
					}
				}
				try {
					// A scheme that no app handles throws here. The exception is logged, and the
					// URL still counts as handled.
					Intent intent = new Intent(
							"android.intent.action.VIEW", Uri
							.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context
							.startActivity(intent);
				} catch (Exception e) {
					AdLogger.logException(e);
					AdLogger.recordException(e);
				}
				return true;

			}
		});
		// Uses the settings above rather than configureWebView, and its mixed content mode is
		// compatibility rather than always-allow.
		webView.loadUrl(targetUrl);
		SensorsDataAutoTrackHelper.loadUrl2(webView, targetUrl);
	}

	/**
	 * The checks run in priority order. Installed wins over a file in apk (WAITINSTALL), which
	 * wins over a partial file in cacheapk (DOWNLOADPART). With none of these, the status is
	 * ISNOTDOWNLOADAD.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
		fileName = packageName + ".apk";
		if (isPackageInstalled(packageName)) {
			status = SGAppDownloadStatus.INSTALLED;
		} else {
			if (hasApkInApkDir()) {// 已下载完成，等待安装
				status = SGAppDownloadStatus.WAITINSTALL;
			} else if (hasApkInCacheDir()) {// 下载中
				status = SGAppDownloadStatus.DOWNLOADPART;
			} else {// 未下载
				status = SGAppDownloadStatus.ISNOTDOWNLOADAD;
			}
		}
	}

	// 处理广告下载点击开始支持
	private void startDownloadTask(final View root,final ApkDownloadCallback callback) {
		try {
			// An empty targetUrl starts nothing and fires no callback.
			if (TextUtils.isEmpty(targetUrl)) {
				return;
			}
			downloadApk(callback);
		} catch (Exception e) {
			AdLogger.logException(e);
			AdLogger.recordException(e);
		}
	}

	/**
	 * Each click resolves to one action, tested in order: open the installed app, install a
	 * finished APK, toggle a running download, then act on adInfo's jump logic. Exceptions are
	 * logged, not thrown.
	 */
	public void handleDownloadClick(final View root, final AdInfo adInfo) {
		try {


			// 已安装
			if (isPackageInstalled(packageName)) {
				openDeepLink(adInfo);
				return;
			}
			// 已下载完成，等待安装
			if (hasApkInApkDir()) {
				// onReady arrives on the main thread once polling sees the package installed. It
				// notifies listeners, then drops the task and its notification.
				installApk(new ReadyCallback() {
					@Override
					public void onReady() {
						if(listeners!=null){
							for (ApkDownloadCallback item:listeners){
								item.onInstalled();
							}
							TaskManager.getInstance().removeTask(packageName);
							DownloadNotificationManager.getInstance().cancelNotification(context, packageName);
						}
					}
				});
				return;
			}

			// A hidden downloader ignores clicks during a download. A visible one pauses when
			// paused is true, meaning running, and resumes otherwise.
			if (inProgress) {// 下载中时，点击用于暂停或继续
				if(!visible){
					return;
				}else{
					if(paused){
						pauseDownload();
					}else{
						resumeDownload();
					}
					return;
				}
			}
			// Without adInfo, as from startDownloadNow, the download starts straight from
			// targetUrl, with no page, no dialogs and no tracking values.
			if (adInfo == null) {
				startDownload(root);
				return;
			}
			// Jump logic 1 shows the dialog and starts loading at once. 2 waits for the dialog's
			// download button. 4 tries the store first. Any other value goes straight to the
			// landing page.
			switch (adInfo.getApp_download_ads_jump_logic()) {
				case 1:// 弹出开发者信息窗口并立即下载-----------
					if (AppUtil.getNetworkType(context) == 0) {
						Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_LONG).show();
						return;
					} else {
						// 立即下载
						showInfoDialog(root, adInfo, true);
					}
					break;
				case 2:// 弹出开发者信息窗口---------------
					showInfoDialog(root, adInfo, false);
					break;
				case 4:// 优先跳转应用商店，失败则进入下载网页------------------------
					if (openStoreUrl(adInfo)) {
						return;
					}
					openWebPage(root, adInfo);
					break;
				default:// 直接跳网页------------------------------

					openWebPage(root, adInfo);
					break;

			}
			if (TextUtils.isEmpty(targetUrl)) {
				return;
			}
		} catch (Exception e) {
			AdLogger.logException(e);
			AdLogger.recordException(e);
		}
	}

	public void setAppName(String appName) {
		this.appName = appName;
		if (TextUtils.isEmpty(appName)) {
			this.appName = appName;
		}

	}

	/**
	 * The field initializer runs before the constructor body, so this empty value is replaced by
	 * the timestamp name. This is the title used in every download notification.
	 */
	public String appName="";

	public String getAppName() {
		return appName;
	}

	private void showHideDialog(final View root, final AdInfo adInfo,
			final boolean startDRetailText) {
		// Shows the app's privacy page in a WebView set up by configureWebView. Back dismisses
		// this dialog and rebuilds the info dialog.
		hideDialog = new Dialog(root.getRootView().getContext(),
				R.style.SogouADDialogStyle);
		View inflate = LayoutInflater.from(root.getContext()).inflate(
				R.layout.dialog_download_hide, null);
		FrameLayout flWebView = (FrameLayout) inflate
				.findViewById(R.id.fl_webview);
		TextView tvBack = (TextView) inflate.findViewById(R.id.tv_back);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				hideDialog.dismiss();
				showInfoDialog(root, adInfo, startDRetailText);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		hideDialog.setContentView(inflate);
		hideDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				hideDialog.getWindow().setLayout(-1, -1);
			}
		});
		final WebView webView = new WebView(context.getApplicationContext());
		configureWebView(webView);// 配置WebView
		final String app_privacy_url = adInfo.getApp_privacy_url();
		webView.loadUrl(app_privacy_url);
		SensorsDataAutoTrackHelper.loadUrl2(webView, app_privacy_url);
		// Clears the container before adding, so it holds only this WebView.
		flWebView.removeAllViews();
		flWebView.addView(webView);
		hideDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				hideDialog.getWindow().setLayout(-1, -1);
			}
		});
		hideDialog.setCancelable(false);
		hideDialog.setCanceledOnTouchOutside(false);
		hideDialog.show();
	}

	// 权限
	private void showPermissionDialog(final View root, final AdInfo adIfo,
			final boolean startDRetailText) {
		permissionDialog = new Dialog(root.getRootView().getContext(),
				R.style.SogouADDialogStyle);
		View inflate = LayoutInflater.from(root.getContext()).inflate(
				R.layout.dialog_download_permission, null);
		TextView tvPermission = (TextView) inflate
				.findViewById(R.id.tv_permission);
		TextView tvBack = (TextView) inflate.findViewById(R.id.tv_back);
		permissionDialog.setContentView(inflate);

		// Joins the permissions as bullet lines with no trailing newline: ["A","B"] becomes
		// "•A\n•B", and an empty list gives empty text.
		StringBuffer bf = new StringBuffer();
		for (int i = 0; i < adIfo.getApp_authority_list().length; i++) {
			bf.append("•");
			bf.append(adIfo.getApp_authority_list()[i]);
			if (i != adIfo.getApp_authority_list().length - 1) {
				bf.append("\n");
			}
		}
		tvPermission.setText(bf.toString());
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				permissionDialog.dismiss();
				showInfoDialog(root, adIfo, startDRetailText);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		permissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				permissionDialog.getWindow().setLayout(-1, -1);
			}
		});
		permissionDialog.setCancelable(false);
		permissionDialog.setCanceledOnTouchOutside(false);
		permissionDialog.show();
	}

	/**
	 * Reads a stored percent from the download_file preferences under "curr_progress" + fileName.
	 * The result is 0 when nothing is stored for this file.
	 */
	public int getProgress() {
		return context.getSharedPreferences("download_file",
				Context.MODE_PRIVATE).getInt("curr_progress" + fileName, 0);
	}

	private void pauseDownload() {
		if (downloadTask != null) {
			downloadTask.pause();
		}
	}

	private void resumeDownload() {
		if (downloadTask != null) {
			downloadTask.resume();
		}
	}

	/**
	 * Calls stop on the task, whereas stopTask only clears its threads.
	 */
	public void stopDownload() {
		if (downloadTask != null) {
			downloadTask.stop();
		}
	}

	/**
	 * Each call creates a new random downId and a new DownloadTask that writes fileName into
	 * cacheapk, replacing downloadTask. The task's events reach callback under other method names,
	 * as the defaults in ApkDownloadCallback spell out.
	 */
	private void downloadApk(final ApkDownloadCallback callback) {
		try {
			final String downId = UUID.randomUUID().toString();
			File cacheApkDirFile = new File(context.getCacheDir()
					.getAbsolutePath() + cacheApkDir);
			// mkdirs also creates missing parent folders. Its result is not checked, so a failure
			// surfaces later inside DownloadTask.
			if (!cacheApkDirFile.exists()) {
				cacheApkDirFile.mkdirs();
			}
			Toast.makeText(context, "开始下载", Toast.LENGTH_LONG).show();
			downloadTask = new DownloadTask(context, targetUrl,
					cacheApkDirFile.getAbsolutePath(), fileName,
					new DownloadTask.DownloadListener2() {

						@Override
						public void onFinished(String path, String url,
											   final long totalSize) {
							// Shows the finished notification at 100 and marks the download as no
							// longer running. Then it copies the file and launches the installer.
							// Status becomes WAITINSTALL only after copyAndInstall returns.
							try {
								DownloadNotificationManager
										.getInstance()
										.showDownloadNotification(
												context,
												packageName,
												appName,
												formatSize(totalSize)+"  下载完成，点击安装。",
												DownloadNotificationManager.STATE_FINISHED,
												100,
												visible);
							} catch (Exception e) {
								AdLogger.logException(e);
							}
							inProgress=false;
							downloadTask.clearThreads();
							copyAndInstall(path, downId, callback);
							status=SGAppDownloadStatus.WAITINSTALL;
						}

						@Override
						public void onFailed() {
							// Failure maps to callback.onInstallStart, whose default forwards to
							// onDownloadFailed. Status goes back to ISNOTDOWNLOADAD.
							inProgress = false;
							status = SGAppDownloadStatus.ISNOTDOWNLOADAD;
							if(callback!=null){
								callback.onInstallStart();
							}
						}

						@Override
						public void onStarted(final String url,
											   final long totalSize) {
							// callback.onComplete carries downId here, so the openWebPage wrapper
							// stores the tracking values under the same id that the pause, resume
							// and copy steps later read.
							try {
								DownloadNotificationManager
										.getInstance()
										.showDownloadNotification(
												context,
												packageName,
												appName,
												"0.00MB/"
														+ formatSize(totalSize),
												DownloadNotificationManager.STATE_PROGRESS,
												0,
												visible);
							} catch (Exception e) {
								AdLogger.logException(e);
							}
							inProgress = true;
							if (callback != null) {
								callback.onComplete("" + downId);
							}
							status = SGAppDownloadStatus.DOWNLOADPART;
						}

						@Override
						public void onResumed(String url, long totalSize,
											   final long currentSize) {
							// The percent is computed in float and cast down: 3 MB of 8 MB gives
							// 37.5, shown as 37. A resume fires callback.onFail (default
							// onDownloadContinue) and reports 112, with values looked up by downId
							// that are null if none were stored.
							try {
								DownloadNotificationManager
										.getInstance()
										.showDownloadNotification(
												context,
												packageName,
												appName,
												formatSize(currentSize)
														+ "/"
														+ formatSize(totalSize),
												DownloadNotificationManager.STATE_WAITING,
												(int) ((float) currentSize / (float) totalSize * 100.0F),
												visible);
							} catch (Exception e) {
								AdLogger.logException(e);
							}
							if (callback != null) {
								callback.onFail();
							}
							AdPageReporter.report(downloadParams.get(downId+sgpvKey), downloadParams.get(downId+sgaccKey), downloadParams.get(downId+sgpidKey), "112");
						}

						@Override
						public void onPaused(String url, long totalSize,
											  final long currentSize) {
							// A pause clears paused, fires callback.onStart (default
							// onDownloadPaused) and reports 111, using the same lookup as resume.
							try {
								DownloadNotificationManager
										.getInstance()
										.showDownloadNotification(
												context,
												packageName,
												appName,
												formatSize(currentSize)
														+ "/"
														+ formatSize(totalSize),
												DownloadNotificationManager.STATE_PAUSED,
												(int) ((float) currentSize / (float) totalSize * 100.0F),
												visible);
							} catch (Exception e) {
								AdLogger.logException(e);
							}
							paused = false;
							if (callback != null) {
								callback.onStart();
							}
							AdPageReporter.report(downloadParams.get(downId+sgpvKey), downloadParams.get(downId+sgaccKey), downloadParams.get(downId+sgpidKey), "111");
						}

						@Override
						public void onProgress(final String url,
											   long totalSize, final long currentSize,
											   final int progress) {
							// Each progress event refreshes the notification and sets paused to
							// true, which the click toggle reads as running.
							try {
								DownloadNotificationManager
										.getInstance()
										.showDownloadNotification(
												context,
												packageName,
												appName,
												formatSize(currentSize)
														+ "/"
														+ formatSize(totalSize),
												DownloadNotificationManager.STATE_PROGRESS,
												(int) ((float) currentSize / (float) totalSize * 100.0F),
												visible);
							} catch (Exception e) {
								AdLogger.logException(e);
							}
							// 下载中
							paused = true;
							if (callback != null) {
								callback.onProgress(progress);
							}
						}
					});
			downloadTask.start2();
		} catch (Exception e) {
			AdLogger.logException(e);
			AdLogger.recordException(e);
		}
	}

	/**
	 * Copies the finished file from cacheapk into apk under the same fileName, deletes the source,
	 * reports 103, saves downloadId, fires callback.onDismiss, then opens the installer. An
	 * exception at any step skips the rest.
	 */
	private void copyAndInstall(String sourcePath, final String downloadId,
			final ApkDownloadCallback callback) {
		FileChannel outputChannel = null;
		FileChannel inputChannel = null;
		try {
			File source = new File(sourcePath);
			File apkDirFile = new File(context.getCacheDir().getAbsolutePath()
					+ apkDir);
			if (!apkDirFile.exists()) {
				apkDirFile.mkdirs();
			}
			final File destination = new File(context.getCacheDir()
					.getAbsolutePath() + apkDir, fileName);
			if (!destination.exists()) {
				destination.createNewFile();
			}
			// FileOutputStream without append truncates an existing destination. transferFrom then
			// copies inputChannel.size() bytes starting at position 0.
			inputChannel = new FileInputStream(source).getChannel();
			outputChannel = new FileOutputStream(destination).getChannel();
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
			// The source is deleted only after the copy returns, so a failed copy leaves the
			// partial download in place.
			source.delete();

			// 进入下载完成，准备安装，走上报文
			AdPageReporter.report(downloadParams.get(downloadId + sgpvKey),
					downloadParams.get(downloadId + sgaccKey),
					downloadParams.get(downloadId + sgpidKey), "103");
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					downloadPrefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor myEditor = sharedPreferences.edit();
			// Links fileName to this downloadId so installApk can rebuild the tracking keys even
			// after the in-memory map is cleared.
			myEditor.putString(downloadIdKey + fileName, downloadId);
			myEditor.commit();
			if (callback != null) {
				callback.onDismiss();
			}

			// 下载完成之后，开始安装
			installApk(new ReadyCallback() {
				@Override
				public void onReady() {
					// Runs on the main thread via pollInstallResult. It removes the task and its
					// notification before telling the callback.
					TaskManager.getInstance().removeTask(packageName);
					DownloadNotificationManager.getInstance().cancelNotification(context, packageName);
					callback.onInstalled();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			AdLogger.recordException(e);
		} finally {
			// Closes both channels whether the copy succeeded or failed. An IOException from
			// closing is only printed.
			try {
				if (inputChannel != null) {
					inputChannel.close();
				}
				if (outputChannel != null) {
					outputChannel.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// 以空视图和空广告信息执行点击逻辑
	public void startDownloadNow() {
		// With a null adInfo, handleDownloadClick reaches startDownload after the installed,
		// finished and running checks.
		handleDownloadClick(null, null);
	}

	/**
	 * Forwards every callback to listeners unchanged, with no reporting, no stored values and no
	 * dialog handling, unlike the openWebPage wrapper.
	 */
	public void startDownload(View view) {
		startDownloadTask(view, new ApkDownloadCallback() {
			@Override
			public void onComplete(String downId) {
				if (listeners != null) {
					for (ApkDownloadCallback item : listeners) {
						item.onComplete(downId);
					}
				}
			}

			@Override
			public void onFail() {
				if (listeners != null) {
					for (ApkDownloadCallback item : listeners) {
						item.onFail();
					}
				}
			}

			@Override
			public void onDismiss() {
				if (listeners != null) {
					for (ApkDownloadCallback item : listeners) {
						item.onDismiss();
					}
				}
			}

			@Override
			public void onInstallStart() {
				if (listeners != null) {
					for (ApkDownloadCallback item : listeners) {
						item.onInstallStart();
					}
				}
			}

			@Override
			public void onInstalled() {
				if (listeners != null) {
					for (ApkDownloadCallback item : listeners) {
						item.onInstalled();
					}
				}
			}

			@Override
			public void onProgress(int progress) {
				if (listeners != null) {
					for (ApkDownloadCallback item : listeners) {
						item.onProgress(progress);
					}
				}
			}

			@Override
			public void onStart() {
				if (listeners != null) {
					for (ApkDownloadCallback item : listeners) {
						item.onStart();
					}
				}
			}
		});
	}

	/**
	 * Two method sets. downloadApk and copyAndInstall call the first set, and each default
	 * forwards to an onDownload* hook named for the event that actually fires it. Listeners may
	 * override either set.
	 */
	public interface ApkDownloadCallback {
		// Fired by downloadApk on a pause. Defaults forward to the onDownload* names.
		default void onStart() { onDownloadPaused(); }

		// Fired once the download has started, with its id.
		default void onComplete(String downId) { onDownloadStart(downId); }

		/**
		 * 下载进度
		 *
		 * @param progress
		 */
		default void onProgress(int progress) { onDownloadProgress(progress); }

		// Fired by downloadApk on a resume.
		default void onFail() { onDownloadContinue(); }

		/**
		 * 下载文件就绪、准备安装时回调
		 */
		default void onDismiss() { onDownloadComplete(); }

		// Fired by downloadApk when the download fails.
		default void onInstallStart() { onDownloadFailed(); }

		/**
		 * 安装完成
		 */
		default void onInstalled() { }

		/**
		 * These hooks are empty. Overriding a first-set method replaces its forwarding, so the
		 * matching hook is then not called.
		 */
		default void onDownloadStart(String downId) { }

		default void onDownloadProgress(int progress) { }

		default void onDownloadPaused() { }

		default void onDownloadContinue() { }

		default void onDownloadComplete() { }

		default void onDownloadFailed() { }
	}

	public void addListener(ApkDownloadCallback downloaded) {
		this.listeners.add(downloaded);
	}

	/**
	 * Invoked on the main thread when polling finds the package installed.
	 */
	public interface ReadyCallback {
		void onReady();
	}

	/**
	 * Restores the tracking values from preferences into downloadParams, sends ACTION_VIEW for the
	 * APK in apk, then starts polling. An empty stored value is not copied, and polling treats a
	 * missing sgpv entry as nothing to report.
	 */
	public void installApk(final ReadyCallback callback) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(downloadPrefsName, Context.MODE_PRIVATE);
		// "" when no download was saved for this file, which makes the value keys just suffix +
		// fileName.
		String downId = sharedPreferences.getString(downloadIdKey + fileName, "");

		if(!TextUtils.isEmpty(sharedPreferences.getString(sgpvKey+downId+fileName, ""))){
			downloadParams.put(downId + sgpvKey, sharedPreferences.getString(sgpvKey+downId+fileName, ""));
		}
		if(!TextUtils.isEmpty(sharedPreferences.getString(sgaccKey+downId+fileName, ""))){
			downloadParams.put(downId + sgaccKey, sharedPreferences.getString(sgaccKey+downId+fileName, ""));
		}
		if(!TextUtils.isEmpty(sharedPreferences.getString(sgpidKey+downId+fileName, ""))){
			downloadParams.put(downId + sgpidKey, sharedPreferences.getString(sgpidKey+downId+fileName, ""));
		}
		File apkFile = new File(new File(context.getCacheDir()
				.getAbsolutePath() + apkDir, fileName).getAbsolutePath());
		try {
			// 唤醒系统安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// From API 24 the APK is shared through a FileProvider with authority "<host
			// package>.sg_fileprovider" and a read grant. Older versions pass a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri apkUri = FileProvider.getUriForFile(
						context,
						context.getPackageName() + ".sg_fileprovider",
						apkFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(apkUri,
						"application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
			// Polling starts as soon as the installer is launched, whether or not the user goes on
			// to confirm.
			pollInstallResult(apkFile, downId, callback);
		} catch (Exception e) {
			AdLogger.logError(e);
			AdLogger.recordException(e);
		}
	}

	/*
	 * 轮询查安装结果
	 */
	private void pollInstallResult(final File apkFile, final String downloadId,
			final ReadyCallback callback) {
		// The first check runs 5 s after scheduling, then one per second, for at most 180 checks,
		// about 184 s in all. The counter is a one-element array so the anonymous TimerTask can
		// change it.
		final int checkMaxTime = 180;// 最大轮询次数
		final int[] checkTime = { 0 };// 轮询次数
		try {
			// The package name is read from the APK file itself. A missing or unreadable file
			// returns before any timer starts, leaving this id's entries in the map.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageArchiveInfo(
							Uri.fromFile(apkFile).getPath(),
							PackageManager.GET_ACTIVITIES);
			if (packageInfo == null) {
				return;
			}
			final String archivePackageName = packageInfo.applicationInfo.packageName;
			// The Timer runs on its own thread, so UI work such as onReady is posted through
			// mainHandler.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					checkTime[0]++;
					boolean isInstalled = AppUtils
							.isAppInstalled(context, archivePackageName);
					if (isInstalled) {
						if (callback != null) {
							mainHandler.post(new Runnable() {
								public void run() {
									callback.onReady();
								}
							});
						}

						// With no stored sgpv, the timer stops after onReady without deleting the
						// APK, changing status or reporting.
						if (downloadParams.get(downloadId + sgpvKey) == null) {
							timer.cancel();
							removeDownloadParams(downloadId);
							return;
						}

						// 进入安装完成，走上报
						deleteCachedApk();
						status = SGAppDownloadStatus.INSTALLED;
						SharedPreferences sharedPreferences = context.getSharedPreferences(
								downloadPrefsName, Context.MODE_PRIVATE);
						SharedPreferences.Editor myEditor = sharedPreferences.edit();
						myEditor.remove(downloadIdKey + fileName);
						myEditor.remove(sgpvKey+downloadId+fileName);
						myEditor.remove(sgaccKey+downloadId+fileName);
						myEditor.remove(sgpidKey+downloadId+fileName);
						myEditor.commit();
						AdPageReporter.report(downloadParams.get(downloadId + sgpvKey), downloadParams.get(downloadId + sgaccKey), downloadParams.get(downloadId + sgpidKey), "104");
					}
					// Either outcome stops the timer and clears this id's entries. After 180
					// checks without an install, that happens with no callback at all.
					if (isInstalled || checkTime[0] >= checkMaxTime) {
						timer.cancel();
						removeDownloadParams(downloadId);
					}
				}
			}, 5000, 1000);
		} catch (Exception e) {
			AdLogger.logError(e);
			removeDownloadParams(downloadId);
			AdLogger.recordException(e);
		}
	}

	/**
	 * Writes three entries keyed by downId plus suffix. Repeating a downId overwrites the earlier
	 * values.
	 */
	public static void putDownloadParams(String downId, String sgpv, String sgacc, String sgpid) {
		downloadParams.put(downId + sgpvKey, sgpv);
		downloadParams.put(downId + sgaccKey, sgacc);
		downloadParams.put(downId + sgpidKey, sgpid);
	}

	/**
	 * Removing keys that are absent has no effect, so calling this twice for one id is harmless.
	 */
	public static void removeDownloadParams(String downloadId) {
		downloadParams.remove(downloadId + sgpvKey);
		downloadParams.remove(downloadId + sgaccKey);
		downloadParams.remove(downloadId + sgpidKey);
	}

	private boolean isPackageInstalled(String packageName) {
		return AppUtils.isAppInstalled(context, packageName);
	}

	private void deleteCachedApk() {
		File file = new File(context.getCacheDir().getAbsolutePath() + apkDir,
				fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	private boolean hasApkInApkDir() {
		File file = new File(context.getCacheDir().getAbsolutePath() + apkDir,
				fileName);
		return file.exists();
	}

	private boolean hasApkInCacheDir() {
		File file = new File(context.getCacheDir().getAbsolutePath()
				+ cacheApkDir, fileName);
		return file.exists();
	}

	/**
	 * Prefers adInfo's deep link when some activity can handle it. Otherwise it launches the
	 * package's main entry from getLaunchIntentForPackage.
	 */
	private void openDeepLink(AdInfo adInfo) {
		if (adInfo != null && !TextUtils.isEmpty(adInfo.getDeep_link())) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(adInfo.getDeep_link()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (AppUtils.canHandleIntent(context, intent)) {
				context.startActivity(intent);
				return;
			}
		}
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	/* 强制停止下载 */
	public void stopTask() {
		// Clears the task's threads without calling stop, unlike stopDownload.
		if (downloadTask != null) {
			downloadTask.clearThreads();
		}
	}

	// 尝试跳转应用商店，成功返回true
	public boolean openStoreUrl(final AdInfo adInfo) {
		// Requires is_store equal to 1, a non-empty store URL and an activity able to open it. Any
		// other case returns false, and handleDownloadClick then falls back to the landing page.
		if (adInfo != null && adInfo.getIs_store() == 1 && !TextUtils.isEmpty(adInfo.getStore_url())) {
			Intent intent = new Intent(
					Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse(adInfo.getStore_url()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (AppUtils
					.canHandleIntent(context, intent)) {
				context.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the static map itself, so changes made by callers are seen by every instance.
	 */
	public static Map getDownloadParams(){
		return downloadParams;
	}

	public SGAppDownloadStatus getStatus(){
		return status;
	}

	/**
	 * Settings for the privacy page. Later calls override earlier ones, so wide viewport and
	 * overview mode end up enabled while text zoom stays at 100. Unlike openWebPage, links with
	 * non-web schemes are just not loaded, not passed to another app.
	 */
	private void configureWebView(WebView webView) {
		webView.requestFocusFromTouch();
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setTextZoom(100);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.supportMultipleWindows();
		webSettings.setSupportMultipleWindows(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setNeedInitialFocus(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		webSettings.setUserAgentString(AppUtil.getUserAgent(context));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webSettings
					.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AdLogger.log("-MyWebViewClient->onReceivedError()--\n"
						+ " errorCode=" + errorCode + " \ndescription="
						+ description + " \nfailingUrl=" + failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView webView,
										   SslErrorHandler sslErrorHandler, SslError sslError) {
				// 证书校验失败时不继续加载
				sslErrorHandler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true, cancelling the navigation, for any scheme other than http, https
				// or ftp.
				return !(url.startsWith("http") || url.startsWith("ftp"));

			}
		});
	}

	/**
	 * Divides by 1024 until the value falls under 1024, then prints two decimals with the unit.
	 * 500 gives "500.00B", 1536 gives "1.50KB", and 3145728 gives "3.00MB". Anything of 1024 GB or
	 * more stays in GB.
	 */
	public static String formatSize(float totalSize) {
		String bytes = "B";
		float size1 = totalSize;
		if (totalSize < 1024) {
			return String.format("%1$-1.2f%2$s", size1, bytes);
		}
		size1 = size1 / 1024;
		bytes = "KB";
		if (size1 < 1024) {
			return String.format("%1$-1.2f%2$s", size1, bytes);
		}
		size1 = size1 / 1024;
		bytes = "MB";
		if (size1 < 1024) {
			return String.format("%1$-1.2f%2$s", size1, bytes);
		}
		size1 = size1 / 1024;
		bytes = "GB";
		return String.format("%1$-1.2f%2$s", size1, bytes);
	}

	/**
	 * Affects later clicks and later notification updates only. Notifications already shown keep
	 * the visibility they were given.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
