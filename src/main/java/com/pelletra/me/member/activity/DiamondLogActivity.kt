/*
 * Shows a paged list of diamond records with pull-to-refresh and load-more. start shows the
 * loading view and asks MemberViewModel.getConsume for data. A pull-down calls it without a page,
 * and a pull-up passes page. Every response comes back through the consume observer, which fills
 * mData, updates the adapter and decides whether more pages remain. page is shared between the
 * listener and the observer: the observer sets it and the listener reads it.
 */
package com.pelletra.me.member.activity


import com.therouter.router.Route
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.me.R
import com.pelletra.me.entity.Consume
import com.pelletra.me.entity.ConsumeList
import com.pelletra.me.member.adapter.DiamondLogAdapter
import com.pelletra.me.viewmodel.MemberViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "me/diamond/log")
class DiamondLogActivity: BaseActivity(){
    private val viewModel by viewModel<MemberViewModel>()
    /**
     * Backs the adapter and is only changed in place (clear or addAll), never reassigned.
     */
    private var mData: ArrayList<Consume> = arrayListOf()
    /**
     * The next page to ask for on load-more; it only moves forward after a successful response
     * that still leaves records unfetched.
     */
    private var page: Int = 1
    private val mAdapter by lazy {
        DiamondLogAdapter(mData, R.layout.item_diamond_log)
    }
    /**
     * These findViewById lookups are lazy, so they must first run after the layout from layoutId
     * is in place.
     */
    private val msvLog by lazy {
        findViewById<MultipleStatusView>(R.id.msv_log)
    }
    private val rlLog by lazy {
        findViewById<RecyclerView>(R.id.rl_log)
    }
    private val srlLog by lazy {
        findViewById<SmartRefreshLayout>(R.id.srl_log)
    }
    override fun layoutId(): Int = R.layout.activity_diamond_log

    override fun initData() {
        start()
    }

    override fun initView() {
        setMLayoutStatusView(msvLog)
        rlLog.layoutManager = LinearLayoutManager(this)
        rlLog.adapter = mAdapter
        srlLog.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel.getConsume()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                viewModel.getConsume(page)
            }
        })
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
                .setTitle("萌钻记录")
                .builder()
    }

    override fun observe() {
        viewModel.consume.observe(this, object: BaseStateObserver<ConsumeList>(){
            override fun getRespSuccess(it: ConsumeList) {
                val list = it.list
                // Only a pull-down refresh replaces the list; the first load and load-more append
                // to it.
                if(srlLog.isRefreshing){
                    mData.clear()
                    page = 1
                }
                mData.addAll(list)
                mAdapter.notifyDataSetChanged()
                // With total 25 and 10 records per page: 10 loaded gives page 2, then 20 gives
                // page 3, then 25 turns on no-more-data.
                if(it.total > mData.size){
                    srlLog.setNoMoreData(false)
                    page++
                } else {
                    srlLog .setNoMoreData(true)
                }
                if (mData.isEmpty() == true){
                    getMLayoutStatusView()?.showEmpty()
                }
            }

            override fun getRespDataEnd() {
                getMLayoutStatusView()?.showContent()
                if(srlLog.isRefreshing){
                    srlLog.finishRefresh(true)
                }
                if(srlLog.isLoading){
                    srlLog.finishLoadMore(true)
                }
            }

            override fun getRespError() {
                // A failed load-more keeps the records already shown and skips the error view.
                if(srlLog.isLoading){
                    srlLog.finishLoadMore(false)
                    return
                }
                getMLayoutStatusView()?.showError()
                if(srlLog.isRefreshing){
                    srlLog.finishRefresh(false)
                }
            }
        })
    }

    override fun start() {
        getMLayoutStatusView()?.showLoading()
        viewModel.getConsume()
    }
}
