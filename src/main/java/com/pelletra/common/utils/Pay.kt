package com.pelletra.common.utils

import android.app.Activity
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.json.JSONException
import org.json.JSONObject

/**
 * Hands an order from the server to the WeChat or Alipay SDK. Success is only what the SDK
 * reports: WeChat's result comes back through WXPayEntryActivity, Alipay's through [aliPay].
 */
object Pay {
    private const val TAG = "Pay"

    /** [payInfo] is the server's JSON of WeChat APP-pay parameters (appid, partnerid, prepayid, package, noncestr, timestamp, sign). */
    fun wechatPay(activity: Activity, api: IWXAPI, payInfo: String) {
        val o = try {
            JSONObject(payInfo)
        } catch (e: JSONException) {
            Log.e(TAG, "wechatPay: bad payInfo", e)
            return
        }
        // The first non-empty value among the keys, so lowercase and camelCase server fields both
        // work; none gives null.
        fun s(vararg keys: String) = keys.map { o.optString(it) }.firstOrNull { it.isNotEmpty() }
        val req = PayReq().apply {
            appId = s("appid", "appId")
            partnerId = s("partnerid", "partnerId")
            prepayId = s("prepayid", "prepayId")
            packageValue = s("package", "packageValue")
            nonceStr = s("noncestr", "nonceStr")
            timeStamp = s("timestamp", "timeStamp")
            sign = s("sign", "paySign")
        }
        // A refused request is only logged; the caller is not told.
        if (!api.sendReq(req)) Log.w(TAG, "wechatPay: WeChat did not take the request (${activity.localClassName})")
    }

    /** Runs Alipay's PayTask off the main thread; [onSuccess] runs on the main thread only for resultStatus 9000. */
    fun aliPay(activity: Activity, payInfo: String, onSuccess: () -> Unit) {
        // payV2 blocks until the Alipay screen returns, so it runs on its own thread.
        Thread {
            val result = try {
                // true asks the SDK to show its loading indicator.
                PayTask(activity).payV2(payInfo, true)
            } catch (e: Exception) {
                Log.e(TAG, "aliPay failed", e)
                null
            }
            Log.d(TAG, "aliPay result: $result")
            // Any other status, or a call that threw, ends without a callback.
            if (result?.get("resultStatus") == "9000") activity.runOnUiThread(onSuccess)
        }.start()
    }
}
