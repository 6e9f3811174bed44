package com.pelletra.watch.ui

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.android.brtc.data.RtcClientData
import com.android.brtc.util.RtcCallUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.entity.CallPush
import com.pelletra.baselib.entity.MemesList
import com.pelletra.baselib.netty.service.GroupFileDownloadEvent
import com.pelletra.baselib.netty.service.RtosAudioReceiveIpcService
import com.pelletra.baselib.netty.service.RtosAudioSendIpcService
import com.pelletra.baselib.netty.service.RtosFileDownloadIpcService
import com.pelletra.baselib.netty.service.RtosTextReceiveIpcService
import com.pelletra.common.NettyManager
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.common.utils.KVUtil
import com.pelletra.home.ui.fragment.HomeFragment
import com.pelletra.function.dialog.WeeklyReportDialog
import com.pelletra.function.dialog.WeeklyReportDialogStatus
import com.pelletra.function.fragment.DeviceFragment
import com.pelletra.function.viewmodel.FuncViewModel
import com.pelletra.home.viewmodel.HomeViewModel
import com.pelletra.login.utils.Jump
import com.pelletra.login.viewmodel.LoginViewModel
import com.pelletra.me.ui.fragment.MeFragment
import com.pelletra.watch.R
import com.pelletra.watch.utils.ImageBatchDownloader
import com.pelletra.watch_dial.fragment.RecommendFragment
import com.pelletra.wechat.ui.fragment.ConversationFragment
import com.pelletra.wechat.viewmodel.ChatViewModel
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
    private val chatViewModel: ChatViewModel by ViewModelLazy(ChatViewModel::class, ChatStoreProvider(this),
        ChatFactoryProvider(this, null, null, this))
    private val funcViewModel: FuncViewModel by ViewModelLazy(FuncViewModel::class, FuncStoreProvider(this),
        FuncFactoryProvider(this, null, null, this))
    private val sharedViewModel by lazy(SharedViewModelLambda)
    private val rtosChatModel by lazy(RtosChatModelLambda)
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
        0 -> HomeFragment().apply { setViewModel(sharedViewModel) }
        1 -> ConversationFragment()
        2 -> DeviceFragment()
        3 -> RecommendFragment()
        4 -> MeFragment()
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
        storeChatMessages()
    }

    override fun initData() {
        selectTab(index)
        handleExtras(intent)
        // the shell receives the chat socket's messages and calls: a signed-in user's socket is up while it runs
        NettyManager.checkNettyState()
        chatViewModel.getMemes_2()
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
        chatViewModel.memes.observe(this, object : BaseStateObserver<MemesList>() {
            override fun getRespSuccess(it: MemesList) {
                ImageBatchDownloader.downloadImagesToCategories(this@MainActivity, it)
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
        // A tapped call push opens its call screen once (the injected field outlives its intent).
        callPush?.let { callPush = null; onCallPush(it) }
        // MapRateActivity comes back with rateFresh=1 after saving a rate: the home tab then keeps the
        // trajectory switch that screen stored instead of reloading it.
        HomeFragment.rateFresh = intent.getIntExtra("rateFresh", 0)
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

    /** An incoming call (from the push or the chat socket) rings on the call screen; hang-ups and timeouts name no call. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallPush(push: CallPush) {
        if (push.imId.isNullOrEmpty() || push.whetherItTimesOut == true) return
        RtcCallUtils.callPermission(this, this, RtcClientData().also {
            it.mUserId = KVUtil.getString("userId")
            it.calledUserId = push.fromUserId
            it.mUserName = push.username
            it.mRtmpUrl = push.avatar
            it.imId = push.imId
            it.callType = push.callType?.toString()
        }, false, push.platform)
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

    /**
     * The chat socket's messages go into the chat history as they pass: each sent or received one is stored
     * (the open chat page shows it from there), and an acknowledgement marks the stored one as sent.
     */
    private fun storeChatMessages() {
        RtosTextReceiveIpcService.s2cAddTextListObserve(this) { rtosChatModel.insert(it, it.receiverID) }
        RtosAudioReceiveIpcService.s2cAddVoiceListObserve(this) { rtosChatModel.insert(it, it.receiverID) }
        RtosAudioSendIpcService.s2cUpdateVoiceListObserve(this) { ack -> ack.msgID?.let { rtosChatModel.getMessagesByMsgID(it) } }
        RtosTextReceiveIpcService.s2cAddGroupTextListForever(storeGroupMessage)
        RtosAudioReceiveIpcService.s2cAddGroupVoiceListForever(storeGroupMessage)
        RtosAudioSendIpcService.s2cUpdateGroupVoiceListForever(groupMessageSent)
        RtosFileDownloadIpcService.s2cUpdateGroupFilePathForever(groupFileDownloaded)
    }

    private val storeGroupMessage = Observer<GroupChatRecordBean> { rtosChatModel.insertGroup(it, it.receiverID) }
    private val groupMessageSent = Observer<GroupChatRecordBean> { ack ->
        ack.msgID?.let { rtosChatModel.updateGroupMsgSendState(it, ack.lastObject) }
    }
    private val groupFileDownloaded = Observer<GroupFileDownloadEvent> { file ->
        file.msgID?.let { rtosChatModel.updateGroupLastObject(it, file.localPath) }
    }

    override fun onDestroy() {
        RtosTextReceiveIpcService.s2cRemoveGroupTextObserve(storeGroupMessage)
        RtosAudioReceiveIpcService.s2cRemoveGroupVoiceObserve(storeGroupMessage)
        RtosAudioSendIpcService.s2cUpdateRemoveGroupVoiceObserve(groupMessageSent)
        RtosFileDownloadIpcService.s2cRemoveGroupFilePathObserve(groupFileDownloaded)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
