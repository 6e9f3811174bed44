/*
 * Shows and changes the stranger-call interception setting for the account in waAcctId. initData
 * asks the view model for the current status, and the intercept observer copies it into the
 * checkbox. A debounced touch on the checkbox calls setIntercept directly when the box is checked,
 * or only after a DialogIntercept confirmation when it is unchecked. Success on viewModel.data
 * shows a toast and flips the box.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.app.Activity
import android.widget.CheckBox
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnTouchListenerWithDebounce
import com.pelletra.baselib.ui.dialog.DialogIntercept
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.entity.Intercept
import com.pelletra.function.viewmodel.FuncViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/intercept")
class InterceptActivity : BaseActivity() {
    private val viewModel: FuncViewModel by viewModel()
    @JvmField
    var waAcctId = ""
    private val ckOpen: CheckBox by lazy {
        findViewById(R.id.ck_open)
    }

    override fun layoutId(): Int {
       return R.layout.activity_intercept
    }

    override fun initData() {
        viewModel.getIntercept(waAcctId)
    }

    override fun initView() {
        // The handler reads the checkbox's checked state at the moment the touch is handled, so
        // the branch taken depends on what the box shows then.
        ckOpen.setOnTouchListenerWithDebounce(1000L){
            // 处理开关状态变化
            handleSwitchClick(ckOpen)
        }

    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("拦截陌生来电")
            .builder()
    }
    // 处理开关状态变化
    private fun handleSwitchClick(switchCompat: CheckBox) {
        val isChecked = switchCompat.isChecked
        if (isChecked) {
            // 开关打开时执行的操作
            viewModel.setIntercept(waAcctId, 2)
        } else if (!isChecked) {
            // Here setIntercept(waAcctId, 1) runs only inside the lambda given to DialogIntercept,
            // never directly from this method.
            DialogIntercept(this as Activity, {
                viewModel.setIntercept(waAcctId, 1)
            }).show()
        }
    }

    override fun observe() {
        viewModel.intercept.observe(this,object : BaseStateObserver<Intercept>(){
            override fun getRespSuccess(it: Intercept) {
                // Only status 1 checks the box; any other value, for example 2, leaves it
                // unchecked.
                ckOpen.isChecked = it.status == 1
            }
        })

        viewModel.data.observe(this, object : BaseStateObserver<Any>(){
            override fun getRespSuccess(it: Any) {
              toast("操作成功")
                    // The box is flipped locally instead of re-reading the status, so its state
                    // only stays right if each success follows exactly one change request.
                    ckOpen.isChecked = !ckOpen.isChecked
            }
            override fun getRespDataStart() {
                // Loading is shown from request start until getRespDataEnd dismisses it.
                showLoading(false)
            }
            override fun getRespDataEnd() {
               dismissLoading()
            }
        })

    }

    override fun start() {
    }
}
