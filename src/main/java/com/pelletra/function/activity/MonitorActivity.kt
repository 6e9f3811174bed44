/*
 * Loads the temperature-monitoring settings for the account in waAcctId, shows them, lets the user
 * edit them and saves them. initData calls start, which asks FuncViewModel for the content. The
 * tempcontent observer then fills the switch, calibration value and interval, and drives the
 * status view. Edits come from a temperature alert and from a detail screen opened for a result.
 * The title bar's right button sends the current state through editTemperature, and the data
 * observer reports the outcome.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.content.Intent
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.entity.TemContent
import com.pelletra.function.viewmodel.FuncViewModel
import com.therouter.TheRouter
import com.therouter.router.Autowired
import org.koin.androidx.viewmodel.ext.android.viewModel

/*************************
 * @Package: com.pelletra.function.activity
 * @Description: 体温检测页
 *************************/
@Route(path = "fun/monitor")
class MonitorActivity : BaseActivity() {

    private val viewModel by viewModel<FuncViewModel>()

    private val msvMonitor by lazy { findViewById<MultipleStatusView>(R.id.msv_monitor)}
    private val ckMonitor by lazy { findViewById<CheckBox>(R.id.ck_monitor)}
    private val rlTemperature by lazy { findViewById<RelativeLayout>(R.id.rl_temperature)}
    private val rlFrequency by lazy { findViewById<RelativeLayout>(R.id.rl_frequency)}
    private val tvCalibrationValue by lazy { findViewById<TextView>(R.id.tv_calibrationValue)}
    private val tvFrequency by lazy { findViewById<TextView>(R.id.tv_frequency)}

    /**
     * Interval in minutes as displayed. It comes from the loaded content or from the detail
     * screen's result, and save() sends it unchanged.
     */
    private var frequency = 0

    @JvmField
    @Autowired
     var waAcctId: String = ""
    override fun layoutId(): Int = R.layout.activity_monitoring

    override fun initData() {
        start()
    }

    override fun initView() {
        mLayoutStatusView = msvMonitor
        
        rlFrequency.setOnClickListener {
            // This request code must match the check in onActivityResult, which also requires
            // result code 0x457 before it reads the extra.
            TheRouter.build("home/add/detection/details").withInt("frequency",frequency).navigation(this,0x456)
        }
        rlTemperature.setOnClickListener {
            openTemperatureAlert{ it: String ->
                calibrationValue = it.toFloat()
                tvCalibrationValue.text = "${calibrationValue}℃"
            }
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("体温检测")
            .setRightTitle("保存")
            .setRightOnClickListener { save() }
            .builder()
    }

    private fun save() {
        // The checkbox maps to status 1 when checked and 2 otherwise, the inverse of the status ==
        // 1 test used when loading.
        viewModel.editTemperature(waAcctId,if (ckMonitor.isChecked) 1 else 2,calibrationValue,frequency)
    }

    override fun observe() {
        viewModel.tempcontent.observe(this,object : BaseStateObserver<TemContent>(){
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: TemContent) {
                calibrationValue = it.calibrationValue
                // Integer division by 60: a loaded 300 shows as 5 minutes, and 90 shows as 1,
                // because the remainder is dropped.
                frequency = it.frequency/60
                ckMonitor.isChecked = it.status == 1
                tvCalibrationValue.text = "${calibrationValue}℃"
                tvFrequency.text = "${frequency}分钟"
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }

        })
        // This observer defines no error callback, so only the start, success and end states
        // affect the screen.
        viewModel.data.observe(this,object :BaseStateObserver<Any>(){
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Any) {
                toast("设置成功")
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

    override fun start() {
        viewModel.getTemContent(waAcctId)
    }

    var calibrationValue:Float = 0f

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0x456 && resultCode == 0x457){
            if (data != null){
               // If the extra is absent, the interval becomes 0.
               frequency = data.getIntExtra("frequency",0)
                tvFrequency.text = "${frequency}分钟"
            }
        }
    }
}
