/*
 * Lets the user replace the watch's last location with a searched place. initData reads the
 * location id, address and coordinates from the location JSON and centres the map there. Tapping
 * the address or the search icon opens loca/map/address for a result, and its answer sets the
 * address text, the picked point and the map centre. Submit sends the picked point with the
 * current address text; on success the activity raises Constants.correction and closes.
 */
package com.pelletra.function.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.entity.CorrInfo
import com.pelletra.function.viewmodel.LocationViewModel
import com.therouter.TheRouter
import com.therouter.router.Route
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Corrects the watch's last location (the JSON of the home card's location in "location"): the map opens on
 * it under the watch's avatar, the address search (loca/map/address) picks the right place, and submitting sends
 * that place for the location's id.
 */
@Route(path = "loca/map/correction")
class MapCorrectionActivity : BaseActivity() {
    @JvmField
    var waAcctId = ""

    @JvmField
    var location = ""

    @JvmField
    var avatar = ""

    private val viewModel: LocationViewModel by viewModel()
    private val bmapView by lazy { findViewById<TextureMapView>(R.id.bmap_view) }
    private val tvCorrLocation by lazy { findViewById<TextView>(R.id.tv_corr_location) }
    /**
     * Read from the location JSON. It stays empty when there is no JSON or the JSON lacks the key.
     */
    private var locationId = ""
    /**
     * Null until a search result arrives. submit refuses to send while it is null, so the
     * handed-in point is never sent on its own.
     */
    private var picked: LatLng? = null

    override fun layoutId(): Int = R.layout.activity_map_correction

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("位置纠偏")
            .setRightTitle("提交").setRightOnClickListener { submit() }.builder()
    }

    override fun initView() {
        bmapView.showZoomControls(false)
        findViewById<View>(R.id.ib_corr_amplify).setOnClickListener { bmapView.map.setMapStatus(MapStatusUpdateFactory.zoomIn()) }
        findViewById<View>(R.id.ib_corr_reduce).setOnClickListener { bmapView.map.setMapStatus(MapStatusUpdateFactory.zoomOut()) }
        val search = View.OnClickListener {
            // Passes the shown address as the starting query. Request code 1110 must match the
            // check in onActivityResult.
            TheRouter.build("loca/map/address").withString("address", tvCorrLocation.text.toString()).navigation(this, 1110)
        }
        findViewById<View>(R.id.iv_corr_search).setOnClickListener(search)
        tvCorrLocation.setOnClickListener(search)
        val options = RequestOptions().fallback(com.pelletra.baselib.R.drawable.avatar).error(com.pelletra.baselib.R.drawable.avatar)
        Glide.with(this).load(if (avatar.isEmpty()) null else Constants.OSS + avatar).apply(options)
            .into(findViewById<ImageView>(R.id.iv_center))
    }

    override fun initData() {
        // Without a location the map keeps its default view and locationId stays empty.
        if (location.isEmpty()) return
        val loc = JSON.parseObject(location)
        locationId = loc.getString("locationId") ?: ""
        tvCorrLocation.text = loc.getString("detailAddress") ?: ""
        moveTo(LatLng(loc.getDoubleValue("latitude"), loc.getDoubleValue("longitude")))
    }

    private fun moveTo(point: LatLng) {
        // Zoom 18, one step closer than the 17 used by the plain map screen.
        bmapView.map.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(point).zoom(18f).build()))
    }

    private fun submit() {
        val point = picked
        if (point == null) {
            toast("请搜索并选择正确的位置")
            return
        }
        viewModel.submitCorr(CorrInfo().apply {
            waAcctId = this@MapCorrectionActivity.waAcctId
            locationId = this@MapCorrectionActivity.locationId
            // This is the text set by the last search result, because picked is only ever set
            // together with it.
            detailAddress = tvCorrLocation.text.toString()
            // Coordinates are sent as strings; for example, 31.23 becomes "31.23".
            latitude = point.latitude.toString()
            longitude = point.longitude.toString()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1111 with data counts. Any other result keeps the earlier pick and
        // text.
        if (requestCode == 1110 && resultCode == 1111 && data != null) {
            tvCorrLocation.text = data.getStringExtra("key") ?: ""
            // Missing coordinate extras read as 0.0.
            picked = LatLng(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0)).also { moveTo(it) }
        }
    }

    /**
     * Nothing is fetched here; all data comes from the location JSON and the search.
     */
    override fun start() {}

    override fun observe() {
        // The loading dialog covers the submit request, and a success closes the screen.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                toast("纠偏成功")
                // The home tab refreshes the watch's location once when it sees this flag.
                Constants.correction = true
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The map view follows the activity's resume, pause and destroy.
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
