package com.pelletra.home.ui.activity

import com.pelletra.baselib.entity.Oxygen
import com.pelletra.baselib.widget.HeartChartView
import com.pelletra.home.R
import com.therouter.router.Route

/** The watch's heart rate over a period; getBpmList answers in the oxygen list's form, one reading per entry. */
@Route(path = "home/heart/rate")
class HeartRateActivity : HealthChartActivity() {
    override val titleId = R.string.heart_health
    override val valuesId = R.id.heart

    override fun layoutId(): Int = R.layout.activity_heart_rate

    override fun show(readings: List<Oxygen>) = findViewById<HeartChartView>(R.id.lineChartView).setData(readings)

    /**
     * getBpmList's answer comes through oxygenList, which the base class draws.
     */
    override fun load(startTime: String, endTime: String) = viewModel.getBpmList(waAcctId, startTime, endTime)
}
