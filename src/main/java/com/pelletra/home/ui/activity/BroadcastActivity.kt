/*
 * Loads a list of Broad entries through HomeViewModel and shows them in a RecyclerView, with a
 * MultipleStatusView switching between loading, content and empty states. start() asks the view
 * model for the list. It runs from initData, whenever viewModel.data reports success, and again in
 * onRestart, so the list is fetched again each time the screen comes back from being stopped.
 * Results arrive through the broadList observer, which refills mData in place. Tapping a row
 * routes to home/notice with that entry's waAcctId.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.Broad
import com.pelletra.baselib.entity.BroadList
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R
import com.pelletra.home.adapter.BroadCastAdapter
import com.pelletra.home.viewmodel.HomeViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "home/broadcast")
class BroadcastActivity : BaseActivity() {

    private val viewModel by viewModel<HomeViewModel>()

    /**
     * The adapter is built over this same list, so it must be cleared and refilled, never
     * reassigned, or the adapter keeps showing the old rows.
     */
    private var mData: ArrayList<Broad> = arrayListOf()

    private val mAdapter: BroadCastAdapter by lazy { BroadCastAdapter(mData, R.layout.item_broadcast) }

    private val msvBroadcast by lazy { findViewById<MultipleStatusView>(R.id.msv_broadcast) }

    private val rlBroadcast by lazy { findViewById<RecyclerView>(R.id.rl_broadcast) }


    override fun layoutId(): Int = R.layout.activity_broadcast

    override fun initData() {
        start()
    }

    override fun initView() {
        mLayoutStatusView = msvBroadcast

        rlBroadcast.layoutManager = LinearLayoutManager(this)

        rlBroadcast.adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, view, i ->
            val broad = mData[i]
            TheRouter.build("home/notice")
                    .withString("waAcctId", broad.waAcctId)
                    .navigation()
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
                .setTitle("手表通知")
                .builder()
    }

    override fun observe() {
        // A successful result on the separate data stream only triggers a fresh fetch of the
        // broadcast list.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {}

            override fun getRespDataEnd() {}

            override fun getRespSuccess(it: Any) {
                start()
            }
        })
        viewModel.broadList.observe(this, object : BaseStateObserver<BroadList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespSuccess(it: BroadList) {
                mData.clear()
                mData.addAll(it.list)
                mAdapter.notifyDataSetChanged()
                // An empty result replaces the list area with the empty view.
                if (mData.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                }
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
            }

        })
    }

    override fun start() {
        viewModel.getBroadcast()
    }

    override fun onRestart() {
        // onRestart runs when the activity returns after being stopped, such as after coming back
        // from the notice screen.
        super.onRestart()
        start()
    }
}
