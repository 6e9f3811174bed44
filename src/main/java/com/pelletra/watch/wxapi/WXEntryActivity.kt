/*
 * Receives WeChat SDK callbacks for login. The activity registers the app and passes its launch or
 * new intent to the SDK, which calls onResp. A successful auth posts a WXToken carrying the code
 * on EventBus, while denial or cancel shows a toast. Any response closes the activity without
 * animation.
 */
package com.pelletra.watch.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelletra.baselib.entity.WXToken
import com.pelletra.common.utils.ToastUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val APP_ID = "YOUR_WECHAT_APP_ID"
    }

    /**
     * Lazy, so the SDK object is created on first use in onCreate, once the activity context is
     * attached.
     */
    private val api by lazy { WXAPIFactory.createWXAPI(this, APP_ID, false) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.registerApp(APP_ID)
        val intent = intent
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        // setIntent keeps later getIntent calls in step with the intent the SDK just handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        when(resp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> ToastUtil.showMsg("请求被拒绝")
            BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtil.showMsg("操作取消")
            else ->{}
        }
        // Only a successful SendAuth response carries a code; other types and errors just close
        // the screen.
        if (resp.type == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            val code: String = (resp as SendAuth.Resp).code
            EventBus.getDefault().post(WXToken(code))
        }
        finish()
        overridePendingTransition(0 ,0)
    }

}
