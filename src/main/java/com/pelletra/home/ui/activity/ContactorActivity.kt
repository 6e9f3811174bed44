/*
 * Shows the contacts for the account in waAcctId, using ContactsViewModel to load them into a
 * RecyclerView inside a SmartRefreshLayout, and routes to add, modify and batch-import screens.
 * The list is fetched in initData, on pull-to-refresh, in start, in onNewIntent, and when the add
 * or modify screen returns result code 1111 for request code 1110. Each fetch reports through the
 * list observer, which drives the status view and the refresh control. mDatas is refilled in place
 * because the adapter holds that same list.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R
import com.pelletra.home.adapter.ContactorListAdapter
import com.pelletra.home.entity.Contacts
import com.pelletra.home.entity.ContactsList
import com.pelletra.home.viewmodel.ContactsViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "home/contactor")
class ContactorActivity : BaseActivity() {

    private val viewModel by viewModel<ContactsViewModel>()

    /**
     * Shared with the adapter, so it is cleared and refilled rather than replaced.
     */
    private var mDatas: ArrayList<Contacts> = arrayListOf()

    private val mAdapter: ContactorListAdapter by lazy { ContactorListAdapter(this, mDatas, R.layout.item_contactor) }

    private val msvSrlConstact by lazy { findViewById<MultipleStatusView>(R.id.msv_srl_constact) }

    private val srlConstact by lazy { findViewById<SmartRefreshLayout>(R.id.srl_constact) }

    private val rlContactorList by lazy { findViewById<RecyclerView>(R.id.rl_contactorList) }

    private val btnBatchAdd by lazy { findViewById<Button>(R.id.btn_batchAdd) }

    @JvmField
    var waAcctId = ""


    override fun layoutId(): Int = R.layout.activity_contactor

    override fun initData() {
        viewModel.getOss_2()
        viewModel.getContactList(waAcctId)
    }

    override fun initView() {
        mLayoutStatusView = msvSrlConstact

        rlContactorList.layoutManager = LinearLayoutManager(this)
        rlContactorList.adapter = mAdapter

        // Only pull-down refresh is used, so each fetch returns the whole list and there is no
        // paging.
        srlConstact.setEnableLoadMore(false)
        srlConstact.setOnRefreshListener { refreshLayout -> viewModel.getContactList(waAcctId) }

        // Modify mode sends the tapped contact serialized to JSON with fastjson and uses request
        // code 1110, so a result of 1111 reloads the list.
        mAdapter.setOnItemClickListener { _, _, i ->

            TheRouter.build("home/add/contactor")
                    .withString("waAcctId", waAcctId)
                    .withString("status", "modify")
                    .withString("json", JSON.toJSONString(mDatas[i]))
                    .navigation(this@ContactorActivity, 1110)
        }

        // No request code is given here, so returning from the import screen does not go through
        // the 1110 reload in onActivityResult.
        btnBatchAdd.setOnClickListener(View.OnClickListener { view ->
            TheRouter.build("home/import/contactor")
                    .withString("waAcctId", waAcctId)
                    .navigation()
        })
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
                .setTitle(getString(R.string.contactor))
                .setRightIcon(ContextCompat.getDrawable(this, com.pelletra.baselib.R.mipmap.ic_add))
                .setRightOnClickListener {
                    // Add mode uses the same request code 1110 as modify but sends no contact
                    // JSON.
                    TheRouter.build("home/add/contactor")
                            .withString("waAcctId", waAcctId)
                            .withString("status", "add")
                            .navigation(this@ContactorActivity, 1110)
                }
                .builder()
    }

    override fun observe() {
        viewModel.list.observe(this, object : BaseStateObserver<ContactsList>() {
            override fun getRespDataStart() {
                // Turns pull-to-refresh back on, since getRespError turns it off.
                srlConstact.setEnableRefresh(true)
                mLayoutStatusView?.showLoading()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
                // finishRefresh is called only when the refresh came from a pull gesture, not from
                // the other fetch paths.
                if (srlConstact.isRefreshing) srlConstact.finishRefresh(true)
            }

            override fun getRespSuccess(it: ContactsList) {
                mDatas.clear()
                mDatas.addAll(it.list)
                mAdapter.notifyDataSetChanged()
                // The empty check uses the response list, which at this point holds the same items
                // as mDatas.
                if (it.list.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                }

            }

            // On error the error view is shown and pull-to-refresh is turned off. It stays off
            // until a fetch started from another path turns it back on in getRespDataStart.
            override fun getRespError() {
                mLayoutStatusView?.showError()
                srlConstact.setEnableRefresh(false)
            }
        })
    }

    override fun start() {
        viewModel.getContactList(waAcctId)
    }

    /**
     * Android calls this when an intent is delivered to the running instance instead of creating a
     * new one, and the list is fetched again then.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        viewModel.getContactList(waAcctId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the list when the add/modify screen reports a change
        if (requestCode == 1110 && resultCode == 1111) {
            viewModel.getContactList(waAcctId)
        }
    }


}
