/*
 * Lazily created singleton that initializes and starts the TTAdSdk ad SDK with a fixed
 * configuration. Callers get the holder from get and call doInit with a Context before using the
 * SDK. After that, getTTAdManager gives access to the SDK's manager.
 */
package com.pelletra.common.utils

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import kotlin.LazyThreadSafetyMode

class TTAdManagerHolder private constructor(){

    companion object {
        /**
         * SYNCHRONIZED creates exactly one instance even when several threads call get for the
         * first time at once.
         */
        private val instance: TTAdManagerHolder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TTAdManagerHolder()
        }

        @JvmStatic
        fun get(): TTAdManagerHolder {
            return instance
        }

        @JvmStatic
        fun getTTAdManager(): TTAdManager {
            return TTAdSdk.getAdManager()
        }
    }


    fun doInit(context: Context) {
        TTAdSdk.init(context, buildConfig("YOUR_AD_APP_ID"))
        // The success and fail bodies are empty, so start's result code and message are not acted
        // on.
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {

            }

            override fun fail(code: Int, msg: String) {

            }
        })
    }

    private fun buildConfig(appId: String): TTAdConfig {
        return TTAdConfig.Builder()
            .appId(appId)
            .appName("示例应用")
            .paid(true)//是否为付费用户
            .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .allowShowNotify(true) //是否允许sdk展示通知栏提示,若设置为false则会导致通知栏不显示下载进度
            .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
            .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI) //允许直接下载的网络状态集合
            .supportMultiProcess(false) //是否支持多进程
            .build()
    }

}
