/*
 * Shows the function home for the watches bound to the account: a horizontal banner of watch users
 * on top and, below it, the function categories of the selected watch in a list. lazyLoad asks
 * FuncViewModel for the home data and the guardian list, and observe rebuilds three parallel lists
 * (homeList, watcheUsers, list) from each successful response; all three share one index,
 * mPosition. The selected watch id is kept both in waAcctId and in KVUtil under "waAcctId". Paging
 * the banner, unbinding and the "notice" event rewrite that id and then reload. A tapped function
 * is routed by its funcUrl to a web page, a video or audio call, or a router path, and an upgrade
 * prompt may appear for the selected watch when its home entry asks for one.
 */
package com.pelletra.function.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.alibaba.fastjson.JSON
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.Guardian
import com.pelletra.baselib.entity.GuardianList
import com.pelletra.baselib.entity.MessageShow
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.DialogUnBind
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.TitleBar
import com.pelletra.baselib.uitls.PermissionHelper
import com.pelletra.common.utils.ActivityTracker
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.DensityUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.common.utils.WatchUpgradeTipDialogState
import com.pelletra.function.R
import com.pelletra.function.adapter.ClassAdapter
import com.pelletra.function.adapter.FunUserAdapter
import com.pelletra.function.entity.Check
import com.pelletra.function.entity.FunctionClassList
import com.pelletra.function.entity.HomeList
import com.pelletra.function.entity.V2Home
import com.pelletra.function.entity.WatchUserV3VO
import com.pelletra.function.viewmodel.FuncViewModel
import com.pelletra.function.viewmodel.WatchUpgradeViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tencent.qcloud.tuikit.TUICommonDefine
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit
import com.therouter.TheRouter
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.utils.BannerUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class FuncFragment : BaseFragment() {
    private val TAG = "FuncFragment"

    private val viewModel by viewModel<FuncViewModel>()
    private val watchUpgradeViewModel by viewModel<WatchUpgradeViewModel>()

    /**
     * Function categories per watch. Entry i belongs to watcheUsers[i] and homeList[i], and the
     * v2Home success handler clears and refills all three lists together.
     */
    private val list = arrayListOf<ArrayList<FunctionClassList>>()
    private val homeList = arrayListOf<HomeList>()
    /**
     * Banner data source. Its order defines the indexes used by mPosition, the dots, the page
     * callbacks and the click handlers.
     */
    private val watcheUsers = arrayListOf<WatchUserV3VO>()
    /**
     * Guardians the current user may hand the watch to on unbind. The list is filled only when the
     * guardian response marks the user as admin, so an empty list means the unbind button unbinds
     * directly.
     */
    private val guardians = ArrayList<Guardian>()

    private lateinit var bar: TitleBar
    private lateinit var mViewPager: com.zhpan.bannerview.BannerViewPager<WatchUserV3VO>
    private lateinit var msvFun: com.pelletra.baselib.ui.MultipleStatusView
    private lateinit var srlFun: com.scwang.smart.refresh.layout.SmartRefreshLayout
    private lateinit var scrollView: androidx.core.widget.NestedScrollView
    private lateinit var rlFun: RecyclerView
    private lateinit var btUnbind: TextView

    private lateinit var tvTitle: TextView
    private lateinit var tvTitleName: TextView
    private lateinit var llTitleUser: LinearLayout
    private lateinit var rvTitleAvatar: RoundedImageView
    private lateinit var ivAdd: ImageView
    private lateinit var dotsContainer: LinearLayout
    private lateinit var layoutVip: RelativeLayout
    private var mAdapter: ClassAdapter? = null
    /**
     * Index of the selected watch in the three parallel lists. Page scroll and selection,
     * realignWatchBanner and each home reload update it; the title header and the dots read it.
     */
    private var mPosition = 0
    /**
     * Glide options that show the default avatar while loading, on a load error and when the model
     * is null.
     */
    private val options: RequestOptions = RequestOptions()
        .fallback(com.pelletra.baselib.R.drawable.avatar) // load fallback
        .error(com.pelletra.baselib.R.drawable.avatar)
        .placeholder(com.pelletra.baselib.R.drawable.avatar)


    /**
     * Built on first use. It stays null if the fragment has no context at that moment, which is
     * why every use goes through a safe call.
     */
    private val loading: LoadView? by lazy { context?.let { LoadView.init(it).setMessage("设备解绑...")} }

    /**
     * Id of the selected watch, mirrored in KVUtil under the same key. It is read at construction
     * and read again in initView, onResume and on the notice event.
     */
    var waAcctId: String? = KVUtil.getString("waAcctId")


    /**
     * Pairs with the unregister in onDestroy, so events arrive from construction until
     * destruction, not only while the view is shown.
     */
    init {
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_func
    }

    /**
     * Tells other screens through EventBus whether the message module applies to the watch's
     * system. "1" shows it and "2" hides it; any other value, including null, posts nothing, so
     * the last posted state stays.
     */
    private fun whetherOrNotToDisplayTheMessageModule(watchSystem: String?) {
        when (watchSystem) {
            "1" -> {
                EventBus.getDefault().post(MessageShow(true))
            }

            "2" -> {
                EventBus.getDefault().post(MessageShow(false))
            }
        }
    }

    /**
     * Binds the views, builds the function adapter and wires the refresh layout, banner, scroll
     * header and unbind button. Returns at once if the fragment is not attached to an activity.
     */
    override fun initView() {
        if (activity == null) return
        bar = requireView().findViewById(R.id.bar)
        msvFun = requireView().findViewById(R.id.msv_fun)
        srlFun = requireView().findViewById(R.id.srl_fun)
        scrollView = requireView().findViewById(R.id.scrollView)
        rlFun = requireView().findViewById(R.id.rl_fun)
        btUnbind = requireView().findViewById(R.id.bt_unbind)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvTitleName = requireView().findViewById(R.id.tv_title_name)
        llTitleUser = requireView().findViewById(R.id.ll_title_user)
        rvTitleAvatar = requireView().findViewById(R.id.rv_title_avatar)
        ivAdd = requireView().findViewById(R.id.iv_add)
        dotsContainer = requireView().findViewById(R.id.dotsContainer)
        layoutVip = requireView().findViewById(R.id.layout_vip)
        // Callers can pass hideTitle to hide the whole title row.
        if (arguments?.getBoolean("hideTitle", false) == true) {
            requireView().findViewById<View>(R.id.rl_func_title)?.visibility = View.GONE
        }
        // The adapter reports a tapped function as a route, a JSON string, an id and a web URL.
        // The when below picks the action from the route alone; an empty route means the function
        // is not open yet and only shows a toast.
        mAdapter = ClassAdapter(requireActivity(), mutableListOf()) { funcUrl, funcJson, funcId, webUrl ->
            when (funcUrl) {
                "" -> ToastUtil.showMsg(resources.getString(R.string.not_open))
                "html5" -> {
                    try {
                        // funcJson is read for webUrl and webTitle. A parse failure or any error
                        // while building the URL is caught and only printed, so the tap then does
                        // nothing.
                        val jsonObject = JSON.parseObject(funcJson)
                        val url = jsonObject.getString("webUrl")
                        val name = jsonObject.getString("webTitle")

                        // Adds the stored token and watch id to the target URL, using empty
                        // strings when either is missing.
                        val s = ServiceUrlBuilder.buildCommon(
                            KVUtil.getString("token") ?: "",
                            KVUtil.getString("waAcctId") ?: "",
                            url
                        )
                        val bundle = Bundle()
                        bundle.putString("name", name)
                        bundle.putString("url", s)
                        context?.let { startActivity(it, WebActivity::class.java, bundle) }
                        LogUtils.e("html5==========$s")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                "videoChat" -> {
                    // Starts a video call to the id stored under waAcctId, which is the selected
                    // watch. Only a failure gives feedback, as a toast.
                    TUICallKit.createInstance(context).call(
                        KVUtil.getString("waAcctId"),
                        TUICallDefine.MediaType.Video, null,
                        object : TUICommonDefine.Callback {
                            override fun onSuccess() {}
                            override fun onError(errorCode: Int, errorMessage: String) {
                                ToastUtil.showMsg(resources.getString(R.string.call_video_fail))
                            }

                        })


                }

                "audioChat" -> {
                    // Same flow as the video branch, but with audio only and its own failure text.
                    TUICallKit.createInstance(context).call(
                        KVUtil.getString("waAcctId"),
                        TUICallDefine.MediaType.Audio, null,
                        object : TUICommonDefine.Callback {
                            override fun onSuccess() {

                            }

                            override fun onError(errorCode: Int, errorMessage: String) {
                                ToastUtil.showMsg(resources.getString(R.string.call_audio_fail))
                            }

                        })

                }

                "weeklyReport" -> {
                    // The weekly report URL is built from the adapter's webUrl (empty if null)
                    // with the extra flag set. The entrance click is counted before the page
                    // opens.
                    try {
                        // 讚美報告 動態url拼接
                        val s = ServiceUrlBuilder.buildCommon(
                            KVUtil.getString("token") ?: "",
                            KVUtil.getString("waAcctId") ?: "",
                            webUrl ?: "",
                            true
                        )
                        // 讚美報告 功能入口点击次数 参数entrance
                        viewModel.weeklyReportClickCount("entrance")
                        val bundle = Bundle()
                        bundle.putString("name", "-1")
                        bundle.putString("url", s)
                        context?.let { startActivity(it, WebActivity::class.java, bundle) }
                        LogUtils.e("html5=====weeklyReport=====$s")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }

                else -> {
                    // 通过 funcUrl 拼成本地路由的 URL 字符串
                    if (funcUrl == "fun/find/watch") {
                        // Opening the find-watch page first asks the view model whether the watch
                        // is in a disabled period. A null answer ends silently, status 2 shows the
                        // disabled alert, and any other status opens the route.
                        val waId = KVUtil.getString("waAcctId")
                        viewModel.nowTimeDisabled(waId){
                            val disableStatus = it?.disableStatus ?: return@nowTimeDisabled
                            if (disableStatus != 2) {
                                TheRouter.build(funcUrl)
                                    .withString("waAcctId", KVUtil.getString("waAcctId"))
                                    .navigation()
                            }else{
                                openDialogAlert(
                                    getString(
                                        com.pelletra.baselib.R.string.disable,
                                    ), null, "我知道了", false
                                ){}
                            }
                        }
                    } else {
                        var messageName = ""
                        val waAcctId: String? = KVUtil.getString("waAcctId")
                        val size = watcheUsers.size

                        // messageName is the username of the watch currently shown in the banner.
                        // It stays empty when the banner index is outside the list, e.g. before
                        // the first load.
                        val currentItem = mViewPager.currentItem
                        if (currentItem >= 0 && currentItem < size) {
                            messageName = watcheUsers[mViewPager.currentItem].username
                        }

                        // A null or zero funcId is treated as absent and is not passed to the
                        // target page.
                        if (funcId != null && funcId != 0) {

                            TheRouter.build(funcUrl).withString("waAcctId", waAcctId)
                                .withString("messageName", messageName)
                                .withInt("funcId", funcId)
                                .navigation()
                        } else {
                            TheRouter.build(funcUrl).withString("waAcctId", waAcctId)
                                .withString(
                                    "messageName",
                                    messageName
                                )
                                .navigation()
                        }
                    }
                }
            }
        }

        // Read again here because the stored id may have changed since construction.
        waAcctId = KVUtil.getString("waAcctId")

        bar.setText(getString(R.string.func))
        // BaseFragment's status view, which the v2Home observer switches between loading, error
        // and content.
        mLayoutStatusView = msvFun

        // Only pull-to-refresh is used. Load more is disabled, and if it fires anyway it ends with
        // no more data. A refresh reruns lazyLoad, and the v2Home observer finishes it.
        srlFun.setEnableLoadMore(false)
        srlFun.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                srlFun.finishLoadMoreWithNoMoreData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                lazyLoad()
            }
        })

        mViewPager = requireView().find(R.id.banner_view)

        rlFun.layoutManager = LinearLayoutManager(activity)
        rlFun.adapter = mAdapter

        mViewPager.registerLifecycleObserver(lifecycle)
        // Banner setup: manual paging without looping, page style 4 with neighbours visible, and
        // the built-in indicator hidden because dotsContainer draws the dots. create is called
        // after all settings.
        mViewPager.setAutoPlay(false)
        mViewPager.setCanLoop(false)
        mViewPager.setPageStyle(4) // 预览多个
        mViewPager.setIndicatorVisibility(View.GONE)
        mViewPager.setAdapter(FunUserAdapter(mViewPager.context))
        mViewPager.create()

        // The lambda reads the waAcctId field when tapped, so the wallet opens for the watch
        // selected at that moment.
        layoutVip.setOnClickListenerWithThrottle {
            TheRouter.build("me/wallet").withString("waAcctId", waAcctId).navigation()
        }

        ivAdd.setOnClickListenerWithThrottle {
            addDevice()
        }

        // 监听 ScrollView 的滚动事件
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            //判断标题是否要显示
            if (scrollY == 0) {
                tvTitle.visibility = View.VISIBLE
                llTitleUser.visibility = View.GONE
            } else if (scrollY >= 60) {
                //标题已经显示不在重新设置状态
                if (llTitleUser.visibility == View.VISIBLE) {

                } else {
                    val size = watcheUsers.size
                    // mPosition is out of range when no watches are loaded; the header is then
                    // left as it is.
                    if (mPosition >= 0 && mPosition < size) {
                        val watchUserV3VO = watcheUsers[mPosition]
                        tvTitle.visibility = View.GONE
                        llTitleUser.visibility = View.VISIBLE
                        tvTitleName.text = watchUserV3VO.username
                        // An empty avatar path uses the bundled default; otherwise the path is
                        // appended to Constants.OSS.
                        if (watchUserV3VO.avatar.isEmpty()) {
                            rvTitleAvatar.setImageResource(com.pelletra.baselib.R.drawable.avatar)
                        } else {
                            Glide.with(this).load(Constants.OSS + watchUserV3VO.avatar)
                                .apply(options)
                                .into(rvTitleAvatar)
                        }
                    }
                }
            }
        })

        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // On a selection within range, the new watch becomes current everywhere. Its id is
                // persisted, its categories replace the adapter data, the header and dots follow,
                // its guardians are fetched again for the unbind button, and its upgrade tip may
                // show.
                if (position >= 0 && position < watcheUsers.size) {
                    whetherOrNotToDisplayTheMessageModule(watcheUsers[position].watchSystem)
                    // Built with a string template, so the value is never null and the !! below
                    // cannot throw.
                    waAcctId = "${
                        watcheUsers[position].waAcctId
                    }"
                    KVUtil.put("waAcctId", waAcctId)
                    mPosition = position
                    mAdapter?.data?.clear()
                    mAdapter?.data?.addAll(list[mPosition])
                    tvTitleName.text = watcheUsers[position].username
                    context?.let {
                        Glide.with(it).load(Constants.OSS + watcheUsers[position].avatar)
                            .apply(options)
                            .into(rvTitleAvatar)
                    }
                    viewModel.getOtherGuardian(waAcctId!!)//切换设备获取解绑权限
                    showUpgradeTipIfNeeded(position)
                    mAdapter?.notifyDataSetChanged()
                    for (i in 0 until dotsContainer.childCount) {
                        val dot = dotsContainer.getChildAt(i) as ImageView
                        dot.isSelected = i == position // 设置选中状态
                    }
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Follows the leftmost visible page during a drag, so mPosition can change before
                // onPageSelected runs.
                mPosition = position
            }
        })

        mViewPager.setOnPageClickListener(object : ViewPager2.OnPageChangeCallback(),
            BannerViewPager.OnPageClickListener {
            // Tapping a watch card opens its details in modify mode, using the card's position in
            // watcheUsers. Only onPageClick is used from this object.
            override fun onPageClick(clickedView: View?, position: Int) {

                TheRouter.build("home/baby/details").withString(
                    "waAcctId",
                    "${watcheUsers[position].waAcctId}"
                ).withString("status", "modify")
                    .navigation()
            }

        })


        btUnbind.setOnClickListenerWithThrottle {
            // The branch depends on guardians, which the guardianList observer fills only for an
            // admin.
            if (guardians.isNotEmpty()) {
                // 当前为主管理员，显示次管理员，选择解绑
                val dialog = activity?.let {
                    // The dialog returns the chosen guardian's id. After the user confirms, it is
                    // converted with toLong and sent with the current watch id.
                    DialogUnBind(it, guardians) { waId ->
                        openDialogAlert(
                            resources.getString(R.string.un_bind_hint)
                        ) {
                            if (it) {
                                waAcctId?.let { it1 ->
                                    viewModel.unbind(
                                        it1,
                                        waId.toLong()
                                    )
                                }

                            }
                        }
                    }
                }
                dialog?.show()
            } else {
                //当前为次管理员或无管理员，直接解绑
                openDialogAlert(
                    resources.getString(R.string.un_bind_hint)
                ) {
                    if (it) {
                        // 0 is passed as the guardian id when no successor is chosen.
                        waAcctId?.let { it1 -> viewModel.unbind(it1, 0) }
                    }
                }
            }

        }

    }

    /**
     * Rebuilds the dots: one 5 dp dot with 4 dp side margins per watch, marking the one at
     * mPosition. Does nothing when detached from an activity.
     */
    private fun setupDots(count: Int) {
        val activity = activity ?: return
        dotsContainer.removeAllViews()
        repeat(count) { index ->
            val dot = ImageView(activity)
            dot.setImageResource(com.pelletra.baselib.R.drawable.dot_selector)

            val params = LinearLayout.LayoutParams(
                DensityUtils.dp2px(activity, 5f),
                DensityUtils.dp2px(activity, 5f)
            )
            params.leftMargin = DensityUtils.dp2px(activity, 4f)
            params.rightMargin = DensityUtils.dp2px(activity, 4f)
            dot.layoutParams = params

            dot.isSelected = index == mPosition
            dotsContainer.addView(dot)
        }
    }


    override fun lazyLoad() {
        // With no selected watch, the parent DeviceFragment shows its empty view and nothing is
        // requested. Otherwise the parent hides that view, and the home data and guardian list are
        // fetched for the id. If the parent is not a DeviceFragment, only the parent calls are
        // skipped.
        if (waAcctId.isNullOrEmpty()) {
            (parentFragment as? DeviceFragment)?.showEmpty(true)
        } else {
            (parentFragment as? DeviceFragment)?.showEmpty(false)
            waAcctId?.let {
                viewModel.getV2FunHome(it, 2)
                viewModel.getOtherGuardian(it) //获取管理员对象
            }
        }

    }

    override fun start() {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun observe() {
        // Failures of the disabled-period check are only shown as a toast. The success path runs
        // in the callback given at the call site.
        viewModel.nowTimeDisabled.observe(this, object : BaseStateObserver<DisableBean>() {
            override fun getRespFailed(msg: String) {
                ToastUtil.showMsg(msg)
            }


        })
        viewModel.v2Home.observe(this, object : BaseStateObserver<V2Home>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespError() {
                // Shows the error view and ends a pending pull-to-refresh as failed.
                mLayoutStatusView?.showError()
                if (srlFun.isRefreshing == true) {
                    srlFun.finishRefresh(false)
                }
            }

            // Rebuilds the parallel lists from the response and selects the entry whose watch id
            // equals the stored one, or index 0 if none does. For example, a stored "205" with
            // watches 101 and 205 gives mPosition 1.
            override fun getRespSuccess(it: V2Home) {
                (parentFragment as? DeviceFragment)?.showEmpty(false)
                mAdapter?.data?.clear()

                watcheUsers.clear()
                homeList.clear()
                list.clear()
                mPosition = 0
                it.list.forEachIndexed { index, homeBean ->
                    homeList.add(homeBean)
                    watcheUsers.add(homeBean.watchUserV3VO)
                    list.add(homeBean.functionClassList as ArrayList<FunctionClassList>)
                    if (waAcctId != null && waAcctId == "${homeBean.watchUserV3VO.waAcctId}".trim()) mPosition=index
                }
                // The banner is rebuilt before the list so that realignWatchBanner scrolls it to
                // the chosen mPosition.
                refreshWatchBanner(mPosition)
                val size = list.size
                // Guards the empty response, where list has no entry 0.
                if (mPosition >= 0 && mPosition < size) {
                    mAdapter?.data?.addAll(list[mPosition])
                    mAdapter?.notifyDataSetChanged()
                }

            }

            override fun getRespDataEnd() {
                // Shows the content and ends a pending pull-to-refresh as successful.
                mLayoutStatusView?.showContent()
                if (srlFun.isRefreshing == true) {
                    srlFun.finishRefresh(true)
                }
            }

        })

        viewModel.unbindCheck.observe(this, object : BaseStateObserver<Check>() {
            override fun getRespDataStart() {
                // The unbind progress dialog runs from request start until the success or failure
                // handler stops it.
                loading?.setMessage(resources.getString(R.string.equipment_unbind))?.startPregress()
            }

            override fun getRespSuccess(it: Check) {
                // A false result keeps the current selection and only shows the returned message.
                if (it.result) {
                    var waId = ""
                    var user: WatchUserV3VO? = null
                    // Picks the last watch whose id differs from the current one as the next
                    // selection. If only the unbound watch remains, waId stays empty, so lazyLoad
                    // shows the empty view.
                    watcheUsers.forEach {
                        if (waAcctId?.trim() != "${it.waAcctId}") {
                            waId = "${it.waAcctId}"
                            user = it
                        }
                    }
                    waAcctId = waId
                    KVUtil.put("waAcctId", waId)
                    ToastUtil.showMsg(resources.getString(R.string.unbind_success))
                    user?.let {
                        watcheUsers.remove(it)
                    }
                    // Reloads directly and also posts "notice". This fragment receives that event
                    // too, reads the stored id again and loads once more.
                    lazyLoad()
                    EventBus.getDefault().post("notice")
                } else {
                    ToastUtil.showMsg(it.msg)
                }
                loading?.stopPregress()
                // Returns the content to the top after either outcome.
                scrollView.scrollTo(0, 0)

            }

            override fun getRespFailed(msg: String) {
                loading?.stopPregress()
                ToastUtil.showMsg(msg)
            }


        })

        viewModel.guardianList.observe(this, object : BaseStateObserver<GuardianList>() {
            // Only an admin (ifAdmin == 1) keeps the guardian list; any other answer leaves it
            // empty, which switches the unbind button to direct unbind.
            override fun getRespSuccess(it: GuardianList) {
                Log.d("TAG", "绑定请求返回数据：" + it)
                guardians.clear()
                if (it.ifAdmin == 1) {
                    guardians.addAll(it.guardianList)
                }
            }

            // A failed request leaves the previous guardian list in place.
            override fun getRespFailed(msg: String) {
            }
        })

    }

    // 检查并请求权限的方法
    private fun addDevice() {
        // If the permissions are granted, the scanner opens with pageId 2. If they are denied, the
        // binding page opens instead.
        PermissionHelper.requestPermission(
            context,
            2,
            object : PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    // 所有权限都已获取，导航至添加设备页
                    TheRouter.build("home/scan").withInt("pageId", 2).navigation()
                }

                override fun onDenied() {
                    TheRouter.build("home/binding").navigation()
                }
            })
    }

    /**
     * Gives the new watch list to the banner and shows a 10 dp reveal of neighbours only when
     * there is more than one watch. It then rebuilds the banner and the dots and moves to
     * targetPosition, clamped to the list: 5 with three watches becomes 2. An empty list resets
     * mPosition to 0.
     */
    private fun refreshWatchBanner(targetPosition: Int) {
        mViewPager.refreshData(watcheUsers)
        if (watcheUsers.size > 1) {
            mViewPager.setRevealWidth(BannerUtils.dp2px(10f))
        } else {
            mViewPager.setRevealWidth(BannerUtils.dp2px(0f))
        }
        mViewPager.create()
        setupDots(watcheUsers.size)
        if (watcheUsers.isNotEmpty()) {
            val realignPosition = targetPosition.coerceIn(0, watcheUsers.lastIndex)
            realignWatchBanner(realignPosition)
        } else {
            mPosition = 0
        }
    }

    private fun realignWatchBanner(position: Int) {
        // Deferred with post so the selection runs after the banner has taken the new data. The
        // index is checked again inside because the list may have changed in between.
        mViewPager.post {
            if (position !in watcheUsers.indices) {
                return@post
            }
            mPosition = position
            mViewPager.requestLayout()
            mViewPager.setCurrentItem(position, false)

            // ViewPager2 keeps its pages in an inner RecyclerView. On a later frame, any fling is
            // stopped and the position is set again at that level before the dots and tip are
            // updated. Without a RecyclerView, the dots and tip are updated at once.
            val recyclerView = findRecyclerView(mViewPager)
            if (recyclerView == null) {
                updateDots(position)
                showUpgradeTipIfNeeded(position)
                return@post
            }

            recyclerView.post {
                val innerRecyclerView = findRecyclerView(mViewPager)
                if (innerRecyclerView != null) {
                    innerRecyclerView.stopScroll()
                    innerRecyclerView.scrollToPosition(position)
                }
                mViewPager.setCurrentItem(position, false)
                updateDots(position)
                showUpgradeTipIfNeeded(position)
            }
        }
    }

    /**
     * Depth-first search that returns the first RecyclerView among the descendants of viewGroup,
     * or null.
     */
    private fun findRecyclerView(viewGroup: ViewGroup): RecyclerView? {
        for (index in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(index)
            when (child) {
                is RecyclerView -> return child
                is ViewGroup -> {
                    val recyclerView = findRecyclerView(child)
                    if (recyclerView != null) {
                        return recyclerView
                    }
                }
            }
        }
        return null
    }

    /**
     * Same selection rule as setupDots, applied to the existing dots without recreating them.
     */
    private fun updateDots(position: Int) {
        for (index in 0 until dotsContainer.childCount) {
            val dot = dotsContainer.getChildAt(index) as ImageView
            dot.isSelected = index == position
        }
    }

    private fun showUpgradeTipIfNeeded(position: Int) {
        // Shows the upgrade prompt only for an in-range entry with showUpgradeTip == 1, and only
        // while no prompt is already open.
        if (position !in homeList.indices || isShowUploadDialog) return
        val currentHomeItem = homeList[position]
        if (currentHomeItem.showUpgradeTip != 1) return
        showUpLoadDialog(currentHomeItem)
    }

    /**
     * True while an upgrade prompt is open. showUpLoadDialog sets it and the prompt's callback
     * clears it.
     */
    var isShowUploadDialog = false

    companion object {
        /**
         * fromPopup value sent to the upgrade page and to getUpgradeInfo to mark the popup as the
         * source.
         */
        private const val WATCH_UPGRADE_FROM_POPUP = 2
    }

    private fun showUpLoadDialog(item: HomeList) {
        if (activity == null) return
        val watchId = "${item.watchUserV3VO.waAcctId}"
        // WatchUpgradeTipDialogState decides per watch id whether the prompt may appear.
        // markHandled is reported whichever button the user picks.
        if (!WatchUpgradeTipDialogState.tryShow(watchId)) {
            return
        }
        isShowUploadDialog = true
        openDialogAlert2(resources.getString(R.string.watch_upgrade),
            String.format(
                resources.getString(R.string.watch_upgrade_popup_content),
                "${item.watchUserV3VO.username}"
            ),
            resources.getString(R.string.watch_upgrade_ignore),
            resources.getString(R.string.watch_upgrade_btn)) { isConfirm ->
            WatchUpgradeTipDialogState.markHandled(watchId)
            isShowUploadDialog = false
            if (isConfirm) {
                // Confirm records the open and goes to the upgrade page. Ignore records the close
                // and asks watchUpgradeViewModel for upgrade info with the same source value.
                viewModel.dialogCountOpen(watchId)
                // 用户确认升级
                TheRouter.build("fun/watch/upgrade")
                    .withString("waAcctId", watchId)
                    .withInt("fromPopup", WATCH_UPGRADE_FROM_POPUP)
                    .navigation()
            } else {
                viewModel.dialogCountClose(watchId)
                watchUpgradeViewModel.getUpgradeInfo(watchId, WATCH_UPGRADE_FROM_POPUP)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume always reloads with the stored id; with none stored, the parent shows its empty view.
        waAcctId = KVUtil.getString("waAcctId") ?: ""
        lazyLoad()
    }

    /**
     * Runs on the main thread. "unbind" reloads and, if the main activity is not visible, brings
     * it forward with CLEAR_TOP. "notice" reads the stored id again, then reloads. Other messages
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: Any) {
        if (msg == "unbind") {
            lazyLoad()
            if (!ActivityTracker.isMainActivityVisible()) {
                TheRouter.build("app/main").withFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                ).navigation()
            }
        } else if (msg == "notice") {
            waAcctId = KVUtil.getString("waAcctId") ?: ""
            lazyLoad()
        }
    }
}
