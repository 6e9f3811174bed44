/*
 * Drives the SMS-code step for either login or password reset, chosen by the "types" extra. The
 * view model's countdown LiveData locks the obtain-code button while its value is above zero, and
 * initData starts that countdown as soon as the screen opens. Next either logs in with the code or
 * routes to the reset-password screen. Results come back through two observers: a successful code
 * request restarts the countdown, and a successful login hands the Login to Jump.startMain.
 * Leaving by back goes through a confirmation dialog.
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.login.R
import com.pelletra.login.entity.Login
import com.pelletra.login.ui.dialog.DialogAssist
import com.pelletra.login.utils.Jump
import com.pelletra.login.viewmodel.LoginViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.pelletra.baselib.R as BaseR

/**
 * Other screens reach this one through this route path and pass "phone" and "types" as extras.
 */
@Route(path = "login/code")
class LoginCodeActivity : BaseActivity() {
    /**
     * The extras "phone" and "types" the screen was opened with; an empty phone is sent to the
     * server as is.
     */
    val mPhone: String by lazy { intent.getStringExtra("phone").orEmpty() }
    // 验证码调用类型：login 为登录，其他为找回密码
    val mType: String by lazy { intent.getStringExtra("types") ?: "login" }


    private val viewModel: LoginViewModel by viewModel()
    private val etLoginCode: EditText by lazy { findViewById<EditText>(R.id.et_login_code) }
    private val btnObtainCode: Button by lazy { findViewById<Button>(R.id.btn_obtain_code) }
    private val tvVerificationSend: TextView by lazy { findViewById<TextView>(R.id.tv_verification_send) }
    private val btnLoginNext: Button by lazy { findViewById<Button>(R.id.btn_login_next) }
    private val tvCodeAssist: TextView by lazy { findViewById<TextView>(R.id.tv_code_assist) }

    override fun layoutId(): Int {
        return R.layout.activity_login_code
    }

    override fun start() {
    }

    override fun initTitle() {
    }

    override fun initData() {
        // This starts a countdown before any code is requested from this screen, so the button
        // begins locked.
        viewModel.countdown()
        // Any value above zero shows, for example, "42s" in grey and disables the button; zero or
        // less restores the label, the orange colour and the click.
        viewModel.countDownLivedata.observe(this) { seconds ->
            if (seconds > 0) {
                btnObtainCode.text = "${seconds}s"
                btnObtainCode.isEnabled = false
                btnObtainCode.setTextColor(btnObtainCode.resources.getColor(BaseR.color._cccccc))
                tvVerificationSend.visibility = View.VISIBLE
            } else {
                btnObtainCode.text = getString(R.string.login_code)
                btnObtainCode.isEnabled = true
                btnObtainCode.setTextColor(btnObtainCode.resources.getColor(BaseR.color._ff921b))
                tvVerificationSend.visibility = View.GONE
            }
        }
    }

    override fun initView() {
        btnObtainCode.setOnClickListenerWithThrottle {
            send()
        }
        // 下一步（登陆 或者 找回密码）
        btnLoginNext.setOnClickListenerWithThrottle{
            // Surrounding spaces are trimmed first, so a code of only spaces counts as empty and
            // is rejected with a toast.
            val loginCode = etLoginCode.text.toString().trim()
            if(TextUtils.isEmpty(loginCode)) {
                val msg = getString(R.string.login_please_code)
                toast(msg)
                return@setOnClickListenerWithThrottle
            }
            // Only "login" logs in here; any other type passes phone and code on without checking
            // the code.
            if (mType == "login") {
                viewModel.smsLogin(mPhone, loginCode)
            } else {
                TheRouter.build("login/reset/password")
                    .withString("phone", mPhone)
                    .withString("code", loginCode)
                    .navigation()
            }
        }
        // 询问验证码在哪里
        tvCodeAssist.setOnClickListenerWithThrottle {
            // The dialog's callback sends the user to the family login route, carrying the same
            // phone.
            DialogAssist(this) {
                // 家长登陆 部分跳转
                TheRouter.build("login/family")
                    .withString("phone", mPhone)   //携带手机号跳转
                    .navigation()
            }.show()
        }
    }

    override fun observe() {
        // On success the countdown restarts, so the user must wait again before asking for another
        // code.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                toast("验证码获取成功")
                viewModel.countdown()
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
            }
        })
        viewModel.login.observe(this, object : BaseStateObserver<Login>() {
            override fun getRespDataStart() {
                showLoading()
            }

            // The loading spinner is dismissed here and again in getRespDataEnd.
            override fun getRespSuccess(it: Login) {
                toast("登录成功", Toast.LENGTH_LONG)
                dismissLoading()
                Jump.startMain(it)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

    fun back(view: View) {
        finishActivity()
    }

    /**
     * System back is routed through the same confirmation dialog as the back view.
     */
    override fun onBackPressed() {
        finishActivity()
    }

    private fun finishActivity() {
        // The dialog callback calls viewModel.stop() before finish, and only after the user
        // confirms.
        openDialogAlert{
            viewModel.stop()
            finish()
        }
    }

    /**
     * The type picks the request: login SMS for "login", reset SMS for any other value.
     */
    private fun send() {
        if (mType == "login") {
            viewModel.getLoginSms(mPhone)
        } else {
            viewModel.getResetSms(mPhone)
        }
    }

}
