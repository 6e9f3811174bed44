/*
 * Lists the old devices for the account in waAcctId and lets the user transfer one of them onto
 * that account. initData and a pull-to-refresh both go through start to viewModel.getOldList. The
 * unbind observer fills mData, which the adapter displays. Load-more is turned off, so each
 * request replaces the whole list. Tapping an item's child view leads to viewModel.transfer, and
 * viewModel.data reports the result with a toast. The title bar's right button opens the
 * "fun/replacement/unbind" route with the same waAcctId.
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
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/replacement")
class ReplacementActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_replacement
    }

    private val msvReplacement by lazy { findViewById<MultipleStatusView>(R.id.msv_replacement) }
    private val rlReplacement by lazy { findViewById<RecyclerView>(R.id.rl_replacement) }
    private val srlReplacement by lazy { findViewById<SmartRefreshLayout>(R.id.srl_replacement) }

    @JvmField
    var waAcctId = ""

    /**
     * Changed in place with clear and addAll rather than reassigned, because mAdapter was built
     * with this list instance.
     */
    private var mData = ArrayList<Unbind>()
    private val mAdapter by lazy {
        ReplacementAdapter(this, mData, R.layout.item_replacement)
    }

    private val viewModel by viewModel<FuncViewModel>()

    override fun initView() {
        mLayoutStatusView = msvReplacement
        rlReplacement.layoutManager = LinearLayoutManager(this)
        rlReplacement.adapter = mAdapter
        srlReplacement.setEnableLoadMore(false)
        srlReplacement.setOnRefreshListener {
            start()
        }
        // The tapped row's waAcctId is the source and the activity's waAcctId is the target.
        // transfer is called only after the user accepts both the transfer alert and the warning
        // that the new watch will be erased.
        mAdapter.setOnItemChildClickListener { _, _, i ->
            val uid = mData[i].waAcctId
            openTransferAlert(uid, mData[i].imei, waAcctId) {
                openCommonAlert("温馨提示", "您的这次操作会将新手表的全部信息抹除,请您再次确认", "确认", 0) {
                    viewModel.transfer(waAcctId, uid)
                }
            }

        }

    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("换机助手")
            .setRightTitle("解绑列表")
            .setRightOnClickListener {
                TheRouter.build("fun/replacement/unbind").withString("waAcctId", waAcctId).navigation()
            }
            .builder()
    }

    override fun observe() {
        viewModel.unbind.observe(this, object : BaseStateObserver<UnbindList>() {
            // Turns pull-to-refresh back on, because getRespError turns it off.
            override fun getRespDataStart() {
                srlReplacement.setEnableRefresh(true)
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: UnbindList) {
                // A null or empty list shows the empty state and leaves the rows already in mData
                // as they were.
                if (!it.list.isNullOrEmpty()) {
                    mData.clear()
                    mData.addAll(it.list)
                    mAdapter.notifyDataSetChanged()
                } else {
                    mLayoutStatusView?.showEmpty()
                }
            }


            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
                // Only a pull-to-refresh puts the layout into the refreshing state, so the first
                // load from initData skips finishRefresh.
                if (srlReplacement.isRefreshing) {
                    srlReplacement.finishRefresh(true)
                }
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
                srlReplacement.setEnableRefresh(false)
            }
        })

        // viewModel.data carries the result of transfer, and only success is handled.
        viewModel.data.observe(this, object :BaseStateObserver<Any>(){
            override fun getRespSuccess(it: Any) {
                toast("操作成功")
            }
        })
    }

    override fun initData() {
        start()
    }

    override fun start() {
        viewModel.getOldList(waAcctId)
    }
}
