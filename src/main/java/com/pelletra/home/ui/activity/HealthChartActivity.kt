package com.pelletra.home.ui.activity

import android.widget.RadioGroup
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.Oxygen
import com.pelletra.baselib.entity.OxygenList
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R
import com.pelletra.home.viewmodel.HealthViewModel
import com.pelletra.home.widget.CustomTextView
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

/**
 * A health reading of the watch over a day, a week or a month (the buttons of rg): its chart and its lowest, average
 * and highest values, as the server's list for the period gives them.
 */
abstract class HealthChartActivity : BaseActivity() {

    @JvmField
    var waAcctId = ""

    protected val viewModel by viewModel<HealthViewModel>()
    private val rg by lazy { findViewById<RadioGroup>(R.id.rg) }

    /** The screen's title and the view of its lowest, average and highest values. */
    protected abstract val titleId: Int
    protected abstract val valuesId: Int

    protected abstract fun show(readings: List<Oxygen>)

    protected abstract fun load(startTime: String, endTime: String)

    override fun initView() {
        // Any change of the day, week or month choice reloads.
        rg.setOnCheckedChangeListener { _, _ -> start() }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(titleId)).builder()
    }

    override fun initData() {
        start()
    }

    override fun observe() {
        viewModel.oxygenList.observe(this, object : BaseStateObserver<OxygenList>() {
            override fun getRespSuccess(it: OxygenList) {
                // Only oxygenList is observed, so every subclass's load must answer there.
                show(it.saoTwoList)
                findViewById<CustomTextView>(valuesId).apply {
                    setLeast(it.minPercentage.toString())
                    setAverage(it.avgPercentage.toString())
                    setMax(it.maxPercentage.toString())
                }
            }
        })
    }

    override fun start() {
        // With no button checked the id is -1 and the period is one day.
        val (startTime, endTime) = period(rg.checkedRadioButtonId)
        load(startTime, endTime)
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
        // 1 - days counts today in: a week starts at midnight six days ago, a day at today's
        // midnight.
        add(Calendar.DAY_OF_YEAR, 1 - days)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    // Both ends go out as epoch milliseconds in decimal text.
    return from.timeInMillis.toString() to System.currentTimeMillis().toString()
}
