/*
 * Shows a paged list of trade orders with pull-to-refresh and load-more. The refresh layout's
 * listener sets the refreshing or loadingMore flag and asks the view model for a page. The
 * observer on tradeList reads those flags to decide whether the page replaces or extends mList. On
 * failure or error it rolls page back so the same page is asked for again.
 */
package com.pelletra.me.ui.activity


import com.therouter.router.Route
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.me.R
import com.pelletra.me.adapter.TradeAdapter
import com.pelletra.me.entity.Trade
import com.pelletra.me.entity.TradeList
import com.pelletra.me.viewmodel.MeViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "me/dial/list")
class TradeOrderActivity : BaseActivity() {

    /**
     * Row count reported by the last response; load-more stops asking once mList holds exactly
     * this many rows.
     */
    private var total: Int = 0
    private val viewModel by viewModel<MeViewModel>()
    /**
     * Built from mList, which the observer clears and appends to in place rather than reassigning,
     * followed by notifyDataSetChanged.
     */
    private val mAdapter by lazy { TradeAdapter(mList, R.layout.item_dial_order) }
    private var mList: ArrayList<Trade> = arrayListOf()
    /**
     * One-based page number, raised before each load-more request and lowered again if that
     * request fails.
     */
    private var page = 1
    private var loadingMore = false
    private var refreshing = false
    private val msvOrder by lazy { findViewById<MultipleStatusView>(R.id.msv_order) }
    private val rvOrderList by lazy { findViewById<RecyclerView>(R.id.rv_order_list) }
    private val srfOrder by lazy { findViewById<SmartRefreshLayout>(R.id.srf_order) }

    override fun layoutId(): Int {
        return R.layout.activity_dial_order
    }

    override fun initView() {
        mLayoutStatusView = msvOrder
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvOrderList.layoutManager = manager
        rvOrderList.adapter = mAdapter
        rvOrderList.addItemDecoration(SpaceItemDecoration(20))
        srfOrder.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The list and page are reset when the first page arrives, so it replaces the old
                // rows instead of adding to them, and a failed refresh keeps the rows shown.
                refreshing = true
                loadingMore = false
                srfOrder.setNoMoreData(false)
                viewModel.getTradeList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // For example, with total 20 and 20 rows loaded, the footer shows no-more-data and
                // no request is sent.
                if (mList.size == total) {
                    srfOrder.finishLoadMoreWithNoMoreData()
                } else {
                    loadingMore = true
                    // Prefix increment, so the first load-more asks for page 2; the footer is
                    // finished right away instead of waiting for the response.
                    viewModel.getTradeList(++page)
                    srfOrder.finishLoadMore()
                }
            }

        })
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.dial_order)).builder()
    }

    override fun initData() {
        start()
    }

    override fun observe() {
        viewModel.tradeList.observe(this, object : BaseStateObserver<TradeList>() {

            override fun getRespDataStart() {
                super.getRespDataStart()
            }

            override fun getRespSuccess(it: TradeList) {
                super.getRespSuccess(it)
                val list = it.list
                total = it.total
                // Only a pull-to-refresh response replaces the rows and resets page; every other
                // response is appended.
                if (refreshing) {
                    mList.clear()
                    page = 1
                    refreshing = false
                }
                loadingMore = false
                // The empty view is requested when this page has no rows, before they are added.
                if (list.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                }
                mList.addAll(list)
                mAdapter.notifyDataSetChanged()
            }

            override fun getRespFailed(msg: String) {
                super.getRespFailed(msg)
                refreshing = false
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again.
                if (loadingMore) {
                    page--
                    loadingMore = false
                }
            }

            override fun getRespError() {
                super.getRespError()
                refreshing = false
                if (loadingMore) {
                    page--
                    loadingMore = false
                }
                // Indicators still running are closed as failed; getRespDataEnd closes any that
                // remain as successful.
                if (srfOrder.isRefreshing) srfOrder.finishRefresh(false)
                if (srfOrder.isLoading) srfOrder.finishLoadMore(false)
            }

            override fun getRespDataEnd() {
                super.getRespDataEnd()
                mLayoutStatusView?.showContent()
                if (srfOrder.isRefreshing) srfOrder.finishRefresh(true)
                if (srfOrder.isLoading) srfOrder.finishLoadMore(true)
            }

        })
    }

    /**
     * Asks for trades with no page number, the same call onRefresh makes, without setting
     * refreshing, so the rows are appended.
     */
    override fun start() {
        viewModel.getTradeList()
    }

}
