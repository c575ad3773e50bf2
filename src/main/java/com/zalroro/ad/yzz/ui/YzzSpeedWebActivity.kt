/*
 * Shows a web page whose address comes from the launching intent, in a WebView with a progress
 * bar, back and close buttons and an optional dark-mode overlay. onCreate sets the layout, then
 * initView sets the overlay, and initData configures the WebView, attaches its chrome client,
 * download listener and URL-routing client, loads the page and wires the buttons. Views are looked
 * up by id on each use rather than cached, so the layout must be set before either init method
 * runs. Downloads are passed to ApkDownloader, and page loads and clicks are reported to the
 * analytics helper.
 */
package com.zalroro.ad.yzz.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import sdk.ad.core.lib.constant.YzzQdConstant
import sdk.ad.core.lib.helper.log.LogUtils
import sdk.ad.core.lib.task.AdStatusTracker
import sdk.ad.core.lib.task.ApkDownloader
import sdk.ad.core.lib.toast.ToastUtils

import com.zalroro.ad.yzz.R
import com.zalroro.ad.yzz.config.AdInitialize
import com.torbedor.analytics.SensorsDataAutoTrackHelper

class YzzSpeedWebActivity : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    private fun initData() {
        // This is null when the intent lacks the extra, and it is defaulted only at the final
        // loadUrl.
        val url = intent.getStringExtra(YzzQdConstant.URL_KEY)
        findViewById<WebView>(R.id.webWebView)!!.apply {
            settings.apply {
                javaScriptEnabled = true
                defaultZoom = WebSettings.ZoomDensity.MEDIUM
                // 设置编码格式
                defaultTextEncodingName = "UTF-8"
                // 设置是否允许WebView使用内容URL访问
                allowContentAccess = true
                // With LOAD_NO_CACHE below, page content is requested from the network instead of
                // a stored copy.
                setAppCacheEnabled(false)
                builtInZoomControls = false
                //调整图片至适合webview的大小
                setUseWideViewPort(true)
                setLoadWithOverviewMode(true)

                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptCanOpenWindowsAutomatically = true
                loadsImagesAutomatically = true
                allowFileAccess = true
                setDomStorageEnabled(true)  //设置支持DomStorage，对localStorage的支持

            }
        }

        findViewById<WebView>(R.id.webWebView)!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress runs from 0 to 100. Only at 100 is the bar hidden and the WebView
                // shown; any other value, such as 40, shows the bar and sets it to 40.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.webProgressBar)!!.visibility = View.GONE
                    findViewById<WebView>(R.id.webWebView)!!.visibility = View.VISIBLE
                } else {
                    findViewById<ProgressBar>(R.id.webProgressBar)!!.visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.webProgressBar)!!.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }

        // This runs when the page links to a file rather than a viewable page. The optional toast
        // and tracking event come first, then ApkDownloader is started with a guessed file name.
        findViewById<WebView>(R.id.webWebView)!!.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (ADActivity.shouldShowToast) {
                AdStatusTracker.track(
                    this@YzzSpeedWebActivity,
                    "pvuvTaskStartToast",
                    null
                )
                ToastUtils.newInstance(this@YzzSpeedWebActivity)
                    .showMessage(
                        ADActivity.taskToastMessage,
                        ContextCompat.getColor(this@YzzSpeedWebActivity, R.color.base_FDAE59),
                        true
                    )
            }
            LogUtils.log("启动下载:$url--userAgent:$userAgent--contentDisposition:$contentDisposition--mimetype:$mimetype--contentLength:$contentLength")
            ApkDownloader(this@YzzSpeedWebActivity, url, downloadFileName(url, contentDisposition)).start()
        }

        findViewById<WebView>(R.id.webWebView)!!.apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // Every branch returns true, so the WebView never navigates on its own. http
                    // and https pages are loaded explicitly below so the analytics helper records
                    // them.
                    return if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        try {
                            if (!url.startsWith("http") || !url.startsWith("https") || !url.startsWith("ftp")) {
                                // Other schemes go to an installed app only when the parsed URI
                                // has both a scheme and a host and some activity resolves the
                                // intent; otherwise the link is dropped. For example, "tel:123"
                                // has no host, so nothing opens and the page stays put.
                                val loadIntent = Intent(Intent.ACTION_VIEW)
                                val uri = Uri.parse(url)
                                val host = uri.host
                                val scheme = uri.scheme
                                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {

                                    loadIntent.data = uri
                                    val matches = packageManager.queryIntentActivities(loadIntent,
                                        PackageManager.MATCH_DEFAULT_ONLY)
                                    if (matches.size > 0) {
                                        startActivity(loadIntent)
                                        return true
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        true
                    } else {
                        LogUtils.log("url--->${url}")
                        view.loadUrl(url)
                        SensorsDataAutoTrackHelper.loadUrl2(view, url)
                        true
                    }
                }
            }
        }

        findViewById<WebView>(R.id.webWebView)!!.apply {
            // orEmpty applies only to loadUrl; the tracker receives the raw, possibly null value.
            loadUrl(url.orEmpty())
            SensorsDataAutoTrackHelper.loadUrl2(this, url)
        }

        // Back first walks the WebView history and closes the screen only when no earlier page
        // remains.
        findViewById<ImageView>(R.id.webViewBack)!!.setOnClickListener {
            if (findViewById<WebView>(R.id.webWebView)!!.canGoBack()) {
                findViewById<WebView>(R.id.webWebView)!!.goBack()
            } else {
                finish()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<ImageView>(R.id.webViewClose)!!.setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

    }

    /**
     * The APK MIME type is the fallback guessFileName uses for the extension when neither the URL
     * nor Content-Disposition supplies one.
     */
    private fun downloadFileName(url: String, contentDisposition: String?): String {
        return URLUtil.guessFileName(url, contentDisposition, "application/vnd.android.package-archive")
    }

    private fun initView() {
        // The mask follows the dark-mode flag only once, at creation, so a later change to the
        // flag is not seen while this screen is open.
        if (AdInitialize.getInstance().isDarkModeEnabled) {
            findViewById<View>(R.id.webDarkModeMask)!!.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.webDarkModeMask)!!.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before initView and initData, whose findViewById lookups with !! would
        // throw if the layout were not yet set.
        setContentView(R.layout.activity_myself_speed)
        initView()
        initData()

    }
}
