/*
 * Runs the launch screen: with stored consent it asks LoginViewModel for the ad switch, otherwise
 * it shows a consent dialog. observe() turns the switch response into loading a splash ad or
 * navigating straight on. Navigation goes through startActivity, which sends first-run users to
 * the guide and others, after a delay, to the main or login route. showAd and onPause/onResume
 * share the needJump and hasHandleJump flags, so the post-ad jump happens once and only in the
 * foreground.
 */
package com.pelletra.watch.ui


import com.therouter.router.Route
import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.view.WindowManager
import android.widget.FrameLayout
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.SplashBaseActivity
import com.pelletra.baselib.entity.PushShowOrClick
import com.pelletra.baselib.ui.dialog.DialogApply
import com.pelletra.common.utils.KVUtil
import com.pelletra.home.viewmodel.HomeViewModel
import com.pelletra.login.entity.AdvertisedSwitch
import com.pelletra.login.viewmodel.LoginViewModel
import com.pelletra.watch.BaseApp
import com.pelletra.watch.ExactAlarm
import com.pelletra.watch.R
import com.baidu.location.LocationClient
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.igexin.sdk.PushManager
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@SuppressLint("CustomSplashScreen")
@Route(path = "app/splash")
class SplashActivity : SplashBaseActivity() {

    /**
     * The lazy flags are read from storage once, on first access, and are not refreshed by later
     * writes.
     */
    private val isGuide by lazy {
        KVUtil.getBoolean("is_guide")
    }
    private val isLogin by lazy {
        KVUtil.getBoolean("is_login")
    }
    /**
     * Set only by a location_locus push; forwarded to the main route only when logged in,
     * otherwise they stay null.
     */
    private var pushMsgType: String? = null
    private var waAcctId: String? = null
    private val isPrivacy by lazy {
        KVUtil.getBoolean("Privacy")
    }
    private val viewModel by viewModel<LoginViewModel>()
    /**
     * Read when the activity object is constructed, not lazily.
     */
    private val userid: String? = KVUtil.getString("userId")
    private val homeModel by viewModel<HomeViewModel>()
    private val flContent by lazy {
        findViewById<FrameLayout>(R.id.fl_content)
    }

    override fun initTitle() {
    }

    override fun layoutId(): Int {
        // The cutout mode is set on the window before the layout is inflated; below API 28 the
        // window keeps its default.
        val lp = window.attributes //获取window的属性
        // 让应用主题内容占用刘海屏、水滴屏的耳朵去区域
        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES需要API 28
        if (Build.VERSION.SDK_INT >= 28) {
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES //设置页面全屏显示
            window.attributes = lp
        }
        return R.layout.activity_splash
    }


    override fun initData() {
        try {
            // A missing user id is sent as an empty string; any exception is printed and
            // swallowed, so launch continues.
            if (userid == null) {
                viewModel.start("")
            } else {
                viewModel.start(userid)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun start() {
    }

    override fun initView() {
        // With stored consent, the ad config request starts here and its result drives navigation
        // in observe(). Accepting the dialog initialises the SDKs and navigates without requesting
        // ads; declining closes the activity.
        if (isPrivacy) {
            ExactAlarm.checkAndScheduleAlarm(applicationContext)
            viewModel.advertisedConfig()
        } else {
            DialogApply(this, {
                KVUtil.put("Privacy", true)
                initMap()
                startActivity()
            }, {
                this.finish()
            }
            ).show()
        }

    }

    override fun pushToShowOrClick(msg: PushShowOrClick) {
        // Only these three push kinds are counted: type 0 as shown, type 1 as clicked, any other
        // type ignored.
        val set = setOf(
            "location_locus",
            "battery_low",
            "bind_remind"
        )
        if (set.contains(msg.androidPush)) {
            when (msg.type) {
                0 -> {
                    homeModel.statisticsShowCount(msg.androidPush!!)
                }
                1 -> {
                    homeModel.statisticsClickCount(msg.androidPush!!)
                }
            }
        }
        if (msg.androidPush == "location_locus") {
            pushMsgType = "location_locus"
            waAcctId = msg.waAcctId
        }
    }

    /**
     * showAd(true) shows the loaded ad in flContent only if it is ready, cancelling the timeout.
     * showAd(false) jumps at most once, with no delay. If needJump is false, as after onPause, the
     * first call only sets needJump and the jump waits for the next call, such as the one onResume
     * makes.
     */
    override fun showAd(showAd: Boolean, effective: Boolean, onRewardedVideoAdClosed: Boolean) {
        if (showAd){
            if (mSplashAd != null && mSplashAd!!.isAdReady) {
                hasShownAd =true
                cancelTimeout()
                mSplashAd!!.show(
                    this@SplashActivity,
                    flContent,
                    null,
                    getATShowConfig()
                )
            }
        }else{
            if (!showAd) {
                if (!needJump) {
                    needJump = true
                    return
                }
                if (!hasHandleJump) {
                    hasHandleJump = true
                    startActivity(0)
                }
            }
        }
    }

    override fun observe() {
        viewModel.advertisedSwitch.observe(this, object :
            BaseStateObserver<AdvertisedSwitch>() {
            // Only advertisedSwitch == 1 with an "open_screen" entry loads the splash ad, whose
            // callbacks or timeout then navigate; anything else navigates at once.
            override fun getRespSuccess(it: AdvertisedSwitch) {
                var isStartAd = false
                if (it.advertisedSwitch != null && it.advertisedSwitch==1) {
                   if(it.list?.any {it1 ->
                           it1.code=="open_screen"
                       } == true){
                       isStartAd=true
                       // On the test server a fixed id is passed to initSplashAd; otherwise the
                       // base default is used.
                       if (ServiceUrlBuilder.isTestServer()){
                           initSplashAd("b68ce49cf6185f")
                       }else{
                           initSplashAd()
                       }
                    }
                }
                if (!isStartAd){
                    startActivity()
                }
            }

            // Errors and failures also navigate, so a failed config request never strands the user
            // here.
            override fun getRespError() {
                startActivity()
            }

            override fun getRespFailed(msg: String) {
                startActivity()
            }
        })
    }

    private fun startMain(delay:Long = 3500){
        // Runs after delay ms (3500 by default, 0 after an ad) on a Handler of the current thread;
        // finish() follows either route.
        Handler().postDelayed({
            if (isLogin) {
                // 只有在已登录时才传递 pushMsgType 参数
                TheRouter.build("app/main")
                    .withString("pushMsgType", pushMsgType)
                    .withString("waAcctId", waAcctId)
                    .navigation()
            } else {
                TheRouter.build("login/password")
                    .navigation()
            }
                finish()


        },delay)
    }

    private fun startActivity(delay:Long=3500) {
        // The guide route ignores delay and opens immediately.
        if (!isGuide) {
            // 进入引导页
            TheRouter.build("app/guide").navigation()
            finish()
        } else {
            // 进入主页
            startMain(delay)
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing needJump while paused makes a background showAd(false) only set the flag
        // instead of navigating.
        inForeBackground = false
        needJump = false
    }

    override fun onResume() {
        super.onResume()
        inForeBackground = true
        // A close deferred while paused left needJump true, so the jump happens now; needJump is
        // then set so the next close navigates directly.
        if (needJump) {
            showAd(false)
        }
        needJump = true
        if (needShowSplashAd) {
            needShowSplashAd = false
            showAd(true)
        }
    }

    override fun onDestroy() {
        // Removes ad views from the container before base teardown.
        flContent.removeAllViews()
        super.onDestroy()
    }


    private fun initMap() {
        // Privacy agreement is set on the map and location SDKs before they initialise; push,
        // alarm and share setup follow.
        SDKInitializer.setAgreePrivacy(BaseApp.context, true)
        SDKInitializer.initialize(BaseApp.context)
        SDKInitializer.setCoordType(CoordType.BD09LL)
        LocationClient.setAgreePrivacy(true)
        PushManager.getInstance().preInit(this)
        PushManager.getInstance().initialize(this)
        ExactAlarm.checkAndScheduleAlarm(applicationContext)
        BaseApp.initShare(applicationContext)
    }

}
