/*
 * Exercises the watch settings screens of the function grid, launching each one directly with a
 * waAcctId extra instead of through a route. Each test scripts replies on the backend, acts on
 * real views under Robolectric and then checks the JSON body or query of the request the screen
 * sent, plus what the screen shows afterwards. A path can be answered again mid-test, and the
 * later request to it is expected to get the newer reply. Child screens are chained by launching
 * the intent the parent started and passing their result back with receiveResult.
 */
package com.pelletra.function

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pelletra.function.activity.AppDailyDurationActivity
import com.pelletra.function.activity.AppDisableDetailActivity
import com.pelletra.function.activity.BindAccountActivity
import com.pelletra.function.activity.GuardianActivity
import com.pelletra.function.activity.LockScreenPassword
import com.pelletra.function.activity.SosActivity
import com.pelletra.function.activity.StepCountActivity
import com.pelletra.function.activity.StepTargetActivity
import com.pelletra.function.activity.TemperatureActivity
import com.pelletra.watch.Starts
import com.pelletra.watch.Starts.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Backend

/** The watch's settings screens of the function grid, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FunctionScreensTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = Starts.backend()
        Starts.returningUser(loggedIn = true)
    }

    /**
     * Builds an explicit intent for cls, puts each pair in as a string extra and hands it to
     * Starts.launch.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String>): T =
        Starts.launch(cls, Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).apply {
            extras.forEach { (k, v) -> putExtra(k, v) }
        })

    /** The list row that holds [view]. */
    private fun row(view: View): View = if (view.parent is RecyclerView) view else row(view.parent as View)

    /**
     * Parses the latest request body to path; last() throws if that path was never called.
     */
    private fun body(path: String) = JSON.parseObject(backend.requestsTo(path).last().body)

    @Test
    fun addingAGuardianPostsItAndTheListShowsIt() {
        // The first list reply holds one guardian and is replaced before the add, so the reload
        // after the add sees two.
        backend.answer("watch/func/guardian/list/v2", guardians("爸爸"))
        val screen = open(GuardianActivity::class.java, "waAcctId" to "20001")
        // Scripted only after the screen has loaded, so the two-name list reaches just the
        // requests made after this point.
        backend.answer("watch/func/guardian/add/with/chat/group", "{}")
            .answer("watch/func/guardian/list/v2", guardians("爸爸", "奶奶"))
        screen.findViewById<View>(R.id.btn_guardian).performClick()
        // The add button opens an input dialog, and the new guardian's id is typed there.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(com.pelletra.baselib.R.id.et_input_id).setText("30002")
        dialog.findViewById<View>(com.pelletra.baselib.R.id.btn_input_determine).performClick()
        Starts.idle()
        assertEquals("20001", body("watch/func/guardian/add/with/chat/group").getString("waAcctId"))
        assertEquals("30002", body("watch/func/guardian/add/with/chat/group").getString("guardian"))
        // Searched in the whole window, so this only proves that the reloaded list reached the
        // screen.
        assertTrue(screen.window.decorView.withText("奶奶") != null)
    }

    @Test
    fun sosNumbersReorderedAreSentInTheNewOrderAndAnInvalidNumberIsRefused() {
        // The list reply carries the numbers Base64-encoded without line breaks. The update is
        // checked in plain digits, so the screen decodes them on load.
        val b64 = { n: String -> Base64.encodeToString(n.toByteArray(), Base64.NO_WRAP) }
        backend.answer("watch/func/optimize/sos/list", """{"telList":["${b64("13800000001")}","${b64("13800000002")}"]}""")
        val screen = open(SosActivity::class.java, "waAcctId" to "20001")

        screen.findViewById<View>(R.id.ll_add).performClick()
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        // A letter makes the number invalid. The toast asks for 3 to 11 digits, the popup stays
        // open and no update is sent.
        popup.contentView.findViewById<EditText>(R.id.et_phone).setText("12a")
        popup.contentView.findViewById<View>(R.id.tv_sure).performClick()
        Starts.idle()
        assertEquals("号码错误，请输入3至11位数字", ShadowToast.getTextOfLatestToast())
        assertTrue(popup.isShowing)
        assertTrue(backend.requestsTo("watch/func/optimize/sos/update").isEmpty())
        // The popup is closed before the reorder part, so the later taps reach the screen.
        popup.dismiss()

        val edit = screen.findViewById<TextView>(com.pelletra.baselib.R.id.text_def_nav_right_text)
        // The first tap on the right text enters edit mode; the second tap, after the drag, saves
        // the new order.
        edit.performClick()
        Starts.idle()
        val list = screen.findViewById<RecyclerView>(R.id.rv_sos_contacts)
        drag(list, from = 0, to = 1)
        Starts.idle(1000)
        edit.performClick()
        Starts.idle()
        // Rows 0 and 1 swapped, so the update carries the two numbers in the reverse of the loaded
        // order.
        assertEquals(listOf("13800000002", "13800000001"), body("watch/func/optimize/sos/update").getJSONArray("telList").toJavaList(String::class.java))
    }

    /** Long-presses row [from] (which starts the drag in edit mode) and moves the finger onto row [to]. */
    private fun drag(list: RecyclerView, from: Int, to: Int) {
        val row = list.getChildAt(from)
        val target = list.getChildAt(to)
        val x = row.width / 2f
        // One down time for the whole gesture, as MotionEvent expects for every event of a single
        // touch stream.
        val t = SystemClock.uptimeMillis()
        // Events are dispatched to the list itself, at the row's horizontal centre, so the list
        // handles the whole gesture.
        fun touch(action: Int, y: Float) =
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, row.top + row.height / 2f)
        // The long click follows ACTION_DOWN; in edit mode this is what starts the drag.
        row.performLongClick()
        var y = row.top + row.height / 2f
        // Moves 4 px per step, idling after each, until the finger is within 2 px of the target
        // row's bottom. For a row centred at 50 and a target bottom of 200, that takes 37 moves
        // and stops at 198.
        while (y < target.bottom - 2) {
            y += 4f
            touch(MotionEvent.ACTION_MOVE, y)
            Starts.idle()
        }
        touch(MotionEvent.ACTION_UP, y)
        Starts.idle()
    }

    @Test
    fun theStepsScreenShowsTheCountsAndASavedTargetIsSent() {
        // Every value in the step reply is a string; distance and calories are expected on screen
        // exactly as given.
        backend.answer("watch/func/step", """{"step":"4000","kilocalorie":"120","kilometre":"2.6","targetStep":"8000"}""")
        val steps = open(StepCountActivity::class.java, "waAcctId" to "20001")
        assertEquals("2.6", steps.findViewById<TextView>(R.id.tv_kilometre).text.toString())
        assertEquals("120", steps.findViewById<TextView>(R.id.tv_kilocalorie).text.toString())
        steps.findViewById<View>(R.id.rl_target).performClick()
        // The target row opens the target screen, which starts from the targetStep in the reply.
        val screen = Starts.follow() as StepTargetActivity
        assertEquals("8000", screen.findViewById<TextView>(R.id.tv_stepNum).text.toString())
        // Progress is set directly on the SeekBar, and the save sends it back as the string
        // stepNum.
        screen.findViewById<SeekBar>(R.id.seekbar).progress = 12000
        screen.findViewById<View>(R.id.btn_step_save).performClick()
        Starts.idle()
        assertEquals("20001", body("watch/func/step/save").getString("waAcctId"))
        assertEquals("12000", body("watch/func/step/save").getString("stepNum"))
    }

    @Test
    fun theLockPasswordIsGivenForTheCodeSentToTheAdminsPhoneAndAFailedLookupIsRetried() {
        // The admin lookup first fails with status 500, so the account screen shows its retry view
        // instead of the form.
        backend.fail("watch/setting/admin", 500, "查询失败")
        open(LockScreenPassword::class.java, "waAcctId" to "20001").findViewById<View>(R.id.tv_clean).performClick()
        val screen = Starts.follow() as BindAccountActivity
        val retry = screen.findViewById<View>(com.pelletra.baselib.R.id.error_retry_view)
        assertTrue(retry.isShown)
        // After reset only the retried lookup is expected on record, which single() below checks.
        backend.reset()
        backend.answer("watch/setting/admin", """{"appUserId":"30001","remark":"妈妈","tel":"13900000000","nickname":"妈妈","ifAdmin":1,"avatar":""}""")
            .answer("watch/user/lock/captcha", "{}").answer("watch/user/lock/check/captcha", """{"lockPassword":"2468"}""")
        retry.performClick()
        Starts.idle()
        assertEquals("20001", backend.requestsTo("watch/setting/admin").single().query["waAcctId"])
        assertFalse(retry.isShown)
        val form = screen.findViewById<View>(R.id.btn_message_bind)
        assertTrue(form.isShown)
        // The admin's tel from the reply is shown here and later used as the tel of the captcha
        // request.
        assertEquals("13900000000", screen.findViewById<TextView>(R.id.tv_bind).text.toString())
        // The code is asked for before it is typed; the captcha request goes out with the shown
        // number.
        screen.findViewById<View>(R.id.btn_obtain_bind).performClick()
        screen.findViewById<EditText>(R.id.et_message_code_bind).setText("1234")
        form.performClick()
        Starts.idle()
        assertEquals("13900000000", backend.requestsTo("watch/user/lock/captcha").single().query["tel"])
        assertEquals("1234", backend.requestsTo("watch/user/lock/check/captcha").single().query["captcha"])
        // The lockPassword from the check reply is shown in the dialog's content text.
        assertEquals("2468", ShadowDialog.getLatestDialog().findViewById<TextView>(com.pelletra.baselib.R.id.tv_common_content).text.toString())
    }

    @Test
    fun theTemperatureScreenShowsTheLastReadingAndItsButtonAsksForANewOne() {
        // Two readings with different values, so the value shown after the tap must come from the
        // current-reading path.
        backend.answer("watch/func/temperature", """{"temperature":"36.5","time":1717200000000}""")
            .answer("watch/func/temperature/current", """{"temperature":"36.8","time":1717203600000}""")
        val screen = open(TemperatureActivity::class.java, "waAcctId" to "20001")
        // Only the label prefix is checked, not the formatted time.
        assertTrue(screen.findViewById<TextView>(R.id.tv_time).text.startsWith("测量时间："))
        val button = screen.findViewById<TextView>(R.id.btn_current)
        assertEquals("立即测量", button.text.toString())
        button.performClick()
        Starts.idle()
        assertEquals("20001", body("watch/func/temperature/current").getString("waAcctId"))
        assertTrue(screen.findViewById<TextView>(R.id.tv_temperature_text).text.contains("36.8"))
    }

    @Test
    fun anAppsDailyLimitSavedIsSent() {
        // One limit period whose cyclesList has its first five entries set, with availableTime
        // starting at 0.
        val app = """{"applicationId":"com.game","appName":"游戏","switchStatus":1,"limitStatus":1,"iconUrl":"","availableTime":0,
            "disableTimeList":[{"status":1,"startTime":"20:00","endTime":"21:00","cyclesList":[1,1,1,1,1,0,0]}]}"""
        val detail = open(AppDisableDetailActivity::class.java, "waAcctId" to "20001", "appData" to app)
        detail.findViewById<View>(R.id.ll_daily_limit).performClick()
        // Started for a result, so the request holds both the intent to launch and the one to
        // answer with.
        val request = shadowOf(detail).nextStartedActivityForResult
        assertEquals(AppDailyDurationActivity::class.java.name, request.intent.component!!.className)

        val duration = Starts.launch(AppDailyDurationActivity::class.java, request.intent)
        // Tapping the row for 30 minutes picks it and finishes the duration screen at once.
        row(duration.window.decorView.withText("30分钟")!!).performClick()
        assertTrue(duration.isFinishing)
        // The detail screen receives the duration screen's own result and saves straight away.
        shadowOf(detail).receiveResult(request.intent, shadowOf(duration).resultCode, shadowOf(duration).resultIntent)
        Starts.idle()

        val sent = body("watch/func/app/monitor/new/update")
        assertEquals(30, sent.getIntValue("availableTime"))
        // The update carries the picked 30, type 2 and the app's existing period unchanged.
        assertEquals(2, sent.getIntValue("type"))
        assertEquals("com.game", sent.getString("applicationId"))
        assertEquals("20:00", sent.getJSONArray("disableTimeList").getJSONObject(0).getString("startTime"))
    }

    @Test
    fun anAppsAllowSwitchWhoseSaveBrokeOffCanStillBeToggledAndShowsTheSavedState() {
        val app = """{"applicationId":"com.game","appName":"游戏","switchStatus":1,"limitStatus":1,"iconUrl":"","availableTime":0,"disableTimeList":[]}"""
        val detail = open(AppDisableDetailActivity::class.java, "waAcctId" to "20001", "appData" to app)
        val allow = detail.findViewById<CheckBox>(R.id.ck_allow_use)
        // Only an ACTION_UP with zero times and coordinates is dispatched; the box is expected to
        // toggle on it.
        val tap = { allow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0)) }
        backend.answer("watch/func/app/monitor/new/update", "{") // a reply cut short: the save ends in an error
        tap()
        Starts.idle(600)
        // After the failed save the box still shows checked, the state loaded from switchStatus 1.
        assertTrue(allow.isChecked)
        backend.answer("watch/func/app/monitor/new/update", "{}")
        tap()
        Starts.idle()
        // Both taps sent an update. The second one succeeded, sent status 2 and left the box
        // unchecked.
        assertEquals(2, backend.requestsTo("watch/func/app/monitor/new/update").size)
        assertEquals(2, body("watch/func/app/monitor/new/update").getIntValue("switchStatus"))
        assertFalse(allow.isChecked)
    }

    private companion object {
        /**
         * Builds a guardian list reply: ids count up from 30001 and only the first entry is an
         * admin. Two names therefore give ids 30001 and 30002, with just the first marked as
         * admin.
         */
        fun guardians(vararg names: String) = """{"ifAdmin":1,"guardianList":[${names.mapIndexed { i, n ->
            """{"appUserId":"${30001 + i}","remark":"$n","tel":"1380000000$i","nickname":"$n","ifAdmin":${if (i == 0) 1 else 0},"avatar":""}"""
        }.joinToString(",")}]}"""
    }
}
