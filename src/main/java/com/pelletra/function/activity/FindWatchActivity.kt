/*
 * Sends a find-watch command for waAcctId. A throttled button opens a common alert, and the
 * request is made only from that alert's callback. The view model's data stream reports the
 * result, and only success is handled, with a toast.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.widget.Button

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.viewmodel.FuncViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/find/watch")
class FindWatchActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_find_watch

    override fun start() {

    }

    private val btnFindWatch by lazy {
        findViewById<Button>(R.id.btn_find_watch)
    }

    override fun initView() {
        btnFindWatch.setOnClickListenerWithThrottle {
            // FuncViewModel.find runs only when the alert invokes this lambda, not on the button
            // click itself.
            openCommonAlert {
                viewModel.find(waAcctId)
            }
        }
    }

    override fun initData() {
    }

    override fun observe() {
        // Only the success callback is overridden; other states fall to BaseStateObserver's
        // defaults.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                toast("指令发送成功")
            }
        })
    }

    @JvmField
    var waAcctId = ""

    private val viewModel: FuncViewModel by viewModel()

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.find_title)).builder()
    }
}
