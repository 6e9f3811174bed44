/*
 * Lets the user set a daily on time and off time (hour and minute), enable each with a checkbox,
 * and save both through FuncViewModel. initData requests the current timing for waAcctId. observe
 * copies any Close result into the checkboxes and time fields, and wraps the save request in a
 * loading indicator and a success toast. Both time fields share one picker dialog: setDate loads
 * the field's current value into it, and the picker's callback writes the chosen time back into
 * whichever view was passed to show. initView calls initTimePicker before adding the click
 * listeners, because pvTime is lateinit and is only used by those listeners.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.entity.Close
import com.pelletra.function.entity.CloseStatus
import com.pelletra.function.entity.OpenStatus
import com.pelletra.function.viewmodel.FuncViewModel
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.SimpleDateFormat
import java.util.Calendar

@Route(path = "fun/fixed/time")
class FixedTimeActivity : BaseActivity() {
    private val viewModel: FuncViewModel by viewModel()
    private val tvFixedOn: TextView by lazy { findViewById(R.id.tv_fixed_on) }
    private val tvFixedOff: TextView by lazy { findViewById(R.id.tv_fixed_off) }
    private val ckOn: CheckBox by lazy { findViewById(R.id.ck_on) }
    private val ckOff: CheckBox by lazy { findViewById(R.id.ck_off) }
    private lateinit var pvTime: TimePickerView
    @JvmField
    var waAcctId = ""
    override fun layoutId(): Int {
        return R.layout.activity_fixed_time
    }

    override fun start() {}
    override fun initData() {
        viewModel.getTiming(waAcctId)
    }

    override fun initView() {
        initTimePicker()
        tvFixedOn.setOnClickListener {
            // The picker is loaded with this field's value first, so it opens on the time already
            // shown rather than on the time of the previous pick.
            setDate(tvFixedOn)
            pvTime.show(it)
        }
        tvFixedOff.setOnClickListener {
            setDate(tvFixedOff)
            pvTime.show(it)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this@FixedTimeActivity)
                .setTitle(getString(R.string.fixed_time))
                .setRightTitle(getString(com.pelletra.baselib.R.string.save))
                .setBackgroundColor("#ffffff")
                .setRightOnClickListener { save() }
                .builder()
    }

    private fun save() {
        val curOnTime = tvFixedOn.text.toString()
        val curOffTime = tvFixedOff.text.toString()
        // An empty field means neither the user nor the server has set a time yet, so the hint's
        // time is saved in its place.
        val onTime = if (TextUtils.isEmpty(curOnTime)) tvFixedOn.hint.toString() else curOnTime
        val offTime = if (TextUtils.isEmpty(curOffTime)) tvFixedOff.hint.toString() else curOffTime
        // Checked is sent as status 1 and unchecked as 2; the observer treats only 1 as checked
        // when it reads the status back.
        val openStatus = OpenStatus(onTime, if (ckOn.isChecked) 1 else 2)
        val closeStatus = CloseStatus(offTime, if (ckOff.isChecked) 1 else 2)
        viewModel.close(waAcctId, openStatus, closeStatus)
    }

    override fun observe() {
        viewModel.close.observe(this, object : BaseStateObserver<Close>() {
            override fun getRespSuccess(it: Close) {
                // Any exception while applying the response is only printed, so the fields applied
                // before it keep their new values.
                try {
                    val openStatus = it.openStatus
                    val closeStatus = it.closeStatus
                    ckOn.isChecked = openStatus.status == 1
                    ckOff.isChecked = closeStatus.status == 1
                    tvFixedOn.text = openStatus.time
                    tvFixedOff.text = closeStatus.time
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespSuccess(data: Any) {
                toast("保存成功")
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

    private fun setDate(view: TextView) {
        val sdf = SimpleDateFormat("HH:mm")
        val calendar = Calendar.getInstance()
        val curTime = view.text.toString()
        // Text or hint must match HH:mm, e.g. "07:30" puts the calendar at 07:30 on the epoch
        // date; anything else makes parse throw ParseException inside the click listener.
        val date = sdf.parse(if (TextUtils.isEmpty(curTime)) view.hint.toString() else curTime)
        calendar.time = date
        pvTime.setDate(calendar)
    }

    private fun initTimePicker() {
        // The callback's v is the view given to pvTime.show, so the result lands in the tapped
        // field; setType shows only the hour and minute wheels.
        pvTime = TimePickerBuilder(this) { date, v ->
            val formatter = SimpleDateFormat("HH:mm")
            (v as TextView).text = formatter.format(date)
        }
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .isDialog(true)
                .setItemVisibleCount(6)
                .setTitleBgColor(Color.parseColor("#EEEEEE"))
                .setSubmitColor(Color.parseColor("#FF921B"))
                .setCancelColor(Color.parseColor("#666666"))
                .setTextColorOut(Color.parseColor("#CCCCCC"))
                .setTextColorCenter(Color.parseColor("#666666"))
                .setLineSpacingMultiplier(2.5f)
                .setTitleSize(16)
                .setContentTextSize(15)
                .isAlphaGradient(true)
                .build()
        // The dialog exists because isDialog(true) is set; it is restyled as a full-width,
        // slide-in panel docked at the bottom with a light dim behind it.
        val mDialog = pvTime.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
        }
    }
}
