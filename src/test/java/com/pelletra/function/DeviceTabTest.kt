/*
 * Opens the main shell's device tab through its bottom navigation and checks that the function
 * grid is built from the scripted home-page reply. It also checks that tapping a cell starts the
 * route that cell's entry names, with the watch's extras. setUp scripts that reply and stores the
 * account id before any launch; the home-page request is then expected to carry the stored id.
 * Cells are found by their visible text. The companion builds the reply JSON, with one helper call
 * per function entry.
 */
package com.pelletra.function

import android.view.View
import com.alibaba.fastjson.JSON
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.activity.FirmwareActivity
import com.pelletra.watch.Starts
import com.pelletra.watch.Starts.withText
import com.pelletra.watch.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.Backend

/** The main shell's device tab: the watch's function grid from the server, and its routes. */
@RunWith(RobolectricTestRunner::class)
class DeviceTabTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = Starts.backend().answer("watch/func/home/page/v4", HOME)
        Starts.returningUser(loggedIn = true)
        // Stored before MainActivity starts. The home-page query and the intents a cell starts are
        // expected to carry this id.
        KVUtil.put("waAcctId", "861001")
    }

    private fun deviceTab(): MainActivity {
        val main = Starts.launch(MainActivity::class.java)
        // Selecting item w3 switches to the device tab, and the idle lets the tab request and draw
        // its grid.
        main.findViewById<BottomNavigationView>(com.pelletra.watch.R.id.bnv).selectedItemId = com.pelletra.watch.R.id.w3
        Starts.idle()
        return main
    }

    /** The grid cell (item_child_func) that shows [name]. */
    private fun MainActivity.cell(name: String): View = window.decorView.withText(name)!!.parent as View

    @Test
    fun theGridShowsTheServersFunctionsAndATapOpensItsRouteWithTheWatch() {
        val main = deviceTab()
        assertEquals("861001", backend.requestsTo("watch/func/home/page/v4").last().query["waAcctId"])
        assertTrue(main.window.decorView.withText("定位") != null)
        main.cell("固件信息").performClick()
        Starts.idle()
        val started = Starts.nextStarted()!!
        assertEquals(FirmwareActivity::class.java.name, started.component!!.className)
        assertEquals("861001", started.getStringExtra("waAcctId"))
        // The name extra matches the username in HOME, so it comes from the home-page reply rather
        // than from setUp.
        assertEquals("小明", started.getStringExtra("messageName"))
    }

    @Test
    fun findWatchIsRefusedDuringAClassTimeDisable() {
        // With disableStatus 2 the find-watch cell is blocked: the check is asked exactly once,
        // nothing is started and a dialog shows.
        backend.answer("watch/course/nowTimeDisabled", """{"disableStatus":2}""")
        val main = deviceTab()
        main.cell("查找手表").performClick()
        Starts.idle()
        assertEquals(1, backend.requestsTo("watch/course/nowTimeDisabled").size)
        assertNull(Starts.nextStarted())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theWeeklyReportIsOfferedAtTheStartAndOpensInTheWebPage() {
        backend.answer("app/weekly/report/dialog/status", """{"dialogStatus":1,"weeklyReportUrl":"weekly.html"}""")
        Starts.launch(MainActivity::class.java)
        // the home tab may show its own first-use guide as well
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.view_weekly_dialog_view) != null }
        assertTrue(dialog.isShowing)
        // Showing the weekly dialog reports a count whose statisticsType is dialog.
        assertEquals("dialog", JSON.parseObject(backend.requestsTo("app/weekly/report/show/count").last().body).getString("statisticsType"))
        dialog.findViewById<View>(R.id.view_weekly_dialog_view).performClick()
        Starts.idle()
        val web = Starts.nextStarted()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The url is only checked to contain weeklyReportUrl, so anything added around it still
        // passes.
        assertTrue(web.getStringExtra("url")!!.contains("weekly.html"))
    }

    private companion object {
        /**
         * One function entry. androidActivity holds the route a tap opens, and the other fields
         * are left empty or zero.
         */
        fun func(name: String, route: String) =
            """{"funcName":"$name","iconUrl":"","androidActivity":"$route","iosController":"","h5Path":"","extra":"","funcId":0}"""

        /**
         * One watch with three functions in a single class. The firmware entry maps to
         * fun/firmware, which the first test expects to open FirmwareActivity.
         */
        val HOME = """{"list":[{"watchUserV3VO":{"waAcctId":861001,"avatar":"","username":"小明","watchTel":"13900000000",
            "watchModel":1,"watchModelName":"K1","watchOnlineStatus":1,"watchSystem":"1"},"memberCard":"","moreApp":"",
            "functionClassList":[{"className":"常用","functionList":[${func("定位", "loca/rate")},
            ${func("固件信息", "fun/firmware")},${func("查找手表", "fun/find/watch")}]}]}]}"""
    }
}
