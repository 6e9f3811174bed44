/*
 * Shows and edits one monitoring setting for an account: blood pressure when type is "bpm", blood
 * oxygen otherwise. start loads the current setting through HealthViewModel, and the health
 * observer copies its interval and on/off status onto the screen. Tapping the interval opens
 * DetectionDetailsActivity for a result, and onActivityResult writes the chosen minutes back into
 * frequency. The button sends the checkbox state and frequency to the matching open call, and the
 * data observer shows a loading dialog and then the outcome.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R
import com.pelletra.home.entity.Health
import com.pelletra.home.viewmodel.HealthViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "home/add/detection")
class DetectionActivity : BaseActivity() {

    /**
     * Account id passed to every load and save call.
     */
    @JvmField
    var waAcctId = ""
    /**
     * Only exactly "bpm" selects the blood-pressure calls; any other value, including empty,
     * selects blood oxygen.
     */
    @JvmField
    var type = ""

    private var frequency = 0 //检测频率 分钟为单位

    private val viewModel: HealthViewModel by viewModel()
    private val msvDetection by lazy { findViewById<MultipleStatusView>(R.id.msv_detection) }
    private val tvFrequency by lazy { findViewById<TextView>(R.id.tv_frequency) }
    private val btnDetection by lazy { findViewById<Button>(R.id.btn_detection) }
    private val ckDetection by lazy { findViewById<CheckBox>(R.id.ck_detection) }

    override fun layoutId(): Int = R.layout.activity_detection

    override fun initData() {
        start()
    }

    override fun initView() {
        Log.e("zzzzz",type)
        // Assigned here so the health observer's loading, content and error states go to this
        // view; while it is null, those null-safe calls do nothing.
        mLayoutStatusView = msvDetection
        //检测频率
        tvFrequency.setOnClickListener {
            TheRouter.build("home/add/detection/details")
                .withInt("frequency", frequency)
                .navigation(this, 1110)
        }

        btnDetection.setOnClickListener {
            // Checked sends 1 and unchecked sends 2, together with whichever frequency was last
            // loaded or picked.
            val state = if (ckDetection.isChecked) 1 else 2
            if (type == "bpm"){
                //血压
                viewModel.openBpm(waAcctId, state, frequency)
            }else{ //血氧
                viewModel.openSao(waAcctId, state, frequency)
            }
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.monitor))
            .builder()
    }

    override fun observe() {
        viewModel.health.observe(this, object : BaseStateObserver<Health>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: Health) {
                // The loaded value is divided by 60 with integer division, so 1800 becomes 30
                // minutes and 90 becomes 1.
                frequency = it.frequency / 60
                tvFrequency.text = "${frequency}分钟"
                // Only a status of exactly 1 ticks the checkbox.
                ckDetection.isChecked = it.status == 1
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })

        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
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
        if (type == "bpm"){ //血压
            viewModel.getBpm( waAcctId)
        }else{ //血氧
            viewModel.getSao( waAcctId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 1111 is the one DetectionDetailsActivity sets; any other result, or a null
        // intent, keeps the current frequency.
        if (requestCode == 1110 && resultCode == 1111) {
            if (data != null) {
                // Falls back to 0 when the returned intent carries no "frequency" extra.
                frequency = data.getIntExtra("frequency",0)
                tvFrequency.text = "${frequency}分钟"
            }
        }
    }
}
