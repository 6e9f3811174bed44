/*
 * Shows watch-dial recommendations for one selected account, whose id is kept under the "waAcctId"
 * key in KVUtil. lazyLoad and onResume compare that stored id with the cached waAcctId field and,
 * when an id is set, ask the view model for the avatar list. The avatar observer picks the
 * matching avatar, or else the first one, shows its image and requests its class types. The
 * class-type observer then builds one RecommendItemFragment per class, and initMagicIndicator
 * connects the pager, the tab titles and a single page-change callback. With no stored id only the
 * add-device panel is shown, and its button asks for camera permission before routing on.
 */
package com.pelletra.watch_dial.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.anythink.core.api.ATShowConfig
import com.anythink.interstitial.api.ATInterstitial
import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.activity.DialogUser
import com.pelletra.watch_dial.activity.SearchActivity
import com.pelletra.watch_dial.adapter.PopFragAdapter
import com.pelletra.watch_dial.entity.Avatar
import com.pelletra.watch_dial.entity.AvatarList
import com.pelletra.watch_dial.entity.ThemeClassBean
import com.pelletra.watch_dial.utils.BoldColorTransitionPagerTitleView
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.permissionx.guolindev.PermissionX
import com.therouter.TheRouter

import org.koin.androidx.viewmodel.ext.android.viewModel

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

class RecommendFragment : BaseFragment() {

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance of this fragment for the life
         * of the process; once showAd sets it to true, no instance shows another interstitial.
         */
        var hasShownAd = false
    }

    private lateinit var includeFunc: View
    private lateinit var btnDeviceAdd: Button
    private lateinit var ivSearch: ImageView
    private lateinit var ivSwitch: ImageView
    private lateinit var rlAvatar: RelativeLayout
    private lateinit var magicIndicator: MagicIndicator
    private lateinit var riAvatar: RoundedImageView
    private lateinit var msvRecommend: MultipleStatusView
    private val viewModel: DialViewModel by viewModel()
    /**
     * Tab titles, kept index-aligned with fragmentList so that title i names page i; both lists
     * are cleared and refilled together in the class-type observer.
     */
    private val mDataList: ArrayList<String> = ArrayList()
    private val fragmentList: ArrayList<Fragment> = ArrayList()
    private lateinit var popFragAdapter: PopFragAdapter
    private lateinit var vpRecommend: androidx.viewpager2.widget.ViewPager2
    private lateinit var rlTop: RelativeLayout

    /**
     * Accounts from the last avatar response. DialogUser receives this same list instance, and the
     * switch listener indexes into it by the position the dialog reports.
     */
    private var avatarList = ArrayList<Avatar>()
    /**
     * Id the pages were last loaded for. It starts empty, so the first lazyLoad that finds a
     * stored id takes the branch that records it.
     */
    private var waAcctId: String = ""


    override fun start() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recom
    }

    /**
     * Looks up views through requireView, so it must run after the fragment's view exists. The
     * switch icon and the avatar area both open the same account dialog.
     */
    override fun initView() {
        includeFunc = requireView().findViewById(R.id.include_func)
        btnDeviceAdd = requireView().findViewById(R.id.btn_device_add)
        ivSearch = requireView().findViewById(R.id.iv_search)
        ivSwitch = requireView().findViewById(R.id.iv_switch)
        magicIndicator = requireView().findViewById(R.id.magic_indicator)
        msvRecommend = requireView().findViewById(R.id.msv_recommend)
        riAvatar = requireView().findViewById(R.id.ri_avatar)
        rlAvatar = requireView().findViewById(R.id.rl_avatar)
        rlTop = requireView().findViewById(R.id.rl_top)
        vpRecommend = requireView().findViewById(R.id.vp_recommend)

        ivSearch.setOnClickListenerWithThrottle { startActivity(Intent(activity, SearchActivity::class.java)) }
        btnDeviceAdd.setOnClickListenerWithThrottle { addDevice() }
        ivSwitch.setOnClickListenerWithThrottle { showUser() }
        rlAvatar.setOnClickListenerWithThrottle { showUser() }
    }

    /**
     * Lets the user pick another account. The choice is stored in KVUtil, the avatar image is
     * updated at once, and lazyLoad then sees a stored id that differs from waAcctId and reloads.
     * The dialog is dismissed last.
     */
    private fun showUser() {
        activity?.let { activity ->
            val user = DialogUser(activity,avatarList)
            user.setListener(object : DialogUser.UserSwitchListener {
                override fun onEventListener(position: Int) {
                    // The position comes from a dialog built on this same list, so it indexes
                    // avatarList directly.
                    val avatar = avatarList[position]
                    if(TextUtils.isEmpty(avatar.avatar)){
                        Glide.with(context!!).load(com.pelletra.baselib.R.drawable.avatar).into(riAvatar)
                    }else{
                        Glide.with(context!!).load(Constants.OSS + "/" + avatar.avatar).into(riAvatar)
                    }
                    KVUtil.put("waAcctId",avatar.waAcctId.toString())
                    lazyLoad()
                    user.dismiss()
                }
            })
            user.show()
        }
    }

    /**
     * There are three cases. With no stored id, only the add panel is shown and the avatars are
     * cleared. With a changed id, the new id is cached and the data is reloaded. With the same id,
     * the avatar list is simply fetched again.
     */
    override fun lazyLoad() {
        if (KVUtil.getString("waAcctId").isNullOrEmpty()) {
            includeFunc.visibility = View.VISIBLE  // 显示添加其他成员界面
            rlTop.visibility = View.GONE
            vpRecommend.visibility = View.GONE
            msvRecommend.visibility = View.GONE
            avatarList.clear()
            return
        } else if (KVUtil.getString("waAcctId").toString() != waAcctId) {
            // waAcctId 改变才加载
            waAcctId = KVUtil.getString("waAcctId").toString()
            initData()
        } else {
            // Even with an unchanged id, each call still issues a fresh avatar request.
            viewModel.getAvatarList()
        }
    }

    private fun initData() {
        viewModel.getAvatarList()
    }

    override fun observe() {
        // Rebuilds every page from scratch on each response. A null list leaves both lists empty,
        // and initMagicIndicator is still called with no pages.
        viewModel.themeClassType.observe(this, object : BaseStateObserver<ThemeClassBean>() {

            override fun getRespSuccess(resp: ThemeClassBean) {
                fragmentList.clear()
                mDataList.clear()
                resp.list?.forEach {
                    val fragment = RecommendItemFragment()
                    val bundle = Bundle()
                    // Each page receives its own class type through its arguments bundle.
                    bundle.putInt("classType", it.classType)
                    fragment.arguments = bundle
                    fragmentList.add(fragment)
                    mDataList.add(it.classTypeName)
                }
                initMagicIndicator()
            }

            // Failure is left to the base observer, and the existing pages stay as they were.
            override fun getRespFailed(msg: String) {
                super.getRespFailed(msg)
            }
        })

        viewModel.avatarList.observe(this, object : BaseStateObserver<AvatarList>() {

            // Switches to the content layout, copies the returned accounts, and then chooses which
            // account to show.
            override fun getRespSuccess(resp: AvatarList) {
                super.getRespSuccess(resp)

                includeFunc.visibility = View.GONE // 隐藏 添加其他成员界面
                rlTop.visibility = View.VISIBLE
                vpRecommend.visibility = View.VISIBLE
                msvRecommend.visibility = View.GONE
                avatarList.clear()
                if (resp.list.isEmpty()) {
                    Log.i("TAG", "Avatar 数据为空")
                }

                avatarList.addAll(resp.list)

                // The final visibility and clickability are set again below, from the list size.
                ivSwitch.visibility = View.VISIBLE
                rlAvatar.isClickable = true

                var flag = false

                // Matches by the string form of the id. For example, with stored "42" and accounts
                // 7 and 42, the second matches, getClassType("42") is requested and the loop
                // stops.
                for (i in avatarList.indices) {
                    if (avatarList[i].waAcctId.toString() == KVUtil.getString("waAcctId")) {
                        flag = true
                        viewModel.getClassType(avatarList[i].waAcctId.toString())
                        if (!TextUtils.isEmpty(avatarList[i].avatar)) {
                            context?.let {
                                Glide.with(it).load(Constants.OSS + "/" + avatarList[i].avatar).into(riAvatar)
                            }
                        } else {
                            context?.let {
                                Glide.with(it).load(com.pelletra.baselib.R.drawable.avatar).into(riAvatar)
                            }
                        }
                        break
                    }
                }
                // If no account matches, the first one is shown and its classes are loaded, while
                // the stored id is left unchanged. With an empty list nothing is requested, and
                // riAvatar keeps its previous image.
                if (!flag && avatarList.isNotEmpty()) {
                    viewModel.getClassType(avatarList[0].waAcctId.toString())
                    if(TextUtils.isEmpty(avatarList[0].avatar)){
                        context?.let {
                            Glide.with(it).load(com.pelletra.baselib.R.drawable.avatar).into(riAvatar)
                        }
                    }else{
                        context?.let {
                            Glide.with(it).load(Constants.OSS + "/" + avatarList[0].avatar).into(riAvatar)
                        }
                    }
                }
                // Switching only makes sense with two or more accounts, so with one account the
                // icon is hidden and the avatar area ignores taps.
                ivSwitch.visibility = if (avatarList.size > 1) View.VISIBLE else View.GONE
                rlAvatar.isClickable = avatarList.size > 1
            }

            // After the base handling the message is logged, and the layout visibility is left
            // unchanged.
            override fun getRespFailed(msg: String) {
                super.getRespFailed(msg)
                Log.i("TAG",msg)
            }
        })
    }

    /**
     * Runs after the class-type lists are filled. A new adapter replaces all pages, and the
     * navigator is cleared before the new one is set so that stale titles are not kept.
     */
    fun initMagicIndicator() {
        popFragAdapter = PopFragAdapter(this, fragmentList)
        vpRecommend.adapter = popFragAdapter
        // Keeps every class page alive, so switching tabs does not reload them. With 4 classes the
        // limit is 4. An empty class list uses the pager's default limit.
        vpRecommend.offscreenPageLimit = if (fragmentList.isEmpty()) ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT else fragmentList.size
        magicIndicator.setNavigator(null)
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgePagerTitleView = BadgePagerTitleView(context)
                val simplePagerTitleView = BoldColorTransitionPagerTitleView(context)
                // Titles are grey when idle and black when selected, at size 18.
                simplePagerTitleView.normalColor = resources.getColor(com.pelletra.baselib.R.color._818181)
                simplePagerTitleView.selectedColor = Color.BLACK
                simplePagerTitleView.text = mDataList[index]
                simplePagerTitleView.textSize = 18F
                // Tapping a title jumps the pager to the index captured for that title.
                simplePagerTitleView.setOnClickListener { vpRecommend.currentItem = index }
                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // The line is as wide as its title, has corners rounded by 3dp converted to
                // pixels, accelerates at its start and decelerates at its end while sliding.
                val indicator = LinePagerIndicator(context).apply {
                    roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2.0f)
                    yOffset = 10F
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    setColors(this@RecommendFragment.resources.getColor(com.pelletra.baselib.R.color._FF921B))
                }
                return indicator
            }
        }
        magicIndicator.setNavigator(commonNavigator)
        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // A ColorDrawable with no color set draws nothing, so this works only as a 15dp gap,
        // placed between titles and not at the ends.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(context, 15.0)
            }
        }

        // 防止重复注册
        val oldCallback = vpRecommend.tag as? ViewPager2.OnPageChangeCallback
        // The previous callback is kept in the pager's tag. Without removing it, each rebuild
        // would add another callback and the indicator would receive every event more than once.
        oldCallback?.let { vpRecommend.unregisterOnPageChangeCallback(it) }

        // Forwards scroll, selection and state events so that the indicator follows the swipe.
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator.onPageScrollStateChanged(state)
            }
        }

        vpRecommend.registerOnPageChangeCallback(callback)
        // The tag lets the next rebuild and onDestroy find this callback to unregister it.
        vpRecommend.tag = callback
    }

    /**
     * 设备添加
     */
    private fun addDevice() {
        // Requests CAMERA through PermissionX. If the user has to enable it in settings, only a
        // toast is shown. When every permission is granted the scan route opens with pageId 2;
        // otherwise the binding route opens.
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA)
            .onForwardToSettings { _, _ ->
                ToastUtil.showMsg(getString(com.pelletra.baselib.R.string.permission_disable_jump_hint))
            }
            .request { allGranted, _, _ ->
                if (allGranted) { // allGranted true 表示全部都成功了
                    TheRouter.build("home/scan").withInt("pageId",2).navigation()
                } else {
                    TheRouter.build("home/binding").navigation() // 权限未打开
                }
            }
    }


    /**
     * 广告
     */
    fun showAd(show: Boolean, interstitialAd: ATInterstitial?) {
        // Nothing is shown unless the fragment is attached and has a context.
        if(context == null || !isAdded){
            return
        }
        // At most one interstitial is shown per process, and only when show is true and the ad
        // reports ready; a null ad does nothing.
        if (!hasShownAd && interstitialAd != null) {
            activity?.let { act ->
                if (show && interstitialAd.isAdReady) {
                    // The flag is set before show is called, so a repeated call during display
                    // does not show the ad again.
                    hasShownAd = true
                    // 展示广告
                    interstitialAd.show(
                        act,
                        ATShowConfig.Builder()
                            .scenarioId("interstitial_ad_show_1")
                            .showCustomExt("interstitial_ad_show_custom_ext")
                            .build()
                    )
                } else if(!hasShownAd){
                    hasShownAd = false
                }
            }
        }
    }

    /**
     * Reports whether the fragment currently has a context and is added.
     */
    fun loadInterstitialAd(): Boolean {
        return if(context == null || !isAdded){
            false
        }else{
            true
        }
    }

    /**
     * If the stored id differs from the cached one, the full lazyLoad runs. Otherwise only the add
     * panel's visibility is adjusted. For example, with both ids empty the panel is shown and the
     * avatars are cleared, and with an id set but no accounts loaded the avatar list is fetched
     * again.
     */
    override fun onResume() {
        super.onResume()
        if (KVUtil.getString("waAcctId").toString() != waAcctId) {  // waAcctId 改变才加载
             lazyLoad()
        } else {
            val isId = KVUtil.getString("waAcctId").isNullOrEmpty()

            // 仅在 view 初始化后再访问 includeFunc
            if (::includeFunc.isInitialized) {
                includeFunc.visibility = if (isId) View.VISIBLE else View.GONE
            }

            if (isId) {
                avatarList.clear()
            }

            if (!isId && avatarList.isEmpty()) {
                viewModel.getAvatarList()
            }
        }
    }

    /**
     * Removes the callback kept in the pager's tag. The isInitialized check covers a fragment
     * destroyed before initView ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::vpRecommend.isInitialized) {
            (vpRecommend.tag as? ViewPager2.OnPageChangeCallback)?.let {
                vpRecommend.unregisterOnPageChangeCallback(it)
            }
        }

    }

}
