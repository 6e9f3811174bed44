/*
 * Runs the sign-up screen: it checks the phone number, SMS code, password and agreement checkbox,
 * then asks the shared LoginViewModel to send a code or register. Results come back through three
 * LiveData streams observed here. The SMS stream shows a loading view and starts the countdown.
 * The countdown stream drives the send button's label and whether it can be pressed. The register
 * stream opens the main screen with the returned Login. Leaving the screen after a code has been
 * sent first shows a confirmation dialog.
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.common.ext.shake
import com.pelletra.common.utils.CommonUtils
import com.pelletra.login.R
import com.pelletra.login.entity.Login
import com.pelletra.login.ui.widget.PasswordEditText
import com.pelletra.login.utils.Jump
import com.pelletra.login.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 注册页
 */
@Route(path = "login/register")
class RegisterActivity : BaseActivity(), View.OnClickListener {

    /**
     * Becomes true only after a successful SMS response; finishActivity reads it to decide whether
     * leaving needs a confirmation dialog.
     */
    private var isCountDown = false
    /**
     * One view model instance backs countdownLivedata, data and login, so the countdown, SMS
     * request and registration share its state.
     */
    private val viewModel by viewModel<LoginViewModel>()

    /**
     * Built on first use, so the loading view exists only once an SMS request starts.
     */
    private val loading: LoadView by lazy {
        LoadView.init(this).setMessage("正在发送...")
    }
    /**
     * Each view is looked up on first access, so these fields must not be read before the content
     * view with these ids is in place.
     */
    private val ivRegisterBack: ImageView by lazy { findViewById<ImageView>(R.id.iv_register_back) }
    private val etRegisterPhone: EditText by lazy { findViewById<EditText>(R.id.et_register_phone) }
    private val etRegisterCode: EditText by lazy { findViewById<EditText>(R.id.et_register_code) }
    private val btnRegisterSend: Button by lazy { findViewById<Button>(R.id.btn_register_send) }
    private val tvRegisterVerification: TextView by lazy { findViewById<TextView>(R.id.tv_register_verification) }
    private val etRegPassword: PasswordEditText by lazy { findViewById<PasswordEditText>(R.id.et_reg_password) }
    private val btnRegister: Button by lazy { findViewById<Button>(R.id.btn_register) }
    private val checkbox: CheckBox by lazy { findViewById<CheckBox>(R.id.checkbox) }
    private val constraintLayout: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.constraintLayout) }
    private val tvUserAgreement: TextView by lazy { findViewById<TextView>(R.id.tv_user_agreement) }
    private val tvPrivacyPolicy: TextView by lazy { findViewById<TextView>(R.id.tv_privacy_policy) }

    override fun layoutId(): Int = R.layout.activity_register
    override fun initTitle() {}
    override fun initData() {
        viewModel.apply {
            // A positive value is the seconds left: 59 shows "59s" on a disabled grey button and
            // reveals the verification hint. Zero or below restores the label, re-enables the
            // button in orange and hides the hint.
            countDownLivedata.observe(this@RegisterActivity, Observer {
                if (it > 0) {
                    btnRegisterSend.apply {
                        text = "${it}s"
                        isEnabled = false
                        setTextColor(resources.getColor(com.pelletra.baselib.R.color._cccccc))
                    }
                    tvRegisterVerification.visibility = View.VISIBLE
                } else {
                    btnRegisterSend.apply {
                        text = getString(R.string.login_code)
                        isEnabled = true
                        setTextColor(resources.getColor(com.pelletra.baselib.R.color._ff921b))
                    }
                    tvRegisterVerification.visibility = View.GONE
                }
            })
        }
    }

    override fun initView() {
        // Every clickable view goes through the throttled listener into onClick, so all taps are
        // handled in one place by view id.
        ivRegisterBack.setOnClickListenerWithThrottle { onClick(it) }
        btnRegisterSend.setOnClickListenerWithThrottle { onClick(it) }
        tvUserAgreement.setOnClickListenerWithThrottle { onClick(it) }
        tvPrivacyPolicy.setOnClickListenerWithThrottle { onClick(it) }
        btnRegister.setOnClickListenerWithThrottle { onClick(it) }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_register_back -> {
                finishActivity()
            }
            R.id.btn_register_send -> {
                send()
            }
            R.id.tv_user_agreement -> {
                // Both agreement links open WebActivity with a page title under "name" and an
                // address under "url".
                val bundle = Bundle()
                bundle.putString("name", "用户协议")
                bundle.putString("url", "http://www.agreements.example/h5/agreement_service.html")
                startActivity(WebActivity::class.java, bundle)
            }
            R.id.tv_privacy_policy -> {
                val bundle = Bundle()
                bundle.putString("name", "隐私政策")
                bundle.putString("url", "http://www.agreements.example/h5/agreement_privacy.html")
                startActivity(WebActivity::class.java, bundle)
            }
            R.id.btn_register -> {
                register()
            }
        }
    }

    /**
     * An empty phone gets a prompt, and a number that fails CommonUtils.isMobile gets a format
     * error. Only a valid number triggers getRegisterSms, whose result arrives through the data
     * observer.
     */
    private fun send() {
        val phone: String = etRegisterPhone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            toast(getString(R.string.login_please_phone))
            return
        }
        if (!CommonUtils.isMobile(phone)) {
            toast(getString(R.string.login_phone_err))
            return
        }
        viewModel.getRegisterSms(phone)

    }


    /**
     * The checks run in order: phone present, phone format, code present, password present,
     * password rule. The first one that fails shows its toast and stops. registration is requested
     * only when all pass and the box is checked.
     */
    private fun register() {
        val phone = etRegisterPhone.text.toString().trim()
        val code = etRegisterCode.text.toString().trim()
        val password = etRegPassword.getPasswordText().trim()
        if (TextUtils.isEmpty(phone)) {
            toast(getString(R.string.login_please_phone))
            return
        }
        if (!CommonUtils.isMobile(phone)) {
            toast(getString(R.string.login_phone_err))
            return
        }
        if (TextUtils.isEmpty(code)) {
            toast(getString(R.string.login_please_code))
            return
        }
        if (TextUtils.isEmpty(password)) {
            toast(getString(R.string.please_new_password))
            return
        }
        if (!CommonUtils.isPassWord(password)) {
            toast(getString(R.string.password_text))
            return
        }
        // The keyboard is hidden before the agreement check, so the shake and toast are not
        // covered by it.
        hideKeyboard(this)
        if (!checkbox.isChecked) {
            // The toast is passed as the shake callback rather than shown directly.
            constraintLayout.shake {
                toast(getString(R.string.custom_register))
            }
            return
        }
        viewModel.register(phone, code, password)
    }

    /**
     * Sends the system back key through the same path as the back icon, so both get the
     * confirmation while a countdown is active.
     */
    override fun onBackPressed() {
        finishActivity()
    }

    /**
     * With a countdown active, leaving waits for the dialog. Otherwise the screen closes at once.
     */
    private fun finishActivity() {
        if (isCountDown) {
            openDialogAlert {
                // The countdown is stopped before finish() only when the user confirms leaving.
                viewModel.stop()
                finish()
            }
        } else {
            finish()
        }
    }

    override fun start() {

    }

    override fun observe() {
        viewModel.apply {
            //发送验证码回调
            data.observe(this@RegisterActivity, object : BaseStateObserver<Any>() {
                override fun getRespDataStart() {
                    loading.startPregress()
                }

                // The countdown starts before the flag is set. From then on, any attempt to leave
                // asks for confirmation.
                override fun getRespSuccess(it: Any) {
                    toast("获取验证码成功")
                    viewModel.countdown()
                    isCountDown = true
                }

                override fun getRespDataEnd() {
                    loading.stopPregress()
                }
            })
            //注册回调
            login.observe(this@RegisterActivity, object : BaseStateObserver<Login>() {
                override fun getRespDataStart() {
                    showLoading()
                }

                // The returned Login is handed to Jump.startMain to enter the main screen.
                override fun getRespSuccess(it: Login) {
                    toast("注册成功!", Toast.LENGTH_LONG)
                    Jump.startMain(it)
                }

                // Loading is dismissed here at request end, separately from the success handling
                // above.
                override fun getRespDataEnd() {
                    dismissLoading()
                }
            })
        }
    }

}
