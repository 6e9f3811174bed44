/*
 * Runs the screen for resetting a family member's password: the user types the family member's
 * phone, requests an SMS code, then submits that code with a new password. send and complete check
 * the input and only then call LoginViewModel. The observers set up in observe drive the loading
 * overlays and react to results. A successful code request starts viewModel.countdown(), whose
 * values reach countDownLivedata and update the send button in initData. A successful reset opens
 * login/password with mPhone and closes this screen.
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.common.utils.CommonUtils
import com.pelletra.login.R
import com.pelletra.login.entity.Code
import com.pelletra.login.ui.widget.PasswordEditText
import com.pelletra.login.viewmodel.LoginViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

/**找回家人密码
 */
@Route(path = "login/family")
class FamilyActivity : BaseActivity() {
    private val viewModel: LoginViewModel by viewModel()
    /**
     * Only the SMS-request observer uses this overlay; the other two observers use showLoading and
     * dismissLoading from BaseActivity instead.
     */
    private val loading by lazy {
        LoadView.init(this)
            .setMessage("正在发送...")
    }
    /**
     * Read from the "phone" intent extra; orEmpty turns a missing extra into "". It is the first
     * argument of both view-model calls and is forwarded to login/password after a reset.
     */
    val mPhone by lazy { intent.getStringExtra("phone").orEmpty() }
    private val ivFamilyBack: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_family_back)
    }
    private val etFamilyPhone: EditText by lazy {
        findViewById<EditText>(R.id.et_family_phone)
    }
    private val etFamilyCode: EditText by lazy {
        findViewById<EditText>(R.id.et_family_code)
    }
    private val btnFamilySend: Button by lazy {
        findViewById<Button>(R.id.btn_family_send)
    }
    private val tvFamilyVerification: TextView by lazy {
        findViewById<TextView>(R.id.tv_family_verification)
    }
    private val etFamilyPassword: PasswordEditText by lazy {
        findViewById<PasswordEditText>(R.id.et_family_password)
    }
    private val btnComplete: Button by lazy {
        findViewById<Button>(R.id.btn_complete)
    }
    private val tvFamilyPrompt: TextView by lazy {
        findViewById<TextView>(R.id.tv_family_prompt)
    }


    override fun layoutId(): Int {
        return R.layout.activity_family
    }

    /**
     * For example, 59 shows "59s", greys out and disables the button and shows the verification
     * hint. Any value of 0 or below restores the label, the orange colour and the enabled state,
     * and hides the hint.
     */
    override fun initData() {
        btnFamilySend.apply {
            viewModel.countDownLivedata.observe(this@FamilyActivity) {
                if (it > 0) {
                    text = "${it}s"
                    isEnabled = false
                    setTextColor(resources.getColor(com.pelletra.baselib.R.color._cccccc))
                    tvFamilyVerification.visibility = View.VISIBLE
                } else {
                    text = getString(R.string.login_code)
                    isEnabled = true
                    setTextColor(resources.getColor(com.pelletra.baselib.R.color._ff921b))
                    tvFamilyVerification.visibility = View.GONE
                }
            }
        }
    }

    override fun initTitle() {
    }

    /**
     * Every control here uses the throttled listener, so rapid repeated taps do not trigger the
     * same action over and over.
     */
    override fun initView() {
        ivFamilyBack.setOnClickListenerWithThrottle {
            finish()
        }

        tvFamilyPrompt.setOnClickListenerWithThrottle {
            TheRouter.build("main/prompt").navigation()
        }

        btnComplete.setOnClickListenerWithThrottle {
            complete()
        }

        btnFamilySend.setOnClickListenerWithThrottle {
            send()
        }
    }

    override fun observe() {
        // The countdown starts only from getRespSuccess, so a failed SMS request leaves the send
        // button enabled.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                loading.startPregress()
            }

            override fun getRespSuccess(it: Any) {
                toast("获取验证码成功")
                viewModel.countdown()
            }

            override fun getRespDataEnd() {
                loading.stopPregress()
            }
        })

        // This observer only shows and hides loading; it does nothing with a successful Code
        // result.
        viewModel.mCode.observe(this, object : BaseStateObserver<Code>() {

            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

        })


        // On success, finish() runs after navigation starts, so Back from the password screen does
        // not return here.
        viewModel.reset.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespSuccess(it: Any) {
                toast("重置密码成功!")
                TheRouter.build("login/password")
                    .withString("phone", mPhone)
                    .navigation()
                finish()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

        })
    }

    override fun start() {

    }

    /**
     * The checks run in order: empty, then mobile format, then equality with mPhone. The first one
     * that fails shows its toast and stops. For example, typing the same number the screen was
     * opened with shows the consistent message and sends no request.
     */
    private fun send() {
        val text = etFamilyPhone.text.toString().trim()
        if (TextUtils.isEmpty(text)) {
            val hint = getString(R.string.login_please_phone)
            toast(hint)
            return
        }
        if (!CommonUtils.isMobile(text)) {
            val hint = getString(R.string.login_phone_err)
            toast(hint)
            return
        }

        if (TextUtils.equals(text, mPhone)) {
            val string = getString(R.string.consistent)
            toast(string)
            return
        }
        // mPhone (the account's number this screen was opened with) goes first and the typed
        // number second.
        viewModel.getFamilySms(mPhone, text)
    }

    /**
     * Phone, code and password are each trimmed before checking. The keyboard is hidden only once
     * every check passes, just before the request is made.
     */
    private fun complete() {
        val phone = etFamilyPhone.text.toString().trim()
        val code = etFamilyCode.text.toString().trim()
        val password = etFamilyPassword.getPasswordText().toString().trim()
        if (TextUtils.isEmpty(phone)) {
            val hint = getString(R.string.login_please_phone)
            toast(hint)
            return
        }
        if (!CommonUtils.isMobile(phone)) {
            val hint = getString(R.string.login_phone_err)
            toast(hint)
            return
        }
        if (TextUtils.isEmpty(code)) {
            val hint = getString(R.string.login_please_code)
            toast(hint)
            return
        }
        if (TextUtils.isEmpty(password)) {
            val hint = getString(R.string.please_new_password)
            toast(hint)
            return
        }

        if (!CommonUtils.isPassWord(password)) {
            val s = getString(R.string.password_text)
            toast(s)
            return
        }
        hideKeyboard(this)
        viewModel.checkFamilySms(mPhone, phone, code, password)
    }

    /**
     * viewModel.stop() runs after super.onDestroy() each time this activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.stop()
    }
}
