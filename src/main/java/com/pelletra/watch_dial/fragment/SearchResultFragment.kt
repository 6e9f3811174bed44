/*
 * Shows search results in one RecyclerView, using a single-column store list when classType is 4
 * and a three-column theme grid otherwise. initView reads searchKey and classType from the
 * arguments and installs the matching adapter. refreshData then pushes each new result list into
 * that adapter. If refreshData arrives before the view exists, the list waits in pendingData and
 * is applied at the end of initView. Clicks open StoreDetailActivity or route to "theme/buy", both
 * passing waAcctId, which KVUtil supplies once when the fragment is constructed.
 */
package com.pelletra.watch_dial.fragment

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseFragment
import com.pelletra.common.utils.KVUtil
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.activity.StoreDetailActivity
import com.pelletra.watch_dial.adapter.StoreListAdapter
import com.pelletra.watch_dial.adapter.ThemeListAdapter
import com.pelletra.watch_dial.entity.HotTopicsResp
import com.pelletra.watch_dial.utils.GridSpacingItemDecoration
import com.therouter.TheRouter
import net.lucode.hackware.magicindicator.buildins.UIUtil

class SearchResultFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private var searchKey: String? = null
    private var classType: Int = 0 // -2代表默认显示 4商店售卖的东西
    /**
     * Read once in the property initializer, so a value stored later is not seen by this instance.
     */
    private var waAcctId : String?= KVUtil.getString("waAcctId")

    // 缓存待刷新的数据
    private var pendingData: List<HotTopicsResp>? = null

    override fun getLayoutId(): Int = R.layout.fragment_search

    override fun start() {

    }

    // 设置关键词
    private fun setSearchKey(key: String) {
        searchKey = key
    }

    // 提供刷新数据的对外方法
    fun refreshData(key: String, list: List<HotTopicsResp>) {
        setSearchKey(key)
        // 如果页面已经初始化，直接刷新；否则先缓存
        if (view != null && activity != null) {
            refreshDataImmediately(list)
        } else {
            // Only the newest list is kept, so a second call before the view exists replaces the
            // earlier pending list.
            pendingData = list
        }
    }

    // 实现刷新数据的方法
    private fun refreshDataImmediately(list: List<HotTopicsResp>) {
        // The adapter is null if activity was null during initView, and then the list is silently
        // dropped.
        val adapter = recyclerView.adapter
        if (adapter != null) {
            // Adapters of any other type are ignored.
            when (adapter) {
                is ThemeListAdapter -> adapter.updateData(list)
                is StoreListAdapter -> adapter.updateData(list)
            }
        }
    }

    override fun observe() {

    }

    override fun initView() {
        recyclerView = requireView().findViewById(R.id.recyclerView)

        // 接收参数
        arguments?.let {
            // These reads run only when arguments exist. With no arguments, classType stays 0 and
            // the grid branch is used. With arguments, a missing key gives -2, which also takes
            // the grid branch, since only 4 selects the store list.
            searchKey = it.getString("searchKey", "")
            classType = it.getInt("classType", -2)
        }

        // 配置 RecyclerView
         activity?.let { activity ->
             if (classType == 4) {
                 // 使用 StoreListAdapter
                 recyclerView.layoutManager = LinearLayoutManager(activity)
                 val adapter = StoreListAdapter(
                     activity,
                     mutableListOf(),
                     0,
                     { item -> handleItemClick(item) },
                     { item -> handleBuyClick(item) }
                 )
                 recyclerView.adapter = adapter
             } else {
                 // 使用 ThemeListAdapter
                 recyclerView.layoutManager = GridLayoutManager(activity, 3)
                 // 10dp is converted to pixels and used as the gap between the three grid columns.
                 val spaceInPx = UIUtil.dip2px(activity, 10.0)
                 recyclerView.addItemDecoration(
                     GridSpacingItemDecoration(
                         3,
                         spaceInPx,
                         false
                     )
                 )
                 val adapter = ThemeListAdapter(activity, mutableListOf(), 1, true)
                 adapter.setOnItemClickListener(object :ThemeListAdapter.OnItemClickListener{
                     override fun onItemClick(theme: HotTopicsResp) {
                         // themeId and classType are sent as strings here, unlike the typed extras
                         // in handleItemClick.
                         TheRouter.build("theme/buy")
                             .withString("themeOrAppId",theme.themeId.toString())
                             .withString("waAcctId",waAcctId)
                             .withString("classType",theme.classType.toString())
                             .navigation()
                     }

                     override fun onUseClick(theme: HotTopicsResp) {

                     }

                 })
                 recyclerView.adapter = adapter
             }
         }

        // 如果有待刷新的数据，立即刷新
        pendingData?.let {
            // This runs after the adapter is installed so the cached list has somewhere to go. It
            // is then cleared so it is not applied again.
            refreshDataImmediately(it)
            pendingData = null
        }
    }

    // 处理 StoreListAdapter 的点击事件
    private fun handleItemClick(item: HotTopicsResp) {
        // 打开商店详情页
        activity?.let { activity ->
            // 发送带有 classType 的 Intent
            val intent = Intent(activity, StoreDetailActivity::class.java)
            // classType and themeId go in with their own types, not as strings, so the receiving
            // activity reads them differently from the router path.
            intent.putExtra("waAcctId",waAcctId)
            intent.putExtra("classType",item.classType)
            intent.putExtra("themeOrAppId",item.themeId)
            activity.startActivity(intent)
        }
    }

    // 处理 StoreListAdapter 的购买按钮点击事件
    private fun handleBuyClick(item: HotTopicsResp) {
    }


    override fun lazyLoad() {

    }
}
