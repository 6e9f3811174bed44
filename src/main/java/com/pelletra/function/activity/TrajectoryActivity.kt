/*
 * Draws one day's location track of the watch on a Baidu TextureMapView. The mutable calendar day
 * starts at now. The before and after buttons shift it by one day and call start, which shows the
 * day as yyyy-MM-dd and asks locList for it. Each successful answer wipes the map and redraws it:
 * a camera move to the server's centre, a textured line, and start and end markers. The map view's
 * onResume, onPause and onDestroy are passed on from the activity's own.
 */
package com.pelletra.function.activity

import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.LocList
import com.pelletra.function.viewmodel.LocationViewModel
import com.therouter.router.Route
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

/**
 * The watch's track of one day (today first): its points joined by a line from the start marker to the end
 * marker; the day before and after (up to today) are a tap away.
 */
@Route(path = "loca/trajectory")
class TrajectoryActivity : BaseActivity() {
    @JvmField
    var waAcctId = ""

    private val viewModel: LocationViewModel by viewModel()
    private val bmapView by lazy { findViewById<TextureMapView>(R.id.bmap_view) }
    private val tvTimeDetail by lazy { findViewById<TextView>(R.id.tv_time_detail) }
    private val tvContentDetail by lazy { findViewById<TextView>(R.id.tv_content_detail) }
    /**
     * Changed in place by moveDay, so its state carries over from one tap to the next.
     * Calendar.add rolls across months, so one step back from the 1st gives the last day of the
     * month before.
     */
    private val day: Calendar = Calendar.getInstance()

    override fun layoutId(): Int = R.layout.activity_trajectory

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("历史轨迹").builder()
    }

    override fun initView() {
        bmapView.showZoomControls(false)
        findViewById<View>(R.id.ll_before).setOnClickListener { moveDay(-1) }
        findViewById<View>(R.id.ll_after).setOnClickListener {
            // Moving forward is refused when day's yyyy-MM-dd text equals
            // CommonUtils.getCurrentDate(). Going back has no limit.
            if (CommonUtils.dateToCharSequence(day.time, "yyyy-MM-dd") != CommonUtils.getCurrentDate()) moveDay(1)
        }
        // Zooming works directly on the map and asks for no new data.
        findViewById<View>(R.id.ib_amplify).setOnClickListener { bmapView.map.setMapStatus(MapStatusUpdateFactory.zoomIn()) }
        findViewById<View>(R.id.ib_reduce).setOnClickListener { bmapView.map.setMapStatus(MapStatusUpdateFactory.zoomOut()) }
    }

    private fun moveDay(days: Int) {
        day.add(Calendar.DAY_OF_MONTH, days)
        start()
    }

    override fun initData() {
        start()
    }

    override fun start() {
        val date = CommonUtils.dateToCharSequence(day.time, "yyyy-MM-dd")
        tvTimeDetail.text = date
        viewModel.getLocList(waAcctId, date)
    }

    override fun observe() {
        viewModel.locList.observe(this, object : BaseStateObserver<LocList>() {
            override fun getRespSuccess(it: LocList) {
                val map = bmapView.map
                // Clearing first takes the last day's line and markers off the map. That also
                // happens on an empty day, which returns below with the map left blank.
                map.clear()
                // Null entries are dropped before the count, so the text and the markers only
                // count real points.
                val points = it.historicalRouteVOS.filterNotNull().map { p -> LatLng(p.latitude, p.longitude) }
                // For example, three points give "共3个位置点". No points give the no-track text, and
                // the camera is then left where it was.
                tvContentDetail.text = if (points.isEmpty()) "当天没有轨迹" else "共${points.size}个位置点"
                if (points.isEmpty()) return
                map.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder()
                    .target(LatLng(it.centerLatitude, it.centerLongitude)).zoom(16f).build()))
                // A polyline needs at least two points. With one point only the two markers are
                // drawn, both at the same place.
                if (points.size > 1) {
                    map.addOverlay(PolylineOptions().points(points).width(10)
                        .customTexture(BitmapDescriptorFactory.fromResource(R.drawable.line_texture)))
                }
                // The first point of the list gets the start icon and the last point gets the end
                // icon, so the list's order sets which end is which.
                map.addOverlay(MarkerOptions().position(points.first()).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_traj_start)))
                map.addOverlay(MarkerOptions().position(points.last()).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_traj_end)))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // TextureMapView has to get the activity's lifecycle calls to manage its map rendering.
        bmapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        bmapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        bmapView.onDestroy()
    }
}
