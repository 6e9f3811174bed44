/*
 * Posts a high-priority system notification for a GTPush payload, using its title and content and
 * a tap action routed through TheRouter. On Android O and later it first creates the notification
 * channel with vibration, red light, public lockscreen visibility, the default notification sound
 * and Do Not Disturb bypass, doing so on every call with the same id. While building it also plays
 * the default notification ringtone directly. The caller's id is both the notification id and the
 * PendingIntent request code, so reusing an id replaces the earlier notification and its tap
 * target.
 */
package com.pelletra.watch.utils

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
import com.pelletra.baselib.entity.GTPush
import com.pelletra.watch.R
import com.therouter.TheRouter

object NotificationUtils {

    /**
     * Used both for the channel and for the builder, so every notification posted here shares this
     * one channel and its settings.
     */
    private const val channelId = "com.pelletra.watch"

    fun showNotification(context: Context, payload: GTPush, id: Int) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "GTPush", NotificationManager.IMPORTANCE_HIGH)
                .apply {
                    enableVibration(true)
                    enableLights(true)
                    lightColor = Color.RED
                    // Android reads this as alternating off and on times in milliseconds: wait
                    // 100, vibrate 200, wait 300, vibrate 400, and so on.
                    vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT)
                    setBypassDnd(true)
                }
            notificationManager.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(context, channelId).apply {
            setContentTitle(payload.title)
            setContentText(payload.content)
            setSmallIcon(R.mipmap.ic_launcher)
            setDefaults(NotificationCompat.DEFAULT_ALL)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setAutoCancel(true)
            //消息提示音
            RingtoneManager.getRingtone(
                context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            ).play()
            setChannelId(channelId)
            // "apply_guardian" opens the bind-message page carrying the payload's waAcctId; any
            // other androidPush value is used as the route path itself, launched with CLEAR_TOP
            // and NEW_TASK.
            val intent: Intent = if (payload.androidPush == "apply_guardian") {
                TheRouter.build("home/bind/message")
                    .withString("waAcctId",payload.waAcctId)
                    .createIntent(context)
            }else {
                TheRouter.build(payload.androidPush)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .createIntent(context)
            }

            // With request code id and FLAG_UPDATE_CURRENT, a later notification with the same id
            // updates the existing PendingIntent's extras instead of keeping the old ones.
            setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        // Posting with an id already on screen replaces that notification; auto-cancel removes it
        // once tapped.
        notificationManager.notify(id, notification.build())
    }

}
