/*
 * Sends a shutdown command for the account in waAcctId when the button is pressed. The button
 * calls viewModel.shutdown, and the observer on viewModel.data reports success with a toast and an
 * alert saying the watch will power off. Nothing is loaded at start, so initData and start are
 * empty.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.widget.Button
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.viewmodel.FuncViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/shutdown")
class ShutdownActivity : BaseActivity() {

    @JvmField
    var waAcctId = ""

    private val viewModel by viewModel<FuncViewModel>()

    private val btnShutdown by lazy { findViewById<Button>(R.id.btn_shutdown) }
    override fun layoutId(): Int {
        return R.layout.activity_shutdown
    }

    override fun initView() {
        btnShutdown.setOnClickListener {
            viewModel.shutdown(waAcctId)
        }
    }

    override fun initData() {

    }

    override fun start() {

    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.shutdown_title)).builder()
    }

    override fun observe() {
        // Only success is handled. The alert's callback is empty, so pressing its button only
        // closes the dialog.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                toast("指令发送成功")
                openCommonAlert(
                    "手表即将关机",
                    "已经请求手表关机，手表接收到请求后将在10秒内关闭",
                    "知道了"
                ) {
                }
            }
        })
    }
}
