/*
 * Lets the user draw a polygon geofence on a Baidu map, shows read-only atlas fences beside it,
 * and saves the result through LocationViewModel. initData either loads an existing fence from
 * json or starts LocService to centre on the current position. When loading, it sets the centre
 * and type and replays each stored point through onMapClick. Each tap adds a marker and a point to
 * polygonPoints, and once there are three points the GeoFenceClient is asked to build the fence.
 * onGeoFenceCreateFinished then draws the outline and copies the points into addrList. save sends
 * addrList, the centre and the form fields, and a successful response posts true on EventBus and
 * closes the screen.
 */
package com.pelletra.function.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.function.service.LocService
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.entity.AddrList
import com.pelletra.function.entity.Atlas
import com.pelletra.function.entity.CentralCoordinate
import com.pelletra.function.entity.FenceInfo
import com.pelletra.function.viewmodel.LocationViewModel
import com.baidu.geofence.GeoFence
import com.baidu.geofence.GeoFenceClient
import com.baidu.geofence.GeoFenceListener
import com.baidu.geofence.model.DPoint
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.LogoPosition
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.PolygonOptions
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.therouter.TheRouter
import com.therouter.router.Autowired
import com.therouter.router.Route

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Reached through TheRouter at this path; the three Autowired fields below are the route's named
 * parameters.
 */
@Route(path = "loca/map/fence", description = "地图电子围栏")
class MapFenceActivity : BaseActivity(), BaiduMap.OnMapClickListener,
    GeoFenceListener, View.OnClickListener {


    /**
     * GEOFENCE_BROADCAST_ACTION is handed to fenceClient.createPendingIntent in initView.
     */
    companion object {
        //自定义广播标识
        private const val GEOFENCE_BROADCAST_ACTION = "com.pelletra.watch.action.GEOFENCE_BROADCAST"

    }

    /**
     * Account id forwarded unchanged to addFence or updateFence.
     */
    @JvmField
    @Autowired(name = "waAcctId")
    var waAcctId = ""

    /**
     * A FenceInfo as JSON. Empty means a new fence: the location service starts and save calls
     * addFence. Non-empty means editing, and save calls updateFence.
     */
    @JvmField
    @Autowired(name = "json")
    var json = ""


    /**
     * JSON array of Atlas entries drawn as extra fences by drawAtlas; an empty string skips them.
     */
    @JvmField
    @Autowired(name = "atlasFence")
    var list = ""

    /**
     * Empty for a new fence; taken from json when editing and sent back inside FenceInfo.
     */
    private var fenceId = ""

    //最新地址
    private var address = ""

    //是否重置中心位置
    private var isRestoreCenter = true

    //定位
    private val service: LocService by lazy {
        // Created on first use; initData starts it only for a new fence, and onDestroy stops it
        // and unregisters mListener.
        LocService(this)
    }

    /**
     * 自定义点标记
     */
    private val option = MarkerOptions().draggable(true)

    /**
     * 创建点类型标记对象
     */
    private var overlay: Marker? = null
    /**
     * Its data LiveData is observed in observe(), where addFence and updateFence results arrive.
     */
    private val viewModel: LocationViewModel by viewModel()

    /**
     * Icon for every editable and atlas point marker; it is set on the shared option before each
     * addOverlay.
     */
    private val bitmap = BitmapDescriptorFactory.fromResource(com.pelletra.baselib.R.mipmap.icon_marker)

    /**
     * 围栏坐标点
     */
    private val polygonPoints = arrayListOf<LatLng>()


    /**
     * 围栏坐标点
     */
    private var addrList = arrayListOf<LatLng>()

    /**
     * 标记点
     */
    private val markerList = arrayListOf<Marker>()

    /**
     * 已绘制围栏
     */
    private var fenceList = arrayListOf<GeoFence>()

    /**
     * 已绘制轮廓
     */
    private var overlayList = arrayListOf<Overlay>()


    /**
     * 已绘制围栏
     */
    private val fenceMap = HashMap<String, GeoFence>()

    /**
     * Fence centre. It is set from json, a location fix or the address picker, drawn by setCenter
     * and saved as CentralCoordinate.
     */
    private var cenLatitude = 0.0
    private var cenLongitude = 0.0

    /**
     * 0 until a type is chosen, and save rejects 0. 1 comes from rb_dangerous and 2 from
     * rb_secure; the value also picks the outline fill colour.
     */
    private var fenceType = 0

    private val boundsBuilder = LatLngBounds.Builder()


    /**
     * Shared monitor for drawFence2Map and drawAtlasFenceMap, so each check-then-record on
     * fenceMap or atlasFenceMap runs under it.
     */
    private var lock: Any = Any()

    /**
     * 状态
     */
    private var status = 1

    /**
     * Views are looked up lazily, so none may be touched before the layout from layoutId() is in
     * place.
     */
    private val mapView: TextureMapView by lazy { findViewById<TextureMapView>(R.id.mapView) }
    private val tvLogo: TextView by lazy { findViewById<TextView>(R.id.tv_logo) }
    private val etFenceAddress: TextView by lazy { findViewById<TextView>(R.id.et_fence_address) }
    private val etFenceName: EditText by lazy { findViewById<EditText>(R.id.et_fence_name) }
    private val rgFence: RadioGroup by lazy { findViewById<RadioGroup>(R.id.rg_fence) }
    private val rbDangerous: RadioButton by lazy { findViewById<RadioButton>(R.id.rb_dangerous) }
    private val rbSecure: RadioButton by lazy { findViewById<RadioButton>(R.id.rb_secure) }
    private val btnAmplify: Button by lazy { findViewById<Button>(R.id.btn_amplify) }
    private val btnReduce: Button by lazy { findViewById<Button>(R.id.btn_reduce) }
    private val btnLigature: Button by lazy { findViewById<Button>(R.id.btn_ligature) }
    private val btnBack: Button by lazy { findViewById<Button>(R.id.btn_back) }

    override fun layoutId(): Int = R.layout.activity_map_fence

    /**
     * Assigned in initView; drawAtlas and addPolygonFence need initView to have run before they
     * are reached.
     */
    private lateinit var fenceClient: GeoFenceClient

    /**
     * Null until initView; every map call goes through ?., so calls made earlier are dropped.
     */
    private var mBdMap: BaiduMap? = null

    /**
     * Each saved point is replayed through onMapClick, so markers are placed as if tapped. From
     * the third valid point on, each replay re-requests the fence with all points so far.
     */
    override fun initData() {
        if (json != "") {
            val info = JSON.parseObject(json, FenceInfo::class.java)
            fenceId = info.fenceId
            etFenceAddress.setText(info.poiAddr)
            etFenceName.setText(info.fenceName)
            cenLatitude = info.centralCoordinate.latitude
            cenLongitude = info.centralCoordinate.longitude
            fenceType = info.fenceType
            if (info.fenceType == 1) {
                // If rgFence's listener is already registered, this also sets fenceType through
                // it; drawMap does nothing while fenceMap is empty.
                rbDangerous.isChecked = true
            } else {
                rbSecure.isChecked = true
            }
            status = info.status
            setCenter()
            for (list in info.addrList) {
                onMapClick(LatLng(list.latitude, list.longitude))
            }
        } else {
            service.registerListener(mListener)
            service.start()
        }

        // Atlas fences are drawn both when creating and when editing.
        if (list != "") {
            val data = JSON.parseArray(list, Atlas::class.java)
            if (data.isNotEmpty()) {
                drawAtlas(data)
            }
        }
    }

    private var atlasFenceType = 0

    private val point = arrayListOf<LatLng>()
    /**
     * Each atlas entry places markers for its valid points into the shared point list. On the
     * entry's last index, the fence is created from that entry's points, provided there
     * are more than two. point is cleared at the start of each entry and when drawAtlasPolygon succeeds.
     */
    private fun drawAtlas(list: MutableList<Atlas>) {
        option.icon(bitmap)
        for (atlas in list) {
            atlasFenceType = atlas.fenceType
            point.clear()
            for ((index, value) in atlas.addrList.withIndex()) {
                if (isValidCoordinate(value.latitude, value.longitude)) {
                    val latLng = LatLng(value.latitude, value.longitude)
                    point.add(latLng)
                    option.position(latLng)
                    // A null or non-Marker result skips this point's marker. On an entry's last
                    // index it also skips fence creation, though the point stays in point.
                    val marker = mBdMap?.addOverlay(option) as? Marker
                    if (marker != null) {
                        atlasMarkerList.add(marker)
                        // Invalid coordinates are skipped before this check. If the last point of
                        // an entry is invalid, no fence is created for that entry and its points
                        // are dropped when the next entry starts.
                        if (atlas.addrList.lastIndex == index && point.size > 2) {
                            val list = arrayListOf<DPoint>()
                            for (dPoint in point) {
                                list.add(DPoint(dPoint.latitude, dPoint.longitude))
                            }
                            // The id carries the type because atlasFenceType only holds the entry
                            // last looped over.
                            fenceClient.addGeoFence(list, "bd09ll", "atlas" + atlas.fenceType)
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives fixes from LocService for a new fence. It keeps recentring on each valid fix until
     * the address picker returns a place and sets isRestoreCenter to false. Null fixes and server
     * errors are ignored.
     */
    private val mListener: BDAbstractLocationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            if (null != location && location.locType != BDLocation.TypeServerError) {
                if (isRestoreCenter && isValidCoordinate(location.latitude, location.longitude)) {
                    // A null street leaves the address empty, and save rejects an empty address.
                    address = location.address?.street ?: ""
                    cenLatitude = location.latitude
                    cenLongitude = location.longitude
                    etFenceAddress.setText(address)
                    setCenter()
                }

            }
        }
    }

    override fun initView() {
        mBdMap = mapView.map
        mapView.setLogoPosition(LogoPosition.logoPostionleftTop)
        tvLogo.text = resources.getString(R.string.plan_review_number) + mapView.map.getMapApprovalNumber()
        mBdMap?.isMyLocationEnabled = true
        mBdMap?.let {
            val uiSetting = it.uiSettings
            uiSetting?.isRotateGesturesEnabled = false
        }

        //创建geofence sdk 客户端
        fenceClient = GeoFenceClient(applicationContext)
        //创建pendingIntent
        fenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION)
        //设置地图放大级别
        val builder = MapStatus.Builder()
        // Initial zoom; setCenter applies the same level again whenever the centre moves.
        builder.zoom(16.0f)
        mBdMap?.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
        //隐藏缩放控件
        mapView.showZoomControls(false)
        // Map taps feed onMapClick, which builds the polygon point by point.
        mBdMap?.setOnMapClickListener(this)
        //注册监听函数
        fenceClient.setGeoFenceListener(this)
        btnAmplify.setOnClickListener(this)
        btnReduce.setOnClickListener(this)
        btnLigature.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        etFenceAddress.setOnClickListener(this)
        // The centre marker, matched by exact position with overlay, is ignored. Tapping any other
        // marker removes it and its point. If that point belonged to the last created fence
        // (addrList), the outline and addrList are cleared, so save refuses until a fence is
        // rebuilt.
        mBdMap?.setOnMarkerClickListener {
            if (overlay?.position?.latitude == it.position.latitude && overlay?.position?.longitude == it.position.longitude) {
                return@setOnMarkerClickListener true
            }
            it.remove()
            polygonPoints.remove(it.position)
            markerList.remove(it)
            // Resetting isClickable lets the next ligature tap or map tap rebuild the fence.
            isClickable = false
            for (l in addrList) {
                if (l.latitude == it.position.latitude && l.longitude == it.position.longitude) {
                    mBdMap?.removeOverLays(overlayList)
                    addrList.clear()
                    break
                }
            }
            true
        }

        // Changing the type redraws an existing outline in the new fill colour through drawMap;
        // without a drawn fence, only fenceType changes.
        rgFence.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_dangerous) {
                fenceType = 1
                drawMap()
            } else if (checkedId == R.id.rb_secure) {
                fenceType = 2
                drawMap()
            }
        }

    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("电子围栏")
            .setRightTitle("保存")
            .setRightOnClickListener { save() }
            .builder()
    }

    /**
     * Checks run in order and stop at the first failure with a toast: address, name, type, then
     * addrList. addrList is only filled after a successful fence creation.
     */
    private fun save() {
        val address = etFenceAddress.text.trim().toString()
        val name = etFenceName.text.trim().toString()
        if (TextUtils.isEmpty(address)) {
            toast("请输入地址")
            return
        }
        if (TextUtils.isEmpty(name)) {
            toast("请输入围栏名称")
            return
        }
        if (fenceType == 0) {
            toast("请选择围栏类型")
            return
        }
        if (addrList.isEmpty()) {
            toast("请设置围栏")
            return
        }
        val list = arrayListOf<AddrList>()
        for (latLng in addrList) {
            // AddrList and CentralCoordinate take longitude first, so the arguments are in the
            // reverse order to LatLng.
            list.add(AddrList(latLng.longitude, latLng.latitude))
        }
        val centralCoordinate = CentralCoordinate(cenLongitude, cenLatitude)
        val info = FenceInfo(fenceId, list, centralCoordinate, name, fenceType, address, status)
        // status and fenceId pass through from the loaded fence, and are 1 and empty for a new
        // one.
        if (json == "") {
            viewModel.addFence(waAcctId, info)
        } else {
            viewModel.updateFence(waAcctId, info)
        }

    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * Markers and geofences are removed before mapView.onDestroy, while the map is still alive.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeMarkers()
        fenceClient.removeGeoFence()
        mapView.onDestroy()
        service.stop()
        service.unregisterListener(mListener)
    }


    /**
     * Redraws only when an outline exists. fenceMap is cleared first because drawFence2Map skips
     * fence ids already recorded there.
     */
    private fun drawMap() {
        if (fenceMap.size > 0) {
            fenceMap.clear()
            mBdMap?.removeOverLays(overlayList)
            drawFence2Map()
        }
    }

    /**
     * Invalid coordinates are ignored. Every accepted tap resets isClickable, so with three or
     * more points each tap requests a fresh fence.
     */
    override fun onMapClick(point: LatLng) {
        if (!isValidCoordinate(point.latitude, point.longitude)) {
            return
        }
        isClickable = false
        if (addPolygonMarker(point)) {
            polygonPoints.add(point)
            if (polygonPoints.size >= 3) {
                addPolygonFence()
            }
        }
    }

    /**
     * Returns false when the map is missing or the overlay is not a Marker. The caller then does
     * not record the point, so markerList and polygonPoints grow together.
     */
    private fun addPolygonMarker(latlng: LatLng): Boolean {
        option.icon(bitmap)
        option.position(latlng)
        val marker = mBdMap?.addOverlay(option) as? Marker
        if (marker != null) {
            markerList.add(marker)
            return true
        }
        return false
    }

    /**
     * Also reached from the ligature button, where fewer than three points only give a toast.
     */
    private fun addPolygonFence() {
        val size = polygonPoints.size
        if (size < 3) {
            toast("至少选择三个点")
            return
        }

        // isClickable is true once the current points have produced a fence and nothing has
        // changed since, so a repeated ligature tap does nothing.
        if (isClickable) {
            return
        }
        // The client's fences, the outline and the drawn ids are cleared before the request. "123"
        // is an id without the atlas prefix, so the callback treats it as the edited fence.
        fenceClient.removeGeoFence()
        mBdMap?.removeOverLays(overlayList)
        fenceMap?.clear()
        val pointList = arrayListOf<DPoint>()
        for (point in polygonPoints) {
            pointList.add(DPoint(point.latitude, point.longitude))
        }
        fenceClient.addGeoFence(pointList, "bd09ll", "123")
    }

    override fun onMapPoiClick(point: MapPoi) {

    }

    /**
     * Markers for atlas points; drawAtlasPolygon removes them all after each atlas outline is
     * drawn.
     */
    private val atlasMarkerList = arrayListOf<Marker>()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_amplify -> {
                mBdMap?.setMapStatus(MapStatusUpdateFactory.zoomIn())
            }
            R.id.btn_reduce -> {
                mBdMap?.setMapStatus(MapStatusUpdateFactory.zoomOut())
            }
            R.id.btn_ligature -> {
                addPolygonFence()
            }
            R.id.btn_back -> {
                // Undo does nothing when there are no points or no markers.
                if (polygonPoints.size == 0 || markerList.size == 0) {
                    return
                }
                isClickable = false
                addrList.clear()
                // With an outline drawn, undo only removes the fence and keeps every point, so a
                // ligature tap restores it. Otherwise the last marker is queued in overlayList,
                // removed together with any outline, and its point is dropped.
                if (fenceMap.size > 0) {
                    fenceClient.removeGeoFence()
                    mBdMap?.removeOverLays(overlayList)
                    fenceMap.clear()
                } else {

                    overlayList.add(markerList.last())
                    polygonPoints.removeLast()
                    markerList.removeLast()
                    mBdMap?.removeOverLays(
                        overlayList
                    )
                }
            }
            // Opens the address picker with request code 1110; its answer is handled in
            // onActivityResult.
            R.id.et_fence_address -> {
                TheRouter.build("loca/map/address")
                    .withString("address", etFenceAddress.text.trim().toString())
                    .navigation(this, 1110)
            }
        }
    }

    //自定义一个变量 区分是否重复点击
    private var isClickable = false

    override fun onGeoFenceCreateFinished(
        geoFenceList: MutableList<GeoFence>?,
        errorCode: Int,
        customId: String
    ) {
        // Only errorCode 7 is handled as success; any other code shows a failure toast and leaves
        // all state untouched.
        if (errorCode == 7) {
            //geoFenceList为创建成功的围栏
            if (geoFenceList.isNullOrEmpty()) {
                return
            }
            // A custom id starting with "atlas" marks the read-only fences passed in through
            // atlasFence and carries their type. Any other id is the fence being edited, and only
            // that one updates addrList and isClickable.
            if (customId.startsWith("atlas")) {
                // Example: id "atlas1" sets atlasFenceType to 1. An unparsable suffix gives 0,
                // which drawAtlasPolygon fills with the non-dangerous colour.
                atlasFenceType = customId.removePrefix("atlas").toIntOrNull() ?: 0
                atlasFenceList.addAll(geoFenceList)
                drawAtlasFenceMap()
            } else {
                // fenceList is replaced, not appended to, so only the newest result is drawn.
                fenceList.clear()
                fenceList.addAll(geoFenceList)
                drawFence2Map()
                isClickable = true
                // addrList becomes a snapshot of polygonPoints at creation; point changes made
                // later reach save only after another fence is created.
                addrList.clear()
                addrList.addAll(polygonPoints)
            }

        } else {
            toast("围栏设置失败")
        }
    }

    /**
     * 已绘制围栏
     */
    private var atlasFenceList = arrayListOf<GeoFence>()
    private val atlasBounds = LatLngBounds.Builder()


    /**
     * 已绘制围栏
     */
    private val atlasFenceMap = HashMap<String, GeoFence>()

    /**
     * Fences whose id is already in atlasFenceMap are skipped, so repeated callbacks draw only new
     * atlas fences; atlasFenceList only grows.
     */
    private fun drawAtlasFenceMap() {
        synchronized(lock) {
            if (!atlasFenceList.isEmpty()) {
                for (i in atlasFenceList.indices) {
                    val fence: GeoFence = atlasFenceList[i]
                    if (atlasFenceMap.containsKey(fence.fenceId)) {
                        continue
                    }
                    drawAtlasFence(fence)
                    atlasFenceMap[fence.fenceId] = fence
                }
            }
        }
    }

    /**
     * Same deduplication by fenceId against fenceMap; addPolygonFence, drawMap and undo clear
     * fenceMap to force a redraw.
     */
    private fun drawFence2Map() {
        synchronized(lock) {
            if (!fenceList.isEmpty()) {
                for (i in fenceList.indices) {
                    val fence: GeoFence = fenceList[i]
                    if (fenceMap.containsKey(fence.fenceId)) {
                        continue
                    }
                    drawFence(fence)
                    fenceMap[fence.fenceId] = fence
                }
            }
        }
    }


    /**
     * Only type 21 is drawn; fences of other types are still recorded in fenceMap, but without an
     * outline.
     */
    private fun drawFence(fence: GeoFence) {
        when (fence.type) {
            21 -> {
                drawPolygon(fence)
            }
        }
    }

    private fun drawAtlasFence(fence: GeoFence) {
        when (fence.type) {
            21 -> {
                drawAtlasPolygon(fence)
            }
        }
    }

    /**
     * Covers only edit markers; atlas markers and the centre marker are not in markerList.
     */
    private fun removeMarkers() {

        if (markerList.size > 0) {
            for (marker in markerList) {
                marker.remove()
            }
            markerList.clear()
        }
    }

    /**
     * 绘制多边形围栏
     *
     * @param fence
     */
    private fun drawPolygon(fence: GeoFence) {
        val points = fence.points
        if (points.isNullOrEmpty()) {
            return
        }
        for (i in points.indices) {
            val dPoint = points[i]
            boundsBuilder.include(LatLng(dPoint.latitude, dPoint.longitude))
        }
        // The outline uses polygonPoints reordered by drawPolygon(list), not fence.points;
        // fence.points only feeds boundsBuilder.
        val point = drawPolygon(polygonPoints)
        if (point.size < 3) {
            return
        }
        val polygonOption = PolygonOptions()
            .points(point)
            .fillColor(if (fenceType == 1) 0x33E30000 else 0x8CFFDBB4.toInt())
            .stroke(Stroke(2, 0xFFF58A00.toInt()))
        val addOverlay = mBdMap?.addOverlay(polygonOption)
        // overlayList then holds only this outline. drawMap, addPolygonFence, undo and marker
        // removal take it off the map.
        overlayList.clear()
        if (addOverlay != null) {
            overlayList.add(addOverlay)
        }
    }

    /**
     * The outline is drawn from fence.points. Afterwards both the shared point list and the
     * temporary atlas markers are cleared.
     */
    private fun drawAtlasPolygon(fence: GeoFence) {
        val points = fence.points
        if (points.isNullOrEmpty()) {
            return
        }
        val fencePoints = arrayListOf<LatLng>()
        for (dPoint in points) {
            atlasBounds.include(LatLng(dPoint.latitude, dPoint.longitude))
            fencePoints.add(LatLng(dPoint.latitude, dPoint.longitude))
        }
        val point = drawPolygon(fencePoints)
        if (point.size < 3) {
            return
        }
        val polygonOption = PolygonOptions()
            .points(point)
            .fillColor(if (atlasFenceType == 1) 0x33E30000 else 0x8CFFDBB4.toInt())
            .stroke(Stroke(2, 0xFFF58A00.toInt()))
        // The atlas overlay is not stored, so edit actions never remove it.
        mBdMap?.addOverlay(polygonOption)
        // this.point is the shared atlas point list; the local point is the sorted outline.
        if (this.point.size > 0) {
            this.point.clear()
        }
        if (atlasMarkerList.size > 0) {
            for (marker in atlasMarkerList) {
                marker.remove()
            }
            atlasMarkerList.clear()
        }
    }


    /**
     * Only resultCode 1111 with data updates the centre; a missing latitude or longitude reads as
     * 0.0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1110) {
            if (resultCode == 1111) {
                if (data != null) {
                    // Stops mListener from moving the centre away from the picked place on later
                    // location fixes.
                    isRestoreCenter = false
                    address = data.getStringExtra("key") ?: ""
                    cenLatitude = data.getDoubleExtra("latitude", 0.00)
                    cenLongitude = data.getDoubleExtra("longitude", 0.00)
                    etFenceAddress.setText(address)
                    setCenter()
                }
            }
        }
    }

    /**
     * Example: a centre of (91.0, 10.0) is rejected and nothing changes; (0.0, 0.0) passes and is
     * drawn.
     */
    private fun setCenter() {
        if (!isValidCoordinate(cenLatitude, cenLongitude)) {
            return
        }
        val point = LatLng(cenLatitude, cenLongitude)
        //设置地图放大级别
        val builder = MapStatus.Builder()
        builder.zoom(16.0f)
        mBdMap?.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
        // Zoom is applied first, then the view is moved to the centre as a second update.
        val status = MapStatusUpdateFactory.newLatLng(point)
        mBdMap?.setMapStatus(status)
        // Replaces the previous centre marker. overlay is what the marker click listener compares
        // against to ignore the centre.
        overlay?.remove()
        val mapView = mapView
        val map = mapView.map
        //构建Marker图标
        val bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_fence_marker)
        //构建MarkerOption，用于在地图上添加Marker
        val option = MarkerOptions()
            .position(point)
            .icon(bitmap)
        //在地图上添加Marker，并显示
        overlay = map.addOverlay(option) as? Marker
    }

    /**
     * Results of save arrive here. Loading is shown around the request, and on success true is
     * posted on EventBus before the screen closes.
     */
    override fun observe() {
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                toast("保存成功")
                EventBus.getDefault().post(true)
                finish()
            }

            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

        })
    }

    /**
     * Orders points ascending by the angle getAngle1 gives from their mean position to each point.
     * Example: latitudes 30, 31 and 32 give a mean latitude of 31. An empty list returns an empty
     * list.
     */
    private fun drawPolygon(point: ArrayList<LatLng>): ArrayList<LatLng> {
        if (point.isEmpty()) {
            return arrayListOf()
        }
        var p1 = 0.0
        var p2 = 0.0
        for (i in point) {
            p1 += i.latitude
            p2 += i.longitude
        }
        val latLng = LatLng(p1 / point.size, p2 / point.size)
        // Each entry holds the point at [0] and its angle at [1], keyed by its original index.
        val map = HashMap<Int, ArrayList<Any>>()
        for (j in point.indices) {
            val list = arrayListOf<Any>()
            list.add(point[j])
            list.add(
                getAngle1(
                    latLng.latitude,
                    latLng.longitude,
                    point[j].latitude,
                    point[j].longitude
                )
            )
            map[j] = list
        }
        // Bubble sort swaps whole entries between keys, so afterwards key 0 holds the smallest
        // angle and key size-1 the largest.
        for (i in 0 until map.size - 1) {
            for (j in 0 until map.size - 1 - i) {
                if (map[j]!![1].toString().toDouble() > map[j + 1]!![1].toString().toDouble()) {
                    val tmp = map[j]!!
                    map[j] = map[j + 1]!!
                    map[j + 1] = tmp
                }
            }
        }
        val list = ArrayList<LatLng>()
        for (i in map.keys) {
            list.add(map[i]!![0] as LatLng)
        }

        return list
    }

    /**
     * 检查坐标是否有效
     */
    private fun isValidCoordinate(latitude: Double, longitude: Double): Boolean {
        // Rejects NaN, infinities and values outside ±90 latitude or ±180 longitude; the bounds
        // themselves are accepted.
        return !latitude.isNaN() && !longitude.isNaN() &&
            !latitude.isInfinite() && !longitude.isInfinite() &&
            latitude >= -90.0 && latitude <= 90.0 &&
            longitude >= -180.0 && longitude <= 180.0
    }

    /**
     * Applies an atan2 bearing formula to the values exactly as passed and returns degrees in [0,
     * 360).
     */
    private fun getAngle1(lat_a: Double, lng_a: Double, lat_b: Double, lng_b: Double): Double {
        val rlat_a = lat_a
        val rlng_a = lng_a
        val rlat_b = lat_b
        val rlng_b = lng_b
        val y = sin(rlng_b - rlng_a) * cos(rlat_b)
        val x = cos(rlat_a) * sin(rlat_b) - sin(rlat_a) * cos(rlat_b) * cos(rlng_b - rlng_a)
        var degree = Math.toDegrees(atan2(y, x))
        // Example: an atan2 result of -90 degrees becomes 270, while 0 and positive values stay
        // unchanged.
        degree = if (degree < 0) degree + 360 else degree
        return degree
    }

    override fun start() {}
}
