package com.pelletra.function.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.entity.RegisterTypeBean
import com.pelletra.function.viewmodel.CourseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Screen where a user proves their identity by password or by SMS code; on success it returns a
 * dynamic code to the caller as the activity result.
 */
class DisableCheckActivity : BaseActivity() {
    /**
     * Falls back to an empty string when the extra is missing, and is passed unchanged to
     * toDynamicCode.
     */
    private val waAcctId: String by lazy { intent?.getStringExtra("waAcctId") ?: "" }
    /**
     * Null when the extra is missing or is not a RegisterTypeBean; refreshUI and the check button
     * then do nothing.
     */
    private val data: RegisterTypeBean? by lazy { intent?.getSerializableExtra("data") as? RegisterTypeBean }
    private val loading: LoadView by lazy { LoadView.init(this).setMessage("正在发送...") }
    private val viewModel: CourseViewModel by viewModel()
    private val tvDisplay: TextView by lazy { findViewById(R.id.tv_display) }
    private val llPassword: LinearLayout by lazy { findViewById(R.id.ll_password) }
    private val etPassword: EditText by lazy { findViewById(R.id.et_password) }
    private val llCode: LinearLayout by lazy { findViewById(R.id.ll_code) }
    private val etCode: EditText by lazy { findViewById(R.id.et_code) }
    private val tvSender: TextView by lazy { findViewById(R.id.tv_sender) }
    private val tvType: TextView by lazy { findViewById(R.id.tv_type) }
    private val tvCheck: TextView by lazy { findViewById(R.id.tv_check) }
    /**
     * tvType always shows the label of the mode the user can switch to, so these two strings must
     * match exactly what refreshUI writes for the click handler to recognise them.
     */
    private val passwordVerification: String = "密码校验"
    private val verificationCodeVerification: String = "验证码校验"
    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_disable_check
    }

    override fun initData() {
        // A positive tick shows the remaining seconds and disables the send button; zero or less
        // restores the send label and re-enables it.
        viewModel.countDownLivedata.observe(this) {
            if (it > 0) {
                tvSender.text = "${it}s"
                tvSender.isEnabled = false
                return@observe
            }
            tvSender.text = getString(R.string.class_code_send)
            tvSender.isEnabled = true
        }
    }

    override fun initView() {
        refreshUI(data?.userRegisterType)
        tvSender.setOnClickListenerWithThrottle {
            // The countdown starts before the request is sent, so the button stays locked even if
            // the captcha request fails.
            viewModel.countdown()
            viewModel.toCaptcha(data?.telOrUserId ?: "")
        }
        tvType.setOnClickListenerWithThrottle {
            // Because tvType names the other mode, the password label switches to password mode
            // (2) and the code label switches to code mode (1).
            val key = tvType.text.toString().trim()
            if (key == passwordVerification) {
                refreshUI(2)
            } else if (key == verificationCodeVerification) {
                refreshUI(1)
            }
        }
        tvCheck.setOnClickListenerWithThrottle {
            val bean = data ?: return@setOnClickListenerWithThrottle
            val password = etPassword.text.toString().trim()
            val code = etCode.text.toString().trim()
            // Only the visible input is required; refreshUI clears the hidden one, so it is empty
            // here.
            if (llPassword.visibility == View.VISIBLE && password.isEmpty()) {
                ToastUtil.show("请输入密码")
                return@setOnClickListenerWithThrottle
            }
            if (llCode.visibility == View.VISIBLE && code.isEmpty()) {
                ToastUtil.show("请输入验证码")
                return@setOnClickListenerWithThrottle
            }
            // The account falls back to telOrUserId when it is null, and an empty password or code
            // is sent as null, so only the active credential is filled.
            viewModel.toDynamicCode(
                waAcctId,
                bean.account ?: bean.telOrUserId,
                password.ifEmpty { null },
                code.ifEmpty { null })
        }
    }

    // Type 1 shows the verification code input; any other type shows the password input.
    private fun refreshUI(userRegisterType: Int?) {
        // Runs on first display with the registered type and again on each mode switch.
        val bean = data ?: return
        tvDisplay.text = bean.telOrUserId
        when (userRegisterType) {
            1 -> {
                llPassword.visibility = View.GONE
                llCode.visibility = View.VISIBLE
                tvType.visibility = View.VISIBLE
                tvType.text = passwordVerification
                // Clears the hidden password so a stale value is not sent along with the code.
                etPassword.setText("")
            }

            else -> {
                llPassword.visibility = View.VISIBLE
                llCode.visibility = View.GONE
                // The switch to code mode is offered only when supportSms equals 1; otherwise
                // password is the only option.
                tvType.visibility = if (bean.supportSms == 1) View.VISIBLE else View.GONE
                tvType.text = verificationCodeVerification
                etCode.setText("")
            }
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("安全校验")
            .builder()
    }

    override fun observe() {
        // The loading view is shared by both requests; each start/end pair shows and hides it.
        viewModel.captcha.observe(this, object : BaseStateObserver<Any>() {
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
        viewModel.dynamicCode.observe(this, object : BaseStateObserver<RegisterTypeBean>() {
            override fun getRespDataStart() {
                loading.startPregress()
            }

            override fun getRespSuccess(it: RegisterTypeBean) {
                // Hands the returned dynamicCode back to the launching screen before closing.
                setResult(RESULT_OK, Intent().apply { putExtra("dynamicCode", it.dynamicCode) })
                finish()
            }

            override fun getRespFailed(msg: String) {
                // Empty failure messages are suppressed instead of showing a blank toast.
                if (msg.isNotEmpty()) {
                    ToastUtil.show(msg)
                }
            }

            override fun getRespDataEnd() {
                loading.stopPregress()
            }

        })
    }

    override fun onDestroy() {
        // The view model is stopped before the base class tears down the activity.
        viewModel.stop()
        super.onDestroy()
    }
}
