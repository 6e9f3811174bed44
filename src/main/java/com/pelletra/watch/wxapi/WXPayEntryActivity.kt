/*
 * Receives WeChat SDK payment results. Like the login entry, it registers the app and feeds its
 * launch or new intent to the SDK, which calls onResp. For pay responses, errCode 0 toasts success
 * and posts WechatPay(true) on EventBus, -2 toasts cancellation, and anything else toasts failure
 * without posting an event. Any response closes the activity without a transition.
 */
package com.pelletra.watch.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelletra.baselib.entity.WechatPay
import com.pelletra.common.utils.ToastUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val APP_ID = "YOUR_WECHAT_APP_ID"
    }

    /**
     * Created on first use in onCreate, after the activity context exists.
     */
    private val api by lazy {
        WXAPIFactory.createWXAPI(this, APP_ID, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.registerApp(APP_ID)
        val intent = intent
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        // setIntent keeps getIntent in step with the intent the SDK handles.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}
    override fun onResp(resp: BaseResp) {
        // These toasts run for every response type, so a cancelled payment, ERR_USER_CANCEL being
        // -2, shows this toast and then the one in the pay branch below.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> ToastUtil.showMsg("请求被拒绝")
            BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtil.showMsg("取消支付")
            else -> {}
        }
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                0 -> {
                    ToastUtil.showMsg("支付成功")
                    EventBus.getDefault().post(WechatPay(true))
                }
                -2 -> {
                    ToastUtil.showMsg("用户取消支付")
                }
                else -> {
                    ToastUtil.showMsg("支付失败")
                }
            }
        }
        // Finishing on every response keeps this transparent entry screen from staying on the back
        // stack.
        finish()
        overridePendingTransition(0, 0)
    }

}
