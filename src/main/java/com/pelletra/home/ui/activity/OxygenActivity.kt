/*
 * Shows blood oxygen over the picked period, using the base class's period, observer and
 * min/avg/max view. It only adds the bar chart and the getOxygenList request.
 */
package com.pelletra.home.ui.activity

import com.pelletra.baselib.entity.Oxygen
import com.pelletra.baselib.widget.OxygenBarChat
import com.pelletra.home.R
import com.therouter.router.Route

/** The watch's blood oxygen over a period. */
@Route(path = "home/oxygen")
class OxygenActivity : HealthChartActivity() {
    override val titleId = R.string.oxygen_health
    override val valuesId = R.id.oxygen

    override fun layoutId(): Int = R.layout.activity_oxygen

    override fun show(readings: List<Oxygen>) = findViewById<OxygenBarChat>(R.id.barChatView).setData(readings)

    /**
     * The oxygenList the base class observes is filled by this request.
     */
    override fun load(startTime: String, endTime: String) = viewModel.getOxygenList(waAcctId, startTime, endTime)
}
