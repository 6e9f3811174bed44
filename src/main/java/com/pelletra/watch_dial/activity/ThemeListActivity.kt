/*
 * Shows a three-column grid of themes for one group, loaded page by page through DialViewModel and
 * drawn by ThemeListAdapter inside a pull-to-refresh layout. The refresh and load-more callbacks
 * set isRefresh, isLoadMore and page, then call initData. The observer in observe reads those
 * flags to decide whether to replace or append items and which refresh animation to finish. The
 * status view switches among loading, empty, error and content depending on whether the adapter
 * holds any themes.
 */
package com.pelletra.watch_dial.activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.ThemeListAdapter
import com.pelletra.watch_dial.entity.HotTopicsResp
import com.pelletra.watch_dial.entity.ThemeHomeListBean
import com.pelletra.watch_dial.utils.GridSpacingItemDecoration
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.therouter.TheRouter
import com.therouter.router.Route
import net.lucode.hackware.magicindicator.buildins.UIUtil
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "theme/details")
class ThemeListActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_theme

    override fun initData() {
        // Only one request runs at a time. isLoadingData is cleared in getRespFailed or
        // getRespDataEnd, so a pull during a running request is dropped, though the flags set by
        // the listener stay as set.
        if (!isLoadingData) {
            isLoadingData = true
            vModel.getThemeList(waAcctId, groupType,  page)
        }
    }

    /**
     * An empty waAcctId makes item clicks show a toast instead of opening the purchase route.
     */
    @JvmField
    var waAcctId = ""

    @JvmField
    var themeName = ""

    @JvmField
    var groupType = ""

    private var isLoadingData = false

    private val vModel by viewModel<DialViewModel>()

    private var page = 1
    private var isRefresh = true
    private var isLoadMore = false

    private val msvTheme by lazy {
        findViewById<MultipleStatusView>(R.id.msv_theme)
    }

    private val rlTheme by lazy {
        findViewById<RecyclerView>(R.id.rl_theme)
    }

    private val srfTheme by lazy {
        findViewById<SmartRefreshLayout>(R.id.srf_theme)
    }

    private val adapter by lazy {
        // The last argument is false whenever themeName contains "热门"; how the adapter uses it is
        // decided there.
        ThemeListAdapter(this, arrayListOf(), 1, !themeName.contains("热门"))
    }

    override fun initView() {
        mLayoutStatusView = msvTheme
        // Load-more is switched off here, and nothing in this class switches it back on.
        srfTheme.setEnableLoadMore(false)
        srfTheme.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore = false
                isRefresh = true
                // Resetting to 1 makes a refresh request the first page again; a successful
                // response then moves page to 2.
                page = 1
                initData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                isRefresh = false
                initData()
            }
        })
        // The decoration is also given 3 columns, so both numbers must change together.
        rlTheme.layoutManager = GridLayoutManager(this, 3)
        rlTheme.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                UIUtil.dip2px(this, 10.0),
                false
            )
        )
        adapter.setOnItemClickListener(object : ThemeListAdapter.OnItemClickListener {
            override fun onItemClick(theme: HotTopicsResp) {
                if (waAcctId.isEmpty()) {
                    toast("请先绑定手表")
                } else {
                    TheRouter.build("theme/buy").withString("themeOrAppId", theme.themeId.toString())
                        .withString("waAcctId", waAcctId)
                        .withString("classType", theme.classType.toString())
                        .navigation()
                }
            }

            override fun onUseClick(theme: HotTopicsResp) {
            }
        })
        rlTheme.adapter = adapter

        // The loading state stays visible until the first response calls showEmpty or
        // getRespError.
        mLayoutStatusView?.showLoading()
    }


    override fun initTitle() {
        //设置标题
        DefaultNavigationBar.Builder(this)
            .setTitle(themeName)
            .builder()
    }


    override fun observe() {
        vModel.themeList.observe(this, object : BaseStateObserver<ThemeHomeListBean>() {
            override fun getRespSuccess(it: ThemeHomeListBean) {
                if (isLoadMore) {
                    isLoadMore = false
                    srfTheme.finishLoadMore()
                }
                // For example, a refresh of page 1 that succeeds replaces the items and sets page
                // to 2. A later load-more then requests page 2, appends, and sets page to 3. If
                // infoList is null on refresh, the old items are kept.
                if (isRefresh) {
                    isRefresh = false
                    page++
                    srfTheme.finishRefresh()
                    it?.infoList?.let {
                        adapter.updateData(it)
                    }
                } else {
                    page++
                    it?.infoList?.let {
                        // An empty page ends paging only when items are already shown; with an
                        // empty adapter the empty list goes to addData instead. A null infoList
                        // also ends paging.
                        if (it.isEmpty() && adapter.itemCount > 0) {
                            srfTheme.finishLoadMoreWithNoMoreData()
                        } else {
                            adapter.addData(it)
                        }
                    } ?: srfTheme.finishLoadMoreWithNoMoreData()
                }
                showEmpty()
            }

            override fun getRespFailed(msg: String) {
                isLoadingData = false
                if (isRefresh) {
                    isRefresh = false
                    srfTheme.finishRefresh()
                }
                if (isLoadMore) {
                    isLoadMore = false
                    srfTheme.finishLoadMore()
                }
                showEmpty()
            }

            override fun getRespError() {
               // Shows the error screen only when nothing is loaded; otherwise the current items
               // stay visible.
               if (isRefresh) {
                   isRefresh = false
                   srfTheme.finishRefresh()
               }
               if(adapter.themeList.isNullOrEmpty()) {
                   mLayoutStatusView?.showError()
               }else{
                   mLayoutStatusView?.showContent()
               }
            }

            override fun getRespDataEnd() {
                isLoadingData = false
            }
        })
    }

    /**
     * Runs after every success or failure, choosing the empty or content state from the adapter's
     * current themeList.
     */
    private fun showEmpty() {
        if (adapter.themeList.isNullOrEmpty()) {
            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
        }
    }

    /**
     * The first load uses the default state: page 1 and isRefresh true, so the first success
     * replaces the adapter's data.
     */
    override fun start() {
        initData()
    }
}
