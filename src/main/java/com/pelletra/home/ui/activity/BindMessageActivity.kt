/*
 * Lists the binding requests for one watch from HomeViewModel.getBindMsgList(waAcctId) and lets
 * the user accept or refuse a pending one through a dialog. A child click on a row whose
 * processingResult is 1 stores that row in mPosition and the chosen outcome in operate, then calls
 * handleGuardian. When viewModel.data reports success, that row's processingResult is overwritten
 * with operate and only that item is redrawn. mPosition and operate are shared state between the
 * click handler and the second observer, so the update always goes to whichever row and outcome
 * were set last.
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
import com.pelletra.home.adapter.BindMessageAdapter
import com.pelletra.home.entity.BindMessage
import com.pelletra.home.entity.BindMessageList
import com.pelletra.home.viewmodel.HomeViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

//绑定手表消息
@Route(path = "home/bind/message")
class BindMessageActivity : BaseActivity() {
    /**
     * Row of the last request acted on; it is read back when viewModel.data reports success.
     */
    private var mPosition = 0
    /**
     * Result written into the row once the server confirms: 2 when the dialog is accepted, 3 when
     * refused.
     */
    var operate = 0
    /**
     * The watch whose requests are listed, from the route's "waAcctId" extra.
     */
    @JvmField
    var waAcctId = ""

    internal val viewModel: HomeViewModel by viewModel()
    private var mData = ArrayList<BindMessage>()
    private val mAdapter: BindMessageAdapter by lazy {
        BindMessageAdapter(
            this,
            mData,
            R.layout.item_bind_message
        )
    }
    private val msvBindMessage by lazy<MultipleStatusView> {
        findViewById(R.id.msv_bindMessage)
    }
    private val rlBindMessage by lazy<RecyclerView> {
        findViewById(R.id.rl_bindMessage)
    }

    override fun layoutId(): Int {
        return R.layout.activity_bind_message
    }

    override fun initData() {
        // Delegates to start, so the list request for waAcctId is issued from one method.
        start()
    }

    override fun initView() {
        mLayoutStatusView = msvBindMessage
        rlBindMessage.layoutManager = LinearLayoutManager(this)
        rlBindMessage.adapter = mAdapter

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (mData[position].processingResult == 1) {
                // Saved so the data observer knows which row to update when the reply arrives.
                mPosition = position
                val waAcctId = mData[position].waAcctId
                val username = mData[position].username
                val applyUserId = mData[position].applyUserId
                // Confirming agrees (handleResult 1, the row becomes 2 "已通过"); refusing sends 2
                // and the row becomes 3 "已拒绝".
                openDialogAlert2(text = "是否同意用户${username}\n绑定手表${waAcctId}?",
                    btnText = getString(com.pelletra.baselib.R.string.refuse),
                    callback = {
                        operate = 2
                        viewModel.handleGuardian(waAcctId, applyUserId, 1)
                    },
                    refuseCall = {
                        operate = 3
                        viewModel.handleGuardian(waAcctId, applyUserId, 2)
                    })
            }
        }
    }

    override fun start() {
        // Sends the current value of the waAcctId field, so that field must be set before this
        // runs.
        viewModel.getBindMsgList(waAcctId)
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("手表消息")
            .builder()
    }

    override fun observe() {
        viewModel.bindMessageList.observe(this, object : BaseStateObserver<BindMessageList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespSuccess(it: BindMessageList) {
                mData.clear()
                mData.addAll(it.list)
                mAdapter.notifyDataSetChanged()
                if (mData.isEmpty()) mLayoutStatusView?.showEmpty()
            }

            override fun getRespFailed(msg: String) {
                // Both failure paths show the error state rather than the empty state.
                mLayoutStatusView?.showError()
                toast(msg)
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })
        // The success payload is not read; only mPosition and operate decide which row changes and
        // to what value.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                val size = mData.size
                // Guards against the list having been refilled with fewer rows since the click.
                // For example, with mPosition 4 and 3 rows, nothing is changed.
                if (mPosition in 0 until size) {
                    mData[mPosition].processingResult = operate
                    mAdapter.notifyItemChanged(mPosition)
                }
            }
        })
    }
}
