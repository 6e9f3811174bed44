/*
 * Password login screen that validates a phone number and password, enforces the agreement
 * checkbox, and passes the credentials to LoginViewModel. It also starts WeChat and Alipay
 * authorization. A WeChat auth code reaches this class as a WXToken EventBus event and is passed
 * to viewModel.wechatLogin. Alipay authorization needs the authInfo string that the token observer
 * stores in orderInfo. The observer on viewModel.login either routes to the phone-binding screen
 * or opens the main screen and finishes.
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.AuthTask
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.entity.WXToken
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.ext.shake
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.login.R
import com.pelletra.login.entity.AuthInfo
import com.pelletra.login.entity.AuthResult
import com.pelletra.login.entity.Login
import com.pelletra.login.ui.widget.PasswordEditText
import com.pelletra.login.utils.Jump
import com.pelletra.login.viewmodel.LoginViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.therouter.TheRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Description: login - 页面
 */
@Route(path = "login/password")
class LoginPassWordActivity : BaseActivity() {

    /**
     * Phone number passed in the launching intent under "phone"; a missing extra becomes an empty
     * string rather than null.
     */
    val mPhone by lazy { intent.getStringExtra("phone").orEmpty() }

    private val viewModel: LoginViewModel by viewModel()

    /**
     * Created on first use; layoutId is the first caller in this class, where it registers the app
     * with the WeChat SDK.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(
            this,
            "YOUR_WECHAT_APP_ID",
            false
        )
    }

    /**
     * Alipay auth info from the token response; it stays empty until viewModel.token delivers, and
     * openAlipay treats empty as not fetched yet.
     */
    var orderInfo: String = ""

    private val btnLoginRegister: TextView by lazy { findViewById(R.id.btn_login_register) }
    private val etPhone: EditText by lazy { findViewById(R.id.et_phone) }
    private val etPassword: PasswordEditText by lazy { findViewById(R.id.et_password) }
    private val btnLogin: Button by lazy { findViewById(R.id.btn_login) }
    private val include: ConstraintLayout by lazy { findViewById(R.id.include) }
    private val tvForget: TextView by lazy { findViewById(R.id.tv_forget) }
    private val btnWechat: Button by lazy { findViewById(R.id.btn_wechat) }
    private val btnAlipay: Button by lazy { findViewById(R.id.btn_alipay) }
    private val btnMessage: Button by lazy { findViewById(R.id.btn_message) }
    private val checkbox: CheckBox by lazy { findViewById(R.id.checkbox) }
    private val tvUserAgreement: TextView by lazy { findViewById(R.id.tv_user_agreement) }
    private val tvPrivacyPolicy: TextView by lazy { findViewById(R.id.tv_privacy_policy) }

    /**
     * Registration happens at construction, before any lifecycle callback, so WXToken events reach
     * this activity until onDestroy unregisters it.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Besides returning the layout, this registers the app with WeChat, which forces creation of
     * api.
     */
    override fun layoutId(): Int {
        //注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID")
        return R.layout.activity_login_pass_word
    }

    override fun start() {

    }

    /**
     * Requests Alipay auth info up front so orderInfo is usually filled before the Alipay button
     * is tapped; also prefills the phone field with the stored "tel" value.
     */
    override fun initData() {
        viewModel.getToken()
        etPhone.setText(KVUtil.getString("tel"))
    }

    override fun initView() {
        // Prefills the field with the intent phone; if initData also sets it, whichever runs later
        // decides the field's text.
        etPhone.setText(mPhone)
        // Checks run in order and stop at the first failure, each with its own toast: empty phone,
        // empty password, phone format, then password format. Only after these pass is the
        // keyboard hidden and the checkbox tested; for example, a blank phone with a filled
        // password shows only the phone-required toast.
        btnLogin.setOnClickListenerWithThrottle {
            val phone = etPhone.text.toString().trim()
            val password = etPassword.getPasswordText()
            if (TextUtils.isEmpty(phone)) {
                toast(getString(R.string.login_please_phone))
                return@setOnClickListenerWithThrottle
            }
            if (TextUtils.isEmpty(password)) {
                toast(getString(R.string.login_please_password))
                return@setOnClickListenerWithThrottle
            }
            if (!CommonUtils.isMobile(phone)) {
                toast(getString(R.string.login_phone_err))
                return@setOnClickListenerWithThrottle
            }
            if (!CommonUtils.isPassWord(password)) {
                toast(getString(R.string.password_text))
                return@setOnClickListenerWithThrottle
            }
            hideKeyboard(this)
            // An unchecked agreement shakes the include layout and shows the reminder toast in the
            // shake callback, blocking login; the WeChat and Alipay buttons repeat this same gate.
            if (!checkbox.isChecked) {
                include.shake {
                    toast(getString(R.string.custom_toast))
                }
                return@setOnClickListenerWithThrottle
            }
            viewModel.login(phone, password)
        }
        // Opens WebActivity with a title under "name" and a page address under "url".
        tvUserAgreement.setOnClickListenerWithThrottle {
            val bundle = Bundle()
            bundle.putString("name", "用户协议")
            bundle.putString(
                "url",
                "http://www.webhost.example/h5/agreement_service.html"
            )
            startActivity(WebActivity::class.java, bundle)
        }
        tvPrivacyPolicy.setOnClickListenerWithThrottle {
            val bundle = Bundle()
            bundle.putString("name", "隐私政策")
            bundle.putString(
                "url",
                "http://www.webhost.example/h5/agreement_privacy.html"
            )
            startActivity(WebActivity::class.java, bundle)
        }
        tvForget.setOnClickListenerWithThrottle {
            TheRouter.build("login/retrieve").navigation()
        }
        btnLoginRegister.setOnClickListenerWithThrottle {
            TheRouter.build("login/register").navigation()
        }
        btnWechat.setOnClickListenerWithThrottle {
            if (!checkbox.isChecked) {
                include.shake {
                    toast(getString(R.string.custom_toast))
                }
                return@setOnClickListenerWithThrottle
            }
            loginWechat(api)
        }
        btnAlipay.setOnClickListenerWithThrottle {
            if (!checkbox.isChecked) {
                include.shake {
                    toast(getString(R.string.custom_toast))
                }
                return@setOnClickListenerWithThrottle
            }
            openAlipay()
        }
        btnMessage.setOnClickListenerWithThrottle {
            TheRouter.build("login/login").navigation()
        }
    }

    override fun observe() {
        // BaseStateObserver brackets the request with showLoading and dismissLoading.
        viewModel.login.observe(this, object : BaseStateObserver<Login>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Login) {
                // When isBindTel is 1, loginType 2 opens "login/bind" with wechatOpenId and
                // loginType 3 with aliOpenId; any other loginType does nothing and this screen
                // stays open. Any other isBindTel value counts as a finished login.
                if (it.isBindTel == 1) {
                    when (it.loginType) {
                        2 -> {
                            TheRouter
                                .build("login/bind")
                                .withString(
                                    "loginId",
                                    it.wechatOpenId
                                )
                                .withString("type", it.loginType.toString())
                                .navigation()
                        }
                        3 -> {
                            TheRouter
                                .build("login/bind")
                                .withString("loginId", it.aliOpenId)
                                .withString("type", it.loginType.toString())
                                .navigation()
                        }
                    }
                } else {
                    toast("登录成功", Toast.LENGTH_LONG)
                    Jump.startMain(it)
                    finish()
                }
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })



        // Stores the Alipay authInfo that openAlipay reads.
        viewModel.token.observe(this, object : BaseStateObserver<AuthInfo>() {
            override fun getRespSuccess(it: AuthInfo) {
                orderInfo = it.authInfo
            }
        })
    }

    /**
     * Click handler with a View parameter, the signature an XML onClick attribute requires.
     */
    fun back(view: View) {
        finish()
    }

    /**
     * Delivered on the main thread; forwards the WeChat code to the view model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(wx: WXToken) {
        viewModel.wechatLogin(wx.code)
    }

    private fun loginWechat(api: IWXAPI) {
        // Without the WeChat client installed, no request is sent and only a toast is shown.
        if (!api.isWXAppInstalled) {
            toast("您还未安装微信客户端")
            return
        }
        // Sends an authorization request with the snsapi_userinfo scope; nothing comes back here,
        // and onEventMsg is where this class consumes a WXToken code.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        api.sendReq(req)
    }

    private fun openAlipay() {
        if (!CommonUtils.checkAliPayInstalled(this)) {
            toast("您还未安装支付宝客户端")
            return
        }
        // When auth info has not arrived yet, this tap only requests it again and returns, so the
        // user must tap once more after the token observer fills orderInfo.
        if (orderInfo == "") {
            viewModel.getToken()
            return
        }
        // authV2 is a blocking call, so it runs on the IO dispatcher to keep the main thread free.
        lifecycleScope.launch {
            // 开启一个后台任务，查询鉴权结果
            withContext(Dispatchers.IO) {
                // 执行鉴权任务
                val map = AuthTask(this@LoginPassWordActivity).authV2(orderInfo, true)
                // Switches back to Main because the result handling shows toasts and calls the
                // view model.
                withContext(Dispatchers.Main) {
                    val authResult = AuthResult(map as Map<String?, String?>, true)
                    // Only status "9000" together with resultCode "200" passes authCode to
                    // getAccessToken. "4000", "6001" and "6002" each show their own toast. Any
                    // other status, or "9000" with a different resultCode, is ignored silently.
                    val resultStatus = authResult.resultStatus
                    // 判断 resultStatus 为 9000 且 result_code 为 200
                    when (resultStatus) {
                        "9000" -> {
                            // 获取 authCode
                            if (TextUtils.equals(authResult.resultCode, "200")) {
                                viewModel.getAccessToken(authResult.authCode)
                            }
                        }
                        "4000" -> {
                            toast("系统异常")
                        }
                        "6001" -> {
                            toast("用户取消授权")
                        }
                        "6002" -> {
                            toast("网络连接出错")
                        }
                    }
                }
            }
        }
    }

    override fun initTitle() {
    }

    /**
     * Unregisters the EventBus subscription made in init, so the destroyed activity no longer
     * receives WXToken events.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
