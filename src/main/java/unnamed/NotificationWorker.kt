/*
 * Background work that posts a fixed local notification when it runs. startProcessChecking
 * enqueues one immediate run with no network or battery requirement; ProcessMonitorWorker calls it
 * when it finds no recent heartbeat.
 */
package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.uitls.NotificationUtils
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object{
        fun startProcessChecking(context: Context) {
            // Each call enqueues a new, non-unique request, so repeated calls can post several
            // notifications.
            val workRequest = OneTimeWorkRequestBuilder<NotificationWorker>()
                .setInitialDelay(0, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .setRequiresBatteryNotLow(false)
                    .build())
                .build()

            WorkManager.getInstance(context).enqueue(workRequest)
        }
    }

    override fun doWork(): Result {
        LogUtils.e("NotificationWorker======doWork")
        // The id is random in 0..99998, so successive notifications usually get distinct ids and
        // do not replace each other, though a repeat is possible.
        NotificationUtils.showNotification1(applicationContext,"西萌守护","应用程序被关闭，设备与应用之间的数据可能无法及时同步，建议您重新开启应用，并将应用设为后台保护程序。",Random.nextInt(0, 99999))
        return Result.success()
    }
}
