package unnamed

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.pelletra.watch.ExactAlarm
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The process watchdog: the start schedules it, the heartbeat alarm feeds it, a stale heartbeat makes it speak. */
@RunWith(RobolectricTestRunner::class)
class WatchdogTest {
    /**
     * These are getters, so each read uses the app of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val heartbeat get() = app.getSharedPreferences("app_state", Context.MODE_PRIVATE)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications

    /** One period of the watchdog, run by WorkManager as the schedule runs it. */
    private fun watchdogRuns() {
        val workManager = WorkManager.getInstance(app)
        // A one-off run of the worker stands in for one period of the periodic schedule.
        val run = OneTimeWorkRequestBuilder<ProcessMonitorWorker>().build()
        workManager.enqueue(run)
        val until = System.currentTimeMillis() + 10_000
        // This is bounded at 10 s; the assert after it turns a timeout into a failure.
        while (workManager.getWorkInfoById(run.id).get().state != WorkInfo.State.SUCCEEDED && System.currentTimeMillis() < until) {
            idle()
        }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(run.id).get().state)
    }

    /** WorkManager starts its workers on the main thread. */
    private fun idle() {
        // The sleep lets WorkManager's background executor advance before the main looper is
        // drained.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitNotification() {
        val until = System.currentTimeMillis() + 10_000
        while (notifications.isEmpty() && System.currentTimeMillis() < until) idle()
    }

    @Test
    fun theWatchdogPostsItsNotificationOnlyWhenTheHeartbeatIsStale() {
        // Any media source the app plays gets media info from the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        Starts.backend()
        Starts.idle()
        // Startup must have enqueued the unique periodic work "process_monitor_periodic".
        val scheduled = WorkManager.getInstance(app).getWorkInfosForUniqueWork("process_monitor_periodic").get().single()
        assertTrue(scheduled.state == WorkInfo.State.ENQUEUED || scheduled.state == WorkInfo.State.RUNNING)
        // WorkManager keeps the first app of the test JVM for good; the workers of this test run in this test's app
        val config = (app as Configuration.Provider).workManagerConfiguration
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))

        // the heartbeat alarm that the splash sets goes off
        ExactAlarm.checkAndScheduleAlarm(app)
        // The alarm's PendingIntent is fired directly, as if the alarm went off.
        shadowOf(app.getSystemService(AlarmManager::class.java)!!).peekNextScheduledAlarm()!!.operation!!.send()
        Starts.idle()
        val beat = heartbeat.getLong("last_heartbeat", 0)
        // The alarm must have written a heartbeat within the last minute.
        assertTrue(System.currentTimeMillis() - beat < 60_000)
        watchdogRuns()
        // This leaves time for a notification to appear; none may, since the heartbeat is fresh.
        repeat(10) { idle() }
        assertTrue(notifications.isEmpty())

        // no heartbeat for ten minutes: the process was killed
        heartbeat.edit().putLong("last_heartbeat", System.currentTimeMillis() - 10 * 60_000).commit()
        watchdogRuns()
        awaitNotification()
        // The notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notifications.first().contentIntent).savedIntent.component!!.className)
        // After alerting, the heartbeat is reset to 0. It is read with a default of -1, so a
        // removed key fails.
        assertEquals(0, heartbeat.getLong("last_heartbeat", -1))
    }
}
