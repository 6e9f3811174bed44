package com.pelletra.home

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.baidu.location.LocationClient
import com.baidu.mapapi.map.TextureMapView
import com.pelletra.home.adapter.HomeAdapter
import com.pelletra.home.ui.fragment.HomeFragment
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Backend

/** The home tab: the watches the server returns, on cards and on the map, and the card and map actions. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var backend: Backend

    private fun watch(id: String, name: String) =
        """{"name":"$name","avatar":"","waAcctId":"$id","popUp":0,"watchModel":1,"watchModelName":"","showUpgradeTip":0,"watchSystem":1,"audioVideoPlatform":1}"""

    private fun location(id: String, address: String, lat: Double, lng: Double, time: Long = System.currentTimeMillis()) =
        """{"waAcctId":$id,"locationId":"loc$id","longitude":$lng,"latitude":$lat,"detailAddress":"$address","measureTime":$time,"detailAddressPrefix":"","nearbyAddress":null,"locationType":1,"isItBeingRefreshed":false}"""

    private val basis = """{"waAcctId":861001,"username":"小明","avatar":"","watchShape":1,"status":1,"watchTel":"","electricity":80,"step":0,"watchSystem":1,"audioVideoPlatform":1}"""

    @Before
    fun setUp() {
        backend = Starts.backend()
        Starts.returningUser(loggedIn = true)
        LocationClient.setAgreePrivacy(true)
        val home = """{"watchUserBasis":$basis,"locations":[${location("861001", "北京市海淀区中关村大街1号", 39.98, 116.31)},${location("861002", "北京市朝阳区建国路8号", 39.91, 116.46)}],
            "watchUserInfoBinds":[${watch("861001", "小明")},${watch("861002", "小红")}]}"""
        backend.answer("x1/home/page/upgrade", home).answer("x1/home/refresh/upgrade", home)
            .answer("watch/location/watch/location", location("861001", "北京市海淀区中关村大街1号", 39.98, 116.31))
    }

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
        assertEquals(listOf("小明", "小红"), adapter.binds.map { it.name })
        val card = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("小明", card.findViewById<TextView>(R.id.tv_naick).text.toString())
        assertEquals("北京市海淀区中关村大街1号", card.findViewById<TextView>(R.id.tv_map_descLocation).text.toString())
        assertEquals(2, view.findViewById<TextureMapView>(R.id.bmapView).map.allInfoWindows.size)
    }
}
