/*
 * Lets the user delete their account: tapping the cancellation text opens a confirmation dialog,
 * and only its confirm action calls viewModel.delete(). The screen observes viewModel.data,
 * showing a loading view while the request runs, then a success toast and Jump.logout().
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.login.R
import com.pelletra.login.utils.Jump
import com.pelletra.login.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "main/Cancellation")
class CancellationActivity : BaseActivity() {
    /**
     * Koin supplies this view model, and its data LiveData drives everything in observe().
     */
    val viewModel: LoginViewModel by viewModel() //注销账号

    /**
     * Lazy, so the loading view is built with this Activity only when a request first starts.
     */
    private val loading by lazy {
        LoadView.init(this).setMessage("账号注销中...")
    }

    /**
     * Looked up on first access, so it must not be read before the layout from layoutId is set.
     */
    private val tvCancellation by lazy {
        findViewById<TextView>(R.id.tv_cancellation)
    }

    override fun layoutId(): Int = R.layout.activity_cancellation

    override fun initView() {
        tvCancellation.setOnClickListenerWithThrottle {
            openDialogAlert(getString(R.string.cancellation), getString(com.pelletra.baselib.R.string.ok)) {
                viewModel.delete()
            }
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("账号与安全")
            .builder()
    }

    override fun start() {

    }

    override fun observe() {
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                toast("账号注销成功")
                // The screen is left only on a successful response; on failure the user stays
                // here.
                Jump.logout()
            }

            override fun getRespDataStart() {
                loading.startPregress()
            }

            override fun getRespDataEnd() {
                loading.stopPregress()
            }
        })
    }

    override fun initData() {

    }
}
