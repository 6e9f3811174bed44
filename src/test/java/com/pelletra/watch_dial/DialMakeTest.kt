/*
 * Exercises DialMakeActivity end to end. The maker is opened through TheRouter with waAcctId 501,
 * elements and colours are tapped in its RecyclerViews, and saving exports a zip into
 * cacheDir/dial_output. The tests parse that zip's config.json back with ConfigManager. setUp
 * answers every request a plain save needs, so each test overrides only the answer it varies: the
 * fee config, the class-time status, the watch state or the sync status. A save must pass the
 * watch-online, class-time and balance checks before any upload. It then PUTs three files to the
 * signed bucket and posts their addresses.
 */
package com.pelletra.watch_dial

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.common.utils.KVUtil
import com.pelletra.lib.diy_dial.builder.DialPreviewView
import com.pelletra.lib.diy_dial.engine.ConfigManager
import com.pelletra.lib.diy_dial.model.DialConfig
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.PointerExtra
import com.pelletra.lib.diy_dial.util.DialRenderMetricsResolver
import com.pelletra.watch.Starts
import com.pelletra.watch_dial.activity.DialMakeActivity
import com.pelletra.watch_dial.activity.DialPositionEditActivity
import com.therouter.TheRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Backend
import java.io.File
import java.util.zip.ZipFile

/** The DIY dial maker: editing, the zip it exports, the checks before saving, upload, save and polling. */
@RunWith(RobolectricTestRunner::class)
class DialMakeTest {
    /**
     * Set in setUp and used by each test to change answers and to read the requests it recorded.
     */
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        Starts.returningUser(loggedIn = true)
        // Matches the waAcctId passed in the route and the diy/501 folder in the signing answer.
        KVUtil.put("waAcctId", "501")
        backend = Starts.backend()
        // home/state 1 lets the maker open without the offline dialog, and disableStatus 1 lets a
        // save pass the class-time check. The signing answer points the upload endpoint at the
        // backend itself, so uploads are recorded as PUT requests. current status 3 is the value
        // the polling test treats as synced.
        backend.answer("home/state", """{"status":1}""")
            .answer("watch/diy/dial/oss/sign", """{"accessKeyId":"k","accessKeySecret":"s","securityToken":"t",
                "endpoint":"http://${backend.setting()}","bucket":"dials","folder":"diy/501"}""")
            .answer("watch/diy/dial/base/info", """{"watchScreenResolution":"454x454","watchShape":2,"watchOs":"rtos"}""")
            .answer("watch/course/nowTimeDisabled", """{"disableStatus":1}""")
            .answer("watch/diy/dial/save", """{"status":1,"dialId":"d9"}""")
            .answer("watch/diy/dial/current", """{"status":3}""")
    }

    /**
     * funcId 0 is the default. Tests pass 7, together with a fee config, to make the dial charged.
     * The extra 500 ms of idling lets the maker's opening requests get their answers.
     */
    private fun openMaker(funcId: Int = 0): DialMakeActivity {
        TheRouter.build("dial/make").withString("waAcctId", "501").withInt("funcId", funcId).navigation()
        Starts.idle()
        return (Starts.follow() as DialMakeActivity).also { Starts.idle(500) }
    }

    private fun Activity.tap(list: Int, position: Int) {
        val rv = findViewById<RecyclerView>(list)
        // A RecyclerView that is not attached has no view holders. Measuring and laying it out at
        // 1080 by 400 binds the rows, so findViewHolderForAdapterPosition can return one.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 400)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Starts.idle(300)
    }

    private fun save(maker: DialMakeActivity) {
        maker.findViewById<View>(R.id.btn_save_apply).performClick()
        // Three rounds of idling with real sleeps give the export, the uploads and the save
        // request, which finish asynchronously, time to complete.
        repeat(3) { Starts.idle(1000); Thread.sleep(500) }
    }

    private fun exportedConfig(maker: DialMakeActivity): DialConfig {
        // single() assumes one zip per test, so a second export into the same folder would fail
        // here.
        val zip = File(maker.cacheDir, "dial_output").listFiles()!!.single()
        // Parses config.json with the library's own parser, so assertions compare DialConfig
        // fields rather than raw JSON.
        return ZipFile(zip).use { ConfigManager(maker).parseConfig(it.getInputStream(it.getEntry("config.json")).reader().readText()) }
    }

    private fun drag(view: View, x: Float, y: Float, dx: Float) {
        val t = SystemClock.uptimeMillis()
        // Down, move and up at t, t+50 and t+100 on the same y: a horizontal drag of dx view
        // pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0))
    }

    @Test
    fun theExportedDialHoldsTheChosenColourAndPosition() {
        val maker = openMaker()
        maker.tap(R.id.rv_pointer_colors, 2)
        maker.tap(R.id.rv_elements, 0)
        maker.findViewById<View>(R.id.btn_adjust_position).performClick()
        val editor = Starts.follow() as DialPositionEditActivity
        val preview = editor.findViewById<DialPreviewView>(R.id.preview_edit)
        val state = preview.getEditState()!!
        val battery = state.layers.single { it.layerInnerClass == LayerInnerClass.BATTERY.value }
        val content = DialRenderMetricsResolver.resolve(preview.width, preview.height, state.resolution).content
        // Converts the battery layer's centre from design units to view pixels: offset plus
        // position times scale. Dragging 20 * scale pixels is therefore 20 design units, which is
        // why the export must show layerLeftX + 20.
        drag(preview, content.offsetX + (battery.layerLeftX + battery.layerWidth / 2f) * content.scale,
            content.offsetY + (battery.layerTopY + battery.layerHeight / 2f) * content.scale, 20 * content.scale)
        editor.findViewById<View>(com.pelletra.baselib.R.id.iv_def_nav_right_text).performClick()
        // The position editor was started for a result. Passing that same intent back with
        // RESULT_OK completes the request the maker made.
        shadowOf(maker).receiveResult(shadowOf(maker).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        save(maker)
        val layers = exportedConfig(maker).layers
        // Position 2 in the pointer colour list must end up as tint #FF1D49 on the exported time
        // pointer.
        assertEquals("#FF1D49", (layers.single { it.layerInnerClass == LayerInnerClass.TIME_POINTER.value }.layerInnerExtra as PointerExtra).tintColor)
        assertEquals(battery.layerLeftX + 20, layers.single { it.layerInnerClass == LayerInnerClass.BATTERY.value }.layerLeftX)
    }

    @Test
    fun savingPostsTheUploadedAddressesAndStopsPollingWhenSynced() {
        // Status 1 is answered during the save so the maker keeps polling. The switch to 3 further
        // down must then stop it.
        backend.answer("watch/diy/dial/current", """{"status":1}""")
        val maker = openMaker()
        save(maker)
        // Upload paths in request order with the bucket prefix removed: the zip, the background
        // and the cover, as the body checks below index them.
        val puts = backend.requests.filter { it.method == "PUT" }.map { it.path.removePrefix("dials/") }
        val body = backend.requestsTo("watch/diy/dial/save").single().body
        val oss = "http://${backend.setting()}/"
        assertEquals(3, puts.size)
        assertTrue(body, body.contains("\"resourcePackUrl\":\"$oss${puts[0]}\"") && body.contains("\"backgroundUrl\":[\"$oss${puts[1]}\"]")
            && body.contains("\"coverImageUrl\":\"$oss${puts[2]}\""))
        assertTrue(puts[0].endsWith(".zip"))
        maker.onBackPressed()
        // While the sync is pending, back does not close the maker.
        assertFalse("back is held while the watch syncs", maker.isFinishing)
        backend.answer("watch/diy/dial/current", """{"status":3}""")
        // After status 3 is answered, 3.5 s of idling lets a poll see it. The count taken then
        // must stay the same through another 7 s, which shows polling has stopped.
        Starts.idle(3500)
        Starts.idle()
        val polls = backend.requestsTo("watch/diy/dial/current").size
        Starts.idle(7000)
        Starts.idle()
        assertEquals(polls, backend.requestsTo("watch/diy/dial/current").size)
        maker.onBackPressed()
        assertTrue(maker.isFinishing)
    }

    @Test
    fun aChargedDialIsNotSavedWhenTheBalanceIsTooLow() {
        // singleDiamond 5 against userDiamond 2, with freeCount 0 and no permanent unlock: the
        // cost exceeds the balance.
        backend.answer("watch/func/operation/config", """{"feeStatus":1,"feeType":1,"singleDiamond":5,"freeCount":0,"permanentStatus":0,"userDiamond":2}""")
        val maker = openMaker(funcId = 7)
        save(maker)
        // Confirms the charge dialog. With this balance, neither a save request nor any upload may
        // follow.
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_common_sure).performClick()
        Starts.idle(1000)
        assertTrue(backend.requestsTo("watch/diy/dial/save").isEmpty())
        assertTrue(backend.requests.none { it.method == "PUT" })
    }

    @Test
    fun aChargedDialIsSavedWhenTheBalanceCoversIt() {
        // A balance of 9 covers the cost of 5, so the same confirm leads to a save that carries
        // funcId 7.
        backend.answer("watch/func/operation/config", """{"feeStatus":1,"feeType":1,"singleDiamond":5,"freeCount":0,"permanentStatus":0,"userDiamond":9}""")
        val maker = openMaker(funcId = 7)
        save(maker)
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_common_sure).performClick()
        repeat(3) { Starts.idle(1000); Thread.sleep(500) }
        assertTrue(backend.requestsTo("watch/diy/dial/save").single().body.contains("\"funcId\":7"))
    }

    @Test
    fun classTimeDisableStopsTheSave() {
        // disableStatus 2 blocks the save during class time. No save request is sent and a dialog
        // stays showing.
        backend.answer("watch/course/nowTimeDisabled", """{"disableStatus":2}""")
        val maker = openMaker()
        save(maker)
        assertTrue(backend.requestsTo("watch/diy/dial/save").isEmpty())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun dateMonthAndDayElementsAreExportedAsOneDateLayer() {
        val maker = openMaker()
        // Positions 2, 4 and 5 add the date, month and day elements. The export must merge them
        // into one DATE_GREGORIAN layer, formatted yyyy/MM/dd, with all three parts shown.
        for (element in listOf(2, 4, 5)) maker.tap(R.id.rv_elements, element)
        save(maker)
        val dates = exportedConfig(maker).layers.filter {
            it.layerInnerClass in listOf(LayerInnerClass.DATE_GREGORIAN.value, LayerInnerClass.MONTH.value, LayerInnerClass.DAY.value)
        }
        val extra = dates.single().layerInnerExtra as com.pelletra.lib.diy_dial.model.DateExtra
        assertEquals(LayerInnerClass.DATE_GREGORIAN.value, dates.single().layerInnerClass)
        assertEquals("yyyy/MM/dd", extra.dateFormat)
        assertTrue(extra.showYear && extra.showMonth && extra.showDay)
    }

    @Test
    fun anOfflineWatchIsReportedWhenTheMakerOpens() {
        // Status 2 makes the maker show, on opening, a dialog that contains the call_server view.
        backend.answer("home/state", """{"status":2}""")
        openMaker()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.call_server) != null)
    }

    @Test
    fun aColourPickedInThePickerTintsTheTime() {
        val maker = openMaker()
        // Position 8 opens the colour picker rather than applying a preset colour.
        maker.tap(R.id.rv_pointer_colors, 8)
        val picker = Starts.follow()
        val square = picker.findViewById<View>(R.id.sv_picker)
        // Laid out at 200 by 200, so the touch at (200, 0) is the square's top-right corner, which
        // the test expects to give #FF0000.
        square.layout(0, 0, 200, 200)
        val t = SystemClock.uptimeMillis()
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200f, 0f, 0))
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        val result = shadowOf(picker).resultIntent
        shadowOf(maker).receiveResult(shadowOf(maker).nextStartedActivityForResult.intent, shadowOf(picker).resultCode, result)
        save(maker)
        val time = exportedConfig(maker).layers.single { it.layerInnerClass == LayerInnerClass.TIME_POINTER.value }
        // uppercase() accepts the hex string in either case.
        assertEquals("#FF0000", (time.layerInnerExtra as PointerExtra).tintColor?.uppercase())
    }

    @Test
    fun theHistoryListsSavedDialsAndReinstallsOne() {
        backend.answer("watch/diy/dial/history/page", """{"pageNum":1,"pages":1,"total":1,"list":[{"dialId":"d3","coverImageUrl":"/d3.png"}]}""")
        val maker = openMaker()
        // The right navigation text opens the saved-dial history, which loads the single entry d3
        // answered above.
        maker.findViewById<View>(com.pelletra.baselib.R.id.iv_def_nav_right_text).performClick()
        Starts.idle()
        val history = Starts.follow()
        Starts.idle(500)
        history.tap(R.id.rv_dial_history, 0)
        val row = history.findViewById<RecyclerView>(R.id.rv_dial_history).findViewHolderForAdapterPosition(0)!!.itemView
        // Installing from a history row must post that dial's id along with the account id.
        row.findViewById<View>(R.id.tv_dial_history_install).performClick()
        Starts.idle(500)
        val install = backend.requestsTo("watch/diy/dial/history/install").single().body
        assertTrue(install, install.contains("\"dialId\":\"d3\"") && install.contains("\"waAcctId\":\"501\""))
    }

    @Test
    fun aPickedPhotoIsCroppedToTheDialAndHandedBack() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val photo = File(app.cacheDir, "photo.png")
        // A 600 by 400 PNG, not square like the 454 by 454 design, so confirming has to crop it.
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // Given an empty DialEditState before navigating, so the editor has an edit state to open
        // with.
        com.pelletra.watch_dial.activity.BackgroundEditActivity.pendingEditState = com.pelletra.lib.diy_dial.builder.DialEditState()
        TheRouter.build("dial/bg/edit").withString("imageUri", android.net.Uri.fromFile(photo).toString())
            .withInt("designWidth", 454).withInt("designHeight", 454).navigation()
        Starts.idle()
        val editor = Starts.follow()
        Starts.idle(500)
        editor.findViewById<View>(R.id.btn_confirm).performClick()
        Starts.idle(500)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val cropped = File(shadowOf(editor).resultIntent.getStringExtra("croppedPath")!!)
        // Checks only that a non-empty PNG path comes back under croppedPath.
        assertTrue(cropped.length() > 0 && cropped.name.endsWith(".png"))
    }
}
