/*
 * Drives the class timetable and the class-time disable screens under Robolectric. It checks both
 * what each screen renders and the JSON body or query it sends to the scripted backend. setUp
 * gives empty-object replies to the four save paths and logs in a returning user. Each test then
 * opens a route with the same account id and name, and tapOpens chains screens by clicking a view,
 * checking which activity the click started and launching that exact intent. Results travel back
 * up the chain through receiveResult with the intent that started the child, so each parent's
 * reaction to its child's real result is covered.
 */
package com.pelletra.function

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.activity.Live800ChattingActivity1
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.activity.CourseActivity
import com.pelletra.function.activity.CourseEditActivity
import com.pelletra.function.activity.DisableActivity
import com.pelletra.function.activity.DisableCheckActivity
import com.pelletra.function.activity.DisableCodeActivity
import com.pelletra.function.activity.DisableContactActivity
import com.pelletra.function.activity.DisableContactAddActivity
import com.pelletra.function.activity.DisableContactInputActivity
import com.pelletra.function.activity.DisableHelpActivity
import com.pelletra.function.activity.DisableSettingActivity
import com.pelletra.watch.Starts
import com.therouter.TheRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Backend

/** The timetable and the class-time disable of the device grid (routes fun/course and fun/disable). */
@RunWith(RobolectricTestRunner::class)
class ClassTimeTest {
    /**
     * Rebuilt in every setUp. Tests add replies per path on it and afterwards read back the
     * requests it recorded for that path.
     */
    private lateinit var backend: Backend
    /**
     * The title bar's right-hand text button. On the course screen it opens the editor, and on the
     * editor it saves.
     */
    private val nav = com.pelletra.baselib.R.id.text_def_nav_right_text

    @Before
    fun setUp() {
        // The save and import paths are answered with an empty object up front, so each test only
        // scripts the list and lookup paths whose content it reads. This has to happen before any
        // screen sends a request.
        backend = Starts.backend()
        listOf("watch/course/edit", "watch/course/disabled/time/add/with/check", "home/contact/add/with/check",
            "watch/course/disabled/contact/import").forEach { backend.answer(it, "{}") }
        // Logged in before any route is opened, so every test reaches its screens as an existing
        // user.
        Starts.returningUser(loggedIn = true)
    }

    /**
     * Parses the body of the latest request to path. last() throws when nothing was sent, so a
     * missing save fails right at this call.
     */
    private fun body(path: String): JSONObject = JSON.parseObject(backend.requestsTo(path).last().body)

    /** Opens [route] for the start data's watch as a grid tile does. */
    private fun open(route: String): Activity {
        // Passes the account id and display name as string extras, the way a grid tile does. Later
        // assertions compare request fields against this same account id.
        TheRouter.build(route).withString("waAcctId", "861001").withString("messageName", "小明").navigation()
        return Starts.follow()
    }

    /** Taps [view], checks that it opened [cls] and opens it; the intent comes back for its result. */
    private fun <T : Activity> tapOpens(view: View, cls: Class<T>): Pair<T, Intent> {
        view.performClick()
        Starts.idle()
        // The !! makes a tap that started no activity fail here instead of at a later null access.
        val next = Starts.nextStarted()!!
        assertEquals(cls.name, next.component!!.className)
        // The started intent itself is launched, so the child sees exactly the extras the parent
        // put in it, and the intent is kept for passing a result back.
        return Starts.launch(cls, next) to next
    }

    @Test
    fun anEditedLessonIsSavedForItsWeekday() {
        // The same week value is used for the scripted list and for the editor check below, so the
        // scripted lesson lands on the day the screens show.
        val week = CommonUtils.getCourseWeek()
        backend.answer("watch/course/list", """{"list":[{"week":$week,"morningCourse":[{"courseName":"语文"}],"afternoonCourse":[]}]}""")
        val course = open("fun/course") as CourseActivity
        val morning = course.findViewById<RecyclerView>(R.id.rl_morning)
        assertEquals("语文", morning.getChildAt(0).findViewById<TextView>(R.id.tv_courseName).text.toString())
        // The afternoon header is expected to be visible even though the afternoon list in the
        // reply is empty.
        assertEquals(View.VISIBLE, course.findViewById<View>(R.id.tv_afternoon).visibility)

        val (edit, intent) = tapOpens(course.findViewById(nav), CourseEditActivity::class.java)
        assertEquals(week, edit.week)
        val rows = edit.findViewById<RecyclerView>(R.id.rl_mod_morning)
        // Four rows although only one lesson came back, so the editor pads the morning with blank
        // rows. Row 0 holds the loaded lesson and row 1 is the first blank one.
        assertEquals(4, rows.adapter!!.itemCount)
        rows.getChildAt(1).findViewById<EditText>(R.id.et_courseName).setText("数学")
        edit.findViewById<View>(nav).performClick()
        Starts.idle()
        val sent = body("watch/course/edit")
        assertEquals("861001", sent["waAcctId"])
        // single() also fails if the course list holds this weekday twice or not at all.
        val day = sent.getJSONArray("courseList").map { it as JSONObject }.single { it.getIntValue("week") == week }
        // Only the loaded lesson and the typed one are sent: the two rows left blank are not in
        // the saved list.
        assertEquals(listOf("语文", "数学"), day.getJSONArray("morningCourse").map { (it as JSONObject).getString("courseName") })
        // The editor finishes with result code 1111, the code the course screen is then handed
        // below.
        assertEquals(1111, shadowOf(edit).resultCode)

        // The result goes to the course screen with the intent that started the editor. The screen
        // reloads, so the list path has now been asked twice.
        shadowOf(course).receiveResult(intent, 1111, Intent())
        Starts.idle()
        assertEquals(2, backend.requestsTo("watch/course/list").size)
    }

    private fun disable(): DisableActivity {
        // Both flags in the code-exists reply are 1 and the period list is empty; every disable
        // test starts from this state.
        backend.answer("watch/course/disabled/list", """{"list":[]}""")
            .answer("watch/course/disabled/dynamic/code/exists", """{"hasDisabledDynamicCode":1,"ifAdmin":1}""")
        return open("fun/disable") as DisableActivity
    }

    @Test
    fun aDisablePeriodIsSavedWithItsTimesAndDaysAndAnEndBeforeItsStartIsRefused() {
        val (setting, _) = tapOpens(disable().findViewById(R.id.btn_disable_one), DisableSettingActivity::class.java)
        assertEquals("861001", setting.waAcctId)
        val start = setting.findViewById<TextView>(R.id.tv_disable_start)
        val end = setting.findViewById<TextView>(R.id.tv_disable_end)
        // End set before start: the save must be refused with a toast and no request may be sent.
        start.text = "10:00"
        end.text = "09:00"
        setting.findViewById<CheckBox>(R.id.ck_1).isChecked = true
        setting.findViewById<CheckBox>(R.id.ck_3).isChecked = true
        setting.findViewById<View>(R.id.tv_disable_save).performClick()
        // Idles 600 ms before reading the toast, longer than the default idle used by the other
        // steps.
        Starts.idle(600)
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requestsTo("watch/course/disabled/time/add/with/check").isEmpty())

        // Only the end moves past the start; the boxes checked for the refused attempt stay
        // checked for this save.
        end.text = "11:30"
        setting.findViewById<View>(R.id.tv_disable_save).performClick()
        Starts.idle()
        val sent = body("watch/course/disabled/time/add/with/check")
        val time = sent.getJSONObject("time")
        // Boxes ck_1 and ck_3 come out as the comma-joined repeat string mon,wed, and the new
        // period carries status 1.
        assertEquals(listOf("861001", "10:00", "11:30", "mon,wed", 1),
            listOf(sent["waAcctId"], time["startTime"], time["endTime"], time["repeat"], time["status"]))
        // Like the course editor, the settings screen ends with result code 1111 after a saved
        // period.
        assertEquals(1111, shadowOf(setting).resultCode)
    }

    @Test
    fun anOfflineWatchIsToldOfAndTheOnlineServiceOpens() {
        // With status 2 from home/state, opening the disable screen shows a dialog, and its
        // call_server button starts the chat activity.
        backend.answer("home/state", """{"status":2}""")
        disable()
        // The state lookup carries the account id from the route as a query parameter.
        assertEquals("861001", backend.requestsTo("home/state").last().query["waAcctId"])
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(com.pelletra.baselib.R.id.call_server).performClick()
        assertEquals(Live800ChattingActivity1::class.java.name, Starts.nextStarted()!!.component!!.className)
    }

    @Test
    fun theUnlockCodeIsShownAfterTheSmsCheck() {
        // The register-type reply supplies the number that the check screen shows and sends the
        // SMS captcha to. No reply is scripted for the captcha path; only its request is checked.
        backend.answer("watch/course/user/register/type", """{"userRegisterType":1,"supportSms":1,"telOrUserId":"13800000000"}""")
            .answer("watch/course/disabled/dynamicCode", """{"dynamicCode":"482913"}""")
        val (help, _) = tapOpens(disable().findViewById(R.id.tv_disable), DisableHelpActivity::class.java)
        val (code, _) = tapOpens(help.findViewById(R.id.ll_help), DisableCodeActivity::class.java)
        // Three screens deep: help, code, then the SMS check, each reached through tapOpens. The
        // check screen's starting intent is kept for the result below.
        val (check, checkIntent) = tapOpens(code.findViewById(R.id.btn_see), DisableCheckActivity::class.java)
        assertEquals("13800000000", check.findViewById<TextView>(R.id.tv_display).text.toString())
        check.findViewById<View>(R.id.tv_sender).performClick()
        Starts.idle()
        assertEquals("13800000000", backend.requestsTo("watch/course/disabled/captcha").last().query["tel"])
        check.findViewById<EditText>(R.id.et_code).setText("1234")
        check.findViewById<View>(R.id.tv_check).performClick()
        Starts.idle()
        val asked = backend.requestsTo("watch/course/disabled/dynamicCode").last().query
        // The dynamic-code request joins three sources: the account id from the route, the number
        // from the register-type reply and the typed code.
        assertEquals(listOf("861001", "13800000000", "1234"), listOf(asked["waAcctId"], asked["telOrUserId"], asked["smsCode"]))
        val result = shadowOf(check)
        // The check screen's actual result code and data are handed to the code screen. The code
        // screen then shows the dynamicCode value from the reply.
        shadowOf(code).receiveResult(checkIntent, result.resultCode, result.resultIntent)
        assertEquals("482913", code.findViewById<TextView>(R.id.tv_codes).text.toString())
    }

    @Test
    fun aContactTypedInIsImportedWithTheOnesAlreadyAllowed() {
        // allowCallDuringDisable 1 is expected to tick the contact screen's box, and the contact
        // list already holds one imported entry.
        backend.answer("watch/course/disabled/allow/call/config", """{"allowCallDuringDisable":1,"contacts":[]}""")
            .answer("watch/course/disabled/contact/list", """{"list":[{"tel":"13800000001","username":"奶奶","importStatus":1}]}""")
        val (contacts, _) = tapOpens(disable().findViewById(R.id.ll_call), DisableContactActivity::class.java)
        assertTrue(contacts.findViewById<CheckBox>(R.id.ck_disable_contact).isChecked)
        val (add, _) = tapOpens(contacts.findViewById(R.id.tv_add_phone), DisableContactAddActivity::class.java)
        val (input, inputIntent) = tapOpens(add.findViewById(R.id.tv_add), DisableContactInputActivity::class.java)
        input.findViewById<EditText>(R.id.et_contactor_name).setText("外婆")
        input.findViewById<EditText>(R.id.et_contactor_phone).setText("13800000009")
        input.findViewById<View>(R.id.btn_save).performClick()
        Starts.idle()
        // The typed name and number are posted with the route's account id before the input screen
        // returns.
        assertEquals(listOf("外婆", "13800000009", "861001"),
            body("home/contact/add/with/check").let { listOf(it["username"], it["tel"], it["waAcctId"]) })
        val result = shadowOf(input)
        // Handing the input screen's result to the add screen is what triggers the import request.
        shadowOf(add).receiveResult(inputIntent, result.resultCode, result.resultIntent)
        Starts.idle()
        // The import lists the contact already imported first and the newly typed one after it.
        assertEquals(listOf("13800000001", "13800000009"),
            body("watch/course/disabled/contact/import").getJSONArray("importedContacts").map { (it as JSONObject).getString("tel") })
    }
}
