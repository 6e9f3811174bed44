/*
 * Posts push notifications on one shared high-importance channel and reports their display to the
 * push SDK. showNotification chooses a route from the payload's androidPush value and wraps it in
 * a PendingIntent keyed by the caller's id. It then posts the notification, sends show feedback
 * and, for some message types, posts an EventBus event. showNotification1 posts a notification
 * with caller-supplied text that opens the main route. Both create the channel on Android O and
 * later before building, because the builder refers to it by channelId.
 */
package com.pelletra.baselib.uitls

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.pelletra.baselib.R
import com.pelletra.baselib.entity.CallPush
import com.pelletra.baselib.entity.GTPush
import com.pelletra.baselib.entity.PushShowOrClick
import com.igexin.sdk.PushManager
import com.therouter.TheRouter
import org.greenrobot.eventbus.EventBus

object NotificationUtils {
    /**
     * Shared by both show methods and by the channel they create; using a different value creates
     * a separate channel with its own settings.
     */
    private const val channelId = "com.pelletra.watch"

    /**
     * Reports a displayed message to the push SDK with code 60001; showNotification calls it only
     * after checking that both ids are non-null.
     */
    private fun pushGtShow(context: Context, taskid: String, messageid: String): Boolean {
        return PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 60001,)
    }

    /**
     * Makes the same feedback call with code 60002 and passes its nullable arguments to the SDK
     * unchanged.
     */
    fun pushGtClick(context: Context?, taskid: String?, messageid: String?):Boolean{
       return PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 60002,)
    }

    fun showNotification(context: Context, taskid: String?, messageid: String?, payload: GTPush, id: Int) {
        //判断版本
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(channelId, "GTPush", NotificationManager.IMPORTANCE_HIGH)
            //震动
            mChannel.enableVibration(true)
            //LED灯
            mChannel.enableLights(true)
            //设置LED的颜色
            mChannel.setLightColor(Color.RED)
            //设置震动的模式
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            //锁屏显示通知
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            //设置系统默认的通知声音
            mChannel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                Notification.AUDIO_ATTRIBUTES_DEFAULT
            )
            //设置这个渠道是否绕过免打扰模式
            mChannel.setBypassDnd(true)
            // Creating a channel whose id already exists does not fail, and Android keeps most of
            // the first settings, so this runs on every call without a check.
            notificationManager.createNotificationChannel(mChannel)
        }
        //实例化构造器
        val builder = NotificationCompat.Builder(context, channelId)
        //设置标题
        builder.setContentTitle(payload.title)
        //设置内容
        builder.setContentText(payload.content)
        //设置图标
        builder.setSmallIcon(R.mipmap.ic_launcher_one)
        //设置默认通知，振动，灯光
        builder.setDefaults(Notification.DEFAULT_ALL)
        //设置优先级
        builder.priority = Notification.PRIORITY_HIGH
        // 锁屏显示通知内容
        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
        //消失方式
        builder.setAutoCancel(true)
        // Plays the default notification ringtone directly, separately from any sound the channel
        // or the builder plays.
        val notification = RingtoneManager.getRingtone(
            context,
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        )
        notification.play() //播放提示音
        builder.setChannelId(channelId)
        val dataPath = payload.androidPush
        // Every branch passes taskid, messageid and msgType. The first two branches add no
        // activity flags, while the others add CLEAR_TOP and NEW_TASK. Unknown types, including
        // battery_low and bind_remind, fall through to the else branch.
        val intent = when (dataPath) {
            "apply_guardian" -> {
                TheRouter.build("home/bind/message")
                    .withString("waAcctId", payload.waAcctId)
                    .withString("taskid", taskid)
                    .withString("messageid", messageid)
                    .withString("msgType", payload.androidPush)
                    .createIntent(context)
            }

            "location_locus" -> {
                TheRouter.build("loca/trajectory")
                    .withString("waAcctId", payload.waAcctId)
                    .withString("taskid", taskid)
                    .withString("messageid", messageid)
                    .withString("msgType", payload.androidPush)
                    .createIntent(context)
            }

            "sign_in_remind" -> {
                TheRouter.build("app/main")
                    .withString("waAcctId", payload.waAcctId)
                    .withString("pushMsgType", "sign_in_remind")
                    .withString("pointsUrl",Ucrop.loadH5WithParams(context,payload.pointsUrl,payload.waAcctId))
                    .withString("taskid", taskid)
                    .withString("messageid", messageid)
                    .withString("msgType", payload.androidPush)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .createIntent(context)
            }
            "android_im_call_push"->{
                TheRouter.build("app/main")
                    .withInt("index",0)
                    .withString("taskid", taskid)
                    .withString("messageid", messageid)
                    .withString("msgType", payload.androidPush)
                    .withSerializable("callPush",CallPush(payload.username,payload.fromUserId,payload.avatar,payload.imId,payload.callType,
                        if (payload.platform==1) 2 else 3,0,null,null,false)
                    )
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .createIntent(context)
            }
            "wechat/main/index" -> {
                TheRouter.build("app/main")
                    .withInt("index",1)
                    .withString("taskid", taskid)
                    .withString("messageid", messageid)
                    .withString("msgType", payload.androidPush)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .createIntent(context)
            }
            "app_weekly_report" -> {
                TheRouter.build("app/main")
                    .withString("waAcctId", payload.waAcctId)
                    .withString("pushMsgType", "app_weekly_report")
                    .withString("weeklyReportUrl",payload.weeklyReportUrl)
                    .withString("taskid", taskid)
                    .withString("messageid", messageid)
                    .withString("msgType", payload.androidPush)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .createIntent(context)
            }
            else -> {
                TheRouter.build("app/main")
                    .withString("taskid", taskid)
                    .withString("messageid", messageid)
                    .withString("msgType", payload.androidPush)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .createIntent(context)
            }
        }
        // The notification id doubles as the request code, so notifications with different ids
        // keep separate PendingIntents. Reusing an id together with FLAG_UPDATE_CURRENT replaces
        // the extras of the earlier one. A mutability flag such as FLAG_IMMUTABLE is required when
        // targeting Android 12 and later.
        val pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        //实例化通知栏
        builder.setContentIntent(pIntent)
        val notification2 = builder.build()
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        notificationManager.notify(id, notification2)
        //统计
        if (taskid != null && messageid != null) {
            pushGtShow(context, taskid, messageid)
        }
        // For these four types, in-app subscribers are told that a push was shown. battery_low and
        // bind_remind are posted here even though they route through the else branch.
        if (payload.androidPush in setOf("location_locus", "battery_low", "bind_remind","app_weekly_report")){
            EventBus.getDefault().post(PushShowOrClick(0,payload.androidPush,null))
        }
    }

    /**
     * Uses the same channel, but the tap only opens the main route with no extras, and no push
     * feedback or EventBus event is sent.
     */
    fun showNotification1(context: Context, title: String, content: String, id: Int) {
        //判断版本
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(channelId, "GTPush", NotificationManager.IMPORTANCE_HIGH)
            //震动
            mChannel.enableVibration(true)
            //LED灯
            mChannel.enableLights(true)
            //设置LED的颜色
            mChannel.setLightColor(Color.RED)
            //设置震动的模式
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            //锁屏显示通知
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            //设置系统默认的通知声音
            mChannel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                Notification.AUDIO_ATTRIBUTES_DEFAULT
            )
            //设置这个渠道是否绕过免打扰模式
            mChannel.setBypassDnd(true)
            notificationManager.createNotificationChannel(mChannel)
        }
        //实例化构造器
        val builder = NotificationCompat.Builder(context, channelId)
        //设置标题
        builder.setContentTitle(title)
        //设置内容
        builder.setContentText(content)
        //设置图标
        builder.setSmallIcon(R.mipmap.ic_launcher_one)
        //设置默认通知，振动，灯光
        builder.setDefaults(Notification.DEFAULT_ALL)
        //设置优先级
        builder.priority = Notification.PRIORITY_HIGH
        // 锁屏显示通知内容
        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
        //消失方式
        builder.setAutoCancel(true)
        val notification = RingtoneManager.getRingtone(
            context,
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        )
        notification.play() //播放提示音
        builder.setChannelId(channelId)
        val intent = TheRouter.build("app/main")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .createIntent(context)
        val pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        //实例化通知栏
        builder.setContentIntent(pIntent)
        val notification2 = builder.build()
        notificationManager.notify(id, notification2)
    }
}
