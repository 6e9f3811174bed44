/*
 * Drives the home tab of the main shell under Robolectric against canned server answers, checking
 * the watch cards, the map, and the card and map buttons. setUp registers a home page with two
 * bound watches and their locations, plus one answer for the single-watch location path. Each test
 * opens the tab through homeTab, then either reads views or clicks and inspects the requests the
 * Backend recorded and the intents that were started. Tests that count location polls clear the
 * recorded requests after the tab has loaded, so that only requests caused by their click are
 * counted.
 */
package com.pelletra.home

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.baidu.mapapi.map.TextureMapView
import com.pelletra.home.adapter.HomeAdapter
import com.pelletra.home.ui.fragment.HomeFragment
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import com.baidu.mapapi.map.Marker
import com.pelletra.home.ui.activity.ContactorActivity
import com.pelletra.brtconversation.bean.ChatBean
import com.tencent.qcloud.tuikit.tuichat.classicui.page.RtosChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Backend
import java.time.Duration

/** The home tab: the watches the server returns, on cards and on the map, and the card and map actions. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Set in each setUp. It holds the answer for each path and records the requests the screens
     * make.
     */
    private lateinit var backend: Backend

    /**
     * JSON for one bound watch. Here waAcctId is a quoted string, while location writes it as a
     * bare number. The mode test rewrites watchModel 1 to 2 with a plain text replace, so that key
     * and value must stay spelled exactly as here.
     */
    private fun watch(id: String, name: String) =
        """{"name":"$name","avatar":"","waAcctId":"$id","popUp":0,"watchModel":1,"watchModelName":"","showUpgradeTip":0,"watchSystem":1,"audioVideoPlatform":1}"""

    /**
     * JSON for one watch's last fix. time defaults to now, so the fix reads as current. The
     * refresh test passes a time 120 000 ms in the past for a stale fix and one 60 000 ms ahead
     * for a fresh one. The id goes in unquoted, so it must be numeric.
     */
    private fun location(id: String, address: String, lat: Double, lng: Double, time: Long = System.currentTimeMillis()) =
        """{"waAcctId":$id,"locationId":"loc$id","longitude":$lng,"latitude":$lat,"detailAddress":"$address","measureTime":$time,"detailAddressPrefix":"","nearbyAddress":null,"locationType":1,"isItBeingRefreshed":false}"""

    /**
     * The home page's watchUserBasis. Its waAcctId matches the first bound watch in setUp.
     */
    private val basis = """{"waAcctId":861001,"username":"小明","avatar":"","watchShape":1,"status":1,"watchTel":"","electricity":80,"step":0,"watchSystem":1,"audioVideoPlatform":1}"""

    @Before
    fun setUp() {
        backend = Starts.backend()
        Starts.returningUser(loggedIn = true)
        // Two locations and two binds in the same order, so card 0, the first name and the first
        // address belong together. The map check expects one info window per location.
        val home = """{"watchUserBasis":$basis,"locations":[${location("861001", "北京市海淀区中关村大街1号", 39.98, 116.31)},${location("861002", "北京市朝阳区建国路8号", 39.91, 116.46)}],
            "watchUserInfoBinds":[${watch("861001", "小明")},${watch("861002", "小红")}]}"""
        // The first load and the refresh share one body. The location path answers with the first
        // watch's fix, whichever watch is asked about.
        backend.answer("x1/home/page/upgrade", home).answer("x1/home/refresh/upgrade", home)
            .answer("watch/location/watch/location", location("861001", "北京市海淀区中关村大街1号", 39.98, 116.31))
    }

    /**
     * Idles 1000 ms so the home request can be answered before the fragment is looked up. single()
     * fails the test if the shell holds no HomeFragment or more than one.
     */
    private fun homeTab(): HomeFragment {
        val main = Starts.launch(MainActivity::class.java)
        Starts.idle(1000)
        return (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    @Test
    fun theHomeTabShowsEachWatchWithItsNameAndAddress() {
        val view = homeTab().requireView()
        val pager = view.findViewById<ViewPager2>(R.id.vp_view)
        val adapter = pager.adapter as HomeAdapter
        // The adapter's binds keep the server's order.
        assertEquals(listOf("小明", "小红"), adapter.binds.map { it.name })
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. The holder for position
        // 0 is the first watch's card, and it exists only once the pager has laid it out.
        val card = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("小明", card.findViewById<TextView>(R.id.tv_naick).text.toString())
        assertEquals("北京市海淀区中关村大街1号", card.findViewById<TextView>(R.id.tv_map_descLocation).text.toString())
        // Two locations give two info windows on the map.
        assertEquals(2, view.findViewById<TextureMapView>(R.id.bmapView).map.allInfoWindows.size)
    }

    @Test
    fun myLocationCentresTheMapOnThePhoneWithAMarkerForFiveSeconds() {
        val app = RuntimeEnvironment.getApplication()
        // The permission grants and the simulated GPS fix are set up before the tab opens, so the
        // tap on rb_location has a known phone position to use.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.23; longitude = 121.47; time = System.currentTimeMillis()
        })
        val view = homeTab().requireView()
        val map = view.findViewById<TextureMapView>(R.id.bmapView).map
        view.findViewById<View>(R.id.rb_location).performClick()
        Starts.idle()
        // The map centres on the simulated phone fix to within 1e-9 degrees, not on either watch.
        assertEquals(31.23, map.mapStatus.target.latitude, 1e-9)
        assertEquals(121.47, map.mapStatus.target.longitude, 1e-9)
        // Exactly one Marker appears for the phone. After 5000 ms more, the map has no overlays
        // left.
        assertEquals(1, map.overlays.filterIsInstance<Marker>().size)
        Starts.idle(5000)
        assertTrue(map.overlays.isEmpty())
    }

    /** The location requests made once [millis] have passed, waiting (briefly) for the [expected] one to arrive. */
    private fun polls(millis: Long, expected: Int): Int {
        // Counts only the watch location path, so refresh/upgrade requests do not add to the
        // result.
        val count = { backend.requestsTo("watch/location/watch/location").size }
        Starts.idle(millis)
        // After the simulated wait, up to 5 s of wall-clock time is spent advancing the main
        // looper in 50 ms slices until the expected count is reached. The loop ends early once the
        // count is reached. The count is read again after a final idle, so it can exceed expected,
        // and the caller's assertEquals catches that overshoot.
        val until = System.currentTimeMillis() + 5000
        while (count() < expected && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        Starts.idle()
        return count()
    }

    @Test
    fun refreshingPollsTheWatchLocationUntilAFreshFixArrives() {
        val tab = homeTab()
        // The measureTime is two minutes old, so this fix counts as stale.
        val stale = location("861001", "北京市海淀区中关村大街1号", 39.98, 116.31, time = System.currentTimeMillis() - 120_000)
        backend.answer("watch/location/watch/location", stale)
        // Drops the requests from the first load, so the counts below start at zero from the
        // click.
        backend.requests.clear()
        tab.requireView().findViewById<View>(R.id.rb_refresh).performClick()
        // The timeline from the click: no poll by 2000 ms, the first poll by 2600 ms and the
        // second by 5700 ms.
        assertEquals(0, polls(2000, 0))
        assertEquals(1, polls(600, 1))
        assertEquals(2, polls(3100, 2))
        // The refresh itself goes to refresh/upgrade with the card's watch id.
        assertEquals("861001", backend.requestsTo("x1/home/refresh/upgrade").last().query["waAcctId"])
        // A fix stamped a minute ahead counts as fresh. The third poll, by 8800 ms, picks it up,
        // and no further poll follows in the next 9000 ms, so polling ends once a fresh fix
        // arrives.
        backend.answer("watch/location/watch/location", location("861001", "北京市海淀区中关村大街2号", 39.99, 116.32,
            time = System.currentTimeMillis() + 60_000))
        assertEquals(3, polls(3100, 3))
        assertEquals(3, polls(9000, 3))
        // The card now shows the address from the fresh fix.
        val card = ((tab.requireView().findViewById<ViewPager2>(R.id.vp_view)).getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("北京市海淀区中关村大街2号", card.findViewById<TextView>(R.id.tv_map_descLocation).text.toString())
    }

    @Test
    fun refreshingAWatchWithNoAddressYetAsksForItsLocation() {
        // The only watch's location has an empty detailAddress. Within 2600 ms of the refresh
        // click, exactly one location request is made.
        backend.answer("x1/home/page/upgrade", """{"watchUserBasis":$basis,"locations":[${location("861001", "", 39.98, 116.31)}],
            "watchUserInfoBinds":[${watch("861001", "小明")}]}""")
        val tab = homeTab()
        backend.requests.clear()
        tab.requireView().findViewById<View>(R.id.rb_refresh).performClick()
        assertEquals(1, polls(2600, 1))
    }

    @Test
    fun refreshingAWatchInAModeWithoutLocationLeavesTheButtonAndCardReady() {
        // watchModel 2 puts the only watch in another mode. The test checks only that the refresh
        // button is enabled again and that the card's address text uses the base library's black.
        val inClass = watch("861001", "小明").replace("\"watchModel\":1", "\"watchModel\":2")
        backend.answer("x1/home/page/upgrade", """{"watchUserBasis":$basis,"locations":[${location("861001", "北京市海淀区中关村大街1号", 39.98, 116.31)}],
            "watchUserInfoBinds":[$inClass]}""")
        val view = homeTab().requireView()
        val button = view.findViewById<View>(R.id.rb_refresh)
        button.performClick()
        Starts.idle()
        assertTrue(button.isEnabled)
        val card = (view.findViewById<ViewPager2>(R.id.vp_view).getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(view.context.getColor(com.pelletra.baselib.R.color.black),
            card.findViewById<TextView>(R.id.tv_map_descLocation).currentTextColor)
    }

    @Test
    fun theContactsTileOpensTheCurrentWatchsContacts() {
        val card = (homeTab().requireView().findViewById<ViewPager2>(R.id.vp_view).getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView
        // Tapping the contacts tile starts ContactorActivity with the card's waAcctId as a string
        // extra.
        card.findViewById<View>(R.id.cl_con).performClick()
        val next = Starts.nextStarted()!!
        assertEquals(ContactorActivity::class.java.name, next.component!!.className)
        assertEquals("861001", next.getStringExtra("waAcctId"))
    }

    @Test
    fun theChatButtonOpensTheChatWithTheCardsWatchOnceItsChecksPass() {
        val card = (homeTab().requireView().findViewById<ViewPager2>(R.id.vp_view).getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView
        // The recorded course check carries the card's watch id. The chat screen then receives a
        // Serializable ChatBean that pairs that id with the watch's name from the binds.
        card.findViewById<View>(R.id.btn_chat).performClick()
        Starts.idle()
        assertEquals("861001", backend.requestsTo("watch/course/nowTimeDisabled").last().query["waAcctId"])
        val next = Starts.nextStarted()!!
        assertEquals(RtosChatActivity::class.java.name, next.component!!.className)
        val chat = next.getSerializableExtra("chatRotsInfo") as ChatBean
        assertEquals("861001" to "小明", chat.friendId to chat.nickname)
    }
}
