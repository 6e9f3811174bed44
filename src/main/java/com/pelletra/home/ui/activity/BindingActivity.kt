/*
 * A manual binding screen. The user enters the watch IMEI and a code, and the throttled Next
 * button trims both and rejects either one if empty. It then calls HomeViewModel.check with
 * pageId. observe shows a loading dialog around the request. On a positive result it routes to
 * home/baby/relation, passing the entered waAcctId and the response's ifFirst flag, and otherwise
 * it toasts the returned message.
 */
package com.pelletra.home.ui.activity

import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R
import com.pelletra.home.entity.Check
import com.pelletra.home.viewmodel.HomeViewModel
import com.therouter.TheRouter
import com.therouter.router.Autowired
import com.therouter.router.Route
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * describe:手动绑定
 */
@Route(path = "home/binding")
class BindingActivity : BaseActivity() {
    private val viewModel by viewModel<HomeViewModel>()

    /**
     * Injected by the router, defaulting to 0, and passed to check unchanged.
     */
    @Autowired
    @JvmField
    var pageId = 0

    private val btnHomeNext by lazy { findViewById<Button>(R.id.btn_home_next) }
    private val etWatchImei by lazy { findViewById<EditText>(R.id.et_watch_imei) }
    private val etWatchCode by lazy { findViewById<EditText>(R.id.et_watch_code) }

    /**
     * Kept as a field because the success callback needs the IMEI entered at click time to pass to
     * the relation page.
     */
    private var waAcctId = ""

    override fun layoutId() = R.layout.activity_binding

    override fun initData() {
    }

    override fun initView() {
        // Throttling stops quick repeated taps from sending duplicate check requests.
        btnHomeNext.setOnClickListenerWithThrottle{
            // Trimming before the empty check means input made only of whitespace counts as
            // missing.
            waAcctId = etWatchImei.text.trim().toString()
            val watchCode = etWatchCode.text.trim().toString()

            // Each missing field shows its own prompt and returns before any request is made.
            if (TextUtils.isEmpty(waAcctId)) {
                toast(getString(R.string.watch_imei))
                return@setOnClickListenerWithThrottle
            }
            if (TextUtils.isEmpty(watchCode)) {
                toast(getString(R.string.watch_code))
                return@setOnClickListenerWithThrottle
            }
            viewModel.check(pageId, waAcctId, watchCode)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(com.pelletra.baselib.R.string.manual_binding))
            .builder()
    }

    override fun start() {
    }

    override fun observe() {
        viewModel.check.observe(this, object : BaseStateObserver<Check>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Check) {
                // A false result keeps the user on this page and shows the server's message.
                if (it.result) {
                    TheRouter.build("home/baby/relation")
                        .withString("waAcctId", waAcctId)
                        .withInt("ifFirst", it.ifFirst)
                        .navigation()
                } else {
                    toast(it.msg)
                }
            }

            override fun getRespDataEnd() {
                // Closes the dialog opened in getRespDataStart.
                dismissLoading()
            }


        })
    }
}
