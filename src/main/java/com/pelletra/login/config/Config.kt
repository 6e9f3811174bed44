/*
 * Configures a phone number authentication page through PhoneNumberAuthHelper. configAuthPage
 * first installs a click listener that reacts to the SDK's event codes. It then replaces any
 * registered custom layouts with one that resizes a background image and offers a switch to the
 * regular login route, and finally sets the full UI config. updateScreenSize computes the screen
 * size in dp before the UI config is built, because the privacy alert takes three quarters of that
 * width and half of that height. The package name is read once in the init block and passed to the
 * UI config.
 */
package com.pelletra.login.config

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.pelletra.baselib.uitls.Font
import com.pelletra.common.utils.DensityUtils
import com.pelletra.login.R
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.nirvana.tools.core.AppUtils
import com.therouter.TheRouter
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the activity and helper it configures; every path that closes the page through this class
 * also finishes mActivity.
 */
open class Config
/**
 * 构造函数
 */(
    val mActivity: Activity,
    val mAuthHelper: PhoneNumberAuthHelper
) {

    // Tag for every click-event log line.
    private val TAG = "CustomXmlConfig"
    // Set in dp by updateScreenSize, with width and height swapped for a 90 or 270 degree
    // rotation; both stay 0 until configAuthPage runs.
    var mScreenWidthDp = 0
    var mScreenHeightDp = 0

    val mPackageName:String
    // Application context of mActivity, used for the toast, colours, fonts and density
    // conversions.
    var mContext: Context = mActivity.applicationContext

    fun configAuthPage() {
        // Each SDK click event arrives here with a code and an optional JSON string. The JSON is
        // parsed once up front so that each branch can read isChecked, name or url.
        mAuthHelper.setUIClickListener(AuthUIControlClickListener { code, _, jsonString ->
            /*获取点击的原生参数*/
            val obj: JSONObject?
            obj = try {
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject(jsonString)
                } else {
                    null
                }
            } catch (e: JSONException) {
                // Malformed JSON becomes an empty object, so the opt calls below return false or
                // an empty string instead of throwing.
                JSONObject()
            }
            when (code) {
                "700000" -> {
                    Log.e(TAG, "点击了授权页默认返回按钮")
                    // The page is closed in the SDK and then the host activity is finished, so the
                    // user leaves the authentication flow entirely.
                    mAuthHelper.quitLoginPage()
                    mActivity.finish()
                }
                "700001" -> Log.e(TAG, "点击了授权页默认切换其他登录方式")
                "700002" -> {
                    // The toast appears only when the payload reports the privacy box as
                    // unchecked.
                    if (!obj!!.optBoolean("isChecked")) {
                        Toast.makeText(mContext, R.string.custom_toast, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                "700003" -> Log.e(
                    TAG,
                    "checkbox状态变为" + obj!!.optBoolean("isChecked")
                )
                "700004" -> Log.e(
                    TAG, "点击协议，name: "
                            + obj!!.optString("name") + ", url: " + obj.optString("url")
                )
                "700010" -> {
                    Log.e(
                        TAG,
                        "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制"
                    )
                    /*在已经调用userControlAuthPageCancel接口之后，
                                                                点击左上角返回按钮,SDK不会触发关闭授权页逻辑，会触发onClick回调，由用户自己控制如何关闭授权页(调用quitLoginPage接口关闭authActivity)
                                                            */
                    mAuthHelper.quitLoginPage()
                    // 700010 and 700011 end with the same two calls as 700000, so all three back
                    // paths leave the page and the activity in the same state.
                    mActivity.finish()
                }
                "700011" -> {
                    Log.e(
                        TAG,
                        "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制"
                    )
                    /*在已经调用userControlAuthPageCancel接口之后，
                                                                点击物理返回键,SDK不会触发关闭授权页逻辑，会触发onClick回调，由用户自己控制如何关闭授权页(调用quitLoginPage接口关闭authActivity)
                                                            */
                    mAuthHelper.quitLoginPage()
                    mActivity.finish()
                }
            }
        })

        // Clears any custom views and XML layouts registered earlier, including the privacy ones,
        // so that a repeated configAuthPage starts from only the layout added below.
        mAuthHelper.removeAuthRegisterXmlConfig()
        mAuthHelper.removeAuthRegisterViewConfig()

        mAuthHelper.removePrivacyAuthRegisterViewConfig()
        mAuthHelper.removePrivacyRegisterXmlConfig()
        val authPageScreenOrientation: Int
        // On API 26 exactly, the page follows the orientation of the activity behind it. On every
        // other level it is held in portrait with sensor flipping. updateScreenSize resolves
        // BEHIND to the activity's requested orientation.
        authPageScreenOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // Read once before the layout callback, which captures this value to size the background.
        val smallestScreenWidthDp = mActivity.getResources().getConfiguration().smallestScreenWidthDp
//自定义控件
        mAuthHelper.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.activity_single_login,
                    object : AbstractPnsViewDelegate() {
                        override fun onViewCreated(view: View) {
                            val bgView = view.findViewById<ImageView>(R.id.iv_bg)
                            // With smallestScreenWidthDp 720 the factor is 720 / 360 = 2, so the
                            // image gets twice the height that dp2px returns for 360 dp. At 360 it
                            // gets exactly that height, and the result is truncated to Int.
                            val layoutParams = bgView.layoutParams
                            // The background height scales with the smallest screen width,
                            // relative to a 360 dp baseline.
                            layoutParams.height = (smallestScreenWidthDp / 360f * DensityUtils.dp2px(
                                mActivity,
                                360f
                            )).toInt()
                            // Assigning the params back makes the view request a new layout with
                            // the changed height.
                            bgView.layoutParams = layoutParams
                            val findViewById: View = findViewById(
                                R.id.tv_switch
                            )
                            // The switch button opens the login/login route before closing the SDK
                            // page and finishing this activity, so the user lands on the other
                            // login screen instead of coming back here.
                            findViewById.setOnClickListener {
                                TheRouter.build("login/login").navigation()
                                mAuthHelper.quitLoginPage()
                                mActivity.finish()
                            }

                        }
                    })
                .build()
        )
        // Must run before the next two lines, which read the dp sizes it sets.
        updateScreenSize(authPageScreenOrientation)
        // With a 400 by 800 dp portrait screen the privacy alert is 300 wide and 400 high, both
        // truncated to Int. These sizes, the fixed offsets for the number, button and privacy
        // text, and mPackageName then go to the SDK in one builder.
        val dialogHeight = (mScreenHeightDp / 2f).toInt()
        val dialogWidth = (mScreenWidthDp * 3 / 4f).toInt()
// 构建自定义授权页配置并设置
        mAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setVendorPrivacyPrefix("《") //协议前缀符号
                .setVendorPrivacySuffix("》") //协议后缀符号
                .setAppPrivacyOne("《用户协议》", "http://www.host.example/h5/agreement_service.html")
                .setAppPrivacyTwo("《隐私政策》", "http://www.host.example/h5/agreement_privacy.html") //自定义协议名称;  参数一：协议名称    参数二：协议超链接
                .setPrivacyOperatorColor(mContext.resources.getColor(com.pelletra.baselib.R.color._ff911b))
                .setPrivacyOneColor(mContext.resources.getColor((com.pelletra.baselib.R.color._ff911b)))
                .setPrivacyTwoColor(mContext.resources.getColor((com.pelletra.baselib.R.color._ff911b)))
                .setProtocolTypeface(Font.getNumberMediumTypeface(mContext))
                .setPrivacyMargin(55)
                .setPrivacyTextSize(12)
                .setLogBtnToastHidden(true)
                .setCheckboxHidden(false)
                .setPrivacyBefore("已阅读并同意以下") //同意前
                .setCheckedImgPath("login_selected") //同意框选中
                .setUncheckedImgPath("login_not_selected") //同意框未选中
                .setPrivacyOffsetY_B(56) //隐私条款相对于授权页面底部的偏移
                .setNavHidden(true) //标题栏不可用
                .setLogoHidden(true) //logo不可用
                .setSloganHidden(true) //slogan不可用
                .setSwitchAccHidden(true)
                .setPrivacyState(false) //协议按钮默认状态
                .setLightColor(true) ////设置状态栏文字颜色
                .setStatusBarColor(Color.TRANSPARENT) //状态栏颜色透明
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setWebNavTextSizeDp(20) //网页字体
                .setNumberSizeDp(31)
                .setNumberTypeface(Font.getNumberBoldTypeface(mContext))
                .setNumberColor(Color.BLACK)
                .setScreenOrientation(authPageScreenOrientation)
                .setPrivacyAlertIsNeedShow(true)
                .setPrivacyAlertIsNeedAutoLogin(true)
                .setPrivacyAlertMaskIsNeedShow(true)
                .setPrivacyAlertAlignment(Gravity.CENTER)
                .setPrivacyAlertBackgroundColor(Color.WHITE)
                .setPrivacyAlertOneColor(Color.BLUE)
                .setPrivacyAlertTwoColor(Color.BLACK)
                .setPrivacyAlertThreeColor(Color.GRAY)
                .setPrivacyAlertOperatorColor(Color.BLACK)
                .setPrivacyAlertWidth(dialogWidth)
                .setPrivacyAlertHeight(dialogHeight)
                .setPrivacyAlertCornerRadiusArray(intArrayOf(10, 10, 10, 10))
                .setPrivacyAlertTitleTextSize(15)
                .setPrivacyAlertTitleColor(Color.BLACK)
                .setPrivacyAlertContentTextSize(12)
                .setPrivacyAlertContentColor(Color.GREEN)
                .setPrivacyAlertContentBaseColor(Color.GRAY)
                .setPrivacyAlertContentHorizontalMargin(40)
                .setPrivacyAlertContentAlignment(Gravity.CENTER)
                .setPrivacyAlertContentVerticalMargin(30)
                .setPrivacyAlertBtnTextColor(Color.WHITE)
                .setPrivacyAlertBtnTextColorPath("privacy_alert_btn_color")
                .setPrivacyAlertEntryAnimation("in_activity")
                .setLogBtnText("本机号码一键登录")
                .setNumFieldOffsetY(325)
                .setLogBtnTextColor(mContext.resources.getColor(com.pelletra.baselib.R.color._fefefe))
                .setLogBtnTextSizeDp(17)
                .setLogBtnMarginLeftAndRight(28)
                .setLogBtnTypeface(Font.getNumberMediumTypeface(mContext))
                .setLogBtnBackgroundPath("login_btn_bg")
                .setLogBtnOffsetY(420)
                .setLogBtnHeight(52)
                .setProtocolAction("com.pelletra.protocolWeb")
                .setPackageName(mPackageName)
                .create()
        )
    }

    // Converts the device pixel size to dp and stores it in mScreenWidthDp and mScreenHeightDp,
    // swapping the two when the effective rotation is 90 or 270 degrees.
    private fun updateScreenSize(authPageScreenOrientation: Int) {
        val height: Int =
            DensityUtils.px2dp(mContext, DensityUtils.deviceHeight(mContext)) //Sdk内部适配获取设备高度像素并转换为dp
        val width: Int =
            DensityUtils.px2dp(mContext, DensityUtils.deviceWidth(mContext)) //Sdk内部适配获取设备宽度像素并转换为dp
        // The current display rotation is the fallback when the orientation is neither a fixed
        // landscape nor a fixed portrait value.
        var rotation = mActivity.windowManager.defaultDisplay.rotation
        var screenOrientation = authPageScreenOrientation
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            // BEHIND carries no direction of its own, so the activity's requested orientation is
            // checked instead.
            screenOrientation = mActivity.getRequestedOrientation()
        }
        // 固定横屏或竖屏时按对应方向计算，否则沿用当前屏幕旋转角度
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        ) {
            // Any fixed landscape value is treated as a 90 degree rotation, so width and height
            // get swapped below.
            rotation = Surface.ROTATION_90
        } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        ) {
            // Fixed portrait maps to ROTATION_180, which shares the unswapped branch with
            // ROTATION_0.
            rotation = Surface.ROTATION_180
        }
        // For example, a width of 360 dp and a height of 780 dp are stored as is at 0 or 180
        // degrees, and as 780 wide by 360 high at 90 or 270. Any other rotation value leaves both
        // fields unchanged.
        when (rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                mScreenWidthDp = width
                mScreenHeightDp = height
            }
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                mScreenWidthDp = height
                mScreenHeightDp = width
            }
            else -> {
            }
        }
    }

    init {
        // This block runs after the property initializers above, so mPackageName is set before any
        // caller can reach configAuthPage and its setPackageName call.
        mPackageName = AppUtils.getPackageName(mActivity)
    }
}
