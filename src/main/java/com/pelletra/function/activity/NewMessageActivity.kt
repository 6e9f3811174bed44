/*
 * Shows one watch account's text messages as a list: start asks the view model for the first page
 * of up to PAGE_SIZE grouped messages, and the groupSms observer fills mData, which the adapter
 * was built over. Each new answer replaces the whole list instead of adding to it. The status view
 * shows loading, content, empty or error to match each state of the request.
 */
package com.pelletra.function.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.Sms
import com.pelletra.function.entity.SmsList
import com.pelletra.function.viewmodel.FuncViewModel
import com.therouter.router.Autowired
import com.therouter.router.Route
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The text messages on the watch of [messageName], one row a sender with the latest message. */
@Route(path = "fun/new/message")
class NewMessageActivity : BaseActivity() {

    /**
     * Set before initData runs, because start sends this id to getGroupSmsList.
     */
    @JvmField
    @Autowired
    var waAcctId = ""

    /**
     * Only used to fill in the title string.
     */
    @JvmField
    @Autowired
    var messageName = ""

    private val viewModel: FuncViewModel by viewModel()
    private val mData = ArrayList<Sms>()
    /**
     * The adapter holds mData itself, so the observer changes mData and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private val mAdapter = object : BaseQuickAdapter<Sms, BaseViewHolder>(R.layout.item_new_message, mData) {
        override fun convert(helper: BaseViewHolder, item: Sms) {
            helper.setText(R.id.tv_sender, item.sender)
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_time, CommonUtils.transToString(item.time))
        }
    }

    override fun layoutId(): Int = R.layout.activity_new_message

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.someone_message, messageName)).builder()
    }

    override fun initView() {
        // mLayoutStatusView is set here and the observer reaches it with ?. calls, so a state that
        // arrives while it is null changes nothing.
        mLayoutStatusView = findViewById<MultipleStatusView>(R.id.status_view)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@NewMessageActivity)
            adapter = mAdapter
        }
    }

    override fun initData() {
        start()
    }

    override fun start() {
        // Only page 1 is ever asked for, so at most PAGE_SIZE (100) rows are shown, and no more
        // pages are loaded.
        viewModel.getGroupSmsList(waAcctId, 1, PAGE_SIZE)
    }

    override fun observe() {
        viewModel.groupSms.observe(this, object : BaseStateObserver<SmsList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: SmsList) {
                // Clearing first means a reload replaces the rows instead of adding the same
                // senders again.
                mData.clear()
                mData.addAll(it.list)
                mAdapter.notifyDataSetChanged()
                // An empty list shows the empty state rather than a blank RecyclerView.
                if (mData.isEmpty()) mLayoutStatusView?.showEmpty() else mLayoutStatusView?.showContent()
            }

            // A failure with a message shows that message as a toast and the error state.
            // getRespError below shows only the error state.
            override fun getRespFailed(msg: String) {
                toast(msg)
                mLayoutStatusView?.showError()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })
    }

    private companion object {
        const val PAGE_SIZE = 100
    }
}
