/*
 * Lets the user start a password reset from a phone number. The Next button checks the typed
 * number through checkPhone and then asks LoginViewModel for a reset SMS. The observer set up in
 * observe shows a loading indicator while that request runs. On success it opens the "login/code"
 * route with the phone and types "reset". The assist link runs the same check and then shows
 * DialogAssist, whose confirm action opens the "login/family" route with the phone. The phone
 * field is shared state: checkPhone writes it before either action runs, and the success callback
 * reads it later.
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.common.utils.CommonUtils
import com.pelletra.login.R
import com.pelletra.login.ui.dialog.DialogAssist
import com.pelletra.login.viewmodel.LoginViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 *    desc   : 找回密码
 */
@Route(path = "login/retrieve")
class RetrieveActivity : BaseActivity() {

    internal val viewModel: LoginViewModel by viewModel()
    /**
     * Holds the trimmed input from the latest checkPhone call, written even when that input then
     * fails validation.
     */
    internal var phone:String = ""

    private val ivRetrieveBack: ImageView by lazy { findViewById(R.id.iv_retrieve_back) }
    private val etRetrieve: EditText by lazy { findViewById(R.id.et_retrieve) }
    private val btnNext: Button by lazy { findViewById(R.id.btn_next) }
    private val tvAssist: TextView by lazy { findViewById(R.id.tv_assist) }

    override fun layoutId(): Int {
        return R.layout.activity_retrieve
    }

    override fun initView() {
        btnNext.setOnClickListener {
            checkPhone {
                viewModel.getResetSms(phone)
            }
        }

        ivRetrieveBack.setOnClickListener {
            finish()
        }

        tvAssist.setOnClickListener {
            checkPhone {
                // The callback passed here runs only when the dialog's find action is tapped, so
                // the family route always gets the number that passed the check.
                DialogAssist(this){
                    TheRouter.build("login/family").withString("phone",phone).navigation()
                }.show()
            }
        }
        }

    // Reads the trimmed phone number and runs block only when it is a valid mobile number
    private fun checkPhone(block:()->Unit) {
        phone = etRetrieve.text.trim().toString()
        // The empty case is tested first, so blank input such as "   " (trimmed to "") gets the
        // empty-phone message rather than the format error.
        if (phone.length == 0) {
            toast(getString(R.string.login_phone_empty))
            return
        }
        if (!CommonUtils.isMobile(phone)) {
            toast(getString(R.string.login_phone_err))
            return
        }
        block()
    }

    override fun initTitle() {
    }

    override fun start() {
    }

    override fun initData() {
    }

    override fun observe() {
        viewModel.data.observe(this, object : BaseStateObserver<Any>(){
            override fun getRespSuccess(it: Any) {
                toast("验证码获取成功")
                dismissLoading()
                // Reads the phone field rather than the EditText, so the number forwarded is the
                // one captured at the last check, not any later edit.
                TheRouter.build("login/code").withString("phone", phone).withString("types", "reset").navigation()
            }

            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

        })
    }
}
