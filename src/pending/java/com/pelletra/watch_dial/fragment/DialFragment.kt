/*
 * Shows a dial theme screen with two grids filled from DialViewModel: a four-column grid of theme
 * categories and a three-column, paged grid of themes. A successful category index load picks the
 * first category and requests its theme list, so a pull-to-refresh reloads both, in that order.
 * Load-more asks only for the next page of that current category, and it shares the page counter
 * and classShowId with the list observer. Tapping a category opens "theme/details". Tapping a
 * theme opens "theme/buy" only when a waAcctId is stored.
 */
package com.pelletra.watch_dial.fragment

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.TitleBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.ThemeAdapter
import com.pelletra.watch_dial.adapter.ThemeIndexAdapter
import com.pelletra.watch_dial.entity.Theme
import com.pelletra.watch_dial.entity.ThemeActivityList
import com.pelletra.watch_dial.entity.ThemeActivitys
import com.pelletra.watch_dial.entity.ThemeList
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

class DialFragment : BaseFragment() {

    private val viewModel: DialViewModel by viewModel()

    private var mData: ArrayList<ThemeActivitys> = arrayListOf()

    private var mList: ArrayList<Theme> = arrayListOf()

    private val mAdapter: ThemeIndexAdapter by lazy { ThemeIndexAdapter(mData, R.layout.item_theme_index) }

    private val mListAdapter: ThemeAdapter by lazy { ThemeAdapter(mList, R.layout.item_theme) }

    /**
     * Read once when the fragment is built, and read again in onHiddenChanged whenever the
     * fragment is shown. This picks up a watch account stored while the fragment was hidden.
     */
    private var waAcctId: String = KVUtil.getString("waAcctId")

    /**
     * Set from the first category on each index success. Load-more always pages this category,
     * because tapping a category navigates away rather than changing it.
     */
    private var classShowId = ""

    /**
     * Next page number for load-more. The list observer resets it to 1 on a refresh and advances
     * it after each success that leaves items still unloaded.
     */
    private var page: Int = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_dial
    }

    override fun initView() {
        view!!.findViewById<TitleBar>(R.id.bar).setText("晨星主题")
        mLayoutStatusView = view!!.findViewById<MultipleStatusView>(R.id.msv_dial)
        view!!.findViewById<RecyclerView>(R.id.rl_theme_index).layoutManager = GridLayoutManager(activity, 4)
        view!!.findViewById<RecyclerView>(R.id.rl_theme_index).adapter = mAdapter
        view!!.findViewById<RecyclerView>(R.id.rl_theme_list).layoutManager =
            GridLayoutManager(activity, 3)
        view!!.findViewById<RecyclerView>(R.id.rl_theme_list).adapter = mListAdapter
        view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

                // Only the index is requested here. The theme list reload is chained from the
                // index observer, and the spinner is finished by the list observer or by the empty
                // or failed index branches.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    viewModel.getThemeIndex()
                }

                // Uses the page value advanced by the last list success.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    viewModel.getThemeList(classShowId, page)
                }

            })
        mAdapter.setOnItemClickListener { _, _, position ->
            val themeName = mData[position].themeName
            // This local shadows the field, so the tapped category's id goes only to the details
            // route and the current list category stays the same.
            val classShowId = mData[position].classShowId
            TheRouter.build("theme/details")
                .withString("themeName", themeName)
                .withString("classShowId", classShowId)
                .withString("waAcctId", waAcctId)
                .navigation()
        }
        mListAdapter.setOnItemClickListener { _, _, position ->
            if (waAcctId == "") {
                ToastUtil.showMsg("请先绑定手表")
                return@setOnItemClickListener
            }
            TheRouter.build("theme/buy")
                .withString("themeOrAppId", mList[position].themeId)
                .withString("waAcctId", waAcctId)
                .navigation()
        }
    }

    /**
     * Both lazyLoad and start only fetch the category index, and everything else follows from its
     * observer.
     */
    override fun lazyLoad() {
        start()
    }

    override fun start() {
        viewModel.getThemeIndex()
    }

    override fun observe() {
        viewModel.data.observe(this, object : BaseStateObserver<ThemeActivityList>() {

            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: ThemeActivityList) {
                mData.clear()
                mData.addAll(it.themeShows)
                mAdapter.notifyDataSetChanged()
                // With no categories there is no list request whose callbacks would end the
                // refresh. The themes grid is emptied and the refresh is finished here instead.
                if (mData.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                    mList.clear()
                    mListAdapter.notifyDataSetChanged()
                    if (view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).isRefreshing) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).finishRefresh(true)
                    }
                } else {
                    // The first category becomes current: its name labels the themes grid and its
                    // id drives the list request.
                    view!!.findViewById<TextView>(R.id.tv_themeName_text).text =
                        mData[0].themeName
                    classShowId = mData[0].classShowId
                    viewModel.getThemeList(classShowId)
                }
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespFailed(msg: String) {
                super.getRespFailed(msg)
                // A failed index load never reaches the list request, so the refresh spinner must
                // be stopped here.
                if (view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).isRefreshing) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).finishRefresh(false)
                }
            }

            override fun getRespError() {
                if (view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).isRefreshing) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).finishRefresh(false)
                }
            }
        })
        viewModel.themeList.observe(this, object : BaseStateObserver<ThemeList>() {

            override fun getRespSuccess(it: ThemeList) {
                val list = it.list
                // During a pull-to-refresh this response is a first page, so old items are dropped
                // and page is reset before the new page is counted.
                if (view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).isRefreshing) {
                    mList.clear()
                    page = 1
                }
                mList.addAll(list)
                mListAdapter.notifyDataSetChanged()
                // Example: with total 25 and pages of 10, the first page leaves size 10 < 25, so
                // more data stays on and page goes from 1 to 2. After the third page the size is
                // 25, so load-more is switched off.
                if (it.total > mList.size)  {
                    view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).setNoMoreData(false)
                    page++
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).setNoMoreData(true)
                }
            }

            // Whichever gesture is running is marked successful here. Failures are marked in
            // getRespError instead.
            override fun getRespDataEnd() {
                if (view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).isRefreshing) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).finishRefresh(true)
                }
                if (view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).isLoading) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).finishLoadMore(true)
                }
            }

            override fun getRespError() {
                if (view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).isLoading) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).finishLoadMore(false)
                }
                if (view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).isRefreshing) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.srf_dial).finishRefresh(false)
                }
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // The account id is re-read only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            waAcctId = KVUtil.getString("waAcctId")
        }
    }
}
