/*
 * Shows a temperature reading for one account and lets the user pick a day for its history.
 * initData, start and the current-reading button each ask FuncViewModel for a reading, and the
 * temperature observer writes the value and its formatted time into two labels. Tapping the date
 * label opens a year-month-day picker. The chosen date is written back to that label and passed to
 * getHistoryList, whose result the history observer does not yet use. Both observers show a
 * loading indicator when a request starts and hide it when it ends.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.History
import com.pelletra.function.entity.Temperature
import com.pelletra.function.viewmodel.FuncViewModel
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 体温检测
 */
@Route(path = "fun/temperature")
class TemperatureActivity : BaseActivity() {

    private val viewModel by viewModel<FuncViewModel>()
    private val tvTemperature by lazy { findViewById<TextView>(R.id.tv_temperature) }
    private val tvTemperatureText by lazy { findViewById<TextView>(R.id.tv_temperature_text) }
    private val tvTime by lazy { findViewById<TextView>(R.id.tv_time) }
    private val btnCurrent by lazy { findViewById<Button>(R.id.btn_current) }

    /**
     * Formats only the text written into the tapped label. The history request builds its own
     * yyyy-MM-dd string through CommonUtils.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Assigned in initTimePicker, which initView calls before it wires the click that shows the
     * picker.
     */
    private lateinit var pvTime: TimePickerView
    @JvmField
    var waAcctId = ""
    override fun layoutId() = R.layout.activity_temperature

    override fun initData() {
        viewModel.getTemperature(waAcctId)
    }

    override fun initView() {
        initTimePicker()
        // Despite its name, this label holds a date, and it starts at today until a date is
        // picked.
        tvTemperature.text = CommonUtils.getCurrentDate()
        tvTemperature.setOnClickListener {
            // Passing the tapped view makes it the v argument of the picker callback, where it is
            // cast to TextView and overwritten with the chosen date.
            pvTime.show(it)
        }
        btnCurrent.setOnClickListener {
            viewModel.getCurrTemp(waAcctId)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("体温检测")
            .setRightTitle("编辑")
            .setRightOnClickListener {
                TheRouter.build("fun/monitor").withString("waAcctId", waAcctId).navigation()
            }
            .builder()
    }

    override fun observe() {
        with(viewModel) {
            temperature.observe(this@TemperatureActivity, object :
                BaseStateObserver<Temperature>() {
                override fun getRespDataStart() {
                    showLoading()
                }

                override fun getRespSuccess(it: Temperature) {
                    tvTemperatureText.text =
                        getString(R.string.centigrade, it.temperature)
                    // The reading's time is turned into a string and then reformatted as month-day
                    // hour:minute, for example "03-15 08:30".
                    tvTime.text = getString(
                        R.string.measure,
                        CommonUtils.conversion(
                            CommonUtils.transToString(it.time),
                            outFormat = "MM-dd HH:mm"
                        )
                    )
                }

                override fun getRespDataEnd() {
                    dismissLoading()
                }
            })

            history.observe(this@TemperatureActivity, object : BaseStateObserver<History>() {
                override fun getRespSuccess(it: History) {
                    // todo 没做历史记录
                }

                override fun getRespDataEnd() {
                    dismissLoading()
                }

                override fun getRespDataStart() {
                    showLoading()
                }

            })
        }
    }

    /**
     * Requests the reading again each time start runs, in addition to the request made in
     * initData.
     */
    override fun start() {
        viewModel.getTemperature(waAcctId)
    }

    /**
     * 时间选择器
     */
    private fun initTimePicker() {
        // The picker allows dates from 1 January 2020 (Calendar months start at 0) up to now and
        // opens on now. Its setType flags show only the year, month and day columns.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(2020, 0, 1)

        //时间选择器
        pvTime = TimePickerBuilder(this) { date, v ->
            (v as TextView).text = format.format(date)
            viewModel.getHistoryList(
                waAcctId, CommonUtils.dateToCharSequence(date, "yyyy-MM-dd")
            )
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .setItemVisibleCount(6)
            .setTitleBgColor(Color.parseColor("#EEEEEE"))
            .setSubmitColor(Color.parseColor("#FF921B"))
            .setCancelColor(Color.parseColor("#666666"))
            .setTextColorOut(Color.parseColor("#CCCCCC"))
            .setTextColorCenter(Color.parseColor("#666666"))
            .setLineSpacingMultiplier(2.5f)
            .setDate(selectedDate)
            .setRangDate(startDate, selectedDate)
            .setTitleSize(16)
            .setContentTextSize(15)
            .isAlphaGradient(true)
            .build()

        // A dialog exists only because isDialog(true) was set. When it does, its container is
        // stretched to full width and pinned to the bottom.
        val mDialog: Dialog? = pvTime.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params
            // The window uses the picker library's slide animation, sits at the bottom, and dims
            // what is behind it by 0.3.
            mDialog.window?.run {
                setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim)
                setGravity(Gravity.BOTTOM)
                setDimAmount(0.3f)
            }
        }
    }
}
