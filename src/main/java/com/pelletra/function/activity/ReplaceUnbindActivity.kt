/*
 * Displays the list of entries returned for the account in waAcctId and lets the user pick one to
 * transfer from after two confirmation dialogs. start() requests the list through FuncViewModel,
 * both on first load and on pull-to-refresh. The unbind observer copies results into mData, which
 * the adapter reads directly, and drives the status view and refresh indicator. The data observer
 * only reports a successful transfer with a toast.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.adapter.ReplacementAdapter
import com.pelletra.function.entity.Unbind
import com.pelletra.function.entity.UnbindList
import com.pelletra.function.viewmodel.FuncViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/replacement/unbind")
class ReplaceUnbindActivity : BaseActivity() {

    @JvmField
    var waAcctId: String = ""

    /**
     * The adapter holds this same list, so results are copied into it in place rather than
     * replacing the reference.
     */
    private var mData: ArrayList<Unbind> = arrayListOf()

    private val mAdapter by lazy {
        ReplacementAdapter(
            this,
            mData,
            R.layout.item_replacement
        )
    }

    private val viewModel by viewModel<FuncViewModel>()

    private val msvReplaceUnbind by lazy { findViewById<MultipleStatusView>(R.id.msv_replace_unbind) }

    private val rlReplaceUnbind by lazy { findViewById<RecyclerView>(R.id.rl_replace_unbind) }

    private val srlReplaceUnbind by lazy { findViewById<SmartRefreshLayout>(R.id.srl_replace_unbind) }

    override fun layoutId(): Int {
        return R.layout.activity_replace_unbind
    }

    override fun initData() {
        start()
    }

    override fun initView() {
        // The observers call mLayoutStatusView?.showLoading() and similar, so it must be set here
        // or those calls do nothing.
        mLayoutStatusView = msvReplaceUnbind

        rlReplaceUnbind.setLayoutManager(LinearLayoutManager(this))
        rlReplaceUnbind.setAdapter(mAdapter)

        srlReplaceUnbind.setEnableLoadMore(false)

        srlReplaceUnbind.setOnRefreshListener {
            start()
        }
        // i indexes mData. The tapped entry's account is passed as the second argument to
        // transfer, and this screen's waAcctId as the first.
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            val uid = mData[i].waAcctId
            openTransferAlert(uid, mData[i].imei, waAcctId) {
                // The transfer wipes the new watch, so ask for a second confirmation
                openCommonAlert(
                    "温馨提示",
                    "您的这次操作会将新手表的全部信息抹除,请您再次确认",
                    "确认",
                    0
                ) {
                    viewModel.transfer(waAcctId, uid, 2)
                }

            }
        }
    }


    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("换机助手")
            .builder()
    }

    override fun observe() {
        viewModel.unbind.observe(
            this,
            object : BaseStateObserver<UnbindList>() {
                override fun getRespDataStart() {
                    // An error disables pull-to-refresh, so each new request turns it back on.
                    srlReplaceUnbind.setEnableRefresh(true)
                    mLayoutStatusView?.showLoading()
                }

                override fun getRespSuccess(it: UnbindList) {
                    // An empty result shows the empty state but leaves any earlier items in mData.
                    if (it.list.isNotEmpty()) {
                        mData.clear()
                        mData.addAll(it.list)
                        mAdapter.notifyDataSetChanged()

                    } else {
                        mLayoutStatusView?.showEmpty()
                    }
                }

                override fun getRespDataEnd() {
                    mLayoutStatusView?.showContent()
                    // Only finish the refresh animation when a pull started this load, not on the
                    // initial load.
                    if (srlReplaceUnbind.isRefreshing) {
                        srlReplaceUnbind.finishRefresh(true)
                    }
                }

                override fun getRespError() {
                    mLayoutStatusView?.showError()
                    // Refresh stays off until start() runs again and triggers getRespDataStart.
                    srlReplaceUnbind.setEnableRefresh(false)
                }
            })

        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                toast("操作成功")
            }
        })
    }

    /**
     * Runs from both initData and the refresh listener.
     */
    override fun start() {
        viewModel.getUnbindList(waAcctId)
    }


}
