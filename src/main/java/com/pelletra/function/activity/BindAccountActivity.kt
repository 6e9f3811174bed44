/*
 * Binds the account held in waAcctId: it looks up the guardian's phone number, requests a
 * verification code for that number, and then checks the code the user enters. initData starts the
 * guardian lookup and subscribes to the countdown. The click handlers in initView validate input
 * and then call countdown with getCaptcha, or call checkCaptcha. observe routes each LiveData
 * result to toasts, the two loading indicators, the status view or an alert.
 */
package com.pelletra.function.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.Guardian
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.ResultCaptcha
import com.pelletra.function.viewmodel.FuncViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class BindAccountActivity : BaseActivity() {
    private val viewModel by viewModel<FuncViewModel>()

    /**
     * Created lazily, so the LoadView exists only once the data observer first reports a start; it
     * is separate from the showLoading/dismissLoading pair the other observers use.
     */
    private val loading by lazy {
        LoadView.init(this).setMessage(getString(R.string.sending_in))
    }
    /**
     * Public and mutable. initData and the retry handler pass its current value to getWatchAdmin,
     * so it must hold the account id before initData runs.
     */
    @JvmField
    var waAcctId = ""

    private val msvBind: MultipleStatusView by lazy { findViewById(R.id.msv_bind) }
    private val tvBind: TextView by lazy { findViewById(R.id.tv_bind) }
    private val etMessageCodeBind: EditText by lazy { findViewById(R.id.et_message_code_bind) }
    private val btnObtainBind: Button by lazy { findViewById(R.id.btn_obtain_bind) }
    private val tvVerification: TextView by lazy { findViewById(R.id.tv_verification) }
    private val btnMessageBind: Button by lazy { findViewById(R.id.btn_message_bind) }

    override fun layoutId(): Int = R.layout.activity_bind

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.bind_account))
            .setBackgroundColor("#ffffff")
            .setLeftOnClickListener {
                viewModel.stop()
                finish()
            }
            .builder()
    }

    override fun start() {
    }

    override fun initData() {
        showLoading(false)
        viewModel.getWatchAdmin(waAcctId)
        // A value of 42 shows "42s", disables the button and reveals tvVerification; 0 or less
        // restores the label and enables the button again.
        viewModel.countDownLivedata.observe(this) {
            if (it > 0) {
                btnObtainBind.text = "${it}s"
                btnObtainBind.isEnabled = false
                tvVerification.visibility = View.VISIBLE
            } else {
                btnObtainBind.text = getString(R.string.bind_code)
                btnObtainBind.isEnabled = true
                tvVerification.visibility = View.GONE
            }
        }
    }

    override fun initView() {
        btnObtainBind.setOnClickListenerWithThrottle {
            // The number comes from tvBind, which only guardianInfo success fills, so it stays
            // empty until the lookup succeeds.
            val phone = tvBind.text.trim().toString()
            if (phone.isEmpty()) {
                toast(getString(R.string.bind_phone_empty))
                return@setOnClickListenerWithThrottle
            }
            if (!CommonUtils.isMobile(phone)) {
                toast(getString(R.string.bind_phone_err))
                return@setOnClickListenerWithThrottle
            }
            // The button is locked by the countdown observer, not by the captcha result, so it
            // stays locked for the countdown even if getCaptcha fails.
            viewModel.countdown()
            viewModel.getCaptcha(phone)
        }

        btnMessageBind.setOnClickListenerWithThrottle {
            // Only emptiness is checked here; unlike the obtain button, the phone is not passed
            // through isMobile.
            val code = etMessageCodeBind.text.trim().toString()
            val phone = tvBind.text.trim().toString()
            if (phone.isEmpty()) {
                toast(getString(R.string.bind_phone_empty))
                return@setOnClickListenerWithThrottle
            }
            if (code.isEmpty()) {
                toast(getString(R.string.bind_input_code))
                return@setOnClickListenerWithThrottle
            }
            viewModel.checkCaptcha(code, phone)
        }

        // Retry repeats the initial lookup with the same waAcctId and loading indicator.
        msvBind.setOnRetryClickListener {
            showLoading(false)
            viewModel.getWatchAdmin(waAcctId)
        }
    }

    override fun observe() {
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                loading.startPregress()
            }

            // The payload is ignored; success only confirms that the code was sent.
            override fun getRespSuccess(it: Any) {
                toast(getString(R.string.code_obtained))
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
            }

            override fun getRespDataEnd() {
                loading.stopPregress()
            }
        })

        viewModel.resultCaptcha.observe(this, object : BaseStateObserver<ResultCaptcha>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: ResultCaptcha) {
                // The alert appears only when lockPassword is non-null, and confirming it closes
                // the activity; a null lockPassword leaves the screen open with no message.
                it.lockPassword?.let {
                    openCommonStyleAlert(subtitle = it) {
                        finish()
                    }
                }

            }

            override fun getRespFailed(msg: String) {
                toast(msg, 1)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })

        //guardianInfo 是否绑定
        viewModel.guardianInfo.observe(this, object : BaseStateObserver<Guardian>() {
            // No start callback is overridden, so loading for this lookup comes from
            // showLoading(false) in initData or retry, and getRespDataEnd dismisses it.
            override fun getRespSuccess(it: Guardian) {
                msvBind.visibility = View.GONE
                tvBind.text = it.tel
            }

            override fun getRespFailed(msg: String) {
                // Showing the error state exposes the retry action wired in initView.
                msvBind.showError()
                msvBind.visibility = View.VISIBLE
                toast(msg)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }
}
