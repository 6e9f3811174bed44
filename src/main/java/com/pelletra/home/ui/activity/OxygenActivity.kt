package com.pelletra.home.ui.activity

import android.widget.RadioGroup
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.OxygenList
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.widget.OxygenBarChat
import com.pelletra.home.R
import com.pelletra.home.viewmodel.HealthViewModel
import com.pelletra.home.widget.CustomTextView
import com.therouter.router.Route
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The watch's blood oxygen over a day, a week or a month: its bars and its lowest, average and highest values. */
@Route(path = "home/oxygen")
class OxygenActivity : BaseActivity() {

    @JvmField
    var waAcctId = ""

    private val viewModel by viewModel<HealthViewModel>()
    private val rg by lazy { findViewById<RadioGroup>(R.id.rg) }
    private val chart by lazy { findViewById<OxygenBarChat>(R.id.barChatView) }
    private val values by lazy { findViewById<CustomTextView>(R.id.oxygen) }

    override fun layoutId(): Int = R.layout.activity_oxygen

    override fun initView() {
        rg.setOnCheckedChangeListener { _, _ -> start() }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.oxygen_health)).builder()
    }

    override fun initData() {
        start()
    }

    override fun observe() {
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
        viewModel.getOxygenList(waAcctId, startTime, endTime)
    }
}
