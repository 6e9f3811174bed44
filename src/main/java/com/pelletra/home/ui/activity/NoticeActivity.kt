/*
 * Shows a paged, pull-to-refresh list of notices for the account in waAcctId, backed by
 * HomeViewModel. Refresh and the first load request the list with no page, and load-more passes
 * page. The noticeList observer merges each response into the adapter and advances page.
 * Delete-all calls delInfo, and the data observer then empties the list and posts a "notice" event
 * on EventBus.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R
import com.pelletra.home.adapter.NoticeAdapter
import com.pelletra.home.entity.NoticeList
import com.pelletra.home.viewmodel.HomeViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.therouter.TheRouter
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "home/notice")
class NoticeActivity : BaseActivity() {

    @JvmField
    var waAcctId = ""

    /**
     * Next page to request on load-more. It is advanced only when a response shows more items
     * remain, and reset to 1 on refresh or delete-all.
     */
    private var page = 1

    private val viewModel: HomeViewModel by viewModel()

    private val mAdapter by lazy {
        NoticeAdapter(arrayListOf(), R.layout.item_notice)
    }

    private val msvNotice by lazy {
        findViewById<MultipleStatusView>(R.id.msv_notice)
    }

    private val rlNotice by lazy { findViewById<RecyclerView>(R.id.rl_notice) }

    private val srfNotice by lazy { findViewById<SmartRefreshLayout>(R.id.srf_notice) }

    override fun layoutId(): Int {
        return R.layout.activity_notice
    }

    override fun initView() {
        // start() reaches the status view only through null-safe calls on mLayoutStatusView. This
        // assignment must run first for the loading, empty and error states to appear.
        mLayoutStatusView = msvNotice
        rlNotice.layoutManager = LinearLayoutManager(this)
        rlNotice.adapter = mAdapter
        srfNotice.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                viewModel.getNoticeList(waAcctId, page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh sends no page; the success handler sees isRefreshing, replaces the rows
                // and restarts paging from 1.
                viewModel.getNoticeList(waAcctId)
            }
        })
        mAdapter.setOnItemClickListener { _, _, position ->
            try {
                // The position is range-checked against the current data. An item with an empty
                // androidActivity is ignored; otherwise that value is used as a route and waAcctId
                // is forwarded.
                if (position in 0 until mAdapter.data.size) {
                    mAdapter.data[position].androidActivity.takeIf { it != "" }?.let {
                        TheRouter.build(it).withString("waAcctId", waAcctId).navigation()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("消息通知").setRightTitle("全部删除")
            .setRightOnClickListener {
                // When the list is empty there is nothing to delete, so no confirmation dialog
                // opens.
                if (mAdapter.data.isEmpty()) return@setRightOnClickListener
                openDialogAlert("是否删除全部消息", getString(com.pelletra.baselib.R.string.ok)) {
                    viewModel.delInfo(waAcctId)
                }
            }.builder()
    }

    override fun initData() {
        start()
    }

    override fun observe() {
        viewModel.noticeList.observe(this, object : BaseStateObserver<NoticeList>() {
            override fun getRespSuccess(it: NoticeList) {
                val list = it.list
                // During a pull-to-refresh the old rows are dropped before appending, so a refresh
                // never duplicates items.
                if (srfNotice.isRefreshing) {
                    mAdapter.data.clear()
                    page = 1
                }
                mAdapter.data.addAll(list)
                mAdapter.notifyDataSetChanged()
                // Example: total 25 with 10 rows shown means more data remains, so page goes from
                // 1 to 2 and the next load-more asks for page 2. At 25 of 25, no-more-data is set
                // and page stays.
                if (it.total > mAdapter.data.size) {
                    srfNotice.setNoMoreData(false)
                    page++
                } else {
                    srfNotice.setNoMoreData(true)
                }
                if (mAdapter.data.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                }
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
                if (srfNotice.isRefreshing) {
                    srfNotice.finishRefresh(true)
                }
                if (srfNotice.isLoading) {
                    srfNotice.finishLoadMore(true)
                }
            }

            override fun getRespError() {
                // A failed load-more only ends the footer and keeps the rows already shown; any
                // other failure switches to the error view.
                if (srfNotice.isLoading) {
                    srfNotice.finishLoadMore(false)
                } else {
                    mLayoutStatusView?.showError()
                    if (srfNotice.isRefreshing) {
                        srfNotice.finishRefresh(false)
                    }
                }
            }
        })
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                // After delete-all succeeds, the list is cleared locally rather than refetched.
                // The "notice" post on EventBus lets other subscribers react.
                mLayoutStatusView?.showEmpty()
                mAdapter.data.clear()
                mAdapter.notifyDataSetChanged()
                page = 1
                toast("删除成功")
                EventBus.getDefault().post("notice")
            }
        })
    }

    override fun start() {
        // Shows the full-screen loading state, then requests the list without a page argument.
        mLayoutStatusView?.showLoading()
        viewModel.getNoticeList(waAcctId)
    }


}
