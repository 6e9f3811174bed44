package com.pelletra.watch

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.work.Configuration
import com.android.brtc.di.brtcModule
import com.baidu.location.LocationClient
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.igexin.sdk.PushManager
import com.pelletra.baselib.AppConfigProvider
import com.pelletra.baselib.ble.BLEClientManager
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.dialog.DialogManager
import com.pelletra.brtconversation.brtConversationModule
import com.pelletra.common.NettyManager
import com.pelletra.common.utils.ActivityTracker
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.di.funcModule
import com.pelletra.function.manager.CallReminderManager
import com.pelletra.home.di.homeModule
import com.pelletra.login.config.loginModule
import com.pelletra.me.di.meModule
import com.pelletra.network.net.HttpUtils
import com.pelletra.network.net.ServerSetting
import com.pelletra.wechat.di.chatModule
import com.pelletra.watch_dial.di.dialModule
import com.therouter.TheRouter
import com.therouter.setContext
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import unnamed.ProcessMonitorWorker

/**
 * The Application: starts what the screens rely on before the first of them opens (key-value store, HTTP,
 * routes, Koin modules, H5 addresses, chat socket, dialog queue, process watchdog) and, once the user has agreed
 * to the privacy terms, the map, push and share SDKs.
 */
class BaseApp : Application(), Configuration.Provider {

    companion object {
        @JvmStatic
        lateinit var context: Context

        /** The share SDK, started only after the privacy terms are agreed. */
        @JvmStatic
        fun initShare(context: Context) {
            UMConfigure.init(context, "YOUR_UMENG_APPKEY", "official", UMConfigure.DEVICE_TYPE_PHONE, "")
            PlatformConfig.setWeixin(com.pelletra.login.BuildConfig.WXID, "")
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        KVUtil.init(this)
        ActivityTracker.register(this)
        HttpUtils.init(this)
        setContext(this)
        TheRouter.init(this)
        stopKoin()
        startKoin {
            androidContext(this@BaseApp)
            modules(loginModule, homeModule, chatModule, brtConversationModule, brtcModule, meModule, dialModule, funcModule)
        }
        ServiceUrlBuilder.init(
            AppConfigProvider(
                appVersion = CommonUtils.getVerName(this),
                appVersionCode = BuildConfig.VERSION_CODE.toString(),
                brand = Build.BRAND,
                model = Build.MODEL,
                systemVersion = Build.VERSION.RELEASE,
                host = ServerSetting.url(BuildConfig.HOST),
                cdn = ServerSetting.url(BuildConfig.CDN),
                baseH5Url = ServerSetting.url(BuildConfig.H5),
                phoneModel = Build.MODEL,
            )
        )
        NettyManager.initNettyCmdServiceAndParameter(this)
        DialogManager.getInstance().init(this)
        ProcessMonitorWorker.startPeriodicMonitoring(this)
        BLEClientManager.getInstance().init(this)
        CallReminderManager.init(this)
        if (KVUtil.getBoolean("Privacy")) startAgreed()
    }

    /** What starts once the user has agreed to the privacy terms: the map and location SDKs, push and share. */
    fun startAgreed() {
        SDKInitializer.setAgreePrivacy(this, true)
        SDKInitializer.initialize(this)
        SDKInitializer.setCoordType(CoordType.BD09LL)
        LocationClient.setAgreePrivacy(true)
        PushManager.getInstance().preInit(this)
        PushManager.getInstance().initialize(this)
        initShare(this)
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
