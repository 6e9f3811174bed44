/*
 * Drives the me tab and the screens reached from it under Robolectric. Each test registers the
 * server answers it needs on a Backend, then checks recorded requests, KVUtil values, toasts,
 * dialogs and started intents. setUp stores a logged-in user and answers the profile, the diamond
 * and VIP summary, and the trade id used to place orders. Screens are reached either by launching
 * them directly or by tapping and following the started intent. The open and clickRow helpers
 * first drain intents left by earlier steps, so the intent they read comes from their own tap.
 */
package com.pelletra.me

import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.pelletra.common.utils.KVUtil
import com.pelletra.login.ui.activity.LoginPassWordActivity
import com.pelletra.me.member.activity.MemberActivity
import com.pelletra.me.member.activity.TransferActivity
import com.pelletra.me.ui.activity.InfoActivity
import com.pelletra.me.ui.activity.SettingActivity
import com.pelletra.watch.R as AppR
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import com.pelletra.baselib.uitls.Ucrop
import com.yalantis.ucrop.UCrop
import org.robolectric.Shadows.shadowOf
import standin.Backend
import java.io.File
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.activity.Live800ChattingActivity1
import com.pelletra.me.member.activity.DiamondActivity
import com.pelletra.me.member.activity.MemberListActivity
import com.pelletra.me.member.activity.PurchaseActivity
import com.pelletra.me.member.activity.RoleActivity
import com.pelletra.me.member.activity.WalletActivity
import com.pelletra.me.member.activity.WatchDiamondActivity
import com.pelletra.me.ui.activity.AboutActivity
import com.pelletra.me.ui.activity.ModifyInfoActivity
import com.pelletra.me.ui.activity.RichTextActivity
import com.pelletra.me.ui.activity.TradeOrderActivity
import com.pelletra.me.ui.activity.UseActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The me tab and its screens, started as the app starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MeTest {
    /**
     * Built with each test instance, so each test has its own answers and request log.
     */
    private val backend = Starts.backend()

    @Before
    fun setUp() {
        Starts.returningUser(loggedIn = true)
        // The profile sends tel Base64-encoded. The tab test reads it back decoded and masked.
        val tel = Base64.encodeToString("13812345678".toByteArray(), Base64.NO_WRAP)
        backend.answer("mine/personal/data/v2", """{"userId":10001,"username":"小明","tel":"$tel","avatar":"a.png",
            |"passwordStatus":1,"dateOfBirth":"2015-06-01","gender":1,"token":"token-1"}""".trimMargin())
        // The tab test reads diamondNum 88 as the balance and, with ifVip 0, expects the
        // open-membership label on the button.
        backend.answer("mine/user/vip/diamond/info", """{"ifVip":0,"vipExpiredDate":0,"ifAutoRenewal":0,"diamondNum":88}""")
        // A bare JSON string used as the trade id. The VIP order test looks for it in the order
        // body.
        backend.answer("activity/order/generate/trade", "\"trade-1\"")
    }

    /**
     * Presses the confirm button of the latest dialog, the base library's prompt.
     */
    private fun confirmDialog() = ShadowDialog.getLatestDialog()
        .findViewById<View>(com.pelletra.baselib.R.id.btn_prompt_determine).performClick()

    @Test
    fun theMeTabShowsTheNameTheMaskedPhoneAndTheDiamondBalanceFromTheServer() {
        val main = Starts.launch(MainActivity::class.java)
        // Selecting menu item w5 switches the bottom navigation to the me tab.
        main.findViewById<BottomNavigationView>(AppR.id.bnv).selectedItemId = AppR.id.w5
        Starts.idle()
        assertEquals("小明", main.findViewById<TextView>(R.id.tv_me_name).text.toString())
        // An 11-digit phone keeps its first three and last four digits, with four asterisks
        // between them.
        assertEquals("138****5678", main.findViewById<TextView>(R.id.tv_me_id).text.toString())
        assertEquals("88", main.findViewById<TextView>(R.id.tv_diamond_num).text.toString())
        assertEquals("立即开通", main.findViewById<Button>(R.id.btn_member).text.toString())
    }

    @Test
    fun savingTheProfileSendsTheNewNickname() {
        // The stored username is set first. After saving, KVUtil holds the new name.
        KVUtil.put("username", "小明")
        backend.answer("mine/update/userinfo/with/check", "{}")
        val info = Starts.launch(InfoActivity::class.java)
        info.findViewById<EditText>(R.id.tv_username).setText("小红")
        info.findViewById<View>(R.id.btn_me_save).performClick()
        Starts.idle()
        val sent = backend.requestsTo("mine/update/userinfo/with/check").single()
        // The profile update is a PUT whose JSON body carries the new username.
        assertEquals("PUT", sent.method)
        assertTrue(sent.body, sent.body.contains("\"username\":\"小红\""))
        assertEquals("小红", KVUtil.getString("username"))
    }

    @Test
    fun logoutFromTheSettingsClearsTheStoredLoginAndOpensThePasswordLogin() {
        backend.answer("account/login/out", "{}")
        // MainActivity is launched before the settings, so logout runs with the shell present.
        Starts.launch(MainActivity::class.java)
        val settings = Starts.launch(SettingActivity::class.java)
        settings.findViewById<View>(R.id.tv_logout).performClick()
        confirmDialog()
        Starts.idle()
        // Logout is a DELETE request. Afterwards is_login is false and the token is empty.
        assertEquals("DELETE", backend.requestsTo("account/login/out").single().method)
        assertEquals(false, KVUtil.getBoolean("is_login"))
        assertEquals("", KVUtil.getString("token"))
        // Other screens may start before the login, so intents are read until
        // LoginPassWordActivity appears or none remain.
        var next = Starts.nextStarted()
        while (next != null && next.component?.className != LoginPassWordActivity::class.java.name) next = Starts.nextStarted()
        assertEquals(LoginPassWordActivity::class.java.name, next?.component?.className)
    }

    /**
     * One package at realPrice 1500 with payType "12". ifVip 0 makes the screen show not_vip_text.
     */
    private fun memberScreen(): MemberActivity {
        backend.answer("user/vip/index", """{"ifVip":0,"vipExpiredDate":0,"ifAutoRenewal":0,"vipPackets":[
            |{"vipPacketId":3,"packetTitle":"月卡","realPrice":1500,"markPrice":3000,"ifRecommend":1,"payType":"12","ifAutoRenewal":0}]}""".trimMargin())
        return Starts.launch(MemberActivity::class.java)
    }

    @Test
    fun aVipPackageIsNotBoughtWithoutTheAgreementTicked() {
        val member = memberScreen()
        // With the agreement unticked, the buy button only toasts and no order is sent.
        member.findViewById<View>(R.id.btn_dredge).performClick()
        Starts.idle()
        assertEquals("请勾选会员服务协议", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requestsTo("user/vip/open/vip").isEmpty())
    }

    @Test
    fun payingWhileBillingAnswersUnpaidShowsNoSuccessAndTheVipStateStaysAsTheServerSays() {
        // The order answer carries a pay payload and an expiry. Even so, the screen must keep
        // not_vip_text and show no success toast.
        backend.answer("user/vip/open/vip", """{"payInfo":"{\"appid\":\"wx1\",\"prepayid\":\"p1\"}","vipExpirationTime":1893456000000,"orderSid":"o1"}""")
        val member = memberScreen()
        val vipText = member.findViewById<TextView>(R.id.tv_vip_text)
        assertEquals(member.getString(R.string.not_vip_text), vipText.text.toString())
        member.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        member.findViewById<View>(R.id.btn_dredge).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_wechat_pay).performClick()
        Starts.idle()
        val order = backend.requestsTo("user/vip/open/vip").single()
        // Choosing WeChat pay sends payType "1" in the order body, along with the trade id from
        // setUp.
        assertTrue(order.body, order.body.contains("\"payType\":\"1\"") && order.body.contains("trade-1"))
        assertEquals(member.getString(R.string.not_vip_text), vipText.text.toString())
        assertTrue(ShadowToast.getTextOfLatestToast() != "支付成功")
    }

    @Test
    fun aDiamondTransferAboveTheBalanceIsRefused() {
        // A parent balance of 50 and one watch, w1.
        backend.answer("user/diamond/transfer/index", """{"diamondNum":50,"wuDiamondNums":[
            |{"waAcctId":"w1","avatar":"","username":"手表","diamondNum":"3"}]}""".trimMargin())
        val transfer = Starts.launch(TransferActivity::class.java)
        val amount = transfer.findViewById<EditText>(R.id.et_transfer_text)
        // 60 exceeds the balance of 50, so the field is emptied at once and the transfer button
        // sends nothing. 50, equal to the balance, is accepted and sent together with w1.
        amount.setText("60")
        assertEquals("", amount.text.toString())
        transfer.findViewById<View>(R.id.btn_transfer).performClick()
        Starts.idle()
        assertTrue(backend.requestsTo("user/diamond/user/transfer/to/watch/user").isEmpty())
        amount.setText("50")
        transfer.findViewById<View>(R.id.btn_transfer).performClick()
        Starts.idle()
        val sent = backend.requestsTo("user/diamond/user/transfer/to/watch/user").single()
        assertTrue(sent.body, sent.body.contains("\"diamondNum\":50") && sent.body.contains("w1"))
    }

    /** Clicks [id] on [from] and starts the screen that the app opened, which must be [expected]. */
    private fun open(from: Activity, id: Int, expected: Class<out Activity>): Activity {
        // Drains intents already started, so the one followed comes from this click.
        while (Starts.nextStarted() != null) Unit
        from.findViewById<View>(id).performClick()
        Starts.idle()
        val next = Starts.follow()
        // Compares the exact class, so a subclass would fail.
        assertEquals(expected, next.javaClass)
        return next
    }

    @Test
    fun everyMeScreenOpensFromTheMeTab() {
        // One help class, so UseActivity's list has exactly one row.
        backend.answer("common/help/class/list", """{"list":[{"classId":1,"className":"绑定","helpStatus":1,"helpId":0,"title":""}]}""")
        val main = Starts.launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(AppR.id.bnv).selectedItemId = AppR.id.w5
        Starts.idle()
        // Nested calls open an inner screen from the outer one: info leads to nickname editing,
        // about to online chat, and top-up to transfer.
        open(open(main, R.id.info, InfoActivity::class.java), R.id.rl_modify_nick, ModifyInfoActivity::class.java)
        open(main, R.id.rl_settings, SettingActivity::class.java)
        open(open(main, R.id.rl_about, AboutActivity::class.java), R.id.tv_online, Live800ChattingActivity1::class.java)
        val help = open(main, R.id.rl_use, UseActivity::class.java)
        assertEquals(1, help.findViewById<RecyclerView>(R.id.rl_help).adapter!!.itemCount)
        open(main, R.id.rl_dial_order, TradeOrderActivity::class.java)
        open(main, R.id.btn_member, MemberActivity::class.java)
        open(open(main, R.id.iv_top_up, DiamondActivity::class.java), R.id.btn_diamond, TransferActivity::class.java)
        // The wallet is started directly with waAcctId w1. The watch recharge screen opened from
        // it shows that id after its label.
        val wallet = Starts.launch(WalletActivity::class.java, Intent().putExtra("waAcctId", "w1"))
        open(wallet, R.id.tv_more, RoleActivity::class.java)
        open(wallet, R.id.btn_purchase, PurchaseActivity::class.java)
        val watch = open(wallet, R.id.btn_watch_recharge, WatchDiamondActivity::class.java)
        assertEquals("手表号：w1", watch.findViewById<TextView>(R.id.tv_watch_imei).text.toString())
    }

    @Test
    fun aWatchRechargeByWechatTopsUpTheWatchNotTheParentsWallet() {
        // A watch balance of "5" and one 60-diamond packet at price 6 with payType "12".
        backend.answer("user/diamond/watch/user/index", """{"diamondNum":"5","diamondPackets":[
            |{"diamondPacketId":"d1","diamondNum":60,"giftDiamondNum":0,"price":6,"payType":"12","packetName":"60萌钻","ifDiscount":0}]}""".trimMargin())
        val watch = Starts.launch(WatchDiamondActivity::class.java, Intent().putExtra("waAcctId", "w1"))
        assertEquals(1, watch.findViewById<RecyclerView>(R.id.rl_watch_diamond).adapter!!.itemCount)
        // The packet row must be selected before the recharge button is pressed.
        clickRow(watch, R.id.rl_watch_diamond, 0)
        watch.findViewById<View>(R.id.btn_watch_recharge).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_wechat_pay).performClick()
        Starts.idle()
        // WeChat pay goes to the watch recharge endpoint with w1 and payType "1". The parent's
        // user/diamond/recharge is not called.
        assertTrue(backend.requestsTo("user/diamond/recharge").isEmpty())
        val sent = backend.requestsTo("user/diamond/watch/user/recharge").single()
        assertTrue(sent.body, sent.body.contains("\"waAcctId\":\"w1\"") && sent.body.contains("\"payType\":\"1\""))
    }

    @Test
    fun aPendingOrderCanBeCancelled() {
        // One order with orderStatus 1, whose row offers a cancel-pay button.
        backend.answer("user/vip/order/record", """{"total":1,"list":[{"orderSid":"o7","packetName":"月卡","submitOrderTime":0,
            |"originalPayType":1,"_orderPrice":1500,"orderStatus":1,"expireTime":0,"packetPayType":"12"}]}""".trimMargin())
        backend.answer("order/trade/cancel", "{}")
        val orders = Starts.launch(MemberListActivity::class.java)
        val list = orders.findViewById<RecyclerView>(R.id.rl_order)
        // Without measure and layout, the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_cancel_pay).performClick()
        // Cancelling asks for confirmation. The cancel request names order o7, and the success
        // toast follows.
        confirmDialog()
        Starts.idle()
        val sent = backend.requestsTo("order/trade/cancel").single()
        assertTrue(sent.body, sent.body.contains("o7"))
        assertEquals("取消支付成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewerVersionOffersTheUpdateAndHandsTheDownloadToTheInstaller() {
        // Version 99.0.0 makes settings show the red dot and the upgrade dialog as soon as the
        // screen opens. The download URL points at the Backend's address, so the apk request is
        // recorded.
        backend.answer("common/app/ota", """{"versionStr":"99.0.0","title":"发现新版本","updateStr":["修复问题"],
            |"updateUrl":"http://${backend.setting()}/app.apk"}""".trimMargin())
        val settings = Starts.launch(SettingActivity::class.java)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.view_circle).visibility)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog prefixes the version with V.
        assertEquals("V99.0.0", dialog.findViewById<TextView>(com.pelletra.baselib.R.id.tv_upgrade_version).text.toString())
        while (Starts.nextStarted() != null) Unit
        dialog.findViewById<View>(com.pelletra.baselib.R.id.btn_upgrade_now).performClick()
        var install: Intent? = null
        // The download completes after an unknown number of idles, so up to 50 are tried. The
        // first intent started afterwards must carry the apk MIME type.
        for (i in 0 until 50) {
            Starts.idle()
            install = Starts.nextStarted() ?: continue
            break
        }
        assertEquals("application/vnd.android.package-archive", install?.type)
        assertTrue(backend.requestsTo("app.apk").isNotEmpty())
    }

    @Test
    fun aCroppedAvatarIsCompressedUploadedAndItsKeySentWithTheProfile() {
        // The signing answer names bucket kids and points the endpoint at the Backend, so the
        // upload arrives as a recorded request.
        backend.answer("common/oss/sign", """{"accessKeyId":"k","accessKeySecret":"s","securityToken":"t","bucket":"kids",
            |"endpoint":"http://${backend.setting()}","folder":"avatar"}""".trimMargin())
        backend.answer("mine/update/userinfo/with/check", "{}")
        KVUtil.put("username", "小明")
        val info = Starts.launch(InfoActivity::class.java)
        val picked = File(info.cacheDir, "picked.png")
        // Writes a 64x64 PNG as the picked image. The crop step is never actually run: its output
        // file is filled with the picked file and RESULT_OK is fed back with the crop's own
        // intent.
        picked.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Ucrop.startUCrop(info, Uri.fromFile(picked))
        val crop = shadowOf(info).nextStartedActivityForResult
        picked.copyTo(File(crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!.path!!))
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, crop.intent)
        var upload: Backend.Recorded? = null
        // The upload shows up after an unknown number of idles, so up to 50 are tried, each
        // checking for a PUT whose path contains avatar/.
        for (i in 0 until 50) {
            Starts.idle()
            upload = backend.requests.firstOrNull { it.method == "PUT" && it.path.contains("avatar/") } ?: continue
            break
        }
        // The object key is the path after the bucket. It lies under avatar/ and ends in .jpg even
        // though a PNG was picked, and the saved profile sends that key as avatar.
        val key = upload!!.path.substringAfter("kids/")
        assertTrue(key, key.startsWith("avatar/") && key.endsWith(".jpg"))
        info.findViewById<View>(R.id.btn_me_save).performClick()
        Starts.idle()
        val saved = backend.requestsTo("mine/update/userinfo/with/check").single()
        assertTrue(saved.body, saved.body.contains("\"avatar\":\"$key\""))
    }

    @Test
    fun aFailedPullToRefreshOfTheTradeOrdersKeepsTheOrdersShown() {
        val path = "phase3/hot/page/watch/theme/trade/order/list"
        backend.answer(path, """{"total":2,"pageNum":1,"pageSize":10,"pages":1,"list":[
            |{"themeName":"星空","coverUrl":"","themeClass":1,"prompt":"","tradeTime":"2024-06-01","diamondNum":5},
            |{"themeName":"海洋","coverUrl":"","themeClass":1,"prompt":"","tradeTime":"2024-06-02","diamondNum":5}]}""".trimMargin())
        val orders = Starts.launch(TradeOrderActivity::class.java)
        // The first answer has already filled the list with two orders. Only then is the path set
        // to fail with 500, so the failure hits the pull only.
        backend.fail(path, 500, "服务繁忙")
        val refresh = orders.findViewById<View>(R.id.srf_order)
        // One gesture sharing a single timestamp: down at y 50, moves from 70 to 390 in steps of
        // 20, and up at 400.
        val t = SystemClock.uptimeMillis() // a finger pulling the list down
        fun touch(action: Int, y: Float) = refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 50f)
        for (y in 70..400 step 20) touch(MotionEvent.ACTION_MOVE, y.toFloat())
        touch(MotionEvent.ACTION_UP, 400f)
        Starts.idle(1000)
        // Two requests: the first load and the refresh. After the failed refresh, the adapter
        // still holds both orders.
        assertEquals(2, backend.requestsTo(path).size)
        assertEquals(2, orders.findViewById<RecyclerView>(R.id.rv_order_list).adapter!!.itemCount)
    }

    /**
     * Lays the list out at 1000 by 1000 so holders exist, drains earlier intents, taps the row and
     * idles, leaving the started screen for Starts.follow.
     */
    private fun clickRow(from: Activity, list: Int, position: Int) {
        val rows = from.findViewById<RecyclerView>(list)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        while (Starts.nextStarted() != null) Unit
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Starts.idle()
    }

    @Test
    fun theHelpGoesFromAClassToItsEntriesAndAnEntryOpensItsArticle() {
        // Class 7 lists one entry, helpId 42, whose info is a short HTML body.
        backend.answer("common/help/class/list", """{"list":[{"classId":7,"className":"绑定手表","helpStatus":1,"helpId":0,"title":""}]}""")
        backend.answer("common/help/list", """{"list":[{"classId":7,"className":"","helpStatus":0,"helpId":42,"title":"怎样绑定"}]}""")
        backend.answer("common/help/info", """{"info":"<p>扫码绑定</p>"}""")
        clickRow(Starts.launch(UseActivity::class.java), R.id.rl_help, 0)
        val entries = Starts.follow()
        // The entries request carries the tapped class's id, and the article request carries the
        // entry's id. Both list screens use the view id rl_help.
        assertEquals("7", backend.requestsTo("common/help/list").single().query["classId"])
        clickRow(entries, R.id.rl_help, 0)
        assertEquals(RichTextActivity::class.java, Starts.follow().javaClass)
        assertEquals("42", backend.requestsTo("common/help/info").single().query["helpId"])
    }
}
