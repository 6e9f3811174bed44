package com.pelletra.watch

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import androidx.core.content.edit

/**
 * The main process's heartbeat: an alarm that, every minute while the app lives, writes "last_heartbeat" in
 * "app_state" (what ProcessMonitorWorker reads to tell that the process was killed) and sets the next alarm.
 * The alarm is exact where the system allows it, inexact otherwise.
 */
object ExactAlarm {
    private const val INTERVAL = 60_000L

    fun checkAndScheduleAlarm(context: Context) {
        val alarms = context.getSystemService(AlarmManager::class.java) ?: return
        val intent = PendingIntent.getBroadcast(context, 0, Intent(context, Receiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val at = SystemClock.elapsedRealtime() + INTERVAL
        if (Build.VERSION.SDK_INT < 31 || alarms.canScheduleExactAlarms()) {
            alarms.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, intent)
        } else {
            alarms.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, intent)
        }
    }

    class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            context.getSharedPreferences("app_state", Context.MODE_PRIVATE).edit {
                putLong("last_heartbeat", System.currentTimeMillis())
            }
            checkAndScheduleAlarm(context)
        }
    }
}
