/*
 * Periodic WorkManager job that judges whether the main process is running from a heartbeat
 * timestamp in the "app_state" preferences. startPeriodicMonitoring resets the heartbeat to 0 and
 * enqueues a unique 15-minute job. Each run treats a heartbeat older than two minutes as a dead
 * process. In that case it enqueues NotificationWorker, resets the heartbeat and cancels its own
 * periodic job. A heartbeat of 0 counts as alive, and nothing here writes a positive value.
 */
package unnamed

import android.content.Context
import androidx.core.content.edit
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.apkfuns.logutils.LogUtils
import java.util.concurrent.TimeUnit

class ProcessMonitorWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {

        private fun stopMonitoring(context: Context) {
            // This name must match the one used in enqueueUniquePeriodicWork, or the cancel misses
            // the job.
            WorkManager.getInstance(context).cancelUniqueWork("process_monitor_periodic")
        }

        private fun performCleanup(context: Context) {
            val prefs = context.getSharedPreferences("app_state", Context.MODE_PRIVATE)
            // Writing 0 rather than removing the key makes isMainProcessAlive treat the state as
            // never recorded, so it reports alive.
            prefs.edit {
                putLong("last_heartbeat", 0)
            }
        }

        fun startPeriodicMonitoring(context: Context) {
            LogUtils.e("NotificationWorker===startPeriodicMonitoring===")
            // Resetting first keeps a stale heartbeat from an earlier session from being read as a
            // dead process on the next run.
            performCleanup(context)


            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .setRequiresBatteryNotLow(false)
                .build()

            // Runs come no closer than the 15-minute period, far longer than the two-minute
            // heartbeat window checked in isMainProcessAlive.
            val workRequest = PeriodicWorkRequestBuilder<ProcessMonitorWorker>(15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build()

            // KEEP leaves an already scheduled job in place, so repeated starts do not reset its
            // timing; the heartbeat reset above still happens on every call.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "process_monitor_periodic",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
        }
    }

    override fun doWork(): Result {
        return try {
            LogUtils.e("NotificationWorker===ProcessMonitorWorker===")
            val isAlive = isMainProcessAlive()
            if (!isAlive) {
                // 主进程被杀死，启动重启流程
                LogUtils.e("NotificationWorker===ProcessMonitorWorker===进程死的")
                // The order is: queue the notification, clear the heartbeat, then cancel
                // monitoring. After this the job does not run again until startPeriodicMonitoring
                // is called.
                NotificationWorker.startProcessChecking(applicationContext)
                performCleanup(applicationContext)
                stopMonitoring(applicationContext)
            }
            LogUtils.e("NotificationWorker===ProcessMonitorWorker===进程活的")
            Result.success()
        } catch (e: Exception) {
            // Any exception from reading preferences or enqueueing work is reported as a failed
            // run instead of propagating.
            Result.failure()
        }
    }

    private fun isMainProcessAlive(): Boolean {
        // 通过检查最后心跳时间来判断
        val prefs = applicationContext.getSharedPreferences("app_state", Context.MODE_PRIVATE)
        val lastHeartbeat = prefs.getLong("last_heartbeat", 0)
        LogUtils.e("NotificationWorker===ProcessMonitorWorker===last_heartbeat====="+lastHeartbeat)
        return if (lastHeartbeat <= 0) {
            // 如果从未记录过心跳，默认进程是活的
            return true
        } else {
            val currentTime = System.currentTimeMillis()
            // Example: heartbeat 1,000,000 and now 1,100,000 gives a gap of 100,000, below
            // 120,000, so alive. At now 1,130,000 the gap of 130,000 means dead. A heartbeat later
            // than now gives a negative gap and counts as alive.
            currentTime - lastHeartbeat < 2 * 60 * 1000 // 2分钟内有心跳，认为进程活着
        }
    }
}
