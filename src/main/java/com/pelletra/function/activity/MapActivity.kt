/*
 * Draws one location of the watch on a Baidu map, under a header with the watch's name and avatar.
 * initData draws the location JSON held in location; when that field is empty it calls start
 * instead, which requests the watch's location from LocationViewModel, and the refresh button
 * calls start again. Each successful result, like the handed-in JSON, goes through show, which
 * recentres the map and replaces the marker and texts. The map view is driven by the activity's
 * resume, pause and destroy.
 */
package com.pelletra.function.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.entity.Location
import com.pelletra.function.viewmodel.LocationViewModel
import com.therouter.router.Route
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The watch on the map: its name, avatar, address and the time of the fix. It opens on the location handed in
 * ("location", a location's JSON) or, without one, asks for the watch's location, as refreshing does.
 */
@Route(path = "loca/map")
class MapActivity : BaseActivity() {
    /**
     * Account id sent with every location request.
     */
    @JvmField
    var waAcctId = ""

    /**
     * JSON with latitude, longitude, detailAddress and measureTime. An empty value means the
     * location is fetched instead.
     */
    @JvmField
    var location = ""

    @JvmField
    var name = ""

    /**
     * Object key appended to Constants.OSS. An empty key loads null, which Glide answers with the
     * fallback avatar.
     */
    @JvmField
    var avatar = ""

    private val viewModel: LocationViewModel by viewModel()
    private val bmapView by lazy { findViewById<TextureMapView>(R.id.bmap_view) }
    private val tvMapName by lazy { findViewById<TextView>(R.id.tv_map_name) }
    private val tvMapMeasureTime by lazy { findViewById<TextView>(R.id.tv_map_measureTime) }
    private val tvMapAddress by lazy { findViewById<TextView>(R.id.tv_map_address) }

    override fun layoutId(): Int = R.layout.activity_map

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("地图").builder()
    }

    override fun initView() {
        bmapView.showZoomControls(false)
        tvMapName.text = name
        val options = RequestOptions().fallback(com.pelletra.baselib.R.drawable.avatar).error(com.pelletra.baselib.R.drawable.avatar)
        Glide.with(this).load(if (avatar.isEmpty()) null else Constants.OSS + avatar).apply(options)
            .into(findViewById<ImageView>(R.id.iv_avatar))
        val map = bmapView.map
        findViewById<View>(R.id.btn_magnify).setOnClickListener { map.setMapStatus(MapStatusUpdateFactory.zoomIn()) }
        findViewById<View>(R.id.btn_lessen).setOnClickListener { map.setMapStatus(MapStatusUpdateFactory.zoomOut()) }
        findViewById<View>(R.id.btn_map).setOnClickListener {
            // Toggles between normal and satellite; any other map type switches to normal.
            map.mapType = if (map.mapType == BaiduMap.MAP_TYPE_NORMAL) BaiduMap.MAP_TYPE_SATELLITE else BaiduMap.MAP_TYPE_NORMAL
        }
        // Refresh requests the location again, and on success the map moves to the new fix.
        findViewById<View>(R.id.btn_refresh).setOnClickListener { start() }
    }

    override fun initData() {
        if (location.isEmpty()) {
            start()
            return
        }
        // fastjson's getDoubleValue and getLongValue give 0 for missing keys, so a missing
        // measureTime leaves the time field blank in show.
        val loc = JSON.parseObject(location)
        show(loc.getDoubleValue("latitude"), loc.getDoubleValue("longitude"), loc.getString("detailAddress"), loc.getLongValue("measureTime"))
    }

    private fun show(latitude: Double, longitude: Double, address: String?, measureTime: Long) {
        val point = LatLng(latitude, longitude)
        val map = bmapView.map
        // Clears the previous marker, so after a refresh only the newest one remains.
        map.clear()
        // Recentres on the point at a fixed zoom of 17, whatever zoom the user had chosen.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(point).zoom(17f).build()))
        map.addOverlay(MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(com.pelletra.baselib.R.mipmap.icon_marker)))
        tvMapAddress.text = address ?: ""
        tvMapMeasureTime.text = if (measureTime > 0) CommonUtils.transToString(measureTime) else ""
    }

    override fun start() {
        viewModel.location(waAcctId)
    }

    override fun observe() {
        // The loading dialog covers each request, including the ones started by refresh.
        viewModel.location.observe(this, object : BaseStateObserver<Location>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Location) {
                show(it.latitude, it.longitude, it.detailAddress, it.measureTime)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The Baidu map view has to be told of the activity's resume, pause and destroy.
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
