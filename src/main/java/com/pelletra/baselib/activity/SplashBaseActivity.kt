/*
 * Drives the ad flow of a splash screen through the AnyThink ad SDK: a splash ad, a reward video
 * for sign-in, and an interstitial. Every outcome is routed into the abstract showAd, whose three
 * flags tell the subclass what happened. The outcomes are a ready ad, a skip, a dismissal, a
 * timeout, a reward, and a rewarded close. The listeners and the subclass share the flags
 * hasShownAd, inForeBackground, needShowSplashAd and effective. initSplashAd arms a 5-second
 * fallback timer before loading. onDestroy cancels that timer and detaches the SDK listeners
 * before calling super.
 */
package com.pelletra.baselib.activity

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATAdRevenueListener
import com.anythink.core.api.ATAdSourceStatusListener
import com.anythink.core.api.ATNativeAdCustomRender
import com.anythink.core.api.ATNativeAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.ATShowConfig
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialExListener
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoExListener
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashExListener
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.uitls.MediationNativeAdUtil
import com.pelletra.baselib.uitls.SDKUtil
import java.util.HashMap

/**
 * Subclasses must implement showAd and call the init or load methods; the inner listener classes
 * read and write this activity's flags directly.
 */
abstract class SplashBaseActivity:BaseActivity() {
    companion object {
        //开屏展示自定义ext
        const val SPLASH_AD_SHOW_CUSTOM_EXT = "splash_ad_show_custom_ext"
        //插屏展示自定义ext
        const val INTERSTITIAL_AD_SHOW_CUSTOM_EXT = "interstitial_ad_show_custom_ext"
        /**
         * These scenario IDs are passed to entryAdScenario for the splash and sign-in ads, and the
         * splash one is also the default of getATShowConfig.
         */
        const val SIGN_AD_SCENARIO = "sign_ad_show_1"
        const val SPLASH_AD_SCENARIO = "splash_ad_show_1"
        const val INTERSTITIAL_AD_SCENARIO = "interstitial_ad_show_1"
    }

    /**
     * Bound to the main looper, so timeoutRunnable and the showAd call it makes run on the UI
     * thread.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * This is the fallback when nothing is on screen after the delay: showAd() with all flags
     * false, the same call the no-ad and dismiss paths make. It is skipped once hasShownAd is
     * true.
     */
    private val timeoutRunnable = Runnable {
        if (!hasShownAd) {
            showAd()
        }
    }


    //开屏广告
    protected var mSplashAd: ATSplashAd? = null
    //插屏广告
    protected var mInterstitialAd: ATInterstitial? = null
    //视频广告
    protected var mRewardVideoAd: ATRewardVideoAd? = null
    //签到自定义视频ext
    var SIGN_AD_SHOW_CUSTOM_EXT = "sign_ad_show_custom_ext"

    /**
     * The timer is cancelled first so a pending runnable cannot call showAd on a destroyed
     * activity. The listeners are cleared so the SDK stops calling back into it. All of this runs
     * before super.onDestroy.
     */
    override fun onDestroy() {
        cancelTimeout()
        mSplashAd?.apply {
            setAdListener(null)
            setAdDownloadListener(null)
            setAdSourceStatusListener(null)
        }
        //如果不再使用视频广告对象，请将以下接口设置为null
        mRewardVideoAd?.apply {
            setAdSourceStatusListener(null)
            setAdDownloadListener(null)
            setAdListener(null)
            setAdMultipleLoadedListener(null)
        }
        //如果不再使用插屏广告对象，请将以下接口设置为null
        mInterstitialAd?.apply {
            setAdSourceStatusListener(null)
            setAdDownloadListener(null)
            setAdListener(null)
            setAdMultipleLoadedListener(null)
        }

        super.onDestroy()
    }

    //是否已处理跳转
    protected var hasHandleJump: Boolean = false

    //是否需要跳转
    protected var needJump: Boolean = false

    //是否后台
    protected var inForeBackground: Boolean = false

    //是否需要展示广告
    protected var needShowSplashAd: Boolean = false

    //是否已展示广告
    protected var hasShownAd: Boolean = false

    //是否有效激励
    private var effective = false
    /**
     * Waits 5000 ms. Each call posts another copy, but removeCallbacks in cancelTimeout removes
     * every pending copy of this runnable.
     */
    private fun startTimeoutTimer() {
        timeoutHandler.postDelayed(timeoutRunnable, 5000)}
    protected fun cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable)}

    /**
     * Only show and close change state. Show sets hasShownAd so a pending timeout does nothing.
     * Close resets it to false, so a timeout still pending after the close would call showAd().
     */
    private val aTInterstitialExListener = object :ATInterstitialExListener{
        override fun onInterstitialAdShow(entity: ATAdInfo) {
            hasShownAd = true
        }

        override fun onInterstitialAdLoaded() {}

        override fun onInterstitialAdLoadFail(adError: AdError) {}

        override fun onInterstitialAdClicked(entity: ATAdInfo) {}

        override fun onInterstitialAdClose(entity: ATAdInfo) {
            hasShownAd = false
        }

        override fun onInterstitialAdVideoStart(entity: ATAdInfo) {}

        override fun onInterstitialAdVideoEnd(entity: ATAdInfo) {}

        override fun onInterstitialAdVideoError(adError: AdError) {}

        override fun onDeeplinkCallback(adInfo: ATAdInfo, isSuccess: Boolean) {}

        override fun onDownloadConfirm(
            context: Context,
            adInfo: ATAdInfo,
            networkConfirmInfo: ATNetworkConfirmInfo
        ) {}

    }


    /**
     * Defaults give the splash pair. For example, getATShowConfig(INTERSTITIAL_AD_SCENARIO,
     * INTERSTITIAL_AD_SHOW_CUSTOM_EXT) builds an interstitial config.
     */
    protected fun getATShowConfig(
        scenarioId: String = SPLASH_AD_SCENARIO,
        showCustomExt: String = SPLASH_AD_SHOW_CUSTOM_EXT
    ): ATShowConfig =  ATShowConfig.Builder().run {
        scenarioId(scenarioId)
        showCustomExt(showCustomExt)
        build()
    }

    /**
     * Callers in this class use four combinations: showAd() for skip, timeout or dismiss;
     * showAd(true) when an ad is ready; showAd(false, true) on reward; and showAd(false, true,
     * true) when a rewarded video closes.
     */
    protected abstract fun showAd(
        showAd: Boolean = false,
        effective: Boolean= false,
        onRewardedVideoAdClosed: Boolean = false
    )


    /**
     * The timer starts before SDK init and loadAd, so the 5 seconds also cover that setup. The
     * 5000 passed to ATSplashAd is the SDK's own fetch timeout. If a cached ad is ready at once,
     * hasShownAd is set and the timer cancelled before showAd(true), so the timeout cannot fire a
     * second showAd.
     */
    protected fun initSplashAd(
        placementId: String = "YOUR_SPLASH_PLACEMENT_ID"
    ) {
        startTimeoutTimer() // 开始超时计时
        SDKUtil.initSDK(this@SplashBaseActivity)
        mSplashAd = ATSplashAd(this@SplashBaseActivity, placementId,
            ATSplashExListenerImpl(), 5000).apply {

            setAdRevenueListener(AdRevenueListenerImpl())
            setNativeAdCustomRender(NativeAdCustomRender(this@SplashBaseActivity))
            setAdSourceStatusListener(ATAdSourceStatusListenerImpl())
            loadAd()
        }

        // 设置场景ID
        mSplashAd?.entryAdScenario(SPLASH_AD_SCENARIO)

        mSplashAd?.apply {
            // 检查开屏广告位状态
            val status = checkAdStatus()
            if (status.isReady) {
                // 广告已准备好，可以显示
                LogUtils.i(TAG, "onDeeplinkCallback---------：SplashAd is ready to show")
                // 立即展示广告
                if (isAdReady) {
                    hasShownAd = true
                    cancelTimeout()
                    showAd(true)
                }
            }
        }
    }

    /**
     * The reward ad is created only on the first call and reused after that. Each call resets the
     * local extra to a map holding "user_id" and starts another load. The !! dereferences rely on
     * the null check just above having assigned the field. With showAd false, or no ad ready yet,
     * nothing is shown here.
     */
    fun initSignAd(
        userId: String,
        showAd: Boolean,
        placementId: String = "YOUR_SIGN_PLACEMENT_ID"
    ) {
        SDKUtil.initSDK(this@SplashBaseActivity)
        if (mRewardVideoAd == null) {
            mRewardVideoAd = ATRewardVideoAd(this@SplashBaseActivity, placementId).apply {
                setAdRevenueListener(AdRevenueListenerImpl())
                setAdListener(ATRewardVideoExListenerImpl())
                setAdSourceStatusListener(ATAdSourceStatusListenerImpl())
                // 设置场景ID
                entryAdScenario(SIGN_AD_SCENARIO)
            }
        }

        // 配置透传参数
        val extras = HashMap<String, Any>().apply {
            put("user_id", userId)
        }
        // This replaces the field's initial value, so from here on it holds the user ID passed in.
        SIGN_AD_SHOW_CUSTOM_EXT = userId
        //设置本地透传参数
        mRewardVideoAd!!.setLocalExtra(extras)
        //开始加载
        mRewardVideoAd!!.load()
        //检查缓存中是否有可用广告（有序列表）
        mRewardVideoAd!!.checkAdStatus()
        //检查缓存中是否有可用广告并返回具体的广告详情信息（ATAdAllStatus为最终返回的实体类）
        mRewardVideoAd!!.checkValidAdCaches()

        if(showAd){
            mRewardVideoAd?.apply {
                if (isAdReady) {
                    showAd(true)
                }
            }

        }

    }

    /**
     * This mirrors initSignAd for interstitials, but initialises the SDK with the application
     * context. It also sets the custom native render and an empty local extra on every call, not
     * only on creation.
     */
    fun loadInterstitialAd(
        showAd: Boolean,
        placementId: String = "YOUR_INTERSTITIAL_PLACEMENT_ID"
    ) {
        SDKUtil.initSDK(applicationContext)
        if (mInterstitialAd == null) {
            mInterstitialAd = ATInterstitial(this@SplashBaseActivity,placementId).apply {
                setAdRevenueListener(AdRevenueListenerImpl())
                setAdListener(aTInterstitialExListener)
                setAdSourceStatusListener(ATAdSourceStatusListenerImpl())
            }
        }

        val extras = HashMap<String, Any>()
        mInterstitialAd!!.setNativeAdCustomRender(NativeAdCustomRender(this@SplashBaseActivity))
        mInterstitialAd!!.setLocalExtra(extras)
        mInterstitialAd!!.load()
        //检查缓存中是否有可用广告（有序列表）
        mInterstitialAd!!.checkAdStatus()
        //检查缓存中是否有可用广告并返回具体的广告详情信息（ATAdAllStatus为最终返回的实体类）
        mInterstitialAd!!.checkValidAdCaches()

        if(showAd){
            mInterstitialAd?.apply {
                if (isAdReady) {
                    showAd(true)
                }
            }

        }

    }


    /**
     * The splash outcomes here reach the subclass only through onAdLoaded and onAdDismiss. Every
     * other callback only logs.
     */
    inner class ATSplashExListenerImpl : ATSplashExListener{
        override fun onDeeplinkCallback(entity: ATAdInfo, isSuccess: Boolean) {
            LogUtils.i( TAG, "onDeeplinkCallback==${entity} isSuccess = $isSuccess");
        }

        override fun onDownloadConfirm(
            context: Context,
            adInfo: ATAdInfo,
            networkConfirmInfo: ATNetworkConfirmInfo
        ) {

        }

        /**
         * Case order matters. If inForeBackground is false, only needShowSplashAd is recorded and
         * nothing is shown. If there is no splash instance or it is not ready, the flow skips with
         * showAd(). Otherwise showAd(true) is called.
         */
        override fun onAdLoaded(isTimeout: Boolean) {
            LogUtils.i(TAG, "onAdLoaded---------isTimeout:$isTimeout")
            if(!inForeBackground){//标志位,后续做处理
                needShowSplashAd = true
                return
            }
            if(mSplashAd == null  || !mSplashAd!!.isAdReady){
                //获取不到开屏广告先跳过
                showAd()
                return
            }
            showAd(true)
        }

        /**
         * Nothing is shown here. The pending timeoutRunnable, or a later onAdLoaded with isTimeout
         * true, carries the flow on.
         */
        override fun onAdLoadTimeout() {
            LogUtils.i(TAG,"onAdLoadTimeout---------")
        }

        override fun onNoAdError(adError: AdError) {
            LogUtils.i(TAG, "onNoAdError---------:${adError.fullErrorInfo}")
        }

        override fun onAdShow(entity: ATAdInfo) {
            LogUtils.i(TAG, "onAdShow---------:${entity}")
        }

        override fun onAdClick(entity: ATAdInfo) {
            LogUtils.i(TAG, "onAdClick---------:${entity}")
        }

        /**
         * Dismissal continues the flow with the same all-false showAd() call used for skips.
         */
        override fun onAdDismiss(entity: ATAdInfo, splashAdExtraInfo: ATSplashAdExtraInfo) {
            LogUtils.i(TAG,"onAdDismiss===:${entity}===========");
            showAd()
        }

    }

    /**
     * Only onReward and onRewardedVideoAdClosed change state or call showAd. Every other callback
     * only logs.
     */
    inner class ATRewardVideoExListenerImpl : ATRewardVideoExListener {
        override fun onDeeplinkCallback(adInfo: ATAdInfo, isSuccess: Boolean) {
            LogUtils.i(TAG, "onDeeplinkCallback:${adInfo}--status:${isSuccess}")

        }

        override fun onDownloadConfirm(
            context: Context?,
            adInfo: ATAdInfo,
            networkConfirmInfo: ATNetworkConfirmInfo?
        ) {
            LogUtils.i(TAG,  "onDownloadConfirm: $adInfo")

        }

        override fun onAgainReward(entity: ATAdInfo) {
            LogUtils.i(TAG,"onAgainReward rewardInfo", entity)

        }

        override fun onAgainRewardFailed(entity: ATAdInfo) {
            LogUtils.i(TAG,"onAgainRewardFailed rewardInfo", entity)

        }

        override fun onRewardedVideoAdLoaded() {
            LogUtils.i(TAG, "onRewardedVideoAdLoaded")

        }

        override fun onRewardedVideoAdFailed(errorCode: AdError) {
            LogUtils.i(TAG,  "onRewardedVideoAdFailed:" + errorCode.fullErrorInfo)

        }

        override fun onRewardedVideoAdPlayStart(entity: ATAdInfo) {
            LogUtils.i(TAG, "onRewardedVideoAdPlayStart")

        }

        override fun onRewardedVideoAdPlayEnd(entity: ATAdInfo) {
            LogUtils.i(TAG, "onRewardedVideoAdPlayEnd")

        }

        override fun onRewardedVideoAdPlayFailed(errorCode: AdError, entity: ATAdInfo) {
            LogUtils.i(TAG,  "onRewardedVideoAdPlayFailed:" + errorCode.fullErrorInfo)

        }

        override fun onRewardedVideoAdAgainPlayStart(entity: ATAdInfo) {
            LogUtils.i(TAG,  "onRewardedVideoAdAgainPlayStart:\n" + entity.toString())

        }

        override fun onRewardedVideoAdAgainPlayEnd(entity: ATAdInfo) {
            LogUtils.i(TAG, "onRewardedVideoAdAgainPlayEnd:\n" + entity.toString())

        }

        override fun onRewardedVideoAdAgainPlayFailed(errorCode: AdError, entity: ATAdInfo?) {
            LogUtils.i(TAG, "onRewardedVideoAdAgainPlayFailed:" + errorCode.fullErrorInfo)

        }

        override fun onRewardedVideoAdAgainPlayClicked(entity: ATAdInfo) {
            LogUtils.i(TAG,  "onRewardedVideoAdAgainPlayClicked: $entity")

        }

        /**
         * Closing counts only if onReward set effective first. In that case the subclass gets
         * showAd(false, true, true) and the flag is cleared so the next close starts fresh. A
         * close without a reward does nothing.
         */
        override fun onRewardedVideoAdClosed(entity: ATAdInfo) {
            LogUtils.i(TAG, "onRewardedVideoAdClosed:\n" + entity.toString())
            if(effective){
                //有效关闭
                showAd(false,true,true)
                effective = false
            }
        }

        override fun onRewardedVideoAdPlayClicked(entity: ATAdInfo) {
            LogUtils.i(TAG, "onRewardedVideoAdPlayClicked:\n" + entity.toString())

        }

        /**
         * A rewarded view therefore reaches showAd twice: once here with (false, true), and again
         * on close with (false, true, true).
         */
        override fun onReward(entity: ATAdInfo) {
            LogUtils.i(TAG, "onReward:\n" + entity.toString())
            effective = true
            showAd(false,true)
        }

        override fun onRewardFailed(entity: ATAdInfo) {
            LogUtils.i(TAG,"onRewardFailed rewardInfo", entity)

        }
    }

    /**
     * The revenue callback is wired to all three ad types but only logs the ad info.
     */
    inner class AdRevenueListenerImpl : ATAdRevenueListener {
        override fun onAdRevenuePaid(adInfo: ATAdInfo) {
            LogUtils.i("onAdRevenuePaid: $adInfo")
        }
    }

    /**
     * Each bidding and loading stage of every ad source is logged. The error detail is logged only
     * when the SDK supplies a non-null AdError.
     */
    inner class ATAdSourceStatusListenerImpl : ATAdSourceStatusListener {
        override fun onAdSourceBiddingAttempt(adInfo: ATAdInfo) {
            LogUtils.i(TAG, "onAdSourceBiddingAttempt: $adInfo")
        }

        override fun onAdSourceBiddingFilled(adInfo: ATAdInfo) {
            LogUtils.i(TAG,  "onAdSourceBiddingFilled: $adInfo")
        }

        override fun onAdSourceBiddingFail(adInfo: ATAdInfo, adError: AdError?) {
            LogUtils.i(TAG,  "onAdSourceBiddingFail Info: $adInfo")
            adError?.let {
                LogUtils.i(TAG,  "onAdSourceBiddingFail error: ${adError.fullErrorInfo}")
            }

        }

        override fun onAdSourceAttempt(adInfo: ATAdInfo) {
            LogUtils.i(TAG, "onAdSourceAttempt: $adInfo")
        }

        override fun onAdSourceLoadFilled(adInfo: ATAdInfo) {
            LogUtils.i(TAG,  "onAdSourceLoadFilled: $adInfo")
        }

        override fun onAdSourceLoadFail(adInfo: ATAdInfo, adError: AdError?) {
            LogUtils.i(TAG,  "onAdSourceLoadFail Info: $adInfo")
            LogUtils.i(TAG,  "onAdSourceLoadFail error: ${adError?.fullErrorInfo}")
        }
    }

    /**
     * Holds the application context taken from the given context. The SDK gets its view from
     * MediationNativeAdUtil, built with that context, the native ad, its info and false.
     */
    inner class NativeAdCustomRender(context: Context) : ATNativeAdCustomRender {
        private val context: Context = context.applicationContext
        override fun getMediationViewFromNativeAd(
            mixNativeAd: ATNativeAdInfo,
            atAdInfo: ATAdInfo
        ): View {
            val viewFromNativeAd = MediationNativeAdUtil.getViewFromNativeAd(
                this.context,
                mixNativeAd,
                atAdInfo,
                false
            )
            return viewFromNativeAd
        }
    }

}
