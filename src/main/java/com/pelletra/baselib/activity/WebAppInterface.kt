/*
 * Bridges a WebView page's JavaScript to the hosting Activity: the page calls the
 * @JavascriptInterface methods to open system settings, the app store, ads, routed screens,
 * sharing and scanning. Bridge calls arrive off the main thread, so UI work is posted with
 * runOnUiThread, and the activity is checked for finishing or destroyed both before posting and
 * again when the block runs. Dialog and store actions report back to the page through
 * WebActivity.callH5TransmitTaskResult with the dialog type and "0" for cancel or "1" for confirm.
 * Methods that need WebActivity features return silently under any other Activity, and exceptions
 * are caught and printed rather than thrown back to the script.
 */
package com.pelletra.baselib.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import com.pelletra.baselib.uitls.AppMarketHelper
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.ToastUtil
import com.therouter.TheRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * H5 JavaScript Interface
 * 处理来自 WebView 的 JavaScript 调用
 */
class WebAppInterface(
    private val context: Activity,
    private val webView: WebView
) {

    /**
     * Guard used before touching the activity; a finishing or destroyed Activity must not start
     * screens or show dialogs.
     */
    private fun isContextAlive(): Boolean {
        return !context.isFinishing && !context.isDestroyed
    }

    /**
     * The check repeats inside the posted block because the activity can finish between posting
     * and running. Exceptions from block are printed so they cannot crash the main thread.
     */
    private fun runOnUiSafely(block: () -> Unit) {
        if (!isContextAlive()) {
            return
        }
        context.runOnUiThread {
            if (!isContextAlive()) {
                return@runOnUiThread
            }
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Answers the page synchronously on the bridge thread without a main-thread hop, and reports
     * whether notifications are enabled for this app.
     */
    @JavascriptInterface
    fun hasNotificationPermission(): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * 打开AppStore
     */
    @JavascriptInterface
    fun gotoToAppStore() {
        // The type check also smart-casts context, which lets callH5TransmitTaskResult be called
        // on it inside the lambda.
        if (context !is WebActivity) return
        runOnUiSafely {
            try {
                openAppStore()
                // Reports type "3" with result "1" as soon as the store is launched; this is
                // skipped only if openAppStore throws.
                context.callH5TransmitTaskResult("3","1")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JavascriptInterface
    fun openSettings() {
        if (context !is WebActivity) return
        // Uses type "2" as the pending type, the same code the type-"2" dialog passes.
        openNotificationSettings("2")
    }

    /**
     * 显示提示弹窗
     *
     * @param type 弹窗类型：1、2=通知权限，3=应用商店
     */
    @JavascriptInterface
    fun showDialog(type: String?, content: String?, okText: String?) {
        val activity = context as? WebActivity ?: return
        runOnUiSafely {
            try {
                // Only "1", "2" and "3" show a dialog; a null or any other type does nothing and
                // sends no result to the page.
                when (type) {
                    "1" -> //通知栏
                    {
                        // 您还没有打开通知权限 开启通知权限，不错过每日签到奖励！
                        activity.openDialogAlert2(
                            "提示",
                            content ?: "您还没有打开通知权限\n开启通知权限，不错过每日签到奖励！",
                            "暂不",
                            okText ?: "去开启",
                            false, {
                                // Cancel reports "0" under the same type that opened the dialog.
                                activity.callH5TransmitTaskResult(type, "0")
                            },
                            {
                                // Confirm sends no result here; openNotificationSettings records
                                // the type as pending on the activity instead.
                                openNotificationSettings(type)
                            })
                    }

                    "2" -> {
                        activity.openDialogAlert2(
                            "提示",
                            content ?: "开启通知，不错过孩子任何动态与安全提醒！",
                            "暂不",
                            okText ?: "去开启",
                            false, {
                                activity.callH5TransmitTaskResult(type, "0")
                            },
                            {
                                openNotificationSettings(type)
                            })
                    }

                    "3" -> //应用商店
                    {
                        //将为您跳转至应用商店。您的每一个鼓励，都是我们进步的动力！
                        activity.openDialogAlert2(
                            "提示",
                            content ?: "将为您跳转至应用商店。您的每一个鼓励，都是我们进步的动力！",
                            "暂不",
                            okText ?: "前往商店",
                            false, {
                                activity.callH5TransmitTaskResult(type, "0")
                            },
                            {
                                // Unlike the notification branches, the store branch reports
                                // success immediately after launching the store.
                                openAppStore()
                                activity.callH5TransmitTaskResult(type, "1")
                            })
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 打开系统通知设置
     */
    private fun openNotificationSettings(type: String) {
        // The type is marked pending before startActivity, so it stays recorded even if launching
        // the settings screen throws.
        try {
            (context as? WebActivity)?.markNotifySettingsPending(type)
            val intent = Intent()
            // API 26 and above open the app's notification page through EXTRA_APP_PACKAGE; older
            // versions fall back to the app details screen, addressed by a "package:" URI built
            // from packageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ 直接跳转到通知设置
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {
                // Android 8.0 以下跳转到应用详情
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.parse("package:${context.packageName}")
                intent.data = uri
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 打开应用商店
     */
    private fun openAppStore() {
        AppMarketHelper.goToReview(this.context)
    }

    @JavascriptInterface
    fun openAd(adTagId: String?) {
        // A null ad id or a host that is not a WebActivity makes the call a no-op.
        if (adTagId == null) return
        val activity = context as? WebActivity ?: return
        activity.showAd(adTagId)
    }

    @JavascriptInterface
    fun loadAd(adTagId: String?) {
        if (adTagId == null) return
        val activity = context as? WebActivity ?: return
        activity.loadAd(adTagId)
    }

    /**
     * 打开WebView
     *
     * @param url 要打开的网页地址
     */
    @JavascriptInterface
    fun openWebView(url: String?) {
        if (url == null) return
        // Opens another web screen through the "common/web" route with the url as a string extra;
        // apart from null, the url is passed on unchecked.
        TheRouter.build("common/web")
            .withString("url", url)
            .navigation()
    }

    /**
     * 刷新App
     */
    @JavascriptInterface
    fun refreshApp() {
    }

    /**
     * 返回H5应用主页
     */
    @JavascriptInterface
    fun backToRoot() {
        // 重新加载WebView，导航回根页面
        runOnUiSafely { webView.reload() }
    }

    /**
     * 返回
     */
    @JavascriptInterface
    fun back() {
        // Finishes the whole hosting activity rather than navigating back in the WebView history.
        context.finish()
    }

    /**
     * 分享H5微信好友
     */
    @JavascriptInterface
    fun shareWachatFriend() {
        // The page calls this method by its exact name, so renaming it breaks existing JavaScript
        // callers.
        val activity = context as? WebActivity ?: return
        activity.shareWechatFriend()
    }

    /**
     * 分享周报（Base64 -> Bitmap -> 分享或保存）
     *
     * @param base64 图片Base64字符串
     * @param type   分享渠道 1=微信好友 2=QQ 3=保存相册
     */
    @JavascriptInterface
    fun shareWeeklyReport(base64: String?, type: String?) {
        val activity = context as? WebActivity ?: return
        if (!isContextAlive()) {
            return
        }
        // A missing or empty image shows the parse-failure toast on the main thread, and no share
        // is attempted.
        if (base64.isNullOrEmpty()) {
            if (isContextAlive()) {
                context.runOnUiThread {
                    if (!isContextAlive()) {
                        return@runOnUiThread
                    }
                    try {
                        ToastUtil.show("图片解析失败")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return
        }

        // lifecycleScope runs on the main thread and is cancelled when the activity is destroyed;
        // only the Base64 decode moves to Dispatchers.Default.
        activity.lifecycleScope.launch {
            try {
                val bitmap = withContext(Dispatchers.Default) { CommonUtils.base64ToBitmap(base64) }
                // The activity may have finished while the decode ran, so liveness is checked
                // again before sharing.
                if (!isContextAlive()) {
                    return@launch
                }
                if (bitmap == null) {
                    ToastUtil.show("图片解析失败")
                    return@launch
                }
                // The channel code picks the action: "1" is WeChat, "2" is QQ, "3" saves to the
                // album; for example "4" or null shows the unknown-channel toast with that value.
                when (type) {
                    "1" -> activity.shareImageFileToWechat(bitmap)
                    "2" -> activity.shareImageFileToQQ(bitmap)
                    "3" -> activity.saveImageToAlbum(bitmap)
                    else -> ToastUtil.show("未知分享渠道：$type")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 跳转系统设置
     */
    @JavascriptInterface
    fun openSystemSetting() {
        if (!isContextAlive()) {
            return
        }
        context.runOnUiThread {
            if (!isContextAlive()) {
                return@runOnUiThread
            }
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Uri.fromParts builds the same "package:" URI that openNotificationSettings uses
                // on older versions.
                intent.data = Uri.fromParts("package", context.getPackageName(), null)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 扫一扫
     */
    @JavascriptInterface
    fun openScanCode() {
        if (!isContextAlive()) {
            return
        }
        context.runOnUiThread {
            if (!isContextAlive()) {
                return@runOnUiThread
            }
            try {
                // Navigates to the "fun/ble/scan" route from the main thread.
                TheRouter.build("fun/ble/scan").navigation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 添加蓝牙设备
     */
    @JavascriptInterface
    fun openAddBluetoothDevice() {
        if (!isContextAlive()) {
            return
        }
        context.runOnUiThread {
            if (!isContextAlive()) {
                return@runOnUiThread
            }
            try {
                // Navigates to the "fun/ble/search" route, guarded in the same way as
                // openScanCode.
                TheRouter.build("fun/ble/search").navigation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
