/*
 * Runs a phone-number login that uses an SMS code. The obtain button checks the number, starts the
 * view model's countdown and requests a code. The countdown LiveData then disables and relabels
 * that button until it reaches zero. The login button checks the number, the code and the
 * agreement checkbox before calling smsLogin. A successful login stores the returned user fields
 * in KVUtil, resets the NettyManager connection, opens the main route and closes this screen.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.common.NettyManager
import com.pelletra.common.ext.shake
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.login.R
import com.pelletra.login.entity.Login
import com.pelletra.login.viewmodel.LoginViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * TheRouter opens this screen by this path.
 */
@Route(path = "login/login")
class LoginActivity : BaseActivity() {

    /**
     * Koin supplies this view model, which holds the countdown, SMS-request and login state
     * observed below.
     */
    private val viewModel: LoginViewModel by viewModel()
    /**
     * The loader is built only the first time the SMS request starts, when the activity already
     * exists.
     */
    private val loading: LoadView by lazy { LoadView.init(this).setMessage("正在发送...") }

    /**
     * Each view is looked up on first access, so none may be read before the content view is set,
     * or findViewById yields null and the non-null property throws.
     */
    private val etLogin: EditText by lazy { findViewById(R.id.et_login) }
    private val etMessageCode: EditText by lazy { findViewById(R.id.et_message_code) }
    private val btnObtain: Button by lazy { findViewById(R.id.btn_obtain) }
    private val tvMessageSend: TextView by lazy { findViewById(R.id.tv_message_send) }
    private val btnMessageLogin: Button by lazy { findViewById(R.id.btn_message_login) }
    private val checkbox: CheckBox by lazy { findViewById(R.id.checkbox) }
    private val constraintLayout: ConstraintLayout by lazy { findViewById(R.id.constraintLayout) }
    private val tvUserAgreement: TextView by lazy { findViewById(R.id.tv_user_agreement) }
    private val tvPrivacyPolicy: TextView by lazy { findViewById(R.id.tv_privacy_policy) }

    override fun layoutId(): Int = R.layout.activity_login


    override fun initData() {
        /**
         * 倒计时设置
         */
        viewModel.countDownLivedata.observe(this, Observer {
            // A value of 42 shows "42s" on a disabled, greyed button with the sent notice visible;
            // zero or less restores the label, enables the button and hides the notice.
            if (it > 0) {
                btnObtain.text = "${it}s"
                btnObtain.isEnabled = false
                btnObtain.setTextColor(btnObtain.resources.getColor(com.pelletra.baselib.R.color._cccccc))
                tvMessageSend.visibility = View.VISIBLE
            } else {
                btnObtain.text = getString(R.string.login_code)
                btnObtain.isEnabled = true
                btnObtain.setTextColor(btnObtain.resources.getColor(com.pelletra.baselib.R.color._ff921b))
                tvMessageSend.visibility = View.GONE
            }
        })

    }

    /**
     * Asks the view model to stop before the screen is closed.
     */
    fun back(view: View) {
        viewModel.stop()
        finish()
    }

    override fun initTitle() {
    }

    override fun initView() {

        // The click listener is throttled, so rapid repeat taps are limited.
        btnObtain.setOnClickListenerWithThrottle {
            val trim: String = etLogin.text.trim().toString()
            if (trim.isEmpty()) {
                toast(getString(R.string.login_phone_empty))
                return@setOnClickListenerWithThrottle
            }

            // An empty number and a badly formed number get separate messages, and either one
            // returns before any request is made.
            if (!CommonUtils.isMobile(trim)) {
                toast(getString(R.string.login_phone_err))
                return@setOnClickListenerWithThrottle
            }
            //开始计时
            viewModel.countdown()
            //请求接口
            viewModel.getLoginSms(trim)

        }

        // The checks run in a fixed order: phone empty, phone format, code empty, agreement
        // unchecked. The first failure shows its message and stops the click.
        btnMessageLogin.setOnClickListenerWithThrottle {

            val trim: String = etLogin.text.trim().toString()
            if (trim.isEmpty()) {
                toast(getString(R.string.login_phone_empty))
                return@setOnClickListenerWithThrottle
            }
            if (!CommonUtils.isMobile(trim)) {
                toast(getString(R.string.login_phone_err))
                return@setOnClickListenerWithThrottle
            }
            val code = etMessageCode.text.toString().trim()
            if (TextUtils.isEmpty(code)) {
                toast(getString(R.string.login_please_code))
                return@setOnClickListenerWithThrottle
            }
            if (!checkbox.isChecked) {
                // An unchecked agreement shakes the whole layout, and the toast is shown from the
                // shake callback.
                constraintLayout.shake {
                    toast(getString(R.string.custom_toast))
                }
                return@setOnClickListenerWithThrottle
            }
            viewModel.smsLogin(trim, code)

        }

        // Both text links open WebActivity with a title under "name" and a page address under
        // "url".
        tvUserAgreement.setOnClickListener {
            val bundle = Bundle().apply {
                putString("name", "用户协议")
                putString("url", "http://www.portal.example/h5/agreement_service.html")
            }
            startActivity(WebActivity::class.java,bundle)
        }

        tvPrivacyPolicy.setOnClickListener {
            val bundle = Bundle().apply {
                putString("name", "隐私政策")
                putString("url", "http://www.portal.example/h5/agreement_privacy.html")
            }
            startActivity(WebActivity::class.java,bundle)
        }


    }

    override fun start() {
    }


    override fun observe() {
        // This tracks only the SMS code request; its own LoadView is shown while the request runs.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {

            override fun getRespDataStart() {
                loading.startPregress()
            }

            override fun getRespSuccess(it: Any) {
                toast("验证码获取成功")
            }

            override fun getRespDataEnd() {
                loading.stopPregress()
            }


        })

        // The login request uses the base activity's loading display instead of the SMS LoadView.
        viewModel.login.observe(this, object : BaseStateObserver<Login>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Login) {
                ToastUtil.showMsg("登录成功")
                //存储一些用户相关的信息
                KVUtil.put("token", it.token)
                KVUtil.put("tel", it.tel)
                KVUtil.putString("userId", it.userId)
                KVUtil.put("passwordStatus", it.passwordStatus)
                KVUtil.put("loginType", it.loginType)
                KVUtil.put("avatar", it.avatar)
                KVUtil.put("username", it.username)
                KVUtil.put("is_login", true)
                // The reconnect comes after the token and user id are stored, so it runs with the
                // new session values in place.
                NettyManager.forceResetAndConnect()
                TheRouter.build("app/main").navigation()

                // Finishing after navigation removes the login screen, so going back from main
                // does not return to it.
                finish()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }


        })
    }

}
