/*
 * Shows the "mine" page of the dial market: user info, a device card with two counters, and a menu
 * of six items. getLayoutId names the layout, and initView looks up every view by id into the
 * lateinit fields. It then calls the three setup methods, which fill in text and images and attach
 * throttled click listeners. Those setup methods read the fields, so they must run after the
 * lookups at the top of initView. lazyLoad is the separate entry point for loading user data.
 */
package com.pelletra.watch_dial.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.watch_dial.R
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

/**
 * 表盘市场-我的页面Fragment
 * 展示用户信息、设备信息、菜单功能
 */
class DialMineFragment : BaseFragment() {

    companion object {
        /**
         * Builds the fragment with an arguments Bundle already attached.
         */
        fun newInstance(): DialMineFragment {
            return DialMineFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    // 用户信息区域
    private lateinit var ivUserAvatar: RoundedImageView
    /**
     * All view fields are lateinit and are assigned only in initView, so reading one before
     * initView runs throws UninitializedPropertyAccessException.
     */
    private lateinit var tvUserName: TextView
    private lateinit var tvDiamondCount: TextView
    private lateinit var llUserInfo: LinearLayout

    // 设备信息区域
    private lateinit var tvDeviceName: TextView
    private lateinit var tvMengZuanCount: TextView
    private lateinit var tvJiFenCount: TextView
    private lateinit var tvSwitchDevice: ImageView
    private lateinit var flMengZuan: FrameLayout
    private lateinit var flJiFen: FrameLayout

    // 菜单功能区域
    private lateinit var itemCustomDial: View
    private lateinit var itemMyCollection: View
    private lateinit var itemInstallHistory: View
    private lateinit var itemFavorites: View
    private lateinit var itemOrders: View
    private lateinit var itemHelp: View

    /**
     * Gives the layout whose view ids initView and setupMenuItem look up.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {
        // requireView throws IllegalStateException when the fragment has no view, so initView only
        // works once the layout has been inflated.
        val root = requireView()

        // 初始化用户信息区域控件
        ivUserAvatar = root.findViewById(R.id.iv_user_avatar)
        tvUserName = root.findViewById(R.id.tv_user_name)
        tvDiamondCount = root.findViewById(R.id.tv_diamond_count)
        llUserInfo = root.findViewById(R.id.ll_user_info)

        // 初始化设备信息区域控件
        tvDeviceName = root.findViewById(R.id.tv_device_name)
        tvMengZuanCount = root.findViewById(R.id.tv_meng_zuan_count)
        tvJiFenCount = root.findViewById(R.id.tv_ji_fen_count)
        tvSwitchDevice = root.findViewById(R.id.tv_switch_device)
        flMengZuan = root.findViewById(R.id.fl_meng_zuan)
        flJiFen = root.findViewById(R.id.fl_ji_fen)

        // 初始化菜单功能区域控件
        itemCustomDial = root.findViewById(R.id.item_custom_dial)
        itemMyCollection = root.findViewById(R.id.item_my_collection)
        itemInstallHistory = root.findViewById(R.id.item_install_history)
        itemFavorites = root.findViewById(R.id.item_favorites)
        itemOrders = root.findViewById(R.id.item_orders)
        itemHelp = root.findViewById(R.id.item_help)

        // 设置用户信息
        setupUserInfo()

        // 设置设备信息
        setupDeviceCard()

        // 设置菜单功能
        setupMenuItems()
    }

    /**
     * 设置用户信息区域
     */
    private fun setupUserInfo() {
        // 设置用户头像
        context?.let {
            // The load is skipped when the fragment has no context. With a context, Glide ties the
            // avatar request to it.
            Glide.with(it)
                .load(com.pelletra.baselib.R.drawable.avatar)
                .into(ivUserAvatar)
        }

        // 设置用户名
        tvUserName.text = "小小小小贩"

        // 设置钻石数量
        tvDiamondCount.text = "12"

        // 用户信息区域点击事件
        llUserInfo.setOnClickListenerWithThrottle {
        }
    }

    /**
     * 设置设备信息区域
     */
    private fun setupDeviceCard() {
        // 设置设备名称
        tvDeviceName.text = "小小小小贩"

        // 设置萌钻和积分数量
        tvMengZuanCount.text = "50"
        // The device card counters are set once here as fixed text, and nothing in this class
        // updates them later.
        tvJiFenCount.text = "50"

        // 切换设备按钮
        tvSwitchDevice.setOnClickListenerWithThrottle {
        }

        // 萌钻点击事件
        flMengZuan.setOnClickListenerWithThrottle {
        }

        // 积分点击事件
        flJiFen.setOnClickListenerWithThrottle {
        }
    }

    /**
     * 设置菜单功能区域
     */
    private fun setupMenuItems() {
        // 自定义表盘
        setupMenuItem(
            itemCustomDial,
            R.drawable.ic_mine_custom_dial,
            "自定义表盘"
        ) {
        }

        // 我的收藏
        setupMenuItem(
            itemMyCollection,
            R.drawable.ic_mine_collection,
            "我的收藏"
        ) {
        }

        // 安装历史
        setupMenuItem(
            itemInstallHistory,
            R.drawable.ic_mine_history,
            "安装历史"
        ) {
        }

        // 我的收藏
        setupMenuItem(
            itemFavorites,
            R.drawable.ic_mine_favorites,
            "我的收藏"
        ) {
        }

        // 我的订单
        setupMenuItem(
            itemOrders,
            R.drawable.ic_mine_orders,
            "我的订单"
        ) {
        }

        // 常见帮助
        setupMenuItem(
            itemHelp,
            R.drawable.ic_mine_help,
            "常见帮助"
        ) {
        }
    }

    /**
     * 设置单个菜单项
     */
    private fun setupMenuItem(itemView: View, iconResId: Int, title: String, onClick: () -> Unit) {
        // Each menu entry is assumed to contain its own icon and title views. The lookup is scoped
        // to itemView, so the six entries can reuse the same child ids.
        val ivIcon = itemView.findViewById<ImageView>(R.id.iv_menu_icon)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_menu_title)

        // The safe calls skip setting the icon or title when the entry lacks that child id. The
        // click listener below is attached either way.
        ivIcon?.setImageResource(iconResId)
        tvTitle?.text = title

        // Each menu click goes through the baselib throttle extension before the caller's onClick
        // lambda runs.
        itemView.setOnClickListenerWithThrottle {
            onClick()
        }
    }

    /**
     * Data loading is done here and not in initView, so it runs whenever the base class calls
     * lazyLoad.
     */
    override fun lazyLoad() {
        loadUserData()
    }

    /**
     * 加载用户数据
     */
    private fun loadUserData() {
    }

    override fun observe() {
    }

    override fun start() {
    }
}
