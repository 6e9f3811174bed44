/*
 * Shows the user's "me" page, with a profile header, VIP and diamond status, an entrance banner
 * and navigation rows. Views are always painted from values cached in KVUtil. MeViewModel
 * responses first write fresh values into KVUtil and then call resetUI or resetVip to repaint from
 * that cache. The banner is visible only when three things hold: the server's entrance flag, the
 * last MessageShow event, and a non-empty stored waAcctId. EventBus registration starts when the
 * fragment is constructed and ends in onDestroy, so events can arrive before the views are bound.
 */
package com.pelletra.me.ui.fragment

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2

import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.EntranceStatusBean
import com.pelletra.baselib.entity.EntranceStatusListBean
import com.pelletra.baselib.entity.MessageShow
import com.pelletra.baselib.entity.UpdateShow
import com.pelletra.baselib.entity.VipInfo
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.uitls.BaseUtil
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.DensityUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.me.R
import com.pelletra.me.entity.User
import com.pelletra.me.ui.adapter.BannerAdapter
import com.pelletra.me.viewmodel.MeViewModel
import com.pelletra.me.viewmodel.PayLiveData
import com.pelletra.me.viewmodel.StockLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zhpan.bannerview.BannerViewPager

import de.hdodenhof.circleimageview.CircleImageView

import com.therouter.TheRouter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class MeFragment : BaseFragment() {
    private lateinit var info: RelativeLayout
    private lateinit var circleImageView: CircleImageView
    private lateinit var rlSettings: RelativeLayout
    private lateinit var rlAbout: RelativeLayout
    private lateinit var rlUse: RelativeLayout
    private lateinit var btnMember: Button
    private lateinit var rlDialOrder: RelativeLayout
    private lateinit var ivTopUp: ImageView

    private lateinit var llMasonry: LinearLayout
    /**
     * Holds the last MessageShow value, even when it arrives before the banner view exists. The
     * entrance observer combines it with showEntranceStatus.
     */
    private var messageShow: Boolean = false
    /**
     * True only when the server's entranceStatus equals 1. Any other value, including a missing
     * one, hides the banner.
     */
    private var showEntranceStatus: Boolean = false

    private lateinit var dotsContainerOne: LinearLayout
    private val viewModel: MeViewModel by viewModel()

    private lateinit var tvMeName: TextView
    private lateinit var tvMeId: TextView
    private lateinit var tvDiamondNum: TextView
    private lateinit var rlBgVip: RelativeLayout
    private lateinit var tvMeVip: TextView
    private lateinit var tvMeVipDate: TextView
    private lateinit var ivCrown: ImageView
    private lateinit var bannerViewPager: BannerViewPager<EntranceStatusListBean>
    private lateinit var viewCircleOne: View

    /**
     * Registering here, rather than after the view is created, is why onEventMsg checks
     * isInitialized before touching any view.
     */
    init {
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    override fun initView() {
        info = requireView().findViewById(R.id.info)
        circleImageView = requireView().findViewById(R.id.circleImageView)
        rlSettings = requireView().findViewById(R.id.rl_settings)
        rlUse = requireView().findViewById(R.id.rl_use)
        rlAbout = requireView().findViewById(R.id.rl_about)
        btnMember = requireView().findViewById(R.id.btn_member)
        rlDialOrder = requireView().findViewById(R.id.rl_dial_order)
        ivTopUp = requireView().findViewById(R.id.iv_top_up)
        llMasonry = requireView().findViewById(R.id.ll_masonry)

        dotsContainerOne = requireView().findViewById(R.id.dotsContainerOne)
        tvMeName = requireView().findViewById(R.id.tv_me_name)
        tvMeId = requireView().findViewById(R.id.tv_me_id)
        tvDiamondNum = requireView().findViewById(R.id.tv_diamond_num)
        rlBgVip = requireView().findViewById(R.id.rl_bg_vip)
        tvMeVip = requireView().findViewById(R.id.tv_me_vip)
        tvMeVipDate = requireView().findViewById(R.id.tv_me_vip_date)
        ivCrown = requireView().findViewById(R.id.iv_crown)

        viewCircleOne = requireView().findViewById(R.id.view_circle_one)

        // Paints cached name, phone and avatar right away, so the header is filled before
        // getUserV2 answers.
        resetUI()

        bannerViewPager = view!!.find(R.id.banner_view_one)
        // 绑定生命周期
        bannerViewPager.registerLifecycleObserver(lifecycle)

        // Every click is throttled. The header and the avatar open the same route, and so do the
        // top-up icon and the masonry row.
        info.setOnClickListenerWithThrottle {
            TheRouter.build("me/info").navigation()
        }
        circleImageView.setOnClickListenerWithThrottle {
            TheRouter.build("me/info").navigation()
        }
        rlSettings.setOnClickListenerWithThrottle {
            TheRouter.build("me/setting").navigation()
        }
        rlUse.setOnClickListenerWithThrottle {
            TheRouter.build("me/use").navigation()
        }
        rlAbout.setOnClickListenerWithThrottle {
            TheRouter.build("me/about").navigation()
        }
        btnMember.setOnClickListenerWithThrottle {
            TheRouter.build("me/member").navigation()
        }
        rlDialOrder.setOnClickListenerWithThrottle {
            TheRouter.build("me/dial/list").navigation()
        }
        ivTopUp.setOnClickListenerWithThrottle {
            TheRouter.build("me/diamond").navigation()
        }
        llMasonry.setOnClickListenerWithThrottle {
            TheRouter.build("me/diamond").navigation()
        }

    }

    /**
     * Fetches user, VIP and entrance data once. onResume fetches VIP and entrance again but not
     * the user.
     */
    override fun lazyLoad() {
        viewModel.getUserV2()
        viewModel.getVip()
        viewModel.getEntrance()
    }

    /**
     * Created only on first use, by the logout observer. It is null when there is no context,
     * which is why the calls below use ?.
     */
    private val loadview by lazy { context?.let { LoadView.init(it).setMessage("账号退出...") } }
    override fun observe() {
        viewModel.user.observe(this, object : BaseStateObserver<User>() {
            override fun getRespSuccess(it: User) {
                // The phone number is stored decrypted, so resetUI can read it as plain text and
                // anonymize it for display.
                KVUtil.put("tel", BaseUtil.decrypt(it.tel))
                KVUtil.putString("userId", it.userId)
                KVUtil.put("passwordStatus", it.passwordStatus)
                KVUtil.put("avatar", it.avatar)
                KVUtil.put("username", it.username)
                KVUtil.put("GENDER", it.gender)
                KVUtil.put("BIRTH", it.dateOfBirth)
                // resetUI reads only from KVUtil, so all the puts above must come before this
                // call.
                resetUI()
            }

            override fun getRespDataEnd() {
            }
        })

        viewModel.vipInfo.observe(this, object : BaseStateObserver<VipInfo>() {
            override fun getRespSuccess(it: VipInfo) {
                KVUtil.put("ifVip", it.ifVip)
                KVUtil.put("vipExpiredDate", it.vipExpiredDate)
                KVUtil.put("ifAutoRenewal", it.ifAutoRenewal)
                KVUtil.put("diamondNum", it.diamondNum)
                // resetVip also reads only from the cache, so it must follow the puts.
                resetVip()
            }
        })

        viewModel.entranceStatus.observe(this, object : BaseStateObserver<EntranceStatusBean>() {
            override fun getRespSuccess(it: EntranceStatusBean) {
                showEntranceStatus = it.entranceStatus == 1
                // Both flags must be true. For example, with entranceStatus 1 but no
                // MessageShow(true) yet, the banner stays hidden until that event sets
                // messageShow.
                bannerViewPager.isVisible = showEntranceStatus && messageShow
                // A null list becomes empty, and showBanner returns early on empty, leaving the
                // banner's earlier content in place.
                showBanner(it.bannerList ?: emptyList(), it.showTime)
                val waAcctId = KVUtil.getString("waAcctId")
                // This check runs after the visibility above, so a missing waAcctId hides the
                // banner whatever the flags say.
                if (waAcctId.isNullOrEmpty()) {
                    bannerViewPager.isVisible = false
                }
            }
        })

        viewModel.logOut.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                loadview?.startPregress()
            }

            override fun getRespSuccess(it: Any) {
                // Posts a plain String. onEventMsg here also receives it, but it ignores it
                // because it only handles MessageShow and UpdateShow.
                EventBus.getDefault().post("is_login")
            }

            override fun getRespDataEnd() {
                loadview?.stopPregress()
            }
        })

        // Any emission repaints the header from the cache. The emitted value itself is not used.
        StockLiveData.get().observe(this) {
            resetUI()
        }

        PayLiveData.get().observe(this) {
            // A payment event triggers a VIP refetch, whose observer then updates the diamond
            // count and member state.
            viewModel.getVip()
        }
    }

    /**
     * Sizes, configures and fills the banner, then rebuilds the dot indicator. It does nothing
     * without an attached activity or with an empty list.
     */
    fun showBanner(data: List<EntranceStatusListBean>, showTime: Int?) {
        val act = activity ?: return
        if (data.isEmpty()) return
        val item = data[0]
        val screenWidth = act.resources.displayMetrics.widthPixels
        val bannerMaxWidth =
            screenWidth - resources.getDimension(com.pelletra.baselib.R.dimen.d30)
        // The height follows the first item's aspect ratio. For example, a max width of 1000px and
        // a 750×300 cover give 1000*300/750 = 400px. A non-positive coverWidth falls back to a
        // fixed dimension instead of dividing by zero.
        val dp = if (item.coverWidth > 0) {
            (bannerMaxWidth * item.coverHeight / item.coverWidth).toInt()
        } else {
            act.resources.getDimensionPixelSize(com.pelletra.baselib.R.dimen._136dp)
        }
        //有数据
        bannerViewPager.let {
            it.layoutParams = it.layoutParams.apply {
                height = dp
            }
            // 1. 设置属性
            // 多于一个时可循环滚动
            it.setCanLoop(data.size > 1)
            // showTime is in seconds. For example, 3 becomes a 3000 ms interval with autoplay on.
            // Zero or a negative value turns autoplay off without setting an interval, and null
            // also turns it off.
            if (showTime != null) {
                if (showTime > 0) {
                    it.setInterval(showTime * 1000)
                }
                val autoPlay = if (showTime > 0) {
                    it.setAutoPlay(true)
                } else {
                    it.setAutoPlay(false)
                }
                if (autoPlay == null) {
                    // setAutoPlay返回空时关闭自动播放
                    it.setAutoPlay(false)
                }
            } else {
                it.setAutoPlay(false)
            }


            it.setPageStyle(0)
            //设置指示器的可见性
            it.setIndicatorVisibility(View.GONE)
            // Keeps the custom dots in sync with the page by selecting only the dot whose index
            // equals the selected position.
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    for (i in 0 until dotsContainerOne.childCount) {
                        val imageView = dotsContainerOne.getChildAt(i) as? ImageView
                        imageView?.isSelected = i == position
                    }
                }
            })

            // 3. 设置Adapter，Item数据绑定等
            it.setAdapter(BannerAdapter(act).apply {
                // Item clicks only report an entrance count through the view model.
                setOnItemClickListener { _, _ ->
                    viewModel.pointEnterCount()
                }
            })

            // 4. 构建并初始化
            it.create()
            // 5. 刷新数据
            it.refreshData(data)
            // Runs after refreshData, so the initial dot selection can read the banner's
            // currentItem.
            setupDots(data)
        }
    }


    private fun setupDots(data: List<EntranceStatusListBean>) {
        // Visibility is set before the activity check, so a single item hides the dots even when
        // the method then returns early.
        dotsContainerOne.isVisible = data.size > 1

        val act = activity ?: return
        // Clearing first means repeated calls never stack dots. Exactly one 5dp dot with 4dp side
        // margins is added per item.
        dotsContainerOne.removeAllViews()
        for (i in data.indices) {
            val dot = ImageView(act)
            dot.setImageResource(com.pelletra.baselib.R.drawable.dot_selector)
            val layoutParams = LinearLayout.LayoutParams(
                DensityUtils.dp2px(act, 5f),
                DensityUtils.dp2px(act, 5f)
            )
            layoutParams.leftMargin = DensityUtils.dp2px(act, 4f)
            layoutParams.rightMargin = DensityUtils.dp2px(act, 4f)
            dot.layoutParams = layoutParams
            dotsContainerOne.addView(dot)

        }
        // Marks the dot for the page currently shown, because the page callback only fires on
        // later changes.
        for (i in 0 until dotsContainerOne.childCount) {
            val imageView = dotsContainerOne.getChildAt(i) as ImageView
            imageView.isSelected = i == bannerViewPager.currentItem
        }
    }

    private fun resetUI() {
        // Returns quietly if the views are not bound yet, for example when a cached LiveData value
        // is delivered early.
        if (!::tvMeName.isInitialized) return

        val url = Constants.OSS + KVUtil.getString("avatar")
        tvMeName.text = KVUtil.getString("username")
        // The stored number is already decrypted and is masked for display. If no tel is cached,
        // the text is set to null.
        tvMeId.text = KVUtil.getString("tel")?.let { BaseUtil.strAnonymization(it) }

        // The same default avatar is used while loading, on error and for a null model.
        val options = RequestOptions()
            .fallback(com.pelletra.baselib.R.drawable.avatar)
            .error(com.pelletra.baselib.R.drawable.avatar)
            .placeholder(com.pelletra.baselib.R.drawable.avatar)

        if (url.isEmpty()) {
            circleImageView.setImageResource(com.pelletra.baselib.R.drawable.avatar)
        } else {
            Glide.with(this)
                .load(url)
                .apply(options)
                .into(circleImageView)
        }
    }

    private fun resetVip() {
        // The same guard as resetUI, since the VIP response can also arrive before the views are
        // bound.
        if (!::tvDiamondNum.isInitialized) return

        // Only exactly 1 counts as VIP. Any other stored value shows the non-member state.
        val ifVip = KVUtil.getInt("ifVip")
        val vipExpiredDate = KVUtil.getLong("vipExpiredDate")
        tvDiamondNum.text = getString(R.string.diamond_num_no_word, KVUtil.getInt("diamondNum"))
        if (ifVip == 1) {
            rlBgVip.setBackgroundResource(R.drawable.member_vip_bg)
            tvMeVip.text = "VIP会员"
            btnMember.text = "立即续费"
            // The expiry is read as a Long and formatted as yyyy-MM-dd inside the string resource.
            tvMeVipDate.text =
                getString(R.string.vip_expired_date, CommonUtils.transToString(vipExpiredDate, "yyyy-MM-dd"))
            ivCrown.isVisible = true
        } else {
            rlBgVip.setBackgroundResource(R.drawable.member_bg)
            tvMeVip.text = "暂未开通VIP会员"
            btnMember.text = "立即开通"
            tvMeVipDate.text = "开通VIP会员，享专属特权"
            ivCrown.isVisible = false
        }
    }


    /**
     * Delivered on the main thread, so the view changes below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: Any) {
        if (msg is MessageShow) {
            // Events that arrive while the activity is missing, finishing or destroyed are
            // dropped, and messageShow is not updated for them.
            if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) {
                return
            }
            // Stored before the view check, so a later entrance response still uses this value.
            messageShow = msg.show
            if (!::bannerViewPager.isInitialized) return
            // Uses the same rule as the entrance observer: both flags plus a non-empty waAcctId.
            bannerViewPager.isVisible = showEntranceStatus && msg.show
            val waAcctId = KVUtil.getString("waAcctId")
            if (waAcctId.isNullOrEmpty()) {
                bannerViewPager.isVisible = false
            }
        } else if (msg is UpdateShow) {
            if (!::viewCircleOne.isInitialized) return
            // Toggles viewCircleOne directly from the event flag.
            viewCircleOne.isVisible = msg.show
        }

    }

    override fun onResume() {
        super.onResume()
        if (::tvDiamondNum.isInitialized) {
            // Shows the cached diamond count right away. The getVip call below then refreshes it
            // through resetVip.
            tvDiamondNum.text = getString(R.string.diamond_num_no_word, KVUtil.getInt("diamondNum"))
        }
        viewModel.getVip()
        viewModel.getEntrance()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in init, so this fragment stops receiving events once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun start() {
    }
}
