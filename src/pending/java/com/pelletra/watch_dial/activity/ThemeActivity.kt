/*
 * Shows a three-column, paged grid of themes for the category in classShowId and opens the
 * purchase route when one is tapped. TheRouter injects waAcctId, themeName and classShowId;
 * initData triggers the first load through start, and pull-to-refresh and load-more both call
 * DialViewModel.getThemeList. Every response reaches the single observer set up in observe, which
 * reads the SmartRefreshLayout's refreshing and loading state to decide whether to replace or
 * append mData and whether more pages remain. page is the shared cursor, reset on refresh and
 * advanced only after a response that leaves items still unfetched.
 */
package com.pelletra.watch_dial.activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.ThemeAdapter
import com.pelletra.watch_dial.entity.Theme
import com.pelletra.watch_dial.entity.ThemeList
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.therouter.TheRouter
import com.therouter.router.Autowired
import org.koin.androidx.viewmodel.ext.android.viewModel

class ThemeActivity : BaseActivity() {
    /**
     * Empty means no watch is bound, and the item click handler then refuses to open the purchase
     * page.
     */
    @JvmField
    @Autowired
    var waAcctId: String = ""
    @JvmField
    @Autowired
    var themeName: String = ""
    @JvmField
    @Autowired
    var classShowId: String = ""
    /**
     * Filled and cleared only in getRespSuccess, each change followed by notifyDataSetChanged.
     */
    private val mData = ArrayList<Theme>()
    private val mAdapter: ThemeAdapter by lazy {
        ThemeAdapter(mData, R.layout.item_theme)
    }
    /**
     * Page number the next load-more asks for; e.g. a refresh returning 10 of total 25 sets it to
     * 1 and then advances it to 2.
     */
    private var page = 1
    private val viewModel by viewModel<DialViewModel>()

    override fun layoutId() = R.layout.activity_theme

    override fun initData() {
        start()
    }

    override fun initView() {
        mLayoutStatusView = findViewById(R.id.msv_theme)
        findViewById<RecyclerView>(R.id.rl_theme).layoutManager =
            GridLayoutManager(this@ThemeActivity, 3)
        findViewById<RecyclerView>(R.id.rl_theme).adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
                // 未绑定手表时不能进入购买页
                if (waAcctId == "") {
                    toast("请先绑定手表")
                    return@setOnItemClickListener
                }
                // Hands the tapped theme's themeId to the purchase route as themeOrAppId.
                TheRouter.build("theme/buy")
                    .withString("themeOrAppId", mData[position].themeId)
                    .withString("waAcctId", waAcctId)
                    .navigation()
            }
        findViewById<SmartRefreshLayout>(R.id.srf_theme).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Sends no page; getRespSuccess sees isRefreshing, clears mData and resets page,
                // treating the response as the first page.
                viewModel.getThemeList(classShowId)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Asks for the page value left by the last successful response.
                viewModel.getThemeList(classShowId,page)
            }
        })
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(themeName).builder()
    }

    override fun observe() {
        // The no-argument getThemeList gives the stream every request above reports to, so this
        // one observer serves the first load, refresh and load-more alike.
        viewModel.getThemeList().observe(this, object : BaseStateObserver<ThemeList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: ThemeList) {
                val list: List<Theme> = it.list
                // Only a refresh replaces the list; the first load and load-more append.
                if (findViewById<SmartRefreshLayout>(R.id.srf_theme).isRefreshing){
                    mData.clear()
                    page = 1
                }
                mData.addAll(list)
                mAdapter.notifyDataSetChanged()
                // Compares the server total with everything held so far: total 25 with 20 loaded
                // keeps load-more on and advances page, while 25 of 25 turns it off.
                if (it.total > mData.size){
                    findViewById<SmartRefreshLayout>(R.id.srf_theme).setNoMoreData(false)
                    page ++
                }else{
                    findViewById<SmartRefreshLayout>(R.id.srf_theme).setNoMoreData(true)
                }
                // An empty list after the first load or a refresh switches to the empty view.
                if (mData.isEmpty()){
                    mLayoutStatusView?.showEmpty()
                }
            }

            // Ends whichever refresh or load-more animation is running, reporting success.
            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
                if (findViewById<SmartRefreshLayout>(R.id.srf_theme).isRefreshing){
                    findViewById<SmartRefreshLayout>(R.id.srf_theme).finishRefresh(true)
                }
                if (findViewById<SmartRefreshLayout>(R.id.srf_theme).isLoading){
                    findViewById<SmartRefreshLayout>(R.id.srf_theme).finishLoadMore(true)
                }
            }

            // A failed load-more only ends its animation as failed and keeps the items already
            // shown; any other failure switches to the error view and ends a running refresh as
            // failed.
            override fun getRespError() {
                if (findViewById<SmartRefreshLayout>(R.id.srf_theme).isLoading){
                    findViewById<SmartRefreshLayout>(R.id.srf_theme).finishLoadMore(false)
                }else {
                    mLayoutStatusView?.showError()
                    if (findViewById<SmartRefreshLayout>(R.id.srf_theme).isRefreshing){
                        findViewById<SmartRefreshLayout>(R.id.srf_theme).finishRefresh(false)
                    }
                }
            }
        })
    }

    /**
     * Requests without a page argument or the refreshing flag, so on the first call the results go
     * into the still empty mData and page advances from 1.
     */
    override fun start() {
        viewModel.getThemeList(classShowId)
    }
}
