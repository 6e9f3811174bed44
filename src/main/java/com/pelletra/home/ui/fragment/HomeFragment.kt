/*
 * Shows each bound watch as a page in a ViewPager2 over a Baidu map and draws one info window per
 * watch location. Full loads (loadHome) reach the home observer, where resetData builds a new
 * HomeAdapter and resetUI shows dialogs, picks the page and calls updateMap, which redraws every
 * point through setPoint. Single-watch refreshes (homeViewModel.refresh) either update one adapter
 * item in place or fall back to a full rebuild when the watch count changed. The current watch id
 * lives in the waAcctId field, in KVUtil and in WaAcctId events. A single pollingJob serves two
 * polling modes: first-load polling until any address appears, and manual polling after a refresh
 * tap until a recent enough fix arrives. initView must run before observe, because observe
 * registers a page callback on vpView.
 */
package com.pelletra.home.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.dialog.DialogPhone
import com.pelletra.baselib.entity.BindList
import com.pelletra.baselib.entity.EntranceStatusBean
import com.pelletra.baselib.entity.Home
import com.pelletra.baselib.entity.Location
import com.pelletra.baselib.entity.MessageShow
import com.pelletra.baselib.entity.ModelSwitch
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.entity.Rate
import com.pelletra.baselib.entity.RefreshHomeFragment
import com.pelletra.baselib.entity.RotsUnlock
import com.pelletra.baselib.entity.UserBasis
import com.pelletra.baselib.entity.WaAcctId
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.model.SharedViewModel
import com.pelletra.function.service.LocService
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.uitls.AliyunUtils
import com.pelletra.baselib.uitls.BaseUtil
import com.pelletra.baselib.uitls.PermissionHelper
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.common.utils.ActivityTracker
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.DensityUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.common.utils.WatchUpgradeTipDialogState
import com.pelletra.home.R
import com.pelletra.home.activity.PositioningInstructionsActivity
import com.pelletra.home.adapter.HomeAdapter
import com.pelletra.home.viewmodel.ContactsViewModel
import com.pelletra.home.viewmodel.HomeViewModel
import com.pelletra.home.widget.FadePageTransformer
import com.pelletra.home.widget.GuidanceDialog
import com.pelletra.home.widget.HomeMapView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.LogoPosition
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.therouter.TheRouter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList
import com.pelletra.baselib.R as baselibR

/**
 * Implements HomeAdapter.ActionLister, so the adapter pages call back into onClick(type, accId),
 * requestDisable and call with the buttons they host.
 */
class HomeFragment : BaseFragment() ,HomeAdapter.ActionLister{
    //控件
    private lateinit var bmapView: TextureMapView
    private lateinit var ivSign: ImageView
    private lateinit var tvLogo: TextView
    private lateinit var ivAdd: ImageView
    private lateinit var ivFacility: Button
    private lateinit var rgMap: LinearLayout
    private lateinit var rbMap: Button
    private lateinit var rbLocation: Button
    private lateinit var rbFence: Button
    private lateinit var rbRate: Button
    private lateinit var rbNavigation: Button
    private lateinit var rbCorrection: Button
    private lateinit var rbMore: Button
    private lateinit var rbRefresh: ImageView
    private lateinit var msvSrlHome: MultipleStatusView
    private lateinit var llMore: LinearLayout
    private lateinit var llEmpty: LinearLayout
    private lateinit var bottomSheet: FrameLayout
    private lateinit var vpView: ViewPager2
    private lateinit var dotsContainer: LinearLayout
    private lateinit var btnDeviceAdd: Button



    /**
     * Set when the model-switch dialog opens and cleared in its close callback, so at most one
     * such dialog is open at a time.
     */
    private var isShowModelSwitchDialog = false//模式切换弹框是否已显示
    /**
     * Same guard for the watch upgrade dialog, cleared in that dialog's callback.
     */
    private var isShowUploadDialog = false//表端升级弹框是否已显示
    /**
     * Stays null if initBehavior returns early, in which case rb_more only toggles the panel and
     * does not collapse the sheet.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    private val aliyunUtils by lazy { AliyunUtils() }
    private val homeViewModel: HomeViewModel by viewModel()
    private val model: ContactsViewModel by viewModel()
    /**
     * True from startManualLocationPolling until stopLocationPolling; the observers use it to tell
     * manual refresh results apart from other results.
     */
    private var isManualLocationPolling = false
    /**
     * Wall-clock milliseconds stamped just before each manual refresh request; 0 means no request
     * has gone out yet in the current run.
     */
    private var locationPollingRequestTime = 0L
    /**
     * Trimmed id of the watch being manually polled; results for any other id do not stop or
     * extend the run.
     */
    private var locationPollingWaAcctId = ""
    /**
     * Request counter shared by both polling modes and capped by maxPollingCount.
     */
    private var pollingCount = 0
    /**
     * Supplied from outside through setViewModel; if it is never set, the iv_facility click does
     * nothing.
     */
    private var sharedViewModel: SharedViewModel? = null
    // 设置 SharedViewModel
    fun setViewModel(viewModel: SharedViewModel) {
        this.sharedViewModel = viewModel
    }
    /**
     * A lazy value caches its first result, null included, so if it is first touched while the
     * fragment has no context, the loader stays null for the life of this instance.
     */
    private val loading by lazy {context?.let { LoadView.init(it).setMessage("设备解绑...") }}
    /**
     * Created lazily the same way; lazyLoad registers mListener on it, rb_location starts it, and
     * mListener stops it after each fix.
     */
    private val service by lazy { context?.let { LocService(it) } }

    /**
     * Both this flag and showEntranceStatus must be true for ivSign to be visible. Each is written
     * from a different source: the MessageShow event and the entrance status observer.
     */
    private var messageShow: Boolean = false
    private var showEntranceStatus: Boolean = false
    /**
     * Registering in init means events can arrive before initView has run, which is why the
     * RefreshHomeFragment branch checks vpView.isInitialized. The matching unregister happens in
     * onDestroy.
     */
    init {
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        msvSrlHome = requireView().findViewById(R.id.msv_srl_home)
        bmapView = requireView().findViewById(R.id.bmapView)
        tvLogo = requireView().findViewById(R.id.tv_logo)
        ivSign = requireView().findViewById(R.id.iv_sign)
        ivAdd = requireView().findViewById(R.id.iv_add)
        ivFacility = requireView().findViewById(R.id.iv_facility)
        rbMap = requireView().findViewById(R.id.rb_map)
        rbLocation = requireView().findViewById(R.id.rb_location)
        rbFence = requireView().findViewById(R.id.rb_fence)
        rbRate = requireView().findViewById(R.id.rb_rate)
        rbNavigation = requireView().findViewById(R.id.rb_navigation)
        rbCorrection = requireView().findViewById(R.id.rb_correction)
        rbMore = requireView().findViewById(R.id.rb_more)
        rbRefresh = requireView().findViewById(R.id.rb_refresh)
        rgMap = requireView().findViewById(R.id.rg_map)
        llMore = requireView().findViewById(R.id.ll_more)
        llEmpty = requireView().findViewById(R.id.ll_empty)
        bottomSheet = requireView().findViewById(R.id.bottom_sheet)
        vpView = requireView().findViewById(R.id.vp_view)
        dotsContainer = requireView().findViewById(R.id.dotsContainer)
        btnDeviceAdd = requireView().findViewById(R.id.btn_device_add)
        this@HomeFragment.context?.let { context ->
            initBehavior()
            mLayoutStatusView = msvSrlHome
            bmapView.showZoomControls(false)
            bmapView.setLogoPosition(LogoPosition.logoPostionleftTop)
            // Shows the map's approval number after a prefix string; the Baidu logo is moved to
            // the top left.
            tvLogo.text = context.resources.getString(R.string.plan_review_number) + bmapView.map.mapApprovalNumber
            Glide.with(context).asGif()
                .load(R.drawable.home_sign)
                .placeholder(R.drawable.home_sign)
                .error(R.drawable.home_sign)
                .into(ivSign)
            rbMap.setOnClickListenerWithThrottle { onClick(it) }
            rbLocation.setOnClickListenerWithThrottle { onClick(it) }
            rbFence.setOnClickListenerWithThrottle {onClick(it) }
            rbRate.setOnClickListenerWithThrottle { onClick(it)}
            rbNavigation.setOnClickListenerWithThrottle { onClick(it) }
            rbCorrection.setOnClickListenerWithThrottle { onClick(it) }
            rbMore.setOnClickListenerWithThrottle { onClick(it) }
            ivAdd.setOnClickListenerWithThrottle{onClick(it) }
            // The sign image both opens the web page via onClick and reports an entry count to the
            // view model.
            ivSign.setOnClickListenerWithThrottle { onClick(it)
                homeViewModel.pointEnterCount()
            }
            ivFacility.setOnClickListenerWithThrottle{ onClick(it) }
            btnDeviceAdd.setOnClickListenerWithThrottle{ onClick(it)}
            rbRefresh.setOnClickListenerWithThrottle{ onClick(it)}
            // Placeholder adapter with no watches; resetData replaces it with a filled one.
            vpView.adapter = HomeAdapter(context, ArrayList(), null, ArrayList(),this)
            vpView.setPageTransformer(FadePageTransformer())
            // Deferred through post so the button column has a measured height.
            setMapLayout()
        }
    }

    /**
     * Takes ViewPager2's internal RecyclerView from child 0; if that child is not a RecyclerView,
     * the early return also skips the bottom sheet setup.
     */
    private fun initBehavior() {

        // 获取ViewPager2内部的RecyclerView
        val recyclerView = vpView.getChildAt(0) as? RecyclerView ?: return
        recyclerView.apply {
            // 禁止嵌套滑动
            isNestedScrollingEnabled = false

            // 使用GestureDetector来检测手势方向
            val gestureDetector = GestureDetector(this@HomeFragment.context, object : GestureDetector.SimpleOnGestureListener() {
                // Scroll distances decide the owner of the gesture. For example, with distanceX 2
                // and distanceY 10 the gesture counts as vertical, so the parent may intercept it
                // and the bottom sheet can drag. A mostly horizontal gesture blocks interception,
                // so the pager keeps the swipe.
                override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    // 判断是否为左右滑动，避免和上下滑动冲突
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        // 上下滑动时允许父布局拦截事件
                        vpView.parent.requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                    // 左右滑动时禁止父布局拦截事件
                    vpView.parent.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            })

            // 设置自定义触摸监听
            setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
                // The detector only watches; returning false still lets the RecyclerView do its
                // own scrolling.
                false // 继续事件传递给RecyclerView处理
            }
        }
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        // The sheet cannot be swiped into the hidden state; rb_more forces it back to collapsed.
        bottomSheetBehavior?.isHideable = false
    }
    //界面初始化加载网络数据
    override fun lazyLoad() {
        // First data load: a full home load with the loading state shown. The Baidu location
        // listener is registered once here and removed in onDestroy, and OSS upload credentials
        // are requested.
        homeViewModel.loadHome()
        mLayoutStatusView?.visibility = View.VISIBLE
        mLayoutStatusView?.showLoading()
        service?.registerListener(mListener)
        model.getOss_2()
    }

    override fun start() {
        // Reloads home data with the loading view but, unlike lazyLoad, registers no listener and
        // requests no credentials.
        homeViewModel.loadHome()
        mLayoutStatusView?.visibility = View.VISIBLE
        mLayoutStatusView?.showLoading()
    }

    /**
     * Id of the watch on the current page. It is written on page change, in resetData, by the
     * notice event and on correction return; an empty string means no watch is selected.
     */
    private var waAcctId = ""
    override fun onResume() {
        super.onResume()
        // Re-arms the new-user guide on every resume; newUserGuide still checks the stored
        // first-use flag.
        showGuide = true
        if (this::bmapView.isInitialized) {
            bmapView.onResume()
        }
        homeViewModel.getEntrance()
        // The refresh GIF was cleared in onPause, so the static icon is restored when no refresh
        // is running.
        if (isEnableRefresh) {
            resetRefreshIcon()
        }
        // One-shot flag: it is cleared before use, so the refresh runs once per set, using the id
        // stored in KVUtil.
        if (Constants.correction){
            Constants.correction = false
            waAcctId = KVUtil.getString("waAcctId").toString()
            refresh()
        }
    }

    override fun onPause() {
        super.onPause()
        if (this::bmapView.isInitialized) {
            // The texture map view needs the host's pause and resume calls forwarded.
            bmapView.onPause()
        }
        if (this::rbRefresh.isInitialized) {
            // Clearing the Glide request stops the refresh GIF while the fragment is hidden.
            Glide.with(this).clear(rbRefresh)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any polling job before the map is destroyed; the listener and EventBus
        // unregistration mirror lazyLoad and init.
        stopLocationPolling()
        if (this::bmapView.isInitialized) {
            bmapView.onDestroy()
        }
        service?.unregisterListener(mListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * The one coroutine for either polling mode; starting one mode cancels the other's job.
     */
    private var pollingJob: Job? = null
    /**
     * True until first-load polling finds an address, a home load fails, manual polling starts, or
     * the first-load loop runs out.
     */
    private var isFirstLoad = true
    private var showGuide = true
    // 精简轮询配置
    private val pollingInterval = 3000L  // 固定3秒间隔
    /**
     * With a 3000 ms interval, 10 rounds cap first-load polling at about 30 seconds of waiting.
     */
    private val maxPollingCount = 10     // 最大10次轮询
    /**
     * A manual fix measured more than 30 000 ms before the request that fetched it counts as
     * stale, so polling goes on.
     */
    private val latestLocationThreshold = 30 * 1000L
    /**
     * Map type toggle: while true, the next tap switches to satellite; the first tap switches to
     * satellite and the second back to normal.
     */
    private var flag = true
    private fun onClick(v: View){
        when (v.id) {
            R.id.rb_map -> {
                val mapType = bmapView.map
                if (flag) {
                    mapType.mapType = BaiduMap.MAP_TYPE_SATELLITE
                } else {
                    mapType.mapType = BaiduMap.MAP_TYPE_NORMAL
                }
                flag = !flag
            }

            R.id.rb_location -> {
                // Request code 4 is passed to PermissionHelper. Once granted, LocService starts
                // and its fix arrives in mListener, which centers the map on the phone's own
                // position; on denial nothing happens.
                PermissionHelper.requestPermission(context, 4, object :PermissionHelper.PermissionCallback{
                    override fun onGranted() {
                        service?.start()
                    }

                    override fun onDenied() {
                    }

                })
            }

            R.id.rb_fence -> {
                TheRouter.build("loca/fence")
                    .withString("waAcctId", waAcctId).navigation()
            }

            R.id.rb_rate -> {
                val homeAdapter = vpView.adapter as HomeAdapter
                // Without user info, or with a status other than 1, the tap only redraws the map
                // with isRefresh set instead of opening the rate page. The same gate is used for
                // rb_correction.
                if (homeAdapter.userBasis == null || (homeAdapter.userBasis != null && homeAdapter.userBasis?.status != 1)) {
                    isRefresh = true
                    updateMap()
                    return
                }
                TheRouter.build("loca/rate")
                    .withString("waAcctId", waAcctId).navigation()
            }

            R.id.rb_navigation -> {
                openBaiDuMap()
            }

            R.id.rb_correction -> {
                val homeAdapter = vpView.adapter as HomeAdapter
                if (homeAdapter.userBasis == null || (homeAdapter.userBasis != null && homeAdapter.userBasis?.status != 1)) {
                    isRefresh = true
                    updateMap()
                    return
                }
                // The correction page receives the current page's location as a fastjson string
                // and the avatar, with an empty string when the avatar is null.
                TheRouter.build("loca/map/correction")
                    .withString("waAcctId", waAcctId).withString(
                        "location",
                        JSON.toJSONString(homeAdapter.locations[vpView.currentItem])
                    )
                    .withString(
                        "avatar",
                        if (homeAdapter.userBasis?.avatar == null) "" else homeAdapter.userBasis?.avatar
                    )
                    .navigation()

            }

            R.id.rb_more -> {
                // b is true only when a behavior exists and is already collapsed; otherwise the
                // sheet is collapsed first. The more panel and the button's selected state then
                // toggle together.
                val b =
                    bottomSheetBehavior != null && bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED
                if (!b) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                }
                rbMore.isSelected = !rbMore.isSelected
                llMore.visibility = (if (llMore.visibility == View.VISIBLE) View.GONE else View.VISIBLE)
            }

            R.id.iv_add,R.id.btn_device_add -> addDevice()
            R.id.iv_facility ->{
                sharedViewModel?.navigateTo(2)
            }
            R.id.rb_refresh -> {
                // The button stays disabled until resetRefreshingState, updateMap or the refresh
                // data-end callback enables it again. The GIF plays once because setLoopCount(1)
                // is applied in onResourceReady.
                rbRefresh.isEnabled = false
                Glide.with(this).asGif()
                    .load(R.drawable.gif_loc_refresh)
                    .addListener(object :
                        RequestListener<GifDrawable> {
                        override fun onResourceReady(
                            resource: GifDrawable?,
                            model: Any?,
                            target: Target<GifDrawable>?,
                            dataSource: com.bumptech.glide.load.DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            resource?.setLoopCount(1)
                            // Returning false lets Glide go on and set the drawable on the target
                            // itself.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<GifDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                    })
                    .into(rbRefresh)
                refreshMapByAdapter()
            }

            R.id.iv_sign -> {
                try {
                    // The page URL is built from ivSign.tag, which the entrance status observer
                    // fills with entranceUrl; a missing tag becomes an empty string. Any exception
                    // while opening the page shows a toast.
                    val host = activity ?: return
                    val intent = Intent(host, WebActivity::class.java)
                    intent.putExtra("name", "-1")
                    intent.putExtra("url", Ucrop.loadH5WithParams(host, ivSign.tag?.toString().orEmpty()))
                    host.startActivity(intent)
                } catch (ignore: Exception) {
                    ToastUtil.show("暂不支持跳转功能")
                }
            }
        }
    }

    /**
     * Request code 2. When granted, the scan page opens with pageId 2; when denied, the manual
     * binding page opens instead. Nothing happens without an activity.
     */
    private fun addDevice() {
        activity?.let {
            PermissionHelper.requestPermission(
                activity,
                2,
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        TheRouter.build("home/scan")
                            .withInt("pageId", 2)
                            .navigation()
                    }

                    override fun onDenied() {
                        TheRouter.build("home/binding").navigation()
                    }

                }
            )
        }
    }

    /**
     * Checks the page index and the location id before showing the confirmation dialog, so no
     * dialog appears for a watch without a location.
     */
    private fun openBaiDuMap() {
        val homeAdapter = vpView.adapter as? HomeAdapter ?: return
        val count = homeAdapter.locations.size
        val index = vpView.currentItem
        if (index !in 0..<count) {
            return
        }
        //位置为空时不打开
        if (TextUtils.isEmpty(homeAdapter.locations[vpView.currentItem].locationId)) {
            toast(getString(R.string.get_watch_loc_fail))
            return
        }
        val dialog = AlertDialog.Builder(context).setContentView(baselibR.layout.dialog_map).show()
        val window: Window? = dialog.window

        // 弹出式窗口位置
        window?.setGravity(Gravity.BOTTOM)
        // 弹出式窗口可设置宽高等属性
        val m = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = m.defaultDisplay // 获取屏幕宽度
        val p = dialog.window?.attributes
        // The dialog width is the screen width minus 90 dp, and it sits 30 dp above the bottom.
        // For example, a 1080 px wide screen at density 3 gives 1080 − 270 = 810 px.
        p?.width = d.width - DensityUtils.dp2px(requireContext(), 90f)
        p?.y = DensityUtils.dp2px(requireContext(), 30f)
        dialog.window?.attributes = p
        // 添加动画
        window?.setWindowAnimations(baselibR.style.AnimFade)
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false)
        val btn_map_cancel = dialog.getView<Button>(baselibR.id.btn_map_cancel)
        val btn_map_open = dialog.getView<Button>(baselibR.id.btn_map_open)
        btn_map_cancel?.setOnClickListener {
            dialog.dismiss()
        }
        btn_map_open?.setOnClickListenerWithThrottle {
            dialog.dismiss()
            // Rechecks the location id at tap time, against whichever page is current then.
            if (TextUtils.isEmpty(homeAdapter.locations[vpView.currentItem].locationId)) {
                toast(getString(R.string.get_watch_loc_fail))
                return@setOnClickListenerWithThrottle
            }
            val location = homeAdapter.locations[vpView.currentItem]
            try {
                val builder = StringBuilder()
                builder.append("intent://map/marker?location=")
                builder.append(
                    location.latitude.toString() + "," + location.longitude
                )
                builder.append("&title=")
                val title = "[位置]"
                builder
                    .append(Uri.encode(title))
                    .append("&content=")
                    .append(Uri.encode(location.detailAddress))
                    .append("&src=")
                    .append(requireContext().packageName)
                    .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end")
                // A failed parse, or no activity able to handle the URI, ends up in the catch
                // block and shows a toast.
                val intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME)
                startActivity(intent)
            } catch (e: Exception) {
                ToastUtil.show("百度地图未安装")
            }
        }
    }

    /**
     * Adds one info window for `position` to infoWindows; updateMap then shows the whole list. The
     * call is ignored for invalid coordinates, or when position or the current page is outside the
     * adapter's lists. Each call also zooms to 19 and centers on its point, so the last call
     * decides where the map ends up.
     */
    private fun setPoint(latitude: Double, longitude: Double, position: Int) {
        if (vpView.adapter == null) {
            return
        }
        val homeAdapter = vpView.adapter as? HomeAdapter ?: return
        val binds = homeAdapter.binds
        val context = this@HomeFragment.context ?: return
        if (isValidCoordinate(latitude, longitude)) {
            if (position !in 0..<homeAdapter.locations.size) {
                return
            }
            if (position !in 0..<binds.size) {
                return
            }
        } else {
            return
        }
        val homeitemsize = homeAdapter.locations.size
        val index2 = vpView.currentItem
        if (index2 !in 0..<homeitemsize) {
            return
        }
        val mBaidu = bmapView.map
        val ll = LatLng(latitude, longitude)
        val builder = MapStatus.Builder()
        builder.zoom(19.0f)
        mBaidu.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
        mBaidu.setMapStatus(MapStatusUpdateFactory.newLatLng(ll))

        // Any point drawn means the current page's refresh spinner is turned off.
        if(homeAdapter.locations.isNotEmpty()){
            homeAdapter.locations[vpView.currentItem].isItBeingRefreshed =
                false  // 取消刷新状态
            homeAdapter.notifyItemChanged(vpView.currentItem)
        }

        // The current watch gets a full window filled from userBasis and the address. Other
        // watches get a compact window whose tap switches the pager to that watch.
        if (position == vpView.currentItem) {
            // An existing window at the same index is reused if its view is a HomeMapView;
            // otherwise a new view is made. A new view for the current watch gets an empty click
            // listener, so taps on it do nothing.
            val view = if (mBaidu.allInfoWindows.size <= position) {
                HomeMapView(context).apply {
                    rlMapPoint?.setOnClickListener {
                    }
                }
            } else {
                val mapView = mBaidu.allInfoWindows[position].view
                if (mapView is HomeMapView) {
                    mapView
                } else {
                    HomeMapView(context)
                }
            }

            if (homeAdapter.userBasis != null) {
                view.upDataView(
                    homeAdapter.userBasis!!,
                    homeAdapter.locations[position].detailAddress,
                    isRefresh
                )
            }
            // Offset by half of dp_75 so the current watch's window sits above its point; other
            // watches use offset 0.
            val infoWindow1 = InfoWindow(
                view,
                ll, (resources.getDimension(R.dimen.dp_75) / 2).toInt()
            )
            infoWindows.add(infoWindow1)
        } else {
            val view = if (mBaidu.allInfoWindows.size <= position) {
                HomeMapView(context).apply {
                    rlMapPoint?.setOnClickListenerWithThrottle {
                        vpView.currentItem = position
                    }
                }
            } else {
                val mapView = mBaidu.allInfoWindows[position].view
                if (mapView is HomeMapView) {
                    mapView
                } else {
                    HomeMapView(context)
                }
            }
            // Compact windows show only that bind's data from binds[position].
            view.addOtherData(binds[position])
            val infoWindow1 = InfoWindow(view, ll, 0)
            infoWindows.add(infoWindow1)
        }

    }

    /**
     * 检查经纬度是否有效
     * @param latitude 纬度
     * @param longitude 经度
     * @return 如果经纬度有效返回true，否则返回false
     */
    private fun isValidCoordinate(latitude: Double, longitude: Double): Boolean {
        // 检查是否为有效的数值
        if (latitude.isNaN() || longitude.isNaN() ||
            latitude.isInfinite() || longitude.isInfinite()) {
            return false
        }

        // 检查纬度范围
        if (latitude !in -90.0..90.0) {
            return false
        }

        // 检查经度范围
        if (longitude !in -180.0..180.0) {
            return false
        }

        return true
    }

    /**
     * Centers on the phone's own fix at zoom 16 and drops a marker that is removed after 5
     * seconds. An invalid fix only re-enables the location button.
     */
    private fun setCenter(latitude: Double, longitude: Double){
        val isLaLa = isValidCoordinate(latitude,longitude)
        if (!isLaLa){
            rbLocation.isEnabled = true
            return
        }
        val mBaidu = bmapView.map
        val ll = LatLng(latitude, longitude)
        val builder = MapStatus.Builder()
        builder.zoom(16.0f)
        mBaidu.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
        mBaidu.setMapStatus(MapStatusUpdateFactory.newLatLng(ll))
        val bitmap = BitmapDescriptorFactory
            .fromResource(baselibR.mipmap.icon_marker)
        val option: OverlayOptions = MarkerOptions()
            .position(ll)
            .icon(bitmap)
        // 在地图上添加Marker，并显示
        val overlay = mBaidu.addOverlay(option)?:return
        val overlayList = ArrayList<Overlay>()
        overlayList.add(overlay)
        // Runs in lifecycleScope, so destroying the view before 5 seconds cancels the marker
        // removal and the re-enable.
        lifecycleScope.launch {
            delay(5000)
            rbLocation.isEnabled = true
            mBaidu.removeOverLays(overlayList)
        }
    }

    /**
     * Fallback view at a fixed coordinate and zoom 16, used when the current watch has no location
     * id.
     */
    private fun setEmpty() {
        val mBaidu = bmapView.map
        val ll = LatLng(39.945, 116.404)
        val builder = MapStatus.Builder()
        builder.zoom(16.0f)
        mBaidu.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
        mBaidu.setMapStatus(MapStatusUpdateFactory.newLatLng(ll))
    }

    /**
     * isRefresh 为 true 时请求当前手表的 RATE 信息，
     * 否则记录当前手表的轨迹开关状态
     */
    private fun refreshRate(isRefresh: Boolean = true, isOpen: Boolean = true){
        try {
            val homeAdapter = vpView.adapter as? HomeAdapter ?: return
            if (isRefresh) {
                homeViewModel.getRateInfo(homeAdapter.binds[vpView.currentItem].waAcctId)
            } else {
                val binds = homeAdapter.binds
                val item = binds[vpView.currentItem]
                KVUtil.putString("check_trajectory_" + item.waAcctId, if (isOpen) "0" else "1")
            }
        }catch (e: Exception){

        }
    }
    /**
     * Every LiveData is observed with the fragment as owner. The page callback at the end needs
     * vpView, so initView must have run.
     */
    override fun observe() {
        homeViewModel.entranceStatus.observe(this,object :
            BaseStateObserver<EntranceStatusBean>(){
            override fun getRespSuccess(it: EntranceStatusBean) {//添加防走失词条是否开启
                // An entrance status of 1 turns on half of the ivSign visibility rule; the URL
                // kept in the tag is what iv_sign opens.
                showEntranceStatus = it.entranceStatus == 1
                ivSign.visibility =
                    if (showEntranceStatus && messageShow) View.VISIBLE else View.GONE
                ivSign.tag = it.entranceUrl
                //未绑定手表时隐藏
                val waAcctId = KVUtil.getString("waAcctId")
                // With no stored watch id the sign stays hidden, whatever the two flags say.
                if (waAcctId.isNullOrEmpty()) {
                    ivSign.visibility = View.GONE
                }

            }
        })
        //切换成功，
        homeViewModel.modelHandle.observe(this) { }
        //获取设备是否被禁用的状态
        homeViewModel.nowTimeDisabled.observe(this) { }

        //申请 RATE
        homeViewModel.rate.observe(this,object : BaseStateObserver<Rate>(){
            override fun getRespSuccess(it: Rate) {
                // Integer division decides the state. For example, a frequency of 59 gives 0 and
                // is recorded as closed ("1"), while 60 gives 1 and is recorded as open ("0").
                if ((it.frequency / 60) == 0){
                    refreshRate(false,false)//结束
                }else{
                    refreshRate(false,true)//打开
                }
            }
        })
        homeViewModel.home.observe(this,object : BaseStateObserver<Home>(){
            // A full load always rebuilds the adapter. On the first load with watches bound,
            // first-load polling starts if no location has any address; otherwise the first-load
            // phase ends.
            override fun getRespSuccess(it: Home) {
                resetData(it)
                whetherOrNotToDisplayTheMessageModule(it.watchUserBasis)
                refreshRate()

                if (isFirstLoad) {
                    val list = it.watchUserInfoBinds
                    if (list.isNotEmpty()) {
                        val hasLatestLocation = it.locations.any { loc -> loc.detailAddress.isNotEmpty() || loc.detailAddressPrefix.isNotEmpty() }
                        if (!hasLatestLocation){
                            startFirstLoadLocationPolling()
                        }else{
                            isFirstLoad = false
                            stopLocationPolling()
                        }
                    }
                }
            }
            // Runs after each response, success or not, and hides the status view and the unbind
            // loader.
            override fun getRespDataEnd() {
                mLayoutStatusView?.visibility = View.GONE
                loading?.stopPregress()
            }


            // Any load error ends the first-load phase and stops polling, so no background
            // refreshes go on behind the error view.
            override fun getRespError() {
                mLayoutStatusView?.visibility = View.VISIBLE
                mLayoutStatusView?.showError()
                isFirstLoad = false
                stopLocationPolling()
            }

            override fun getRespFailed(msg: String) {
                ToastUtil.showMsg(msg)
                mLayoutStatusView?.visibility = View.VISIBLE
                mLayoutStatusView?.showError()
                isFirstLoad = false
                stopLocationPolling()
            }

        })
        //只查询最新的定位数据   用于手动刷新和下拉刷新业务轮询
        homeViewModel.location.observe(this,object : BaseStateObserver<Location>(){
            // Finds the page whose trimmed id matches the result, updates that item and redraws
            // the map. The result then either extends or ends the manual polling run.
            override fun getRespSuccess(it: Location) {
                val adapter = vpView.adapter as HomeAdapter
                val targetPosition = adapter.binds.indexOfFirst { bind ->
                    bind.waAcctId.trim() == it.waAcctId.toString().trim()
                }
                // Captured before finishManualLocationPolling runs, because that call clears
                // isManualLocationPolling.
                val isCurrentPolling = isManualLocationPolling &&
                    locationPollingWaAcctId == it.waAcctId.toString().trim()
                val shouldContinuePolling = shouldContinueManualLocationPolling(it)

                if (targetPosition != -1) {
                    adapter.updateItemLocation(targetPosition, it)
                    updateMap()  // 更新地图显示
                }

                // A stale or empty fix for the polled watch keeps the spinner on and schedules the
                // next round. Otherwise the run ends, and the UI resets only when this result
                // belonged to the polled watch.
                if (shouldContinuePolling){
                    keepCurrentLocationRefreshing(targetPosition)
                    scheduleManualLocationPolling()
                }else {
                    finishManualLocationPolling(it.waAcctId.toString())
                    if (isCurrentPolling) {
                        resetRefreshingState()
                    }
                }
                // During first load, a result without an address restarts first-load polling;
                // startFirstLoadLocationPolling itself returns if a job is still active.
                if (isFirstLoad && !isManualLocationPolling && !hasValidLocation(it)) {
                    startFirstLoadLocationPolling()
                }
            }

            // A failed fetch ends a manual run at once instead of waiting for the retry cap.
            override fun getRespFailed(msg: String) {
                if (isManualLocationPolling) {
                    finishManualLocationPolling(locationPollingWaAcctId)
                    resetRefreshingState()
                }
            }

            override fun getRespError() {
                if (isManualLocationPolling) {
                    finishManualLocationPolling(locationPollingWaAcctId)
                    resetRefreshingState()
                }
            }

        })
        //查询最新的所有手表信息
        homeViewModel.refresh.observe(this,object : BaseStateObserver<Home>(){
            // When the watch count has not changed, only the item matching the waAcctId field is
            // updated in place before resetUI runs. For example, 3 binds and 3 in the response
            // update one page, while a response with 2 rebuilds everything through resetData.
            override fun getRespSuccess(it: Home) {

                whetherOrNotToDisplayTheMessageModule(it.watchUserBasis)
                val homeAdapter = vpView.adapter as HomeAdapter
                if (homeAdapter.binds.size == it.watchUserInfoBinds.size) {
                    // The inner `it` here is each bind, compared with the fragment's waAcctId
                    // field.
                    val index = it.watchUserInfoBinds.indexOfFirst { it.waAcctId.trim() == waAcctId }
                    if (index != -1) {
                        it.watchUserBasis?.let { userBasis ->
                            homeAdapter.updateItem(
                                index,
                                it.watchUserInfoBinds[index],
                                userBasis,
                                it.locations[index],
                                false
                            )
                        }
                    }
                    resetUI(it)
                } else {
                    resetData(it)
                }
                // rateFresh lives in the companion object, so any code can set it to 1 to skip the
                // rate request here.
                if (rateFresh != 1) {
                    refreshRate()
                }

                // Any address in the response ends first-load polling.
                if (isFirstLoad) {
                    val hasLatestLocation = it.locations.any { loc -> loc.detailAddress.isNotEmpty() || loc.detailAddressPrefix.isNotEmpty() }
                    if (hasLatestLocation) {
                        isFirstLoad = false
                        stopLocationPolling()
                    }
                }
            }

            // While a manual run is active, the refresh button stays disabled and the spinner
            // keeps running between rounds.
            override fun getRespDataEnd() {
                loading?.stopPregress()
                if (!isManualLocationPolling) {
                    isEnableRefresh = true
                    rbRefresh.isEnabled = true
                    resetRefreshIcon()
                }
            }

            // Failures end a manual run only when it targets the polled id, which
            // finishManualLocationPolling checks.
            override fun getRespFailed(msg: String) {
                finishManualLocationPolling(locationPollingWaAcctId)
                resetRefreshingState()
            }

            override fun getRespError() {
                finishManualLocationPolling(locationPollingWaAcctId)
                resetRefreshingState()
            }

        })

        // Configures the shared upload helper with temporary OSS credentials; a failed request is
        // ignored.
        model.oss.observe(this, object :BaseStateObserver<Oss>(){
            override fun getRespSuccess(it: Oss) {
                context?.let { context ->
                    aliyunUtils.config(context,it.accessKeyId,it.accessKeySecret,it.securityToken,it.endpoint,it.bucket)
                }
            }

            override fun getRespFailed(msg: String) {

            }
        })

        vpView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Resets the static positioning flag on HomeMapView whenever a page is selected.
                HomeMapView.positioningIsSuccessful = false
                val homeAdapter = vpView.adapter as HomeAdapter
                // A different watch on this page becomes the current one: it is stored, posted on
                // EventBus and refreshed with isRefresh false. Selecting the same watch at
                // position 2 asks for that watch's admin data instead.
                if (waAcctId != homeAdapter.binds[position].waAcctId){//非当前显示手表
                    waAcctId = homeAdapter.binds[position].waAcctId
                    KVUtil.put("waAcctId", waAcctId)
                    isRefresh = false
                    homeViewModel.refresh(waAcctId)//刷新状态
                    EventBus.getDefault().post(WaAcctId(waAcctId))
                }else{
                    if (position == 2){
                        homeViewModel.getWatchAdmin(waAcctId)
                    }
                }
                //当位置改变时，更新对应的指示器状态
                for (i in 0 until dotsContainer.childCount) {
                    val dot = dotsContainer.getChildAt(i) as ImageView
                    dot.isSelected = i == position
                }
            }
        })
    }
    /**
     * Rebuilds `count` dots of 5 dp with 4 dp margins on each side; onPageSelected sets which one
     * is selected.
     */
    private fun setupDots(count: Int) {
        val context = getActivity() ?: return
        dotsContainer.removeAllViews()
        for (i in 0 until count) {
            val dot = ImageView(context).apply {
                setImageResource(baselibR.drawable.dot_selector)
                layoutParams = LinearLayout.LayoutParams(
                    DensityUtils.dp2px(context, 5f),
                    DensityUtils.dp2px(context, 5f)
                ).apply {
                    leftMargin = DensityUtils.dp2px(context, 4f)
                    rightMargin = DensityUtils.dp2px(context, 4f)
                }
            }
            dotsContainer.addView(dot)
        }
    }

    /**
     * watchSystem 1 posts MessageShow(true), 2 posts MessageShow(false), and any other value or
     * null data posts nothing.
     */
    private fun whetherOrNotToDisplayTheMessageModule(data: UserBasis?) {
        //根据手表系统类型决定是否显示消息模块
        if (data != null) {
            val watchSystem = data.watchSystem
            if (watchSystem == 1){
                EventBus.getDefault().post(MessageShow(true))
            }else if (watchSystem == 2){
                EventBus.getDefault().post(MessageShow(false))
            }
        }
    }
    /**
     * Rebuilds everything from a full Home response; it returns early without a context.
     */
    private fun resetData(it: Home) {
        if (this.getContext() == null){
            return
        }
        //重置所有的界面数据
        val userInfoBinds = it.watchUserInfoBinds
        // With no watches, the stored ids are cleared, an empty WaAcctId is posted and the method
        // returns before resetUI, so the map is not redrawn.
        if (userInfoBinds.isEmpty()) {
            llEmpty.visibility = View.VISIBLE
            KVUtil.put("waAcctId", "")
            waAcctId = ""
            EventBus.getDefault().post(WaAcctId(""))
            KVUtil.put("waAcctIds", "")
            return
        } else {
            llEmpty.visibility = View.GONE

            var isContains: Boolean = false
            var waAcctIds: String = ""
            //添加所有手表的序列号
            userInfoBinds.forEach {
                // Builds a comma-prefixed id list. For example, watches "A" and "B" give ",A,B".
                waAcctIds = waAcctIds + "," + it.waAcctId.trim()
                if (it.waAcctId.trim() == waAcctId) {
                    isContains = true
                }
            }
            KVUtil.put("waAcctIds", waAcctIds)
            // Keeps the current watch if it is still bound; otherwise it falls back to the id in
            // watchUserBasis.
            if (!isContains) {
                waAcctId = it.watchUserBasis?.waAcctId.toString()
            }
            EventBus.getDefault().post(WaAcctId(waAcctId))
            KVUtil.put("waAcctId", waAcctId)
            // A new adapter replaces the old one on every full rebuild, and the dots are rebuilt
            // to match its size.
            val homeAdapter =
                HomeAdapter(this.getContext()!!, userInfoBinds.toMutableList(), it.watchUserBasis,it.locations.toMutableList(),this)
            vpView.adapter = homeAdapter
            setupDots(homeAdapter.binds.size)
        }
        resetUI(it)
    }

    /**
     * Shows at most one model-switch dialog and one upgrade dialog, from the first matching bind
     * of each kind. It then moves the pager to waAcctId's page and redraws the map.
     */
    private fun resetUI(data: Home) {
        //根据数据，弹框/地图
        var bindList: BindList? = null
        // return@breaking leaves the run block, which stops the forEach at the first match.
        run breaking@{
            data.watchUserInfoBinds.forEach {
                val popUp = it.popUp
                val watchModel = it.watchModel
                if (popUp != null && popUp == 1 && watchModel != null && watchModel == 1) {
                    bindList = it
                    return@breaking
                }
            }
        }

        bindList?.let {
            showModelDialog(it)
        }

        //展示手表表端升级
        //是否提示手表表端升级 0：不需要  1：需要升级
        var bindListUpLoad: BindList? = null
        // A labeled for loop does the same early exit for the upgrade flag.
        breaking@ for (item in data.watchUserInfoBinds) {
            val showUpgradeTip = item.showUpgradeTip
            if (showUpgradeTip != null && showUpgradeTip == 1) {
                bindListUpLoad = item
                break@breaking
            }
        }
        bindListUpLoad?.let {
            showUpLoadDialog(it)
        }

        //是否有手表,空
        llEmpty.visibility = View.GONE
        if (data.watchUserInfoBinds.isNotEmpty()) {
            newUserGuide()
        }

        var index = -1
        run breaking@{
            data.watchUserInfoBinds.forEachIndexed { i, it ->
                if (it.waAcctId.trim() == waAcctId) {
                    index = i
                    return@breaking
                }
            }
        }

        // The page is changed only when the index exists in the installed adapter.
        if (index != -1 && vpView.adapter != null && index < vpView.adapter!!.itemCount) {
            vpView.currentItem = index
        }
        updateMap()

    }


    /**
     * Clears all overlays and windows, then draws the other watches in index order and the current
     * watch last. Because every setPoint recenters, the map ends on the current watch. Points
     * without a location id are skipped.
     */
    private fun updateMap(){
        val mBaidu = bmapView.map
        mBaidu.clear()  // 移除所有Overlay
        infoWindows.clear()
        val homeAdapter = vpView.adapter as HomeAdapter
        // With no locations, an empty window list is shown and the refresh button is re-enabled
        // before returning.
        if (homeAdapter.locations.isEmpty()) {
            mBaidu.showInfoWindows(infoWindows)
            rbRefresh.isEnabled = true
            return
        }
        homeAdapter.locations.forEachIndexed { index, it ->
            if (!TextUtils.isEmpty(it.locationId)) {
                if (vpView.currentItem != index) {
                    setPoint(it.latitude, it.longitude, index)
                }
            }
        }
        if (!TextUtils.isEmpty(homeAdapter.locations[vpView.currentItem].locationId)) {
            setPoint(
                homeAdapter.locations[vpView.currentItem].latitude,
                homeAdapter.locations[vpView.currentItem].longitude, vpView.currentItem)
        }else{
            // The current watch has no location, so the map recenters on the fallback coordinate;
            // other watches' windows are still shown.
            setEmpty()
        }
        mBaidu.showInfoWindows(infoWindows)
        // A finished redraw allows the next manual refresh.
        this.isEnableRefresh = true
        rbRefresh.isEnabled = true
    }

    private fun newUserGuide() {
        // Shows the guide only while the stored first-use flag is false. Clearing showGuide keeps
        // it from showing again until the next onResume.
        val firstUse = KVUtil.getBoolean(Constants.ISFIRSTUSE.toString())
        if (!firstUse && showGuide) {
            val guidanceDialog = GuidanceDialog(this.getContext()!!)
            guidanceDialog.startProgress()
            showGuide = false
        }
    }

    /**
     * Used on return from correction and on the notice event.
     */
    private fun refresh() {
        //有 waAcctId 时刷新当前手表，否则重新获取首页数据
        if (TextUtils.isEmpty(waAcctId)) {
            homeViewModel.loadHome()
        } else {
            isRefresh = false
            homeViewModel.refresh(waAcctId)
        }
    }

    /**
     * Turns off the current page's spinner and re-enables refresh; any exception is swallowed.
     */
    private fun resetRefreshingState() {
        try {
            val homeAdapter = vpView.adapter as? HomeAdapter ?: return
            if(homeAdapter.locations.isNotEmpty()){
                val size = homeAdapter.locations.size
                val currentItem = vpView.currentItem
                if (currentItem in 0..<size) {
                    homeAdapter.locations[vpView.currentItem].isItBeingRefreshed =
                        false  // 取消刷新状态
                    homeAdapter.notifyItemChanged(vpView.currentItem)
                }
            }
            isEnableRefresh = true
            rbRefresh.isEnabled = true
            resetRefreshIcon()
        }catch (e: Exception){
        }
    }

    private fun resetRefreshIcon() {
        // Clearing the Glide request first stops a pending GIF load from replacing the static
        // icon.
        Glide.with(this).clear(rbRefresh)
        rbRefresh.setImageResource(R.mipmap.icon_loc_refresh)
    }

    private fun hasValidLocation(location: Location): Boolean {
        return location.detailAddress.isNotEmpty() || location.detailAddressPrefix.isNotEmpty()
    }

    /**
     * Returns false when no run is active or the id differs. It returns true for an empty address,
     * or when either timestamp is still 0. Otherwise the fix must be older than the threshold: a
     * request at 100 000 with a measure time of 60 000 gives 40 000 > 30 000, so polling goes on,
     * while a measure time of 80 000 stops it.
     */
    private fun shouldContinueManualLocationPolling(location: Location): Boolean {
        val waAcctId = location.waAcctId.toString().trim()
        if (!isManualLocationPolling || locationPollingWaAcctId != waAcctId) {
            return false
        }
        if (!hasValidLocation(location)) {
            return true
        }
        if (locationPollingRequestTime <= 0L || location.measureTime <= 0L) {
            return true
        }
        return locationPollingRequestTime - location.measureTime > latestLocationThreshold
    }

    /**
     * An empty id only resets the refresh UI. Otherwise any first-load job is cancelled and the
     * first-load phase ends, so the two modes never run together. Counters are reset and the first
     * round is scheduled after initialDelay.
     */
    private fun startManualLocationPolling(waAcctId: String, initialDelay: Long = 0L) {
        val targetWaAcctId = waAcctId.trim()
        if (targetWaAcctId.isEmpty()) {
            resetRefreshingState()
            return
        }
        stopLocationPolling()
        isFirstLoad = false
        isManualLocationPolling = true
        locationPollingWaAcctId = targetWaAcctId
        locationPollingRequestTime = 0L
        pollingCount = 0
        scheduleManualLocationPolling(initialDelay)
    }

    /**
     * Each call cancels the previous job. With a 2500 ms first delay and 3000 ms after that, the
     * 11th call sees pollingCount 10 and ends the run, so at most 10 requests go out.
     */
    private fun scheduleManualLocationPolling(delayTime: Long = pollingInterval) {
        if (!isManualLocationPolling || TextUtils.isEmpty(locationPollingWaAcctId)) {
            return
        }
        if (pollingCount >= maxPollingCount) {
            finishManualLocationPolling(locationPollingWaAcctId)
            resetRefreshingState()
            return
        }
        pollingJob?.cancel()
        pollingJob = lifecycleScope.launch {
            delay(delayTime)
            // Rechecks state after the delay, because the run may have been stopped or replaced
            // while waiting.
            if (!isManualLocationPolling || isFirstLoad || TextUtils.isEmpty(locationPollingWaAcctId)) {
                return@launch
            }
            pollingCount++
            locationPollingRequestTime = System.currentTimeMillis()
            homeViewModel.refresh(locationPollingWaAcctId)
        }
    }

    /**
     * Does nothing during a manual run or while a job is active. Otherwise it refreshes the
     * current watch every 3 seconds for up to 10 rounds, then ends the first-load phase. Setting
     * isFirstLoad false elsewhere stops the loop at its next check.
     */
    private fun startFirstLoadLocationPolling() {
        if (isManualLocationPolling || pollingJob?.isActive == true) {
            return
        }
        pollingCount = 0

        pollingJob = lifecycleScope.launch {
            while (isFirstLoad && pollingCount < maxPollingCount) {
                delay(pollingInterval)
                pollingCount++
                if (isFirstLoad && !TextUtils.isEmpty(waAcctId)) {
                    homeViewModel.refresh(waAcctId)
                }
            }
            isFirstLoad = false
        }
    }

    /**
     * Resets the state of both polling modes; it leaves isFirstLoad unchanged.
     */
    private fun stopLocationPolling() {
        pollingJob?.cancel()
        pollingJob = null
        pollingCount = 0
        locationPollingWaAcctId = ""
        locationPollingRequestTime = 0L
        isManualLocationPolling = false
    }

    /**
     * Trimming matches the trimmed value stored by startManualLocationPolling, so results for
     * other watches leave the run alone.
     */
    private fun finishManualLocationPolling(waAcctId: String) {
        if (isManualLocationPolling && locationPollingWaAcctId == waAcctId.trim()) {
            stopLocationPolling()
        }
    }

    /**
     * Keeps the page spinner and the disabled button between polling rounds.
     */
    private fun keepCurrentLocationRefreshing(position: Int) {
        val adapter = vpView.adapter as? HomeAdapter ?: return
        if (position in adapter.locations.indices) {
            adapter.locations[position].isItBeingRefreshed = true
            adapter.notifyItemChanged(position)
        }
        isEnableRefresh = false
        rbRefresh.isEnabled = false
    }
    //按钮控制部分
    private fun setMapLayout(){
        // Runs after layout so rgMap.height is measured, and does nothing if the fragment has been
        // detached by then.
        rgMap.post {
            if (context == null || !isAdded) return@post
            val height = resources.getDimension(R.dimen.dp_400).toInt()
            // A button column shorter than dp_400 gets 35 dp buttons and no top margin.
            if (height > rgMap.height) {
                //屏幕高度不足时缩小按钮
                setLayoutWH(rbMore)
                setLayoutWH(rbMap)
                setLayoutWH(rbLocation)
                setLayoutWH(rbFence)
                setLayoutWH(rbRate)
                setLayoutWH(rbCorrection)
                setLayoutWH(rbNavigation)
                setLayoutWH(ivFacility)
                val layoutParams = rgMap.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = 0
                rgMap.layoutParams = layoutParams
            }
        }
    }
    private fun setLayoutWH(v: View) {
        val dimension = resources.getDimension(R.dimen.dp_35).toInt()
        // The cast requires each button's parent to be a FrameLayout.
        var layoutParams = v.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = dimension
        layoutParams.height = dimension
        v.layoutParams = layoutParams
    }

    /**
     * isEnableRefresh blocks overlapping refreshes. If windows exist, the last one, which
     * updateMap adds for the current watch, starts its loading view. In both cases the current
     * page is marked as refreshing.
     */
    private fun refreshMapByAdapter(){
        if (vpView.adapter==null){
            return
        }
        if (!isEnableRefresh) {
            return
        }
        isEnableRefresh = false
        isRefresh = true
        if (infoWindows.size > 0) {
            val homeMapView = infoWindows[infoWindows.size - 1].view as? HomeMapView
            homeMapView?.loadView()
            if (vpView.adapter != null) {
                val homeAdapter = vpView.adapter as HomeAdapter
                if(homeAdapter.locations.isNotEmpty()){
                    homeAdapter.locations[vpView.currentItem].isItBeingRefreshed =
                        true  // 标记为刷新中
                    homeAdapter.notifyItemChanged(vpView.currentItem)
                }
            }
        } else {
            if (vpView.adapter != null) {
                val homeAdapter = vpView.adapter as HomeAdapter
                if(homeAdapter.locations.isNotEmpty()){
                    homeAdapter.locations[vpView.currentItem].isItBeingRefreshed =
                        true  // 标记为刷新中
                    homeAdapter.notifyItemChanged(vpView.currentItem)
                }
            }
        }
        val bind = (vpView.adapter as HomeAdapter).binds.getOrNull(vpView.currentItem)
        //watchModel 为 2 时无法获取位置
        if (bind?.let { it.watchModel == 2 } == true) {
            ToastUtil.showMsgCenter("当前模式无法获取位置",1)
            resetRefreshingState()
        }else{
            // The 2500 ms first delay comes before the first refresh request of the run.
            startManualLocationPolling(waAcctId, 2500)
        }

    }

    //HomeAdapter.ActionLister 回调
    override fun onClick(type: Int, accId: String) {
        when (type) {
            //拨打电话
            3 -> {
                val homeAdapter = vpView.adapter as HomeAdapter
                val phoneNumber =
                    if (homeAdapter.userBasis == null || homeAdapter.userBasis!!.watchTel == null)
                        "" else homeAdapter.userBasis!!.watchTel!!
                // The stored number is decrypted first; an empty result shows the "not set" toast
                // instead of the call dialog.
                val decryptPhone = BaseUtil.decrypt(phoneNumber)
                if (!TextUtils.isEmpty(decryptPhone)) {
                    this.getContext()?.let { context ->
                        DialogPhone(context, decryptPhone).show()
                    }
                } else {
                    ToastUtil.showMsg("未设置手机号码")
                }
            }

            //查看亲情联系人
            4 ->
                TheRouter.build("home/contactor")
                    .withString("waAcctId", waAcctId).navigation()

            //查看监护人
            5 ->
                TheRouter.build("fun/guardian")
                    .withString("waAcctId", waAcctId).navigation()

            //打开轨迹

            6 -> try {
                val homeAdapter = vpView.adapter as? HomeAdapter ?: return
                val binds1 = homeAdapter.binds
                val bindList = binds1[vpView.currentItem]
                val data = KVUtil.getString("check_trajectory_" + bindList.waAcctId)
                LogUtils.e("data======check_trajectory_" + bindList.waAcctId + "=======" + data)
                // "1" means tracking was recorded as closed, so the start-tracking page opens; any
                // other value, including none, opens the track page.
                if (data == "1") {
                    TheRouter.build("loca/start/trajectory")
                        .withString("waAcctId", waAcctId).navigation()
                } else {
                    TheRouter.build("loca/trajectory")
                        .withString("waAcctId", waAcctId).navigation()
                }
            } catch (ignored: Exception) {
            }

            //手动刷新位置
            7 -> {
                // Only status 2 is handled, by redrawing the map with isRefresh set; any other
                // status does nothing.
                if ((vpView.adapter as HomeAdapter).userBasis?.status == 2) {
                    isRefresh = true
                    updateMap()
                    return
                }
            }

            //手表用户资料
            8 ->
                TheRouter.build("home/baby/details")
                    .withString("waAcctId", waAcctId)
                    .withString("status", "modify").navigation()

            //定位说明
            10 -> {
                activity?.let {
                    val intent = Intent(it, PositioningInstructionsActivity::class.java)
                    startActivity(intent)
                }
            }

            //刷新位置
            11 -> {
                // Disabled first, so the button reflects the refresh before refreshMapByAdapter
                // runs its checks.
                rbRefresh.isEnabled = false
                refreshMapByAdapter()
            }
        }
    }
    //HomeAdapter.ActionLister 回调
    override fun requestDisable(callback: () -> Unit) {
        // The callback runs only when the device is not disabled and video is not forbidden. A
        // null response or a null disableStatus runs neither the callback nor a dialog.
        val homeAdapter = vpView.adapter as HomeAdapter
        val userInfoBinds = homeAdapter.binds
        val bindList = userInfoBinds[vpView.currentItem]
        homeViewModel.nowTimeDisabled(bindList.waAcctId) { bean ->
            bean?.disableStatus?.let { disableStatus ->
                if (disableStatus != 2) {
                    checkVideoForbidden(bindList.waAcctId, callback)
                } else {
                    val title = getString(baselibR.string.disable)
                    openDialogAlert(title, null, "我知道了", false) { }
                }
            }
        }
    }
    //HomeAdapter.ActionLister 回调
    override fun call(i: Int) {
        // Unlike requestDisable, any response other than disableStatus 2, including null, goes on
        // to the action.
        val homeAdapter: HomeAdapter = vpView.adapter as HomeAdapter
        val userInfoBinds = homeAdapter.binds
        val bindList = userInfoBinds[vpView.currentItem]
        //先检查设备是否被禁用
        homeViewModel.nowTimeDisabled(bindList.waAcctId) { bean ->
            if (bean?.disableStatus == 2) {
                val title = getString(baselibR.string.disable)
                openDialogAlert(title, null, "我知道了", false) { }
            } else {
                onClick(i, bindList.waAcctId)
            }
        }
    }

    private fun checkVideoForbidden(
        waAcctId: String,
        onAllowed: () -> Unit
    ) {
        // Status 2 shows the forbidden dialog; any other result, including null, runs onAllowed.
        homeViewModel.forbiddenStatus(waAcctId,"com.pelletra.videochat") {
            if (it?.status == 2){//禁用
                val title = getString(baselibR.string.forbidden)
                openDialogAlert(title,null,"我知道了",false) { }
            }else{
                onAllowed()
            }
        }
    }


    /**
     * Shows one model-switch notice, formatted with the watch name and model name, with an empty
     * string when the model name is null.
     */
    private fun showModelDialog(it:BindList) {
        if (this@HomeFragment.isShowModelSwitchDialog) {
            return
        }
        //切换模式 1
        if (it.popUp != null && it.popUp == 1 && it.watchModel != null && it.watchModel == 1) {
            isShowModelSwitchDialog = true
            val modelText =
                String.format(
                    resources.getString(R.string.model_apply),
                    it.name,it.watchModelName?:""
                )
            openDialogAlert(modelText) {
                isShowModelSwitchDialog = false
            }
        }
    }

    //表端升级
    private fun showUpLoadDialog(it:BindList) {
        // Needs an activity to show the dialog.
        activity ?: return
        if (this@HomeFragment.isShowUploadDialog) {
            return
        }
        //是否提示手表表端升级 0：不需要  1：需要升级
        if (it.showUpgradeTip != null && it.showUpgradeTip == 1) {
            // WatchUpgradeTipDialogState gates the prompt per watch id; when it returns false, no
            // dialog is shown.
            if(!WatchUpgradeTipDialogState.tryShow(it.waAcctId)){
                return
            }
            isShowUploadDialog = true
            val title =
                resources.getString(R.string.tableSideVersUpdate)
            val text =
                String.format(
                    resources.getString(R.string.update_content),it.name
                )
            openDialogAlert2(title,text,"忽略","升级") {
                isShowUploadDialog = false
            }
        }
    }

    companion object {
        private const val WATCH_UPGRADE_FROM_POPUP = 2

        /**
         * Shared by all instances; a value of 1 stops the refresh observer from requesting rate
         * info.
         */
        var rateFresh = 0
    }
    /*****
     * 定位结果回调
     */
    private val mListener: BDAbstractLocationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            if (location != null && location.locType != BDLocation.TypeServerError){
                val isLaLa = isValidCoordinate(location.latitude,location.longitude)
                if (isLaLa){
                    setCenter(location.latitude, location.longitude)
                }
            }
            service?.stop()
        }

    }

    /**
     * Passed to HomeMapView.upDataView. It is set true for manual refreshes and gated redraws, and
     * false on page change and in refresh().
     */
    private var isRefresh = false
    /**
     * Rebuilt on every updateMap: other watches in index order, then the current watch last.
     */
    private val infoWindows = mutableListOf<InfoWindow>()
    /**
     * 是否允许刷新位置
     */
    private var isEnableRefresh = true
    /**
     * Delivered on the main thread. The payload is Any, so each branch matches either a string
     * value or an event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    /**
     * 订阅的内容：解绑、模式切换、刷新首页、通知、消息模块显示、RTOS 解锁
     */
    fun onEventMsg(msg: Any) {
        // After a removal the home data reloads, a notice is shown and the main screen is brought
        // forward when it is not visible.
        if ("unbind" == msg) {
            // 刷新
            homeViewModel.loadHome()
            //被移除
            openDialogAlert("你已被管理员移除监护人身份",null,"我知道了",false) { }
            if (!ActivityTracker.isMainActivityVisible()) {
                TheRouter.build("app/main")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation()
            }
            return
        }
        if (msg is ModelSwitch) {
            homeViewModel.loadHome()
            return
        }
        if (msg is RefreshHomeFragment) {
            if (this::vpView.isInitialized) {
                val homeAdapter = vpView.adapter as HomeAdapter
                // Waits 500 ms, then refreshes the current watch. The adapter is captured before
                // the delay, so the bounds check runs against that adapter.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (this::vpView.isInitialized) {
                        val size = homeAdapter.binds.size
                        val currentItem = vpView.currentItem
                        if (currentItem !in 0..<size) {
                            return@postDelayed
                        }
                        homeViewModel.refresh(homeAdapter.binds[vpView.currentItem].waAcctId)
                    }
                }, 500)
            }
            return

        }
        if ("notice" == msg) {
            // Reloads the current id from KVUtil, using an empty string when none is stored, and
            // refreshes.
            val waAcctId = KVUtil.getString("waAcctId")
            this.waAcctId = if (TextUtils.isEmpty(waAcctId.toString())) "" else waAcctId.toString()
            refresh()
        }else if (msg is MessageShow){
            // Skips the update once the host activity is gone or finishing.
            if (getActivity() == null || getActivity()!!.isFinishing || getActivity()!!.isDestroyed) {
                return
            }
            messageShow = msg.show
            ivSign.visibility = if (showEntranceStatus && msg.show) View.VISIBLE else View.GONE
            //未绑定手表时隐藏
            val waAcctId = KVUtil.getString("waAcctId")
            if (waAcctId.isNullOrEmpty()) {
                ivSign.visibility = View.GONE
            }
        }else if (msg is RotsUnlock){
            val homeAdapter = vpView.adapter as? HomeAdapter ?: return
            val binds = homeAdapter.binds
            var bind: BindList? = null
            for (bindList in binds) {
                // Looks for the bind with an exactly equal, untrimmed id; if none is found, no
                // alert is shown.
                if (bindList.waAcctId == msg.waAcctId) {
                    bind = bindList
                    break
                }
            }
            if (bind != null) {
                val message = resources.getString(baselibR.string.unlock_time,bind.name)
                val describe = resources.getString(baselibR.string.unlock_good)
                openRtosUnlockAlert(message,describe,msg.unlockCode) { }
            }
        }
    }
}
