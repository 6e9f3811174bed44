/*
 * Binds a phone number using an SMS code. One button checks the number, starts the LoginViewModel
 * countdown and asks for a bind code. The other button checks the number and the code, then
 * submits a bind login. Three LiveData values from the view model drive the screen: the countdown
 * controls the obtain button, the data result controls the sending dialog, and a successful login
 * stores the user fields in KVUtil, resets the socket connection and routes to the main screen.
 * The type extra decides which request argument, if any, carries loginId.
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.common.NettyManager
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.login.R
import com.pelletra.login.entity.Login
import com.pelletra.login.viewmodel.LoginViewModel
import com.therouter.TheRouter

import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "login/bind")
class BindPhoneActivity : BaseActivity() {

    /**
     * The extras the screen was opened with; only type "2" and "3" change the request arguments.
     */
    val type: String by lazy { intent.getStringExtra("type").orEmpty() }

    /**
     * A missing extra becomes an empty string, so the value passed to the view model is never a
     * null string.
     */
    val loginId: String by lazy { intent.getStringExtra("loginId").orEmpty() }

    private val viewModel: LoginViewModel by viewModel()
    /**
     * Created on first use and shown only while the SMS code request runs; the bind login uses
     * showLoading instead.
     */
    private val loading by lazy { LoadView.init(this).setMessage("正在发送...") }

    private val rlBack: RelativeLayout by lazy { findViewById(R.id.rl_back) }
    private val etLogin: EditText by lazy { findViewById(R.id.et_login) }
    private val etMessageCode: EditText by lazy { findViewById(R.id.et_message_code) }
    private val btnObtain: Button by lazy { findViewById(R.id.btn_obtain) }
    private val tvMessageSend: TextView by lazy { findViewById(R.id.tv_message_send) }
    private val btnMessageLogin: Button by lazy { findViewById(R.id.btn_message_login) }


    override fun layoutId(): Int = R.layout.activity_bind_phone

    override fun initData() {
        //获取验证码倒计时
        btnObtain.run {
            // The observer is registered in initData. A value of 42 shows "42s", disables the
            // button and shows the sent hint. Zero or less restores the label, enables the button
            // and hides the hint.
            viewModel.countDownLivedata.observe(this@BindPhoneActivity) {
                if (it > 0) {
                    text = "${it}s"
                    isEnabled = false
                    tvMessageSend.visibility = View.VISIBLE
                } else {
                    text = getString(R.string.text_bind_verification)
                    isEnabled = true
                    tvMessageSend.visibility = View.GONE
                }
            }
        }
    }

    override fun initView() {
        rlBack.setOnClickListenerWithThrottle {
            back(it)
        }

        btnObtain.setOnClickListenerWithThrottle {
            val phoneText = etLogin.text.trim().toString()
            if (phoneText.isEmpty()) {
                toast(getString(R.string.login_phone_empty))
                return@setOnClickListenerWithThrottle
            }
            if (!CommonUtils.isMobile(phoneText)) {
                toast(getString(R.string.login_phone_err))
                return@setOnClickListenerWithThrottle
            }
            // The countdown starts before the code request is sent, so it runs and blocks
            // resending even if the request fails.
            viewModel.countdown()
            // With type "2" the arguments are (phone, loginId, null). With type "3" they are
            // (phone, null, loginId). Any other type sends both as null.
            viewModel.getBindSms(phoneText, if (type == "2") loginId else null, if (type == "3") loginId else null)
        }

        btnMessageLogin.setOnClickListenerWithThrottle {
            val phoneText = etLogin.text.trim().toString()
            if (phoneText.isEmpty()) {
                toast(getString(R.string.login_phone_empty))
                return@setOnClickListenerWithThrottle
            }
            if (!CommonUtils.isMobile(phoneText)) {
                toast(getString(R.string.login_phone_err))
                return@setOnClickListenerWithThrottle
            }
            // The code is trimmed after conversion to a string; only emptiness is checked, not
            // length or digits.
            val verCodeText = etMessageCode.text.toString().trim()
            if (verCodeText.isEmpty()) {
                toast(getString(R.string.login_please_code))
                return@setOnClickListenerWithThrottle
            }
            // Uses the same type-to-argument mapping as the code request, so the bind matches the
            // account the code was sent for.
            viewModel.smsBindLogin(phoneText, verCodeText, if (type == "2") loginId else null, if (type == "3") loginId else null)

        }
    }

    override fun observe() {
        val liveData = viewModel.data
        liveData.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                loading.startPregress()
            }

            // The toast shows for any successful payload; its content is ignored.
            override fun getRespSuccess(it: Any) {
                toast("验证码获取成功")
            }


            override fun getRespDataEnd() {
                loading.stopPregress()
            }

        })


        viewModel.login.observe(this, object : BaseStateObserver<Login>() {
            override fun getRespDataStart() {
                showLoading()

            }

            override fun getRespSuccess(it: Login) {
                ToastUtil.showMsg("登录成功")
                // The session fields are stored before the reconnect and the navigation. userId
                // goes through putString while the other fields use put.
                KVUtil.put("token", it.token)
                KVUtil.put("tel", it.tel)
                KVUtil.putString("userId", it.userId)
                KVUtil.put("passwordStatus", it.passwordStatus)
                KVUtil.put("loginType", it.loginType)
                KVUtil.put("avatar", it.avatar)
                KVUtil.put("username", it.username)
                KVUtil.put("is_login", true)

                //登录成功后 重新创建连接
                NettyManager.forceResetAndConnect()

                // Finishing after navigation removes the bind screen, so going back from main does
                // not return here.
                TheRouter.build("app/main").navigation()
                finish()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

        })

    }

    override fun start() {

    }

    override fun initTitle() {

    }

    /**
     * Wired only to the back row click; the view argument is not used.
     */
    fun back(view: View) {
        viewModel.stop()
        finish()
    }
}
