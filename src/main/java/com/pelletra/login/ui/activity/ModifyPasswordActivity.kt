/*
 * Password-reset screen that checks the user's input locally, then asks LoginViewModel to reset
 * the password. The "Get code" button calls getResetSms. Only when viewModel.data reports success
 * does the screen start viewModel.countdown(). Each value from countDownLivedata then locks or
 * unlocks that button. The submit button runs modify(), which ends in resetPassWord. A success on
 * viewModel.login closes the screen.
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.login.R
import com.pelletra.login.entity.Login
import com.pelletra.login.ui.widget.PasswordEditText
import com.pelletra.login.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "login/modify")
class ModifyPasswordActivity : BaseActivity() {
    private val viewModel: LoginViewModel by viewModel()
    /**
     * Read from the "tel" key in KVUtil, or empty if missing. It is only shown in tvModPhone and
     * is never sent to the server.
     */
    private val tel: String by lazy {
        KVUtil.getString("tel").orEmpty()
    }
    /**
     * The extra "phone" the screen was opened with. Both the SMS request and the reset send this
     * value.
     */
    val mPhone by lazy { intent.getStringExtra("phone").orEmpty() }
    private val tvModPhone: TextView by lazy {
        findViewById(R.id.tv_mod_phone)
    }
    private val etModifyCode: EditText by lazy {
        findViewById(R.id.et_modify_code)
    }
    private val btnModifyCode: Button by lazy {
        findViewById(R.id.btn_modify_code)
    }
    private val tvModifySend: TextView by lazy {
        findViewById(R.id.tv_modify_send)
    }
    private val etNewPwd: PasswordEditText by lazy {
        findViewById(R.id.et_new_pwd)
    }
    private val etModifyPwd: PasswordEditText by lazy {
        findViewById(R.id.et_modify_pwd)
    }
    private val btnModify: Button by lazy {
        findViewById(R.id.btn_modify)
    }

    override fun layoutId(): Int {
        return R.layout.activity_modify_password
    }

    override fun initData() {

    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("修改密码")
            .builder()
    }

    override fun initView() {
        tvModPhone.text = tel
        // A value above zero locks the button and shows the seconds left: 42 gives a grey,
        // disabled "42s" with tvModifySend visible. Zero or less restores the label, the orange
        // colour and the click, and hides the hint.
        viewModel.countDownLivedata.observe(this) {
            if (it > 0) {
                btnModifyCode.text = "${it}s"
                btnModifyCode.isEnabled = false
                btnModifyCode.setTextColor(btnModifyCode.resources.getColor(com.pelletra.baselib.R.color._cccccc))
                tvModifySend.visibility = View.VISIBLE
            } else {
                btnModifyCode.text = getString(R.string.login_code)
                btnModifyCode.isEnabled = true
                btnModifyCode.setTextColor(btnModifyCode.resources.getColor(com.pelletra.baselib.R.color._ff921b))
                tvModifySend.visibility = View.GONE
            }
        }

        btnModifyCode.setOnClickListenerWithThrottle {
            viewModel.getResetSms(mPhone)
        }

        btnModify.setOnClickListenerWithThrottle {
            modify()
        }
    }


    override fun start() {

    }

    override fun observe() {
        // data carries the SMS request result. Starting the countdown only on success means a
        // failed request leaves the button usable, so the user can retry.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Any) {
                dismissLoading()
                toast("验证码获取成功")
                viewModel.countdown()

            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

        })
        // login carries the reset result. Only the start, success and end hooks are overridden
        // here, and only success closes the screen.
        viewModel.login.observe(this, object : BaseStateObserver<Login>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Login) {
                dismissLoading()
                toast("密码修改成功", 1)
                finish()

            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

        })
    }


    /**
     * 修改密码
     */
    private fun modify() {
        // The checks run in a fixed order and stop at the first failure with a toast. The order
        // is: code, new password present, CommonUtils.isPassWord, confirmation present, then
        // match. Both passwords are trimmed first, so "abc123 " and "abc123" match, and the
        // trimmed value is what gets sent.
        val newPwd = etNewPwd.getPasswordText().trim()
        val confirmPwd = etModifyPwd.getPasswordText().trim()
        val code = etModifyCode.text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            toast(getString(R.string.login_please_code))
            return
        }
        if (TextUtils.isEmpty(newPwd)) {
            toast(getString(R.string.login_please_password))
            return
        }
        if (!CommonUtils.isPassWord(newPwd)) {
            toast(getString(R.string.password_text))
            return
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            toast(getString(R.string.login_please_confirm_password))
            return
        }
        if (newPwd != confirmPwd) {
            toast(getString(R.string.inconsistent))
            return
        }
        // Reached only when every check passes. It sends mPhone, not the tel value shown on
        // screen.
        viewModel.resetPassWord(mPhone, code, newPwd)
    }
}
