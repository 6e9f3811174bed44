/*
 * Feeds WeChat SDK responses straight into onResp of WXEntryActivity and WXPayEntryActivity and
 * watches EventBus for what each screen posts. A subscriber registered before each test collects
 * WXToken and WechatPay events. A granted login or a paid payment must post exactly one event and
 * finish its screen. A denied or cancelled response posts nothing and shows a toast instead.
 */
package com.pelletra.watch.wxapi

import com.pelletra.baselib.entity.WXToken
import com.pelletra.baselib.entity.WechatPay
import com.pelletra.watch.Starts
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** WeChat's answers, as its SDK hands them to the app's entry screens. */
@RunWith(RobolectricTestRunner::class)
class WxEntryTest {
    /** The login codes and payments posted (other tests' screens, still subscribed, post more). */
    class Events {
        /**
         * Filled on the posting thread. The assertions read it right after onResp, so they rely on
         * EventBus delivering synchronously with the default thread mode.
         */
        val got = mutableListOf<Any>()

        @Subscribe
        fun on(event: Any) {
            // Other event types are dropped so that unrelated posts cannot break the exact-list
            // assertions.
            if (event is WXToken || event is WechatPay) got += event
        }
    }

    private val events = Events()

    @Before
    fun setUp() {
        Starts.backend()
        EventBus.getDefault().register(events)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(events)

    @Test
    fun aGrantedWechatLoginHandsItsCodeToTheLoginAndADeniedOneIsToldToTheUser() {
        val entry = Starts.launch(WXEntryActivity::class.java)
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code" })
        assertEquals(listOf<Any>(WXToken("wx-code")), events.got)
        assertTrue(entry.isFinishing)

        Starts.launch(WXEntryActivity::class.java).onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        // Still one: the denied login must add nothing to the list.
        assertEquals(1, events.got.size)
        assertEquals("请求被拒绝", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onlyAPaidWechatPaymentTellsTheShopItWasPaid() {
        // -2 is WeChat's user-cancel code, and the 0 sent next is success. Only the successful
        // payment may post WechatPay(true).
        Starts.launch(WXPayEntryActivity::class.java).onResp(PayResp().apply { errCode = -2 })
        assertTrue(events.got.isEmpty())
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast())
        val entry = Starts.launch(WXPayEntryActivity::class.java)
        entry.onResp(PayResp().apply { errCode = 0 })
        assertEquals(listOf<Any>(WechatPay(true)), events.got)
        assertTrue(entry.isFinishing)
    }
}
