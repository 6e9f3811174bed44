/*
 * Holds the fields of one push payload and reports which event key it carries. getBrtcPush checks
 * the six android_im_* fields in a fixed order and returns the name of the first non-empty one. If
 * none is set, it falls back to androidPush, or to an empty string.
 */
package com.pelletra.baselib.entity

data class GTPush(
    var androidPush: String?,
    val title: String,
    val content: String,
    val waAcctId: String? = null,
    val roomId: String?,
    val token: String?,
    val appId: String?,
    val username: String?,
    val fromUserId: String?,
    val avatar: String?,
    val imId: String?,
    val callType: Int?,
    val model: Int?,
    val platform: Int = 1,
    val pointsUrl: String?,
    val weeklyReportUrl: String? = null,
    val android_im_answer_push:String?,  // 目标用户点击通话
    val android_im_reject_push:String?,  // 目标用户点击拒绝通话
    val android_im_call_push:String?,
    val android_im_timeout_push:String?, //目标用户长时未接听
    val android_im_hangup_push:String?,  // 己方或目标用户挂断通话
    val android_im_cancel_push:String?, // 发起方取消拨打
) {
    // The first non-empty call event key wins; otherwise falls back to androidPush.
    fun getBrtcPush() : String {
        // Only the field name is returned, never its value. If both the answer and reject fields
        // are set, "android_im_answer_push" wins.
        return when {
            // isNullOrEmpty treats "" like null, so an empty field is skipped.
            !android_im_answer_push.isNullOrEmpty() -> {
                "android_im_answer_push"
            }

            !android_im_reject_push.isNullOrEmpty() -> {
                "android_im_reject_push"
            }

            !android_im_call_push.isNullOrEmpty() -> {
                "android_im_call_push"
            }

            !android_im_timeout_push.isNullOrEmpty() -> {
                "android_im_timeout_push"
            }

            !android_im_hangup_push.isNullOrEmpty() -> {
                "android_im_hangup_push"
            }

            !android_im_cancel_push.isNullOrEmpty() -> {
                "android_im_cancel_push"
            }

            else -> {
                // Every key is unset and androidPush is null here, so the result is "" and the
                // return type stays non-null.
                androidPush ?:""
            }
        }

    }
}
