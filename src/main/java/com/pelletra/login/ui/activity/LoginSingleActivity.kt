/*
 * Runs a one-tap phone-number login. onCreate builds the gateway auth helper with a token
 * listener, styles the auth page through Config, asks for a login token with a 5000 ms timeout,
 * and observes the view model's login result. The listener parses each SDK callback string with
 * TokenRet and passes a token to viewModel.singleLogin. Any failure other than the cancel code
 * opens "login/login". A successful login result is saved field by field in KVUtil, the Netty
 * connection is reset, and "app/main" opens. sdkInit must run first, because Config and
 * oneKeyLogin read the helper and listener it assigns.
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.pelletra.baselib.BaseStateObserver
import com.pelletra.common.NettyManager
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.login.config.Config
import com.pelletra.login.entity.Login
import com.pelletra.login.viewmodel.LoginViewModel
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.therouter.TheRouter

/**
 * Description： 一键登录
 */
@Route(path = "login/single")
class LoginSingleActivity : AppCompatActivity() {

    /**
     * Created on the first showLoadingDialog call and reused after that; hideLoadingDialog only
     * dismisses it.
     */
    private var mProgressDialog: ProgressDialog? = null
    private val TAG = LoginSingleActivity::class.java.simpleName
    private var mUIConfig: Config? = null
    private val viewModel by lazy { LoginViewModel() }
    /**
     * Both lateinit fields are assigned in sdkInit, and reading either one earlier throws.
     */
    lateinit var mPhoneNumberAuthHelper: PhoneNumberAuthHelper
    lateinit var mTokenResultListener: TokenResultListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TheRouter.inject(this)
        val secretInfo =
            "YOUR_AUTH_SDK_INFO"
        sdkInit(secretInfo)
        mUIConfig = Config(this, mPhoneNumberAuthHelper)
        oneKeyLogin()
        observe()
    }

    /**
     * SDK初始化
     */
    private fun sdkInit(secretInfo: String) {
        val flag = true
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                hideLoadingDialog()
                Log.e(TAG, "onTokenSuccess")
                try {
                    val tokenRet = TokenRet.fromJson(s)
                    // The two code checks are separate ifs, so any other code is only logged, with
                    // no further action.
                    if ("600001" == tokenRet.code) {
                        //唤起授权页
                        Log.i(TAG, "唤起授权页成功：$s")
                    }
                    if ("600000" == tokenRet.code) {
                        //获取token成功
                        Log.i(TAG, "获取token成功")
                        mPhoneNumberAuthHelper.setAuthListener(null)
                        // The lambda gets the server result. Code 0 closes the auth page.
                        // Otherwise the message is shown, and a helper is fetched again with the
                        // same listener and SDK info.
                        viewModel.singleLogin(tokenRet.token) {
                            mPhoneNumberAuthHelper.hideLoginLoading()
                            if (it.code == 0) {
                                mPhoneNumberAuthHelper.quitLoginPage()
                            } else {
                                ToastUtil.showMsg(it.msg)
                                mPhoneNumberAuthHelper =
                                    PhoneNumberAuthHelper.getInstance(
                                        this@LoginSingleActivity,
                                        mTokenResultListener
                                    )
                                mPhoneNumberAuthHelper.setAuthSDKInfo(secretInfo)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Both loaders are hidden before parsing, so neither stays visible even if
            // TokenRet.fromJson throws.
            override fun onTokenFailed(s: String) {
                Log.e(TAG, "获取token失败：$s")
                hideLoadingDialog()
                mPhoneNumberAuthHelper.hideLoginLoading()
                try {
                    val tokenRet: TokenRet = TokenRet.fromJson(s)
                    // Every other code, including unrecognised ones, shows a failure toast, opens
                    // "login/login" and finishes this activity.
                    if ("700000" == tokenRet.code) {
                        //用户取消
                        finish()
                    } else {
                        ToastUtil.showMsg("一键登录失败")
                        TheRouter.build("login/login").navigation()
                        finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // 授权页取消回调并销毁授权页
                mPhoneNumberAuthHelper.quitLoginPage()
                mPhoneNumberAuthHelper.setAuthListener(null)
            }
        }

        //获取一键登录实例
        mPhoneNumberAuthHelper =
            PhoneNumberAuthHelper.getInstance(this, mTokenResultListener)
        //输出调试日志
        mPhoneNumberAuthHelper.reporter.setLoggerEnable(flag)
        mPhoneNumberAuthHelper.setAuthSDKInfo(secretInfo)
    }

    /**
     * 开始授权
     */
    private fun oneKeyLogin() {
        // Fetches the helper again, this time with the application context instead of the
        // activity.
        mPhoneNumberAuthHelper =
            PhoneNumberAuthHelper.getInstance(applicationContext, mTokenResultListener)
        //sdk环境检查
        mPhoneNumberAuthHelper.checkEnvAvailable()
        mUIConfig?.configAuthPage()
        mPhoneNumberAuthHelper.userControlAuthPageCancel()
        mPhoneNumberAuthHelper.setAuthPageUseDayLight(true)
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true)
        //设置授权页点击扩大协议勾选区域的点击事件
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true)
        // The timeout is in milliseconds, so this waits up to 5000 ms.
        getLoginToken(5000)
    }

    /**
     * 拉起授权页
     *
     * @param timeout 超时时间 单位是ms
     */
    fun getLoginToken(timeout: Int) {
        // The result arrives later through mTokenResultListener, and both of its callbacks hide
        // the dialog shown next.
        mPhoneNumberAuthHelper.getLoginToken(this, timeout)
        showLoadingDialog("正在唤起授权页")
    }

    /**
     * 展示loading框
     *
     * @param hintText 提示文字
     */
    private fun showLoadingDialog(hintText: String) {
        // The dialog is built only once; later calls just update the message and show it again.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
        mProgressDialog?.setMessage(hintText)
        mProgressDialog?.setCancelable(true)
        mProgressDialog?.show()
    }

    /**
     * hide Loading
     */
    fun hideLoadingDialog() {
        // Does nothing if the dialog was never created.
        if (mProgressDialog == null) return
        mProgressDialog!!.dismiss()
    }

    private fun observe() {
        // Only the success state is overridden; other states fall back to BaseStateObserver.
        viewModel.login.observe(this, object : BaseStateObserver<Login>() {
            override fun getRespSuccess(it: Login) {

                ToastUtil.showMsg("一键登录成功")
                // Each user field is stored under its own key, and is_login is set to true last.
                KVUtil.put("token", it.token)
                KVUtil.put("tel", it.tel)
                KVUtil.putString("userId", it.userId)
                KVUtil.put("passwordStatus", it.passwordStatus)
                KVUtil.put("loginType", it.loginType)
                KVUtil.put("avatar", it.avatar)
                KVUtil.put("username", it.username)
                KVUtil.put("is_login", true)
                // Called after the new token has been stored.
                NettyManager.forceResetAndConnect()
                TheRouter.build("app/main").navigation()
                // Finishing removes this screen from the back stack after main opens.
                finish()
            }
        })
    }
}
