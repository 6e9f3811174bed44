/*
 * Shows a report screen for the chat partner whose id arrives as the toId intent extra. initData
 * asks ChatViewModel for that partner's report status, and observe shows the loading view until
 * the response ends. If the status is 1, observe also reveals the accept layout. Tapping one of
 * the three reason rows records its number and label, then routes to chat/report/details with
 * toId, reason and reasonTex.
 */
package com.pelletra.wechat.ui.activity


import com.therouter.router.Route
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.wechat.R
import com.pelletra.wechat.entity.ReportStatus
import com.pelletra.wechat.viewmodel.ChatViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "chat/report")
class ReportActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Assigned each time layoutId runs, so it refers to the latest ReportActivity instance and
         * can be read through the companion without holding one.
         */
        lateinit var mActivity: Activity
    }

    private val viewModel: ChatViewModel by viewModel()
    private val toId by lazy { intent.getStringExtra("toId") }
    /**
     * Starts at 1; onClick overwrites it with 1, 2 or 3 before each navigation.
     */
    private var reason = 1
    private var reasonTex = ""

    private val msvReport by lazy { findViewById<MultipleStatusView>(R.id.msv_report) }
    private val tvReport1 by lazy { findViewById<TextView>(R.id.tv_report1) }
    private val tvReport2 by lazy { findViewById<TextView>(R.id.tv_report2) }
    private val tvReport3 by lazy { findViewById<TextView>(R.id.tv_report3) }
    private val layoutAccept by lazy { findViewById<View>(R.id.layout_accept) }


    override fun layoutId(): Int {
        mActivity = this
        return R.layout.activity_report
    }

    override fun initData() {
        // When the toId extra is missing, no request is made and the status observer never fires.
        toId?.let { viewModel.getReport(it) }
    }

    override fun initView() {
        mLayoutStatusView = msvReport
        tvReport1.setOnClickListener(this)
        tvReport2.setOnClickListener(this)
        tvReport3.setOnClickListener(this)
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.report))
            .builder()
    }

    override fun start() {}

    override fun observe() {
        viewModel.report.observe(this, object : BaseStateObserver<ReportStatus>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: ReportStatus) {
                // Any other status leaves the accept layout at the visibility set in the layout
                // file.
                if (it.reportStatus==1) layoutAccept.visibility = View.VISIBLE
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_report1 -> {
                reason = 1
                reasonTex = tvReport1.text.toString()
            }
            R.id.tv_report2 -> {
                reason = 2
                reasonTex = tvReport2.text.toString()
            }
            R.id.tv_report3 -> {
                reason = 3
                reasonTex = tvReport3.text.toString()
            }
        }
        // Runs after the when for every click, but only the three reason rows have this listener,
        // so the extras always match the tapped row; for example, tapping tv_report2 sends reason
        // 2 with that row's text.
        TheRouter.build("chat/report/details")
            .withString("toId",toId)
            .withInt("reason",reason)
            .withString("reasonTex",reasonTex)
            .navigation()
    }
}
