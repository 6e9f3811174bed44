/*
 * Lets the user edit a fixed daily on-time and off-time for one account, each with an enabled
 * checkbox. initData asks the view model for the current timing, and the close observer fills the
 * checkboxes and time labels from the result. Tapping a label seeds the shared hour-minute picker
 * from that label and opens it. The picker writes the chosen time back into the tapped label. Save
 * sends both times and statuses, and the data observer shows loading and a success toast.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/fix/power")
class FixedPowerTimeActivity : BaseActivity() {
    private val viewModel by viewModel<FuncViewModel>()
    @JvmField
    var waAcctId = ""
    override fun layoutId(): Int {
        return R.layout.activity_fixed_time
    }

    override fun initData() {
        viewModel.getTiming(waAcctId)
    }

    override fun start() {

    }

    private val llOpenTime by lazy {
        findViewById<RelativeLayout>(R.id.ll_open_time)
    }

    private val ivTitle by lazy {
        findViewById<ImageView>(R.id.iv_title)
    }
    private val tvFixedOn by lazy {
        findViewById<TextView>(R.id.tv_fixed_on)
    }
    private val tvFixedOff by lazy {
        findViewById<TextView>(R.id.tv_fixed_off)
    }
    private val ckOn by lazy {
        findViewById<CheckBox>(R.id.ck_on)
    }
    private val ckOff by lazy {
        findViewById<CheckBox>(R.id.ck_off)
    }

    /**
     * Built in initTimePicker from initView. The click handlers and setDate use it, so they must
     * not run before initView.
     */
    private lateinit var pvTime: TimePickerView

    override fun initView() {
        llOpenTime.visibility= View.VISIBLE
        ivTitle.setImageResource(R.drawable.ic_off_on_time)
        // The picker has to exist before either click listener can fire.
        initTimePicker()
        tvFixedOn.setOnClickListener {
            // setDate runs before show so the picker opens on this label's time. show(it) passes
            // the tapped view, which the select callback receives as v.
            setDate(tvFixedOn)
            pvTime.show(it)
        }
        tvFixedOff.setOnClickListener {
            setDate(tvFixedOff)
            pvTime.show(it)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.fixed_on_off_time)).setRightTitle(
            getString(
                com.pelletra.baselib.R.string.save
            )
        ).setBackgroundColor("#ffffff").setRightOnClickListener {
            save()
        }.builder()
    }

    private fun save() {
        var timeOn = tvFixedOn.text.toString()
        var timeOff = tvFixedOff.text.toString()
        // An empty label falls back to its hint, so a time the user never picked is sent as the
        // hint value.
        if(TextUtils.isEmpty(timeOn))timeOn = tvFixedOn.hint.toString()
        if(TextUtils.isEmpty(timeOff))timeOff = tvFixedOff.hint.toString()
        // Checked maps to 1 and unchecked to 2. For example, on checked and off unchecked gives
        // OpenStatus(timeOn, 1) and CloseStatus(timeOff, 2).
        viewModel.close(waAcctId, OpenStatus(timeOn, if(ckOn.isChecked)1 else 2),CloseStatus(timeOff,if(ckOff.isChecked)1 else 2))
    }

    override fun observe() {
        viewModel.close.observe(this, object : BaseStateObserver<Close>() {
            override fun getRespSuccess(it: Close) {
                // If any read or assignment throws, the stack trace is printed and the later
                // assignments are skipped, so the views may be only partly filled.
                try {
                    val openStatus = it.openStatus
                    val closeStatus = it.closeStatus
                    ckOn.isChecked = openStatus.status == 1
                    ckOff.isChecked = closeStatus.status == 1
                    tvFixedOn.text = openStatus.time
                    tvFixedOff.text = closeStatus.time
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
        // Save results arrive here: loading starts with the request, is dismissed at its end, and
        // a success shows a toast.
        viewModel.data.observe(this,object :BaseStateObserver<Any>(){
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                toast("保存成功")
            }
        })
    }

    private fun setDate(view: TextView) {
        // The label text or hint must be in HH:mm form to parse. "07:30" becomes a Date at 07:30,
        // so only the hour and minute matter when seeding the picker.
        val simpleDateFormat = SimpleDateFormat("HH:mm")
        val Calendar = Calendar.getInstance()
        var text = view.text.toString()
        if(TextUtils.isEmpty(text))text = view.hint.toString()
        val date: Date = simpleDateFormat.parse(text)
        Calendar.time = date
        pvTime.setDate(Calendar)
    }

    private fun initTimePicker() {
        // The callback formats the picked date as HH:mm into whichever view was passed to show.
        // The setType array (year, month, day, hour, minute, second) turns on only the hour and
        // minute columns.
        pvTime = TimePickerBuilder(this) { date, v ->
            var simpleDateFormat = SimpleDateFormat("HH:mm")
            (v as TextView).text=simpleDateFormat.format(date)
        }.setType(booleanArrayOf(false, false, false, true, true, false))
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
        // A dialog exists because isDialog(true) was set. Its container is stretched to full width
        // with no side margins and pinned to the bottom.
        pvTime.dialog?.let {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params
            val dialogWindow = it.window
            dialogWindow?.let { window ->
                window.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim) //修改动画样式
                window.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                // Sets the dim of the area behind the dialog to 0.3.
                window.setDimAmount(0.3f)//设置非dialog区域的背景灰度值
            }
        }
    }
}
