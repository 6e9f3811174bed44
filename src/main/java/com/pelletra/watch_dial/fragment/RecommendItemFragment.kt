/*
 * Shows a pull-to-refreshable list of themes for one class type, loaded through DialViewModel for
 * the account id stored under "waAcctId" in KVUtil. initView wires the views, the refresh listener
 * and the adapter. lazyLoad shows the loading state and calls start, which shows the empty state
 * when no id is cached and otherwise asks the view model for themes. observe feeds the results
 * into the adapter and switches the status view. onResume reloads only when the stored id has
 * changed, and the lateinit views used everywhere are assigned in initView.
 */
package com.pelletra.watch_dial.fragment

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.common.utils.KVUtil
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.ThemeListAdapter
import com.pelletra.watch_dial.entity.HotTopicsResp
import com.pelletra.watch_dial.entity.ThemeHomeListBean
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

class RecommendItemFragment : BaseFragment() {

    /**
     * Read once when the fragment is created; reFreshData compares it with the stored value to
     * detect an account change.
     */
    private var waAcctId: String? = KVUtil.getString("waAcctId")
    private var themeListAdapter: ThemeListAdapter? = null

    private lateinit var msvRecommendItem: MultipleStatusView
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SmartRefreshLayout

    private val vModel: DialViewModel by viewModel()

    private val classType: Int by lazy {
        // Both missing arguments and a missing key give 0, which is then sent to getClassType as
        // is.
        arguments?.getInt("classType", 0) ?: 0
    }

    override fun getLayoutId(): Int = R.layout.fragment_recom_item

    override fun initView() {
        requireView().run {
            msvRecommendItem = findViewById(R.id.msv_recommend_item)
            recyclerView = findViewById(R.id.recyclerView)
            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        }

        // With no activity attached, the refresh listener, layout manager and adapter are all left
        // unset.
        activity?.let { mActivity ->
            swipeRefreshLayout.apply {
                // Only pull-to-refresh is enabled, and each refresh reloads the whole list through
                // start.
                setEnableLoadMore(false)
                setOnRefreshListener {
                    start()
                }
            }

            recyclerView.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)

            recyclerView.itemAnimator = null

            themeListAdapter = ThemeListAdapter(mActivity, arrayListOf(), 2,false,waAcctId)
            themeListAdapter?.setOnItemClickListener(object : ThemeListAdapter.OnItemClickListener {
                override fun onItemClick(theme: HotTopicsResp) {
                    // Clears a flag on RecommendFragment before opening the purchase route, which
                    // gets the theme id and class type as strings.
                    RecommendFragment.hasShownAd = false

                   TheRouter.build("theme/buy")
                        .withString("themeOrAppId", "${theme.themeId}")
                        .withString("waAcctId", waAcctId)
                        .withString("classType", "${theme.classType}")
                        .navigation()
                }

                override fun onUseClick(theme: HotTopicsResp) {

                }
            })

            recyclerView.adapter = themeListAdapter
        }
    }

    override fun lazyLoad() {

        msvRecommendItem.visibility = View.VISIBLE
        msvRecommendItem.showLoading()

        start()
    }

    override fun onResume() {
        super.onResume()

        this.reFreshData()
    }

    override fun start() {
        if (TextUtils.isEmpty(waAcctId)) {
            msvRecommendItem.visibility = View.VISIBLE
            msvRecommendItem.showEmpty()
        } else {
            // toString is reached only with a non-empty id, so the request never carries a null
            // account.
            vModel.getClassType(waAcctId.toString(), classType)
        }
    }

    override fun observe() {
        vModel.themeByClassData.observe(this, object : BaseStateObserver<ThemeHomeListBean>() {
            override fun getRespSuccess(it: ThemeHomeListBean) {
                // A null list leaves both the adapter and the status view as they were.
                it.list?.let {
                    themeListAdapter?.updateData(it)
                    // Emptiness is judged on the adapter's list after updateData, not on the
                    // response list directly.
                    if (themeListAdapter?.themeList.isNullOrEmpty()) {
                        msvRecommendItem.visibility = View.VISIBLE
                        msvRecommendItem.showEmpty()
                    } else {
                        msvRecommendItem.visibility = View.GONE
                    }
                }
            }

            // Failures only hide the status view, so rows from an earlier load stay visible.
            override fun getRespFailed(msg: String) {
                msvRecommendItem.visibility = View.GONE
            }

            override fun getRespError() {
                msvRecommendItem.visibility = View.GONE
            }

            override fun getRespDataEnd() {
                // Ends the refresh animation started through the listener set in initView.
                swipeRefreshLayout.finishRefresh()
            }
        })
    }

    private fun reFreshData() {
        // For example, cached "A" and stored "B" hides the status view, caches "B" and reloads. A
        // stored empty id caches that empty value and shows the empty state. Equal values do
        // nothing.
        if (waAcctId != KVUtil.getString("waAcctId")) {
            // When the stored id is now empty, the cached id is cleared as well and the empty
            // state is shown.
            if (TextUtils.isEmpty(KVUtil.getString("waAcctId"))) {
                waAcctId = KVUtil.getString("waAcctId")
                msvRecommendItem.visibility = View.VISIBLE

                msvRecommendItem.showEmpty()

            } else {

                msvRecommendItem.visibility = View.GONE

                waAcctId = KVUtil.getString("waAcctId")

                start()
            }
        }
    }

}
