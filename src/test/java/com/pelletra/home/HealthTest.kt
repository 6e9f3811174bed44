/*
 * Opens the health screens through TheRouter paths under Robolectric with a scripted backend, then
 * checks what the charts and labels show. Each test creates its own backend and a logged-in user,
 * scripts every path its screens call, navigates, and picks up the screen that was started. Chart
 * data is read back as the y values of each data set's entries, in entry order, so the tests fix
 * both the values and their order.
 */
package com.pelletra.home

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.pelletra.baselib.widget.HeartChartView
import com.pelletra.baselib.widget.OxygenBarChat
import com.pelletra.home.ui.activity.HealthActivity
import com.pelletra.home.ui.activity.HeartRateActivity
import com.pelletra.home.ui.activity.MoodActivity
import com.pelletra.home.ui.activity.MoodDetectionActivity
import com.pelletra.home.ui.activity.OxygenActivity
import com.pelletra.home.ui.view.MoodTableView
import com.pelletra.watch.Starts
import com.therouter.TheRouter
import com.alibaba.fastjson.JSON
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Health: the latest readings, and the heart rate over a period. */
@RunWith(RobolectricTestRunner::class)
class HealthTest {

    @Test
    fun theHeartRateScreenShowsTheReadingsAndBoundsTheServerGives() {
        val backend = Starts.backend()
        Starts.returningUser(loggedIn = true)
        // bpm/list supplies the summary's latest reading, 76. bpm/date/list supplies the period
        // chart and its lowest, average and highest labels.
        backend.answer("watch/func/bpm/list", """{"list":[{"bpm":76,"measureTime":1767225600000}]}""")
            .answer("watch/func/bpm/date/list", """{"minPercentage":62,"avgPercentage":75,"maxPercentage":98,
                "saoTwoList":[{"sao2":62,"time":1767225600000},{"sao2":98,"time":1767229200000},{"sao2":75,"time":1767232800000}]}""")
        // Navigates by route with waAcctId 861001, which the period request must carry.
        TheRouter.build("me/health").withString("waAcctId", "861001").navigation()
        val health = Starts.follow() as HealthActivity
        assertEquals("76", health.findViewById<TextView>(R.id.tv_value).text.toString())
        health.findViewById<View>(R.id.root_heart).performClick()
        val screen = Starts.follow() as HeartRateActivity
        val query = backend.requestsTo("watch/func/bpm/date/list").single().query
        assertEquals("861001", query["waAcctId"])
        // The chart points keep the server's order, 62, 98, 75, rather than being sorted.
        assertEquals(listOf(62f, 98f, 75f), screen.findViewById<HeartChartView>(R.id.lineChartView).data.getDataSetByIndex(0)
            .let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } })
        // The lowest, average and highest labels show 62, 75 and 98, taken from the percentages in
        // the answer.
        assertEquals(listOf("62", "75", "98"), listOf(R.id.tv_least, R.id.tv_average, R.id.tv_max)
            .map { screen.findViewById<TextView>(it).text.toString() })

        screen.findViewById<View>(R.id.rb_week).performClick()
        Starts.idle()
        val week = backend.requestsTo("watch/func/bpm/date/list").last().query
        // The week request starts six days before the first request. The millisecond difference is
        // divided by 86,400,000 per day and rounded, so an hour's shift does not change the count.
        assertEquals(6L, Math.round((query["startTime"]!!.toLong() - week["startTime"]!!.toLong()) / 86_400_000.0))
    }

    @Test
    fun theBloodOxygenScreenShowsABarForEachReading() {
        val backend = Starts.backend()
        Starts.returningUser(loggedIn = true)
        // A single reading of 96 must give one data set holding one bar.
        backend.answer("watch/func/sao/date/list", """{"minPercentage":96,"avgPercentage":96,"maxPercentage":96,
            "saoTwoList":[{"sao2":96,"time":1767225600000}]}""")
        TheRouter.build("home/oxygen").withString("waAcctId", "861001").navigation()
        val screen = Starts.follow() as OxygenActivity
        Starts.idle()
        val sets = screen.findViewById<OxygenBarChat>(R.id.barChatView).data.dataSets
        assertEquals(listOf(listOf(96f)), sets.map { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } })
    }

    @Test
    fun theMoodScreenPlacesEachMoodInItsSlotAndTheSwitchTurnsDetectionOn() {
        val backend = Starts.backend()
        Starts.returningUser(loggedIn = true)
        // Today at 09:00 local time, so the reading falls in the 08:00-10:00 slot.
        val nine = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0) }.timeInMillis
        // measureTime is sent as a string of milliseconds. status 2 must leave the detection
        // switch unchecked.
        backend.answer("watch/func/emotion/data/list", """{"list":[{"measureTime":"$nine","emotion":80}]}""")
            .answer("watch/setting/emotion/status", """{"status":2,"firstStatus":1}""")
            .answer("watch/setting/emotion/status/update", "{}")
        TheRouter.build("home/mood").withString("waAcctId", "861001").navigation()
        val mood = Starts.follow() as MoodActivity
        val table = mood.findViewById<MoodTableView>(R.id.moodTableView)
        // Touches the middle of column index 4 in the first row, at x = labelWidth + 4.5 ×
        // cellWidth. The hint for that column reads 08:00-10:00, the slot holding 09:00.
        val down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
            table.labelWidth + table.cellWidth * 4.5f, table.cellHeight / 2, 0)
        table.dispatchTouchEvent(down)
        // The emotion value 80 is shown as 愉悦 for that slot.
        assertEquals("08:00-10:00 愉悦", mood.findViewById<TextView>(R.id.tv_mood_hint).text.toString())

        mood.findViewById<View>(R.id.tv_mood_auto_detect).performClick()
        val detection = Starts.follow() as MoodDetectionActivity
        val switch = detection.findViewById<CheckBox>(R.id.switch_mood_detect)
        assertEquals(false, switch.isChecked)
        // The switch is touched rather than clicked, and the confirmation dialog that opens is
        // then accepted.
        switch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_prompt_determine).performClick()
        Starts.idle()
        val sent = JSON.parseObject(backend.requestsTo("watch/setting/emotion/status/update").single().body)
        // Turning detection on sends status 1; the switch then ends checked and the screen's
        // result is RESULT_OK.
        assertEquals(listOf("861001", 1), listOf(sent.getString("waAcctId"), sent.getIntValue("status")))
        assertEquals(true, switch.isChecked)
        assertEquals(Activity.RESULT_OK, shadowOf(detection).resultCode)
    }
}
