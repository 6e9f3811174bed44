/*
 * Shows the watches returned by ContactsViewModel.getBindList in a vertical list. Tapping a watch
 * opens the "home/bind/qrcode" route with its waAcctId, username and avatar. initData sends the
 * request, and observe turns the watchList states into loading, content, empty or a toast. mData
 * is the one list shared by the adapter and the click handler, so a clicked position indexes the
 * same rows the list shows.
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
import com.pelletra.home.adapter.BindWatchListAdapter
import com.pelletra.home.entity.BindWatchList
import com.pelletra.home.entity.Watch
import com.pelletra.home.viewmodel.ContactsViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "home/bind/list")
class BindListActivity : BaseActivity() {
    private val viewModel: ContactsViewModel by viewModel()
    /**
     * Handed to the adapter by reference and cleared and refilled in place rather than replaced,
     * so the adapter always reads the current rows.
     */
    private var mData = ArrayList<Watch>()
    private val mAdapter: BindWatchListAdapter by lazy {
        BindWatchListAdapter(this, mData, R.layout.item_bind_watch)
    }
    private val msvSrlBindList by lazy<MultipleStatusView> {
        findViewById(R.id.msv_srl_bindList)
    }
    private val rlBindList by lazy<RecyclerView> {
        findViewById(R.id.rl_bindList)
    }

    override fun layoutId(): Int {
        return R.layout.activity_bind_list
    }

    override fun initData() {
       viewModel.getBindList()
    }

    override fun initView() {
        // Sets the base class's status view, so the observer callbacks below can switch it between
        // loading, content and empty.
        mLayoutStatusView = msvSrlBindList
        rlBindList.layoutManager = LinearLayoutManager(this)
        rlBindList.adapter = mAdapter
        // position indexes mData directly, which holds only because the adapter was built on this
        // same list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val watch = mData[position]
            TheRouter.build("home/bind/qrcode")
                .withString("waAcctId", watch.waAcctId)
                .withString("name", watch.username)
                .withString("avatar", watch.avatar)
                .navigation()
        }
    }

    override fun start() {

    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(com.pelletra.baselib.R.string.add_guardian))
            .builder()
    }

    override fun observe() {
        viewModel.watchList.observe(this, object : BaseStateObserver<BindWatchList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespSuccess(it: BindWatchList) {
                mData.clear()
                mData.addAll(it.list)
                mAdapter.notifyDataSetChanged()
                // The empty state is shown after the refill and notify; a non-empty result leaves
                // the view as last set.
                if (mData.isEmpty()) mLayoutStatusView?.showEmpty()
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
            }

            // An error shows the empty state, while a failure with a message only shows a toast
            // and leaves the status view as it was.
            override fun getRespError() {
                mLayoutStatusView?.showEmpty()
            }
        })
    }
}
