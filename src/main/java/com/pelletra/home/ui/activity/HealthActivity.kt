/*
 * Shows an account's latest heart-rate and blood-oxygen readings, each in its own tappable card.
 * start() asks the view model for both lists with waAcctId, and observe() subscribes to the two
 * results. Each result fills its card from the first list entry, or shows that card's no-data text
 * instead. Two flags, bpmListOver and saoListOver, record when each request has finished, and
 * showEmptyView() waits for both before choosing between the empty and content states.
 */
package com.pelletra.home.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.BpmList
import com.pelletra.baselib.entity.Sao
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.home.R
import com.pelletra.home.viewmodel.HealthViewModel
import com.therouter.TheRouter
import com.therouter.router.Route
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "me/health")
class HealthActivity : BaseActivity() {

    private lateinit var tvValue: TextView
    private lateinit var tvNoDataHeart: TextView
    private lateinit var tvData: TextView
    private lateinit var tvDataOxy: TextView
    private lateinit var tvValueOxy: TextView
    private lateinit var tvNoDataOxy: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvUnit: TextView
    private lateinit var tvTimeOxy: TextView
    private lateinit var tvUnitOxy: TextView
    private lateinit var iv_chat_oxy: ImageView
    private val viewModel by viewModel<HealthViewModel>()
    override fun layoutId(): Int = R.layout.activity_health
    /**
     * Reset to false when a request starts and set to true when it succeeds or ends.
     * showEmptyView() only decides on the empty state once both flags are true.
     */
    private var saoListOver = false
    private var bpmListOver = false
    @JvmField
    var waAcctId: String? = ""
    /**
     * Loading goes through start(), the same override the base class declares.
     */
    override fun initData() {
        start()

    }

    override fun initView() {
        mLayoutStatusView = findViewById(R.id.status_view)
        iv_chat_oxy = findViewById(R.id.iv_chat_oxy)
        tvValue = findViewById(R.id.tv_value)
        tvData = findViewById(R.id.tv_data)
        tvDataOxy = findViewById(R.id.tv_data_oxy)
        tvValueOxy = findViewById(R.id.tv_value_oxy)
        tvTime = findViewById(R.id.tv_time)
        tvUnit = findViewById(R.id.tv_unit)
        tvTimeOxy = findViewById(R.id.tv_time_oxy)
        tvUnitOxy = findViewById(R.id.tv_unit_oxy)
        tvNoDataHeart = findViewById(R.id.tv_no_data_heart)
        tvNoDataOxy = findViewById(R.id.tv_no_data_oxy)
        // rootOxygen is lazy, so its findViewById runs here on first access, after setContentView.
        // Both cards pass the account id and request code 1110.
        rootOxygen.setOnClickListenerWithThrottle {
            TheRouter.build("home/oxygen")
                .withString("waAcctId", waAcctId)
                .navigation(this, 1110)
        }
        rootHeart.setOnClickListenerWithThrottle {
            TheRouter.build("home/heart/rate")
                .withString("waAcctId", waAcctId)
                .navigation(this, 1110)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("健康").setBackgroundColor("#ffffff").builder()
    }

    override fun observe() {
        viewModel.bpmList.observe(this, object : BaseStateObserver<BpmList>() {
            override fun getRespDataStart() {
                bpmListOver = false
            }

            override fun getRespSuccess(it: BpmList) {
                // Only the newest-first entry is shown. A null or empty list takes the else
                // branch, where INVISIBLE hides the reading but keeps its layout space.
                val bpm = it.list?.firstOrNull()
                if (bpm != null) {
                    // A null measureTime or bpm falls back to 0 instead of skipping the card.
                    tvData.text = CommonUtils.getCurrentDate2(bpm.measureTime ?: 0, "M月d日")
                    tvValue.text = (bpm.bpm ?: 0).toString()
                    tvTime.visibility = View.VISIBLE
                    tvValue.visibility = View.VISIBLE
                    tvUnit.visibility = View.VISIBLE
                    tvNoDataHeart.visibility = View.GONE
                } else {
                    tvTime.visibility = View.INVISIBLE
                    tvValue.visibility = View.INVISIBLE
                    tvUnit.visibility = View.INVISIBLE
                    tvNoDataHeart.visibility = View.VISIBLE
                }
                // A null or empty list also hides the whole card, and with it the no-data text
                // just made visible.
                rootHeart.visibility = if (it.list.isNullOrEmpty()) View.GONE else View.VISIBLE
                bpmListOver = true
                showEmptyView()
            }

            // The error state is shown without touching bpmListOver. Only getRespDataEnd sets that
            // flag after a failure.
            override fun getRespFailed(msg: String) {
                mLayoutStatusView?.showError()
                toast(msg)
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }

            override fun getRespDataEnd() {
                bpmListOver = true
            }

        })
        viewModel.saoList.observe(this, object : BaseStateObserver<List<Sao>>() {
            override fun getRespDataStart() {
                saoListOver = false
            }

            override fun getRespSuccess(it: List<Sao>) {
                // Same pattern as the heart card, plus the chart icon, which toggles with the
                // reading.
                val sao = it.firstOrNull()
                if (sao != null) {
                    tvDataOxy.text = CommonUtils.getCurrentDate2(sao.measureTime ?: 0, "M月d日")
                    tvValueOxy.text = (sao.sao2 ?: 0).toString()
                    tvTimeOxy.visibility = View.VISIBLE
                    tvValueOxy.visibility = View.VISIBLE
                    tvUnitOxy.visibility = View.VISIBLE
                    iv_chat_oxy.visibility = View.VISIBLE
                    tvNoDataOxy.visibility = View.GONE
                } else {
                    tvTimeOxy.visibility = View.INVISIBLE
                    tvValueOxy.visibility = View.INVISIBLE
                    tvUnitOxy.visibility = View.INVISIBLE
                    iv_chat_oxy.visibility = View.INVISIBLE
                    tvNoDataOxy.visibility = View.VISIBLE
                }
                saoListOver = true
                // The flag is set before the card is hidden here, which is the reverse of the
                // heart branch. Both orders work because showEmptyView() runs last.
                rootOxygen.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                showEmptyView()
            }

            override fun getRespFailed(msg: String) {
                mLayoutStatusView?.showError()
                toast(msg)
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }

            override fun getRespDataEnd() {
                saoListOver = true
            }
        })
    }

    private val rootHeart by lazy { findViewById<ConstraintLayout>(R.id.root_heart) }
    private val rootOxygen by lazy { findViewById<ConstraintLayout>(R.id.root_oxygen) }

    // Once both lists have loaded, show the empty state if neither value was filled in
    private fun showEmptyView() {
        // Emptiness is judged from the text of the two value views, not from the lists. For
        // example, if the heart list returns bpm 72 and the oxygen list is empty, tvValue reads
        // "72", so content is shown. While either request is still pending, content is shown too.
        if (saoListOver && bpmListOver) {
            val empty = tvValueOxy.text.toString().isEmpty() && tvValue.text.toString().isEmpty()
            if (empty)
                mLayoutStatusView?.showEmpty()
            else
                mLayoutStatusView?.showContent()
        } else mLayoutStatusView?.showContent()
    }

    override fun start() {
        waAcctId?.let {
            // Oxygen is requested before heart rate, but the two can finish in either order. That
            // is why the flags, not call order, gate showEmptyView().
            viewModel.takeTheLast10BloodOxygen(it)
            viewModel.getTheLast10HeartRates(it)
        }
    }

}
