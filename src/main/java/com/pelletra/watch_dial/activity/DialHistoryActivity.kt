/*
 * Shows a paged three-column grid of an account's dial history, lets the user reinstall or delete
 * an entry, and follows an install by polling the watch's current dial. Page loads start from
 * start() or the refresh layout's callbacks, and all of them go to one list observer. The
 * isRefresh and isLoadMore flags tell that observer whether to replace or append items and which
 * status view to show. An install request opens the sync dialog, and on success a main-looper
 * handler polls every 3 seconds until the dial status reports synced or timed out. A delete
 * records the target id in pendingDeleteId so the delete observer knows which item to remove.
 */
package com.pelletra.watch_dial.activity


import com.therouter.router.Route
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.DialHistoryAdapter
import com.pelletra.watch_dial.entity.DialCurrentResp
import com.pelletra.watch_dial.entity.DialHistoryItem
import com.pelletra.watch_dial.entity.DialHistoryListResp
import com.pelletra.watch_dial.utils.GridSpacingItemDecoration
import com.pelletra.watch_dial.utils.SyncLoadingDialog
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import net.lucode.hackware.magicindicator.buildins.UIUtil
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "dial/history")
class DialHistoryActivity : BaseActivity() {
    private val vModel by viewModel<DialViewModel>()
    private val adapter by lazy { DialHistoryAdapter(this) }
    private val progress by lazy {
        LoadView.init(this).setCancelable(false)
    }
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Next page to request: reset to 1 on start or refresh, set to 2 once page 1 arrives, and
     * raised by one after each non-empty load-more. For example, if page 1 loads, pageNum becomes
     * 2, and if page 2 then appends, it becomes 3.
     */
    private var pageNum = 1
    private val pageSize = 20
    /**
     * These two flags tell the shared list observer which kind of request a response answers, and
     * each is cleared when that response is handled.
     */
    private var isRefresh = false
    private var isLoadMore = false
    /**
     * Id of the dial whose delete request is in flight, or null when none is pending.
     */
    private var pendingDeleteId: String? = null
    @JvmField
    var waAcctId = ""
    private var progressShowing = false

    override fun layoutId(): Int = R.layout.activity_dial_history

    override fun initView() {
        mLayoutStatusView = findViewById(R.id.msv_dial_history)
        refreshLayout = findViewById(R.id.srf_dial_history)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRefresh = true
                // A refresh goes back to page 1, and because isLoadMore stays false the observer
                // replaces the adapter contents.
                pageNum = 1
                vModel.getDialHistoryList(waAcctId, pageNum, pageSize)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                // pageNum is not advanced here but only after a successful non-empty response, so
                // a failed load-more asks for the same page again.
                vModel.getDialHistoryList(waAcctId, pageNum, pageSize)
            }
        })
        findViewById<RecyclerView>(R.id.rv_dial_history).run {
            layoutManager = GridLayoutManager(this@DialHistoryActivity, 3)
            addItemDecoration(GridSpacingItemDecoration(3, UIUtil.dip2px(this@DialHistoryActivity, 10.0), false))
            adapter = this@DialHistoryActivity.adapter
        }
        adapter.onInstallClick = { requestInstall(it) }
        adapter.onDeleteClick = { confirmDelete(it) }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.dial_history_title)).builder()
    }

    override fun initData() {
        start()
    }

    /**
     * Used for the first load and for retry: shows the loading view, turns off pull gestures until
     * content arrives, and clears any earlier no-more-data mark.
     */
    override fun start() {
        showLoadingState()
        pageNum = 1
        isLoadMore = false
        refreshLayout.setNoMoreData(false)
        vModel.getDialHistoryList(waAcctId, pageNum, pageSize)
    }

    override fun observe() {
        vModel.dialHistoryList.observe(this, object : BaseStateObserver<DialHistoryListResp>() {
            override fun getRespSuccess(it: DialHistoryListResp) {
                // A null list from the server is handled as an empty page.
                val list = it.list ?: emptyList()
                if (isLoadMore) {
                    isLoadMore = false
                    if (list.isEmpty()) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        adapter.appendData(list)
                        pageNum++
                        if (it.pageNum >= it.pages) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                    }
                } else {
                    if (isRefresh) {
                        isRefresh = false
                        refreshLayout.finishRefresh()
                    }
                    // The no-more mark is cleared first and set again below only when the first
                    // page is also the last.
                    refreshLayout.setNoMoreData(false)
                    if (list.isEmpty()) {
                        adapter.setData(emptyList())
                        showEmptyState()
                        bindEmptyAction()
                    } else {
                        adapter.setData(list)
                        // Page 1 is now shown, so the next load-more asks for page 2.
                        pageNum = 2
                        showContentState()
                        if (it.pageNum >= it.pages) {
                            refreshLayout.setNoMoreData(true)
                        }
                    }
                }
            }

            override fun getRespFailed(msg: String) {
                if (isLoadMore) {
                    isLoadMore = false
                    // A failed load-more keeps the items already shown and leaves pageNum
                    // unchanged.
                    refreshLayout.finishLoadMore(false)
                } else {
                    if (isRefresh) {
                        isRefresh = false
                        refreshLayout.finishRefresh(false)
                    }
                    // The full error view with retry appears only when nothing is on screen;
                    // otherwise a toast keeps the loaded list visible.
                    if (adapter.items.isEmpty()) {
                        showErrorState()
                        bindRetryAction()
                    } else {
                        toast(msg)
                    }
                }
            }

            override fun getRespError() {
                getRespFailed(getString(R.string.dial_history_network_error))
            }
        })
        vModel.dialHistoryInstall.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                // The sync dialog opened in requestInstall stays up while polling runs.
                startPolling()
            }

            override fun getRespFailed(msg: String) {
                syncDialog.dismiss()
                // An empty server message is replaced with the default install-failed text.
                toast(dispatchInstallErrorMsg(msg))
            }

            override fun getRespError() {
                getRespFailed(getString(R.string.dial_history_install_failed))
            }
        })
        vModel.dialCurrent.observe(this, object : BaseStateObserver<DialCurrentResp>() {
            override fun getRespSuccess(it: DialCurrentResp) {
                // 1: transferring, 3: synced, 4: timed out; anything else keeps polling
                when (it.status) {
                    1 -> {
                        // Shows the syncing toast only once per polling session; startPolling
                        // resets this flag.
                        if (!transferringToasted) {
                            transferringToasted = true
                            toast(getString(R.string.dial_history_syncing))
                        }
                        // Polling continues until status 3 or 4 arrives or stopPolling runs.
                        scheduleNextPoll()
                    }
                    3 -> {
                        stopPolling()
                        syncDialog.dismiss()
                        toast(getString(R.string.dial_history_sync_success))
                    }
                    4 -> {
                        stopPolling()
                        syncDialog.dismiss()
                        toast(getString(R.string.dial_history_sync_timeout))
                    }
                    else -> scheduleNextPoll()
                }
            }

            override fun getRespFailed(msg: String) {
                // A failed poll does not end polling; it only toasts when the message is non-empty
                // and then schedules the next attempt.
                if (msg.isNotEmpty()) toast(msg)
                scheduleNextPoll()
            }

            override fun getRespError() {
                scheduleNextPoll()
            }
        })
        vModel.dialHistoryDelete.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                hideProgress()
                toast(getString(R.string.dial_history_delete_success))
                // The id is read and cleared before the item is removed, so a later response
                // cannot reuse it.
                val target = pendingDeleteId
                pendingDeleteId = null
                if (target != null) {
                    adapter.removeItem(target)
                    // Deleting the last item switches the screen to the empty state.
                    if (adapter.items.isEmpty()) {
                        showEmptyState()
                        bindEmptyAction()
                    }
                }
            }

            override fun getRespFailed(msg: String) {
                hideProgress()
                toast(getString(R.string.dial_history_delete_failed))
                // On failure the list is left as it was and only the pending id is dropped.
                pendingDeleteId = null
            }

            override fun getRespError() {
                getRespFailed(getString(R.string.dial_history_network_error))
            }
        })
    }

    private fun requestInstall(item: DialHistoryItem) {
        // The dialog opens before the request; the failure path dismisses it, and startPolling
        // keeps it open on success.
        syncDialog.show()
        vModel.installDialHistory(item.dialId, waAcctId)
    }

    private fun startPolling() {
        // polling must be true before scheduleNextPoll, which posts nothing otherwise.
        polling = true
        transferringToasted = false
        syncDialog.show()
        scheduleNextPoll()
    }

    private fun scheduleNextPoll() {
        if (polling) {
            // Each poll response posts the next request after 3000 ms, so requests are chained
            // rather than run on a fixed repeating timer.
            pollHandler.postDelayed(pollRunnable, 3000L)
        }
    }

    private fun stopPolling() {
        polling = false
        // Removes a poll still waiting to run; a response already on its way finds polling false
        // and does not reschedule.
        pollHandler.removeCallbacks(pollRunnable)
    }

    private fun confirmDelete(item: DialHistoryItem) {
        openCommonNewAlert(
            getString(R.string.dial_history_prompt_title),
            SpannableString(getString(R.string.dial_history_delete_confirm)),
            getString(com.pelletra.baselib.R.string.ok),
            0
        ) {
            // The id is stored before the request so the delete observer can remove the matching
            // item.
            pendingDeleteId = item.dialId
            showProgress(getString(R.string.dial_history_deleting))
            vModel.deleteDialHistory(item.dialId)
        }
    }

    private fun showProgress(text: String) {
        // If the progress view is already running it is stopped first, so it restarts with the new
        // message.
        if (progressShowing) {
            progress.stopPregress()
        }
        progress.setMessage(text).startPregress()
        progressShowing = true
    }

    private fun hideProgress() {
        if (progressShowing) {
            progress.stopPregress()
            progressShowing = false
        }
    }

    private fun dispatchInstallErrorMsg(fallback: String): String {
        return fallback.ifEmpty { getString(R.string.dial_history_install_failed) }
    }

    private fun showLoadingState() {
        // While loading, refresh and load-more are turned off so they cannot start a second
        // request at the same time.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showLoading()
    }

    private fun showContentState() {
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        mLayoutStatusView?.showContent()
    }

    private fun showEmptyState() {
        // The empty state ends any running refresh or load-more animation and turns off both
        // gestures; the user leaves with the empty-state button.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        refreshLayout.setNoMoreData(false)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    private fun showErrorState() {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showError()
    }

    private fun bindEmptyAction() {
        mLayoutStatusView?.findViewById<TextView>(R.id.btn_dial_history_empty_go)?.setOnClickListenerWithThrottle {
            // The empty-state button closes this screen.
            finish()
        }
    }

    private fun bindRetryAction() {
        mLayoutStatusView?.findViewById<TextView>(R.id.btn_dial_history_retry)?.setOnClickListenerWithThrottle {
            // Retry runs the full start() sequence again from page 1.
            start()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is blocked while an install is being polled, and a syncing toast tells the user
        // why.
        if (polling) {
            toast(getString(R.string.dial_history_syncing))
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Stopping polling here keeps the handler from calling the view model after the screen is
        // gone; both dialogs are also closed.
        stopPolling()
        syncDialog.dismiss()
        hideProgress()
        super.onDestroy()
    }

    private var polling = false
    private var transferringToasted = false
    /**
     * Handler on the main looper, so the poll runnable and the LiveData observers run on the same
     * thread and share these flags without locking.
     */
    private val pollHandler = Handler(Looper.getMainLooper())
    private val syncDialog by lazy { SyncLoadingDialog(this) }
    /**
     * A single runnable instance, so removeCallbacks in stopPolling can find and remove the
     * pending post.
     */
    private val pollRunnable = Runnable {
        vModel.getDialCurrent(waAcctId)
    }
}
