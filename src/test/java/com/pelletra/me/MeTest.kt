package com.pelletra.me

import android.util.Base64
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The me tab and its screens, started as the app starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MeTest {
    private val backend = Starts.backend()

    @Before
    fun setUp() {
        Starts.returningUser(loggedIn = true)
        val tel = Base64.encodeToString("13812345678".toByteArray(), Base64.NO_WRAP)
        backend.answer("mine/personal/data/v2", """{"userId":10001,"username":"小明","tel":"$tel","avatar":"a.png",
            |"passwordStatus":1,"dateOfBirth":"2015-06-01","gender":1,"token":"token-1"}""".trimMargin())
        backend.answer("mine/user/vip/diamond/info", """{"ifVip":0,"vipExpiredDate":0,"ifAutoRenewal":0,"diamondNum":88}""")
        backend.answer("activity/order/generate/trade", "\"trade-1\"")
    }

    private fun confirmDialog() = ShadowDialog.getLatestDialog()
        .findViewById<View>(com.pelletra.baselib.R.id.btn_prompt_determine).performClick()

    @Test
    fun theMeTabShowsTheNameTheMaskedPhoneAndTheDiamondBalanceFromTheServer() {
        val main = Starts.launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(AppR.id.bnv).selectedItemId = AppR.id.w5
        Starts.idle()
        assertEquals("小明", main.findViewById<TextView>(R.id.tv_me_name).text.toString())
        assertEquals("138****5678", main.findViewById<TextView>(R.id.tv_me_id).text.toString())
        assertEquals("88", main.findViewById<TextView>(R.id.tv_diamond_num).text.toString())
        assertEquals("立即开通", main.findViewById<Button>(R.id.btn_member).text.toString())
    }

    @Test
    fun savingTheProfileSendsTheNewNickname() {
        KVUtil.put("username", "小明")
        val info = Starts.launch(InfoActivity::class.java)
        info.findViewById<EditText>(R.id.tv_username).setText("小红")
        info.findViewById<View>(R.id.btn_me_save).performClick()
        Starts.idle()
        val sent = backend.requestsTo("mine/update/userinfo/with/check").single()
        assertEquals("PUT", sent.method)
        assertTrue(sent.body, sent.body.contains("\"username\":\"小红\""))
        assertEquals("小红", KVUtil.getString("username"))
    }

    @Test
    fun logoutFromTheSettingsClearsTheStoredLoginAndOpensThePasswordLogin() {
        Starts.launch(MainActivity::class.java)
        val settings = Starts.launch(SettingActivity::class.java)
        settings.findViewById<View>(R.id.tv_logout).performClick()
        confirmDialog()
        Starts.idle()
        assertEquals("DELETE", backend.requestsTo("account/login/out").single().method)
        assertEquals(false, KVUtil.getBoolean("is_login"))
        assertEquals("", KVUtil.getString("token"))
        var next = Starts.nextStarted()
        while (next != null && next.component?.className != LoginPassWordActivity::class.java.name) next = Starts.nextStarted()
        assertEquals(LoginPassWordActivity::class.java.name, next?.component?.className)
    }

    private fun memberScreen(): MemberActivity {
        backend.answer("user/vip/index", """{"ifVip":0,"vipExpiredDate":0,"ifAutoRenewal":0,"vipPackets":[
            |{"vipPacketId":3,"packetTitle":"月卡","realPrice":1500,"markPrice":3000,"ifRecommend":1,"payType":"12","ifAutoRenewal":0}]}""".trimMargin())
        return Starts.launch(MemberActivity::class.java)
    }

    @Test
    fun aVipPackageIsNotBoughtWithoutTheAgreementTicked() {
        val member = memberScreen()
        member.findViewById<View>(R.id.btn_dredge).performClick()
        Starts.idle()
        assertEquals("请勾选会员服务协议", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requestsTo("user/vip/open/vip").isEmpty())
    }

    @Test
    fun payingWhileBillingAnswersUnpaidShowsNoSuccessAndTheVipStateStaysAsTheServerSays() {
        backend.answer("user/vip/open/vip", """{"payInfo":"{\"appid\":\"wx1\",\"prepayid\":\"p1\"}","vipExpirationTime":1893456000000,"orderSid":"o1"}""")
        val member = memberScreen()
        val vipText = member.findViewById<TextView>(R.id.tv_vip_text)
        assertEquals(member.getString(R.string.not_vip_text), vipText.text.toString())
        member.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        member.findViewById<View>(R.id.btn_dredge).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_wechat_pay).performClick()
        Starts.idle()
        val order = backend.requestsTo("user/vip/open/vip").single()
        assertTrue(order.body, order.body.contains("\"payType\":\"1\"") && order.body.contains("trade-1"))
        assertEquals(member.getString(R.string.not_vip_text), vipText.text.toString())
        assertTrue(ShadowToast.getTextOfLatestToast() != "支付成功")
    }

    @Test
    fun aDiamondTransferAboveTheBalanceIsRefused() {
        backend.answer("user/diamond/transfer/index", """{"diamondNum":50,"wuDiamondNums":[
            |{"waAcctId":"w1","avatar":"","username":"手表","diamondNum":"3"}]}""".trimMargin())
        val transfer = Starts.launch(TransferActivity::class.java)
        val amount = transfer.findViewById<EditText>(R.id.et_transfer_text)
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
}
