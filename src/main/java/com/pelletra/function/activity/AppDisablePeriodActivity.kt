/*
 * Edits one disable period, made of a start time, an end time and a seven-day repeat mask, and
 * hands it back to the calling screen as a result Intent. The "data" extra holds an existing
 * period as JSON, which means edit mode. When it is empty, defaults are shown and the screen is in
 * new mode. The base-class hooks fill the views, wire both time rows to one shared hour/minute
 * picker, and build a title bar that has a delete action only in edit mode. Save checks the input
 * and returns action "save" with the period as JSON. Delete returns action "delete" with only the
 * position.
 */
package com.pelletra.function.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.AppDisablePeriod
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AppDisablePeriodActivity : BaseActivity() {
    private val waAcctId by lazy { intent?.getStringExtra("waAcctId")?:"" }
    private val data by lazy { intent?.getStringExtra("data")?:"" }
    /**
     * Defaults to -1 when absent. It is echoed back unchanged in both the save and the delete
     * result, so the caller can match the result to its entry.
     */
    private val position by lazy { intent?.getIntExtra("position",-1)?:-1 }
    /**
     * In edit mode this takes the parsed period's status. Save sends 1 for a new period and this
     * value for an edited one, so editing keeps the existing status.
     */
    private var status = 1
    private val llStartTime by lazy<LinearLayout>( { findViewById(R.id.ll_start_time) })
    private val tvStartTime by lazy<TextView> ({findViewById(R.id.tv_start_time)})
    private val llEndTime by lazy<LinearLayout> ({findViewById(R.id.ll_end_time)})
    private val tvEndTime by lazy<TextView> ({findViewById(R.id.tv_end_time)})
    private val ckMon by lazy<CheckBox> ({findViewById(R.id.ck_mon)})
    private val ckTue by lazy<CheckBox> ({findViewById(R.id.ck_tue)})
    private val ckWed by lazy<CheckBox> ({findViewById(R.id.ck_wed)})
    private val ckThur by lazy<CheckBox> ({findViewById(R.id.ck_thur)})
    private val ckFri by lazy<CheckBox> ({findViewById(R.id.ck_fri)})
    private val ckSat by lazy<CheckBox> ({findViewById(R.id.ck_sat)})
    private val ckSun by lazy<CheckBox> ({findViewById(R.id.ck_sun)})
    private val btnSave by lazy<TextView> ({findViewById(R.id.btn_save)})
    /**
     * Built by initTimePicker inside initView before any click listener can fire. All of the click
     * handlers depend on it being set.
     */
    private lateinit var pvTime: TimePickerView

    override fun layoutId(): Int {
        return R.layout.activity_app_disable_period
    }

    override fun observe() {

    }

    override fun initData() {
        // Index 0..6 of cyclesList maps Monday..Sunday. getOrNull leaves any missing day
        // unchecked. For example, [1,0,1] checks only Monday and Wednesday.
        data.takeIf { it.isNotEmpty() }?.let {
            val data = JSON.parseObject(it, AppDisablePeriod::class.java)
            status = data.status
            tvStartTime.text = data.startTime
            tvEndTime.text = data.endTime
            data.cyclesList.let {
                ckMon.isChecked = it.getOrNull(0) == 1
                ckTue.isChecked = it.getOrNull(1) == 1
                ckWed.isChecked = it.getOrNull(2) == 1
                ckThur.isChecked = it.getOrNull(3) == 1
                ckFri.isChecked = it.getOrNull(4) == 1
                ckSat.isChecked = it.getOrNull(5) == 1
                ckSun.isChecked = it.getOrNull(6) == 1
            }
        } ?: run {
            // New-period defaults are 08:00–16:30 on weekdays. The Saturday and Sunday boxes are
            // not set here.
            tvStartTime.text = "08:00"
            tvEndTime.text = "16:30"
            ckMon.isChecked = true
            ckTue.isChecked = true
            ckWed.isChecked = true
            ckThur.isChecked = true
            ckFri.isChecked = true
        }
    }

    override fun initView() {
        initTimePicker()
        llStartTime.setOnClickListenerWithThrottle {
            // The TextView passed to show() is the view the picker callback writes the chosen time
            // into. The preselect then opens the wheel on that field's current value.
            pvTime.show(tvStartTime)
            reverseSettingSelector(tvStartTime)
        }
        llEndTime.setOnClickListenerWithThrottle {
            pvTime.show(tvEndTime)
            val endTimeText = tvEndTime.text.toString()
            if (data.isEmpty() && endTimeText.isEmpty()) {
                // no end time yet: preselect ten minutes after the start time
                reverseSettingSelector(tvStartTime, true)
            } else {
                // An end time that is present opens the picker on that value. An empty end time in
                // edit mode leaves the picker where it last was.
                if (endTimeText.isNotEmpty()) {
                    reverseSettingSelector(tvEndTime)
                }
            }
        }
        btnSave.setOnClickListenerWithThrottle {
            save()
        }
    }

    override fun start() {
    }

    override fun initTitle() {
        // Only edit mode offers delete, because a new period has no list entry to remove.
        if (data.isNotEmpty()) {
            DefaultNavigationBar.Builder(this).setTitle("编辑禁用时段").setRightTitle("删除")
                .setRightOnClickListener{
                    delete()
                }.builder()
        } else {
            DefaultNavigationBar.Builder(this).setTitle("禁用时段").builder()
        }
    }

    /**
     * Splits "HH:mm" text into today's date at that hour and minute, with seconds zeroed. Empty
     * text or text without ":" leaves the picker untouched. A non-numeric part makes toInt throw.
     * With addTime, Calendar.add rolls over, so 23:55 becomes 00:05 of the next day, and the
     * picker shows 00:05.
     */
    private fun reverseSettingSelector(tv: TextView, addTime: Boolean = false) {
        val info = tv.text.toString()
        if (info.isNotEmpty()) {
            if (info.contains(":")) {
                val split = info.split(":")
                val hours = split[0].toInt()
                val minutes = split[1].toInt()
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, hours)
                calendar.set(Calendar.MINUTE, minutes)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                if (addTime) {
                    calendar.add(Calendar.MINUTE, 10)
                }
                pvTime.setDate(calendar)
            }
        }
    }

    private fun save() {
        val startTime = tvStartTime.text.toString()//08:00
        val endTime = tvEndTime.text.toString()//16:30
        if (startTime.isEmpty()) {
            toast("请选择开始时间")
            return
        }
        if (endTime.isEmpty()) {
            toast("请选择结束时间")
            return
        }
        if (startTime == endTime) {
            toast("开始与结束时间不能相同")
            return
        }
        // Save is refused whenever compareTime returns true, which the message treats as the start
        // being later than the end. The equal-times case is already rejected above.
        if (CommonUtils.compareTime(startTime, endTime)) {
            toast("开始时间不能大于结束时间")
            return
        }
        // Builds the list Monday first, in the same index order initData reads, so a saved period
        // reopens with the same boxes checked.
        val cycles = arrayListOf<Int>(
            if (ckMon.isChecked) 1 else 0,
            if (ckTue.isChecked) 1 else 0,
            if (ckWed.isChecked) 1 else 0,
            if (ckThur.isChecked) 1 else 0,
            if (ckFri.isChecked) 1 else 0,
            if (ckSat.isChecked) 1 else 0,
            if (ckSun.isChecked) 1 else 0
        )
        // At least one repeat day is required.
        if (cycles.none { it == 1 }) {
            toast("请设置禁用重复周期")
            return
        }
        // A new period always starts with status 1.
        val period = AppDisablePeriod(
            if (data.isEmpty()) 1 else status,
            startTime,
            endTime,
            cycles
        )
        toast("设置成功")
        val intent = Intent()
        // The caller reads "period", "position" and "action" from the result.
        intent.putExtra("period", JSON.toJSONString(period))
        intent.putExtra("position", position)
        intent.putExtra("action", "save")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun delete() {
        // The result is set only after the dialog is confirmed. It carries no period, only the
        // position and the action.
        openDialogAlert("确认删除?\n删除后,该禁用时段将失效", "删除") {
            toast("删除成功")
            val intent = Intent()
            intent.putExtra("position", position)
            intent.putExtra("action", "delete")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Only the hour and minute wheels are shown, since the fourth and fifth flags are true. The
     * selection callback formats the chosen Date as HH:mm into whichever view was passed to
     * show(). The date range runs from 1 January 2020 to the moment of building, and endDate is
     * the same Calendar object as selectedDate.
     */
    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(2020,0,1)
        val endDate = selectedDate
        //时间选择器
        pvTime = TimePickerBuilder(
            this@AppDisablePeriodActivity
        ) { date, v ->//选中事件回调
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            (v as TextView).text= sdf.format(date)
        }
            .setType(booleanArrayOf(false,false,false,true,true,false))
            .isDialog(true)
            .setItemVisibleCount(6)
            .setTitleBgColor(Color.parseColor("#EEEEEE"))
            .setSubmitColor(Color.parseColor("#FF921B"))
            .setCancelColor(Color.parseColor("#666666"))
            .setTextColorOut(Color.parseColor("#CCCCCC"))
            .setTextColorCenter(Color.parseColor("#666666"))
            .setLineSpacingMultiplier(2.5f)
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setTitleSize(16)
            .setContentTextSize(15)
            .isAlphaGradient(true)
            .build()
        // Pins the dialog's content to the bottom edge at full width, slides it in, and dims what
        // lies behind to 0.3.
        pvTime.dialog?.apply {
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = layoutParams

            window?.apply {
                setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim)//修改动画样式
                setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                setDimAmount(0.3f)
            }
        }
    }
}
