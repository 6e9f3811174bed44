/*
 * Shows a masked dynamic code for a watch account, lets the user fetch it, then lets them copy it.
 * Tapping the button asks CourseViewModel for the register type. The observer then either opens
 * DisableCheckActivity through the result launcher or first sends the user to set a password. The
 * launcher callback writes the returned dynamicCode into the text view and stores it as the
 * button's tag, which switches the button from fetch mode to copy mode. beforePassword and
 * registerTypeData keep state across the password-setup detour, so that onResume can carry on to
 * the check screen.
 */
package com.pelletra.function.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.entity.RegisterTypeBean
import com.pelletra.function.viewmodel.CourseViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

class DisableCodeActivity : BaseActivity() {
    companion object {

        fun startDisableCodeActivity(activity: BaseActivity, waAcctId: String) {
            val intent = Intent(activity, DisableCodeActivity::class.java)
            intent.putExtra("waAcctId", waAcctId)
            activity.startActivity(intent)
        }
    }
    private val waAcctId: String by lazy { intent?.getStringExtra("waAcctId") ?: "" }
    private lateinit var launcher: ActivityResultLauncher<Intent>
    private val viewModel: CourseViewModel by viewModel()
    private var registerTypeData: RegisterTypeBean? = null
    /**
     * -1 means no password-setup detour is pending, and 99 means one was opened from setPassword.
     */
    private var beforePassword = -1

    private val tvCodes by lazy { findViewById<TextView>(R.id.tv_codes) }
    private val btnSee by lazy { findViewById<TextView>(R.id.btn_see) }

    override fun layoutId(): Int = R.layout.activity_disable_code

    override fun start() {

    }

    override fun initData() {
        // The launcher is registered here before any launch from the observer or onResume; using
        // the lateinit field before this runs throws.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.getStringExtra("dynamicCode")?.let { code ->
                    tvCodes.text = code
                    // Once the code is stored as the tag, the next click takes the copy branch
                    // instead of requesting the register type again.
                    btnSee.tag = code
                    btnSee.text = "复制"
                }
            }
        }
    }

    override fun initView() {
        tvCodes.text = "*********"
        btnSee.text = getString(R.string.disable_code_see)
        btnSee.setOnClickListenerWithThrottle {
            // A null tag means no code has been returned yet, so the click starts the
            // register-type request.
            if (it.tag == null) {
                viewModel.toRegisterType(waAcctId)
            } else {
                //复制动态密码
                val clipboard: ClipboardManager? = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
                // If the clipboard service is not available, the click does nothing.
                clipboard ?: return@setOnClickListenerWithThrottle
                val text =  ClipData.newPlainText("message", tvCodes.text.trim().toString())
                clipboard.setPrimaryClip(text)
                // The success toast appears only when the trimmed text that was copied is
                // non-empty.
                if(text.getItemAt(0).text.toString().isNotEmpty()){
                    ToastUtil.show("复制成功")
                }
            }
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.class_see_code)).builder()
    }

    override fun observe() {
        viewModel.registerType.observe(this, object : BaseStateObserver<RegisterTypeBean>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                this@DisableCodeActivity.dismissLoading()
            }

            override fun getRespFailed(msg: String) {
                //提示不是管理员没有权限操作
                if (msg.isEmpty()) {
                    ToastUtil.show("您不是该手表的管理员，没有权限操作该功能")
                } else {
                    ToastUtil.show(msg)
                }
            }

            override fun getRespSuccess(bean: RegisterTypeBean) {
                this@DisableCodeActivity.registerTypeData = bean
                // Type 1 goes straight to the check screen. Other types detour to password setup
                // only when the stored passwordStatus is 2 and telOrUserId is non-null, and
                // otherwise they also open the check screen.
                when (bean.userRegisterType) {
                    1 -> {
                        val intent = Intent(this@DisableCodeActivity, DisableCheckActivity::class.java)
                        intent.putExtra("waAcctId", waAcctId)
                        intent.putExtra("data", bean)
                        launcher.launch(intent)
                    }
                    else -> {
                        if (KVUtil.getInt("passwordStatus", 0) == 2 && bean.telOrUserId != null) {
                            val tel = KVUtil.getString("tel")
                            setPassword(tel ?: "")
                        } else {
                            val intent = Intent(this@DisableCodeActivity, DisableCheckActivity::class.java)
                            intent.putExtra("waAcctId", waAcctId)
                            intent.putExtra("data", registerTypeData)
                            launcher.launch(intent)
                        }
                    }
                }
            }
        })
    }


    private fun setPassword(tel: String) {
        this.openDialogAlert("当前账号未设置密码，请先设置密码", "去设置") {
            // Setting 99 before navigating lets onResume know that the user left for password
            // setup from this screen.
            beforePassword = 99
            TheRouter.build("login/reset/password").withString("phone", tel).withString("status", "init").navigation()
        }
    }
    override fun onResume() {
        super.onResume()
        val status = KVUtil.getInt("passwordStatus", 0)
        // The flow resumes only after a detour, once the stored status is no longer 2 and a
        // register result exists. The flag is reset first, so later resumes do not relaunch the
        // check screen.
        if (beforePassword == 99 && status != 2 && registerTypeData != null) {
            beforePassword = -1
            val intent = Intent(this, DisableCheckActivity::class.java)
            intent.putExtra("waAcctId", waAcctId)
            intent.putExtra("data", registerTypeData)
            this.launcher.launch(intent)
        }
    }
}
