/*
 * Covers the map screens reached from the home tab's tools and card, the track push and two map
 * routes. setUp answers every save and delete path with an empty object and installs one geocoder
 * place through the PlacesGeocoder shadow. It also grants both location permissions. Most tests
 * open the home tab, chain screens with tapOpens and then check the JSON body or query the screen
 * sent, along with the map overlays or list rows it ends up with. Fence tests share one fence with
 * three corners, built by fences with the status under test.
 */
package com.pelletra.function

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Polyline
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.activity.FenceActivity
import com.pelletra.function.activity.MapActivity
import com.pelletra.function.activity.MapAddressActivity
import com.pelletra.function.activity.MapCorrectionActivity
import com.pelletra.function.activity.MapFenceActivity
import com.pelletra.function.activity.MapRateActivity
import com.pelletra.function.activity.MapRectifyRecordActivity
import com.pelletra.function.activity.TrajectoryActivity
import com.pelletra.function.activity.TrajectoryCommitActivity
import com.pelletra.home.ui.fragment.HomeFragment
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import com.therouter.TheRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Backend
import java.util.Calendar

/** The map screens of the home tab's tools and card: fences, the location rate, the track, the correction and the map. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlacesGeocoder::class])
class LocationTest {
    /**
     * Rebuilt in each setUp; tests script replies on it and read back the requests recorded for
     * each path.
     */
    private lateinit var backend: Backend
    /**
     * The title bar's right text button. The log and record screens use it for edit mode, while
     * the fence editor and the correction screen use it to save.
     */
    private val nav = com.pelletra.baselib.R.id.text_def_nav_right_text

    @Before
    fun setUp() {
        backend = Starts.backend()
        // Every write path gets an empty-object reply up front, so tests only script the lists and
        // lookups they read.
        listOf("watch/fence/status/update", "watch/fence/add", "watch/fence/update", "watch/fence/log/del",
            "watch/location/frequency", "location/corr/submit", "location/corr/delete/record").forEach { backend.answer(it, "{}") }
        Starts.returningUser(loggedIn = true)
        // Cleared before adding, so each test starts with exactly this one place whatever an
        // earlier test left behind.
        PlacesGeocoder.places.clear()
        PlacesGeocoder.places += android.location.Address(java.util.Locale.CHINA).apply {
            // This place's feature name and coordinates are what the fence save test expects back
            // as poiAddr and centre.
            featureName = "上海市人民广场"; locality = "上海市"; setAddressLine(0, "上海市黄浦区人民大道"); latitude = 31.23; longitude = 121.47
        }
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun body(path: String): JSONObject = JSON.parseObject(backend.requestsTo(path).last().body)

    /** The home tab of the start data's watch (861001). */
    private fun homeTab(): View {
        val main = Starts.launch(MainActivity::class.java)
        // Idles one second so the home fragment's view and its requests are in place before it is
        // looked up.
        Starts.idle(1000)
        // single() fails if the activity holds no HomeFragment or more than one.
        return (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
    }

    /** Taps [view], checks that it opened [cls] and opens it. */
    private fun <T : Activity> tapOpens(view: View, cls: Class<T>): T {
        view.performClick()
        Starts.idle()
        val next = Starts.nextStarted()!!
        assertEquals(cls.name, next.component!!.className)
        return Starts.launch(cls, next)
    }

    /**
     * One fence with three corners. status is the value under test, and the list is re-scripted
     * with 2 to show it switched off.
     */
    private fun fences(status: Int) =
        """{"list":[{"fenceId":"f1","fenceName":"学校","fenceType":2,"poiAddr":"中关村一小","status":$status,
            "addrList":[{"longitude":116.30,"latitude":39.97},{"longitude":116.32,"latitude":39.97},{"longitude":116.31,"latitude":39.99}],
            "centralCoordinate":{"longitude":116.31,"latitude":39.98,"coordinateSystem":1}}]}"""

    /**
     * Opens the fence screen from the home tab and switches to the settings tab. Without that
     * click the screen shows the log list, which the log test relies on.
     */
    private fun openFences(): FenceActivity {
        backend.answer("watch/fence/list", fences(1))
        val fence = tapOpens(homeTab().findViewById(com.pelletra.home.R.id.rb_fence), FenceActivity::class.java)
        // The account id of the start data reaches the fence screen through the home tab's tap.
        assertEquals("861001", fence.waAcctId)
        fence.findViewById<View>(R.id.rb_settings).performClick()
        Starts.idle()
        return fence
    }

    @Test
    fun theFenceLogDeletesTheEntriesPickedInManageMode() {
        // Builds a log entry; two entries are scripted and the second one is picked.
        val log = { id: String, title: String -> """{"logId":"$id","title":"$title","createDate":1700000000000,"fenceType":0}""" }
        backend.answer("watch/fence/log/list", """{"total":2,"list":[${log("l1", "进入学校")},${log("l2", "离开学校")}]}""")
        backend.answer("watch/fence/list", fences(1))
        val fence = tapOpens(homeTab().findViewById(com.pelletra.home.R.id.rb_fence), FenceActivity::class.java)
        assertEquals("861001", backend.requestsTo("watch/fence/log/list").last().query["waAcctId"])
        // Enters manage mode, which gives each log row a checkbox.
        fence.findViewById<View>(nav).performClick()
        Starts.idle()
        val rows = fence.findViewById<RecyclerView>(R.id.rl_record)
        // Only the second row is picked, so exactly its id is deleted and one row remains.
        rows.getChildAt(1).findViewById<View>(R.id.ck_item_map).performClick()
        fence.findViewById<View>(R.id.btn_map_delete).performClick()
        Starts.idle()
        assertEquals(listOf("l2"), body("watch/fence/log/del").getJSONArray("logIdList").toJavaList(String::class.java))
        assertEquals(1, rows.adapter!!.itemCount)
    }

    @Test
    fun theFenceListTurnsAFenceOffAndOnAgain() {
        val fence = openFences()
        val box = { fence.findViewById<RecyclerView>(R.id.rl_fence).getChildAt(0).findViewById<CheckBox>(R.id.ck_fence) }
        assertTrue(box().isChecked)
        // Re-scripted before the tap, so the reload after switching off returns the fence with
        // status 2.
        backend.answer("watch/fence/list", fences(2))
        box().performClick()
        Starts.idle()
        val off = body("watch/fence/status/update")
        assertEquals(listOf("861001", "f1", 2), listOf(off["waAcctId"], off["fenceId"], off["status"]))
        assertTrue(!box().isChecked)
        // The second tap acts on the status-2 list and sends status 1 again.
        box().performClick()
        Starts.idle()
        assertEquals(1, body("watch/fence/status/update")["status"])
    }

    @Test
    fun aFenceDrawnOnTheMapIsSavedWithItsCentreAndCorners() {
        val fence = openFences()
        val editor = tapOpens(fence.findViewById(R.id.btn_fence), MapFenceActivity::class.java)
        val corners = listOf(LatLng(31.20, 121.40), LatLng(31.20, 121.50), LatLng(31.30, 121.45))
        // Each map click adds a corner in this order, the order addrList is expected to keep.
        corners.forEach { editor.onMapClick(it) }
        // the address: a place that the address screen's search finds through the device's geocoder
        val search = tapOpens(editor.findViewById(R.id.et_fence_address), MapAddressActivity::class.java)
        search.findViewById<EditText>(R.id.et_address).setText("人民广场")
        // Typing alone starts the search; the idle lets the geocoder result reach the list.
        Starts.idle()
        val places = search.findViewById<RecyclerView>(R.id.rl_address)
        assertEquals(1, places.adapter!!.itemCount)
        places.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(search.isFinishing)
        // The editor receives the search screen's result with the intent it started, which fills
        // the address.
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, shadowOf(search).resultCode,
            shadowOf(search).resultIntent)
        editor.findViewById<EditText>(R.id.et_fence_name).setText("广场")
        // rb_secure is expected to send fenceType 2.
        editor.findViewById<View>(R.id.rb_secure).performClick()
        editor.findViewById<View>(nav).performClick()
        Starts.idle()
        val info = body("watch/fence/add").getJSONObject("fenceInfo")
        assertEquals("861001", body("watch/fence/add")["waAcctId"])
        assertEquals(listOf("广场", "上海市人民广场", 2), listOf(info["fenceName"], info["poiAddr"], info["fenceType"]))
        val centre = info.getJSONObject("centralCoordinate")
        // The centre comes from the picked place and not from the corners, whose mean would be
        // about 31.23 by 121.45.
        assertEquals(listOf(31.23, 121.47), listOf(centre.getDouble("latitude"), centre.getDouble("longitude")))
        assertEquals(corners.map { listOf(it.latitude, it.longitude) },
            info.getJSONArray("addrList").map { (it as JSONObject).let { p -> listOf(p.getDouble("latitude"), p.getDouble("longitude")) } })
        assertTrue(editor.isFinishing)
        // the fence list reloads
        assertEquals(2, backend.requestsTo("watch/fence/list").size)
    }

    @Test
    fun aFenceOpenedFromTheListKeepsItsCornersAndIsUpdated() {
        val fence = openFences()
        // Tapping the fence row opens the editor, filled from that list entry.
        fence.findViewById<RecyclerView>(R.id.rl_fence).getChildAt(0).performClick()
        Starts.idle()
        val editor = Starts.follow() as MapFenceActivity
        assertEquals("中关村一小", editor.findViewById<TextView>(R.id.et_fence_address).text.toString())
        // Saving unchanged sends an update rather than an add, with the same id, name, type and
        // corner order.
        editor.findViewById<View>(nav).performClick()
        Starts.idle()
        val sent = body("watch/fence/update").getJSONObject("fenceUpdate")
        assertEquals(listOf("f1", "学校", 2), listOf(sent["fenceId"], sent["fenceName"], sent["fenceType"]))
        assertEquals(listOf(116.30, 116.32, 116.31), sent.getJSONArray("addrList").map { (it as JSONObject).getDouble("longitude") })
    }

    @Test
    fun switchingLocationReportsOffMakesTheTrackTileOfferToTurnThemOn() {
        // With frequency 900 in the reply, the rate screen is expected to show its iv_15
        // indicator.
        backend.answer("watch/location/frequency/info", """{"frequency":900}""")
        val home = homeTab()
        val rate = tapOpens(home.findViewById(com.pelletra.home.R.id.rb_rate), MapRateActivity::class.java)
        assertEquals(View.VISIBLE, rate.findViewById<View>(R.id.iv_15).visibility)
        // rb_0 asks for confirmation, and only after it is confirmed is frequency 0 sent.
        rate.findViewById<View>(R.id.rb_0).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(com.pelletra.baselib.R.id.btn_prompt_determine).performClick()
        Starts.idle()
        assertEquals(0, body("watch/location/frequency")["frequency"])
        // Turning reports off stores "1" under check_trajectory_ plus the account id. The track
        // tile tapped later then opens the commit screen.
        assertEquals("1", KVUtil.getString("check_trajectory_861001"))
        assertEquals(1, Starts.nextStarted()!!.getIntExtra("rateFresh", 0))

        // Child 0 of the ViewPager2 is its inner RecyclerView, and the card is that list's first
        // item.
        val card = (home.findViewById<ViewPager2>(com.pelletra.home.R.id.vp_view).getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView
        val commit = tapOpens(card.findViewById(com.pelletra.home.R.id.cl_track), TrajectoryCommitActivity::class.java)
        // btn_turn leads back to the rate screen for the same watch.
        val again = tapOpens(commit.findViewById(R.id.btn_turn), MapRateActivity::class.java)
        assertEquals("861001", again.waAcctId)
    }

    @Test
    fun aTrackPushOpensTheDaysTrackAndTheDayBefore() {
        backend.answer("watch/location/history/location/list", """{"centerLongitude":116.31,"centerLatitude":39.98,"coordinateSystem":1,
            "historicalRouteVOS":[{"longitude":116.30,"latitude":39.97,"measureTime":1},{"longitude":116.31,"latitude":39.98,"measureTime":2},
            {"longitude":116.32,"latitude":39.99,"measureTime":3}]}""")
        val push = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("pushMsgType", "location_locus").putExtra("waAcctId", "861001")
        Starts.launch(MainActivity::class.java, push)
        // The location_locus push makes MainActivity open the track screen directly.
        val track = Starts.follow() as TrajectoryActivity
        val asked = backend.requestsTo("watch/location/history/location/list").last().query
        // The first request is for today's date as CommonUtils formats it.
        assertEquals(listOf("861001", CommonUtils.getCurrentDate()), listOf(asked["waAcctId"], asked["date"]))
        val map = track.findViewById<TextureMapView>(R.id.bmap_view).map
        assertEquals(listOf(39.97 to 116.30, 39.98 to 116.31, 39.99 to 116.32),
            map.overlays.filterIsInstance<Polyline>().single().points.map { it.latitude to it.longitude })
        // Markers sit only on the first and last points, so the middle latitude 39.98 has none.
        assertEquals(listOf(39.97, 39.99), map.overlays.filterIsInstance<Marker>().map { it.position.latitude })
        assertEquals("共3个位置点", track.findViewById<TextView>(R.id.tv_content_detail).text.toString())

        // The previous day is answered with no points, which the screen must show as an empty
        // track.
        backend.answer("watch/location/history/location/list", """{"historicalRouteVOS":[],"centerLongitude":0,"centerLatitude":0,"coordinateSystem":1}""")
        track.findViewById<View>(R.id.ll_before).performClick()
        Starts.idle()
        // One calendar day back, formatted as yyyy-MM-dd.
        val yesterday = CommonUtils.dateToCharSequence(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }.time, "yyyy-MM-dd")
        assertEquals(yesterday, backend.requestsTo("watch/location/history/location/list").last().query["date"])
        // Every overlay is removed when the day has no points.
        assertTrue(map.overlays.isEmpty())
        assertEquals("当天没有轨迹", track.findViewById<TextView>(R.id.tv_content_detail).text.toString())
    }

    @Test
    fun aCorrectionSendsThePlacePickedForTheCardsLocation() {
        val correction = tapOpens(homeTab().findViewById(com.pelletra.home.R.id.rb_correction), MapCorrectionActivity::class.java)
        val map = correction.findViewById<TextureMapView>(R.id.bmap_view).map
        // Before any search the map is centred at latitude 39.98, within 1e-9.
        assertEquals(39.98, map.mapStatus.target.latitude, 1e-9)
        correction.findViewById<View>(R.id.iv_corr_search).performClick()
        // The search result is fed straight in with code 1111 and key, latitude and longitude
        // extras, without launching the search screen.
        shadowOf(correction).receiveResult(Starts.nextStarted()!!, 1111,
            Intent().putExtra("key", "中关村大街27号").putExtra("latitude", 39.985).putExtra("longitude", 116.315))
        assertEquals(39.985, map.mapStatus.target.latitude, 1e-9)
        correction.findViewById<View>(nav).performClick()
        Starts.idle()
        val corr = body("location/corr/submit")
        // loc1 is not scripted in this test, so it comes with the start data; the coordinates are
        // read back as strings.
        assertEquals(listOf("861001", "loc1", "中关村大街27号", "39.985", "116.315"),
            listOf("waAcctId", "locationId", "detailAddress", "latitude", "longitude").map { corr.getString(it) })
        // A successful submit leaves the static Constants.correction flag true and finishes the
        // screen.
        assertTrue(Constants.correction)
        assertTrue(correction.isFinishing)
    }

    @Test
    fun theMapRouteShowsWhereTheWatchIs() {
        backend.answer("watch/location/watch/location", """{"locationId":"l9","longitude":121.47,"latitude":31.23,"coordinateSystem":1,
            "detailAddress":"上海市人民广场","measureTime":1700000000000}""")
        // Navigated by route with only the account id.
        TheRouter.build("loca/map").withString("waAcctId", "861001").navigation()
        val map = Starts.follow() as MapActivity
        assertEquals("861001", backend.requestsTo("watch/location/watch/location").last().query["waAcctId"])
        assertEquals("上海市人民广场", map.findViewById<TextView>(R.id.tv_map_address).text.toString())
        val marker = map.findViewById<TextureMapView>(R.id.bmap_view).map.overlays.filterIsInstance<Marker>().single()
        // A single marker sits at the coordinates of the reply.
        assertEquals(31.23 to 121.47, marker.position.latitude to marker.position.longitude)
    }

    @Test
    fun aCorrectionRecordPickedInEditModeIsDeleted() {
        val record = { id: String, place: String -> """{"correctionId":"$id","sourceLocation":"旧址","newLocation":"$place","correctionUser":"爸爸","correctionTime":1700000000000}""" }
        backend.answer("location/corr/query/record", """{"list":[${record("c1", "学校")},${record("c2", "公园")}]}""")
        TheRouter.build("loca/map/rectify/record").withString("waAcctId", "861001").navigation()
        val records = Starts.follow() as MapRectifyRecordActivity
        assertEquals("861001", backend.requestsTo("location/corr/query/record").last().query["waAcctId"])
        records.findViewById<View>(nav).performClick()
        Starts.idle()
        // Only the second record's checkbox is ticked, so only c2 is sent.
        records.findViewById<RecyclerView>(R.id.rl_corr).getChildAt(1).findViewById<View>(R.id.checkbox).performClick()
        records.findViewById<View>(R.id.btn_corr_delete).performClick()
        // Deletion needs the confirm button of a dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_common_sure).performClick()
        Starts.idle()
        assertEquals(listOf("c2"), body("location/corr/delete/record").getJSONArray("correctionIds").toJavaList(String::class.java))
        // After the deletion the record list is requested a second time.
        assertEquals(2, backend.requestsTo("location/corr/query/record").size)
    }
}
