package com.pelletra.home.ui.activity

import android.widget.RadioGroup
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.OxygenList
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.widget.HeartChartView
import com.pelletra.home.R
import com.pelletra.home.viewmodel.HealthViewModel
import com.pelletra.home.widget.CustomTextView
import com.therouter.router.Route
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

/** The watch's heart rate over a day, a week or a month: its chart and its lowest, average and highest values. */
@Route(path = "home/heart/rate")
class HeartRateActivity : BaseActivity() {

    @JvmField
    var waAcctId = ""

    private val viewModel by viewModel<HealthViewModel>()
    private val rg by lazy { findViewById<RadioGroup>(R.id.rg) }
    private val chart by lazy { findViewById<HeartChartView>(R.id.lineChartView) }
    private val values by lazy { findViewById<CustomTextView>(R.id.heart) }

    override fun layoutId(): Int = R.layout.activity_heart_rate

    override fun initView() {
        rg.setOnCheckedChangeListener { _, _ -> start() }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.heart_health)).builder()
    }

    override fun initData() {
        start()
    }

    override fun observe() {
        // getBpmList answers in the oxygen list's form: its readings are the list's values, its bounds the percentages.
        viewModel.oxygenList.observe(this, object : BaseStateObserver<OxygenList>() {
            override fun getRespSuccess(it: OxygenList) {
                chart.setData(it.saoTwoList)
                values.setLeast(it.minPercentage.toString())
                values.setAverage(it.avgPercentage.toString())
                values.setMax(it.maxPercentage.toString())
            }
        })
    }

    override fun start() {
        val (startTime, endTime) = period(rg.checkedRadioButtonId)
        viewModel.getBpmList(waAcctId, startTime, endTime)
    }
}

/** The period that the day, week and month buttons select: from the start of its first day until now, in milliseconds. */
internal fun period(checkedId: Int): Pair<String, String> {
    val days = when (checkedId) {
        R.id.rb_week -> 7
        R.id.rb_moon -> 30
        else -> 1
    }
    val from = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, 1 - days)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    return from.timeInMillis.toString() to System.currentTimeMillis().toString()
}
