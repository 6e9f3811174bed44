package com.pelletra.watch.ui

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.entity.CallPush
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.dialog.WeeklyReportDialog
import com.pelletra.function.dialog.WeeklyReportDialogStatus
import com.pelletra.function.fragment.DeviceFragment
import com.pelletra.function.viewmodel.FuncViewModel
import com.pelletra.home.viewmodel.HomeViewModel
import com.pelletra.login.utils.Jump
import com.pelletra.login.viewmodel.LoginViewModel
import com.pelletra.watch.R
import com.therouter.TheRouter
import com.therouter.router.Autowired
import com.therouter.router.Route
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The five-tab shell: guard (home), messages (chat), device, watch faces and me, on a pager under the bottom
 * bar. Extras: "index" (the tab), "callPush" (an incoming call), "pushMsgType"/"waAcctId" (a tapped push),
 * "pointsUrl" and "weeklyReportUrl" (H5 pages to open). A 401 anywhere ("is_login") signs out.
 */
@Route(path = "app/main")
class MainActivity : BaseActivity() {

    @JvmField
    @Autowired
    var callPush: CallPush? = null

    @JvmField
    @Autowired
    var index: Int = 0

    private val homeViewModel: HomeViewModel by ViewModelLazy(HomeViewModel::class, HomeStoreProvider(this),
        HomeFactoryProvider(this, null, null, this))
    private val loginViewModel: LoginViewModel by ViewModelLazy(LoginViewModel::class, LoginStoreProvider(this),
        LoginFactoryProvider(this, null, null, this))
    private val funcViewModel: FuncViewModel by ViewModelLazy(FuncViewModel::class, FuncStoreProvider(this),
        FuncFactoryProvider(this, null, null, this))
    private val sharedViewModel by lazy(SharedViewModelLambda)
    private val passwordStatus by lazy(PasswordStatusLambda)
    private val loginType by lazy(LoginTypeLambda)
    private val tel by lazy(TelLambda)

    private val viewPager2 by lazy { findViewById<ViewPager2>(R.id.viewPager2) }
    private val bnv by lazy { findViewById<BottomNavigationView>(R.id.bnv) }
    private val tabIds = intArrayOf(R.id.w1, R.id.w2, R.id.w3, R.id.w4, R.id.w5)
    private var lastBack = 0L

    override fun layoutId() = R.layout.activity_main

    /** The page of tab [position]: each tab's fragment joins here as its module comes into the build. */
    private fun tab(position: Int): Fragment = when (position) {
        2 -> DeviceFragment()
        else -> Fragment()
    }

    override fun initView() {
        viewPager2.isUserInputEnabled = false
        viewPager2.offscreenPageLimit = tabIds.size
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabIds.size
            override fun createFragment(position: Int) = tab(position)
        }
        bnv.itemIconTintList = null
        bnv.setOnItemSelectedListener { item ->
            viewPager2.setCurrentItem(tabIds.indexOf(item.itemId), false)
            true
        }
        sharedViewModel.tabIndex.observe(this) { selectTab(it) }
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        selectTab(index)
        handleExtras(intent)
        funcViewModel.getWeeklyReportDialogStatus_2()
        // A sign-in without a password (SMS, WeChat, Alipay) is asked to set one.
        val phone = tel
        if (passwordStatus == 2 && loginType > 0 && !phone.isNullOrEmpty()) {
            openInputAlert(text = "设置登录密码", hint = "请输入登录密码", isChat = true) { password ->
                if (password.isNotEmpty()) loginViewModel.init(phone, password)
            }
        }
    }

    override fun observe() {
        loginViewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                KVUtil.put("passwordStatus", 1)
            }
        })
        // The weekly report of the watches, offered once the server says it is ready (dialogStatus 1).
        funcViewModel.weeklyReportDialogStatus.observe(this, object : BaseStateObserver<WeeklyReportDialogStatus>() {
            override fun getRespSuccess(it: WeeklyReportDialogStatus) {
                if (it.dialogStatus == 1) WeeklyReportDialog.show(this@MainActivity, funcViewModel, it.weeklyReportUrl)
            }
        })
    }

    override fun initTitle() {}
    override fun start() {}

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        TheRouter.inject(this)
        selectTab(index)
        handleExtras(intent)
    }

    private fun selectTab(tab: Int) {
        if (tab in tabIds.indices) {
            bnv.selectedItemId = tabIds[tab]
            viewPager2.setCurrentItem(tab, false)
        }
    }

    private fun handleExtras(intent: Intent?) {
        intent ?: return
        if (intent.getStringExtra("pushMsgType") == "location_locus") {
            TheRouter.build("loca/trajectory").withString("waAcctId", intent.getStringExtra("waAcctId")).navigation(this)
        }
        intent.getStringExtra("pointsUrl")?.let {
            homeViewModel.pointEnterCount()
            openWeb(it)
        }
        intent.getStringExtra("weeklyReportUrl")?.let { openWeb(it) }
    }

    private fun openWeb(url: String) {
        startActivity(WebActivity::class.java, Bundle().apply { putString("url", url) })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event == "is_login") Jump.logout()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val now = SystemClock.elapsedRealtime()
        if (lastBack != 0L && now - lastBack < 2000) {
            super.onBackPressed()
        } else {
            lastBack = now
            toast(getString(R.string.back_application))
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
