/*
 * Receives callbacks from the com.igexin push SDK and turns each pass-through payload into app
 * events. onReceiveMessageData decodes the payload, parses it into GTPush with fastjson, and
 * dispatches first on androidPush and then on getBrtcPush. Most branches post an object or string
 * to the default EventBus. A background incoming call without the background-start permission, and
 * any unmatched kind, show a system notification instead. Any exception is caught and logged, so a
 * bad payload drops the message. The other callbacks only log the client id or do nothing.
 */
package com.pelletra.watch.service

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSON
import com.android.brtc.data.RtcClientData
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.entity.CallPush
import com.pelletra.baselib.entity.GTPush
import com.pelletra.baselib.entity.ModelSwitch
import com.pelletra.baselib.entity.SettingMessage
import com.pelletra.baselib.uitls.NotificationUtils
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.tencent.qcloud.tuicore.permission.PermissionRequester
import com.tencent.qcloud.tuikit.tuicallkit.utils.DeviceUtils
import org.greenrobot.eventbus.EventBus
import kotlin.random.Random

class GTService : GTIntentService(){
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        try {
            //透传消息的处理，详看SDK demo
            val data = String(msg.payload)
            LogUtils.e("onReceiveMessageData.....收到推送消息了..data=  $data")
            Log.e("onReceiveMessageData","onReceiveMessageData111.....收到推送消息了..data=  $data")
            // taskId and messageId are used only when a notification is shown.
            val taskId = msg.taskId       //推送消息的任务ID
            val messageId = msg.messageId //推送消息的消息ID
            // Malformed JSON throws here, and a null result makes the next line throw. Both cases
            // end in the catch block.
            val push = JSON.parseObject(data, GTPush::class.java)
            // The three androidPush kinds checked here take priority. Only pushes that match none
            // of them reach the getBrtcPush switch.
            if (push.androidPush == "remove_guardian") {
                //解除监护
                EventBus.getDefault().post("unbind")
            } else if (push.androidPush == "android_im_model_cut_push") {
                //切换模式
                if (push.model != null && push.model.toInt() == 2) {
                    // Only model 2 posts a switch event. A null model or any other value is
                    // ignored.
                    EventBus.getDefault().post(ModelSwitch(push.waAcctId))
                }
            } else if (push.androidPush == "android_im_sms_sync_push") {
                //通过短信设置修改的数据
                EventBus.getDefault().post(SettingMessage(push.title, push.content))
            } else {
                // In the switch below, reject, hangup and cancel all post the same "pCall" string.
                // A timeout posts a CallPush whose last flag is true and which carries only
                // callType.
                LogUtils.e("onReceiveMessageData.....收到推送消息了.._androidPush=  " + push.getBrtcPush())
                //拨打视频及cancel等作特殊处理
                when (push.getBrtcPush()) {
                    "android_im_call_push" -> { //来电
                        val has = PermissionRequester.newInstance("PermissionStartActivityFromBackground").has()
                        // If the app is not in the foreground and lacks the background-start
                        // permission, the call becomes a notification. Otherwise a CallPush is
                        // posted, mapping platform 1 to 2 and any other platform to 3.
                        if (!DeviceUtils.isAppRunningForeground(this, "com.pelletra.watch") && !has) {
                            // Sets androidPush to the call kind on the push object handed to
                            // showNotification, since this branch was chosen by getBrtcPush.
                            push.androidPush = "android_im_call_push"
                            // Random.nextInt excludes its upper bound, so each notification id
                            // falls between 0 and 99998.
                            NotificationUtils.showNotification(this, taskId, messageId, push, Random.nextInt(0, 99999))
                        } else {
                            //拨打视频
                            EventBus.getDefault().post(
                                CallPush(
                                    push.username,
                                    push.fromUserId,
                                    push.avatar,
                                    push.imId,
                                    push.callType,
                                    if (push.platform == 1) 2 else 3, 0, null, null, false
                                )
                            )
                        }
                    }
                    "android_im_answer_push" -> //接电话
                        EventBus.getDefault().post(
                            RtcClientData().apply {
                                // For an answered call, the RTC client data is filled from the
                                // push's appId, token, roomId and avatar fields and then posted.
                                mAppId = push.appId
                                mTokenStr = push.token
                                mRoomName = push.roomId
                                mRtmpUrl = push.avatar
                            }
                        )
                    "android_im_reject_push" -> //拒接
                        EventBus.getDefault().post("pCall")

                    "android_im_hangup_push" -> //挂断
                        EventBus.getDefault().post("pCall")

                    "android_im_timeout_push" -> //超时
                        EventBus.getDefault().post(CallPush(null, null, null, null, push.callType, 0, 0, null, null, true))

                    "android_im_cancel_push" -> //取消
                        EventBus.getDefault().post("pCall")

                    else -> {
                        // A "wechat/main/index" push skips the "notice" event but still gets a
                        // notification.
                        if (push.androidPush != "wechat/main/index") {
                            EventBus.getDefault().post("notice")
                        }
                        NotificationUtils.showNotification(this, taskId, messageId, push, Random.nextInt(0, 99999))
                    }
                }
            }
        } catch (e: Exception) {
            // Logs the exception and returns, so a failed message produces no event and no
            // notification.
            LogUtils.e("onReceiveMessageData.....收到推送消息了异常..data=  $e")
        }
    }

    /**
     * The client id is only logged, not stored.
     */
    override fun onReceiveClientId(context: Context, clientid: String) {
        LogUtils.e("clientid=========$clientid")
    }

    /**
     * The online-state, command-result, notification arrival and click, and service-pid callbacks
     * are all left empty.
     */
    override fun onReceiveOnlineState(context: Context, online: Boolean) {
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage) {
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {
    }



}
