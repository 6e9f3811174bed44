/*
 * Collects a new password twice, checks it, and submits it either as a first password or as a
 * reset that uses the phone and code from the intent. The "status" extra picks the mode and also
 * changes the title. Results come back through two LiveData streams on the Koin-provided
 * LoginViewModel. A Login result opens the main screen, while a plain success stores a password
 * status flag and closes this screen. Both streams show a loading indicator while a request runs
 * and hide it on success or at the end.
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.login.R
import com.pelletra.login.entity.Login
import com.pelletra.login.ui.widget.PasswordEditText
import com.pelletra.login.utils.Jump
import com.pelletra.login.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * TheRouter opens this screen by this path.
 */
@Route(path = "login/reset/password")
class ResetPasswordActivity : BaseActivity() {

    /**
     * One view model instance serves both submit calls and both observed streams.
     */
    private val viewModel by viewModel<LoginViewModel>()

    /** The extras "phone", "code" and "status" the screen was opened with. */
    val mPhone: String by lazy { intent.getStringExtra("phone").orEmpty() }

    val mCode: String by lazy { intent.getStringExtra("code").orEmpty() }

    // "init" sets a first password instead of resetting an existing one
    val mStatus: String by lazy { intent.getStringExtra("status").orEmpty() }
    private val ivRegisterBack by lazy { findViewById<ImageView>(R.id.iv_register_back) }
    private val tvRegisterText by lazy { findViewById<TextView>(R.id.tv_register_text) }
    private val etNewPwd by lazy { findViewById<PasswordEditText>(R.id.et_new_pwd) }
    private val etConfirmPwd by lazy { findViewById<PasswordEditText>(R.id.et_confirm_pwd) }
    private val btnComplete by lazy { findViewById<Button>(R.id.btn_complete) }

    override fun start() {

    }

    override fun layoutId() = R.layout.activity_reset_password

    override fun initTitle() {

    }

    override fun initView() {
        // Only init mode changes the title; otherwise the layout's own title stays.
        if (mStatus == "init") {
            tvRegisterText.text = "设置密码"
        }
        // Throttled clicks stop a quick double tap from firing twice.
        ivRegisterBack.setOnClickListenerWithThrottle {
            finish()
        }
        btnComplete.setOnClickListenerWithThrottle {
            complete()
        }
    }

    private fun complete() {
        // Both fields are trimmed before any check, so "abc " and "abc" count as matching.
        val passwordText = etNewPwd.getPasswordText().trim().toString()
        val confirmPwdText = etConfirmPwd.getPasswordText().trim().toString()
        // Checks run in order and stop at the first failure with a single toast. An empty confirm
        // field is only reported after the new password passes the format check.
        if (TextUtils.isEmpty(passwordText)) {
            toast(getString(R.string.login_please_password));
            return;
        }
        if (!CommonUtils.isPassWord(passwordText)) {
            toast(getString(R.string.password_text));
            return;
        }
        if (TextUtils.isEmpty(confirmPwdText)) {
            toast(getString(R.string.login_please_confirm_password));
            return;
        }
        if (passwordText != confirmPwdText) {
            toast(getString(R.string.inconsistent));
            return;
        }
        // mCode is sent only for a reset; init sends just the phone and password.
        if (mStatus == "init") {
            viewModel.init(mPhone, passwordText)
        } else viewModel.resetPassWord(mPhone, mCode, passwordText)
    }

    override fun initData() {

    }

    override fun observe() {
        viewModel.login.observe(this, object : BaseStateObserver<Login>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Login) {
                dismissLoading()
                toast("密码修改成功", Toast.LENGTH_LONG)
                // The screen is not finished here; the Login result goes to the main-screen jump.
                Jump.startMain(it)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Any) {
                dismissLoading()
                toast("密码设置成功", Toast.LENGTH_LONG)
                // Stores 1 under "passwordStatus" before this screen closes.
                KVUtil.put("passwordStatus", 1)
                finish()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

}
