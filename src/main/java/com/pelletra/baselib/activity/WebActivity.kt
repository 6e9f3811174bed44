package com.pelletra.baselib.activity

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.pelletra.baselib.R
import com.pelletra.common.utils.KVUtil
import com.therouter.router.Route

/**
 * An H5 page of the app (extras "url" and, for the title, "name"): the page reaches the app through
 * WebAppInterface (object "android"), and gets task results back through its h5TransmitTaskResult(type, result).
 */
@Route(path = "common/web")
class WebActivity : BaseShareActivity() {

    private val webView by lazy { findViewById<WebView>(R.id.webView) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.progressBar) }
    private val titleView by lazy { findViewById<TextView>(R.id.text_def_nav_title) }

    /** The notification task the user went to the settings for, reported when they come back. */
    private var notifySettingsType: String? = null
    private var adTag: String? = null

    override fun layoutId() = R.layout.activity_web

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        super.initView()
        val name = intent.getStringExtra("name")
        titleView.text = name
        findViewById<View>(R.id.nav_back).setOnClickListener { onBackPressed() }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(WebAppInterface(this, webView), "android")
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                if (name.isNullOrEmpty()) titleView.text = title
            }
        }
    }

    override fun initData() {
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun observe() {}
    override fun initTitle() {}
    override fun start() {
        webView.reload()
    }

    override fun onResume() {
        super.onResume()
        notifySettingsType?.let {
            notifySettingsType = null
            callH5TransmitTaskResult(it, if (NotificationManagerCompat.from(this).areNotificationsEnabled()) "1" else "0")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    fun callH5TransmitTaskResult(type: String, result: String) {
        webView.evaluateJavascript("h5TransmitTaskResult('$type','$result')", null)
    }

    fun markNotifySettingsPending(type: String) {
        notifySettingsType = type
    }

    /** Loads the rewarded ad of [tag] without showing it. */
    fun loadAd(tag: String) {
        adTag = tag
        initSignAd(KVUtil.getString("userId") ?: "", false)
    }

    /** Shows the rewarded ad of [tag]; its close reports "1" to the page when it was watched through. */
    fun showAd(tag: String) {
        adTag = tag
        initSignAd(KVUtil.getString("userId") ?: "", true)
    }

    override fun showAd(showAd: Boolean, effective: Boolean, onRewardedVideoAdClosed: Boolean) {
        if (onRewardedVideoAdClosed) adTag?.let { callH5TransmitTaskResult(it, if (effective) "1" else "0") }
    }

    /** Shares a picture of the page to a WeChat friend. */
    fun shareWechatFriend() = runOnUiThread { shareToWechatAction(webView) }
}
