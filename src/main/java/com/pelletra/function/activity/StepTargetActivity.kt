/*
 * Lets the user pick a daily step target with a seek bar and save it. initView seeds the label and
 * the seek bar from targetStep, then copies every progress change into the label. The save button
 * sends waAcctId and the label's text, not the seek bar value, to FuncViewModel.stepSave. The
 * observer on viewModel.data shows a loading indicator while the request runs, shows a toast on
 * success, and hides the indicator at the end.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.viewmodel.FuncViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 运动目标
 */
@Route(path = "fun/step/target")
class StepTargetActivity : BaseActivity() {

    private val viewModel by viewModel<FuncViewModel>()
    private val tvStepNum by lazy { findViewById<TextView>(R.id.tv_stepNum) }
    private val seekbar by lazy { findViewById<SeekBar>(R.id.seekbar) }
    private val btnStepSave by lazy { findViewById<Button>(R.id.btn_step_save) }
    @JvmField
    var waAcctId = ""
    @JvmField
    var targetStep = ""
    override fun layoutId() = R.layout.activity_step_target

    override fun initData() = Unit

    override fun initView() {
        tvStepNum.text = targetStep
        // The change listener is attached only after this line, so the label keeps the raw
        // targetStep text. For "8000" it shows "8000" until the user moves the bar.
        seekbar.progress = targetStep.toInt()
        btnStepSave.setOnClickListener {
            viewModel.stepSave(waAcctId, tvStepNum.text.toString())
        }
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tvStepNum.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("运动目标")
            .setBackgroundColor("#ffffff")
            .builder()
    }

    override fun observe() {
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Any) {
                toast("保存成功")
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

    override fun start() = Unit
}
