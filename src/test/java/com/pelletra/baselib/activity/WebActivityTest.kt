/*
 * Opens WebActivity on a given URL and title and calls the page's bridge object directly from the
 * test, as the page's script would; the object is registered on the WebView under the name
 * android. It then reads the last script the WebView evaluated to see what the app reported back
 * to the page. setUp prepares the backend and a logged-in user before building the activity and
 * drains pending work. Each test reaches the bridge through getters that re-read the current
 * WebView.
 */
package com.pelletra.baselib.activity

import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.pelletra.baselib.R
import com.pelletra.watch.Starts
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** An H5 page of the app and its calls into the app (the page's "android" object). */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * The controller is kept, not just the activity, so the notification test can drive pause,
     * stop, restart and resume later.
     */
    private lateinit var page: ActivityController<WebActivity>
    private val webView get() = page.get().findViewById<WebView>(R.id.webView)
    private val android get() = shadowOf(webView).getJavascriptInterface("android") as WebAppInterface
    /**
     * Null until the WebView has evaluated any script, which the ad test relies on.
     */
    private val lastResult get() = shadowOf(webView).lastEvaluatedJavascript

    @Before
    fun setUp() {
        Starts.backend()
        Starts.returningUser(loggedIn = true)
        val open = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("name", "签到").putExtra("url", "https://h5.example/sign")
        page = Robolectric.buildActivity(WebActivity::class.java, open).setup()
        Starts.idle()
    }

    /**
     * Clicks the confirm or cancel button of the newest dialog, so a showDialog call must have
     * opened one first.
     */
    private fun answerDialog(ok: Boolean) = ShadowDialog.getLatestDialog()
        .findViewById<View>(if (ok) R.id.btn_prompt_determine else R.id.btn_prompt_cancel).performClick()

    /**
     * Polls for up to 10 s, sleeping 50 ms and draining the main looper each round; on timeout it
     * just returns and leaves the following asserts to fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun thePageOpensPagesAndHearsTheOutcomeOfWhatItAsked() {
        assertEquals("https://h5.example/sign", shadowOf(webView).lastLoadedUrl)
        assertEquals("签到", page.get().findViewById<TextView>(R.id.text_def_nav_title).text.toString())

        android.openWebView("https://h5.example/rules")
        val next = Starts.nextStarted()!!
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        assertEquals("https://h5.example/rules", next.getStringExtra("url"))

        // the app store: a refusal is told at once, so is a visit
        android.showDialog("3", null, null)
        // Each answer's result is already evaluated with no idle in between, with '0' for cancel
        // and '1' for confirm as the second argument.
        answerDialog(ok = false)
        assertEquals("h5TransmitTaskResult('3','0')", lastResult)
        android.showDialog("3", null, null)
        answerDialog(ok = true)
        assertEquals("h5TransmitTaskResult('3','1')", lastResult)

        // the notification settings: told when the user comes back from them
        shadowOf(page.get().getSystemService(NotificationManager::class.java)!!).setNotificationsEnabled(false)
        android.showDialog("1", null, null)
        answerDialog(ok = true)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, Starts.nextStarted()!!.action)
        page.pause().stop()
        shadowOf(page.get().getSystemService(NotificationManager::class.java)!!).setNotificationsEnabled(true)
        page.restart().resume()
        assertEquals("h5TransmitTaskResult('1','1')", lastResult)
    }

    @Test
    fun aRewardedAdThatNeverFillsEarnsNothing() {
        android.loadAd("sign")
        android.openAd("sign")
        Starts.idle()
        // Each test gets a fresh WebView, so null means no script at all was evaluated and no
        // reward callback ran.
        assertNull(lastResult)
    }

    @Test
    fun aWeeklyReportSharedToWechatGoesThroughTheShareSdk() {
        // A real 8x8 PNG, so the base64 data URL decodes to an image.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // ShareAction.shared outlives a single test, so it is emptied before single() is used.
        ShareAction.shared.clear()
        android.shareWeeklyReport("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "1")
        idleUntil { ShareAction.shared.isNotEmpty() && ShadowToast.getTextOfLatestToast() != null }
        val shared = ShareAction.shared.single()
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform)
        // The decoded image reaches the share SDK as a File.
        assertTrue((shared.media as com.umeng.socialize.media.UMImage).source is File)
        // no share service here: the user is told it failed
        assertTrue(ShadowToast.getTextOfLatestToast().contains("分享失败"))

        // An empty string fails decoding, and the toast is checked with no idle, so that message
        // is shown before the call returns.
        android.shareWeeklyReport("", "1")
        assertEquals("图片解析失败", ShadowToast.getTextOfLatestToast())
    }
}
