/*
 * Lets the user create, edit or delete a disabled time slot, made of a start time, an end time and
 * a set of repeat weekdays. If `data` holds JSON for an existing slot, `initData` fills the fields
 * and checkboxes from it; an empty `data` means a new slot, and the delete button stays hidden.
 * Tapping a time label opens a shared hour-and-minute picker that writes its result back into that
 * label. `save` checks the inputs and then calls add or edit on the view model, while `delete`
 * first asks for confirmation. `observe` reacts to the view model's results by setting a result
 * code and finishing.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.TimeList
import com.pelletra.function.viewmodel.CourseViewModel
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@Route(path = "fun/disable/setting")
class DisableSettingActivity : BaseActivity() {
    @JvmField
    var waAcctId = ""
    /**
     * JSON text of the slot being edited. The empty string is the only test for "new slot": it
     * picks add or edit in `save`, controls whether the delete button shows, and gates the
     * end-time seeding in `initView`.
     */
    @JvmField
    var data = ""
    /**
     * Starts at 1 and is replaced by the parsed slot's status when editing. It is only sent by
     * `editDisabled`, since `addDisabled` always passes a literal 1.
     */
    private var status = 1
    /**
     * Stays 0 for a new slot; only the edit and delete calls send it, and both need an existing
     * slot.
     */
    private var disabledId = 0L
    /**
     * One picker instance is shared by both time labels. It must be built in `initTimePicker`
     * before any click handler runs.
     */
    private lateinit var pvTime : TimePickerView
    private val viewModel :CourseViewModel by viewModel()
    private val tvDisableStart :TextView by lazy { findViewById(R.id.tv_disable_start) }
    private val tvDisableEnd :TextView by lazy { findViewById(R.id.tv_disable_end) }
    private val tvDisableSave :TextView by lazy { findViewById(R.id.tv_disable_save) }
    private val tvDisableDelete :TextView by lazy { findViewById(R.id.tv_disable_delete) }
    private val ck1 : CheckBox by lazy { findViewById(R.id.ck_1) }
    private val ck2 : CheckBox by lazy { findViewById(R.id.ck_2) }
    private val ck3 : CheckBox by lazy { findViewById(R.id.ck_3) }
    private val ck4 : CheckBox by lazy { findViewById(R.id.ck_4) }
    private val ck5 : CheckBox by lazy { findViewById(R.id.ck_5) }
    private val ck6 : CheckBox by lazy { findViewById(R.id.ck_6) }
    private val ck7 : CheckBox by lazy { findViewById(R.id.ck_7) }
    override fun layoutId(): Int {
        return R.layout.activity_disable_setting
    }

    override fun initData() {
        // A non-empty `data` is assumed to parse into a `TimeList`. Parse errors are not caught
        // here.
        if(data != "") {
            val setData = JSON.parseObject(data, TimeList::class.java)
            status = setData.status
            disabledId = setData.disabledId
            tvDisableStart.text = setData.startTime
            tvDisableEnd.text = setData.endTime
            var repeat = setData.repeat
            // "all" is expanded into the full list so the loop below ticks all seven boxes. For
            // example, "mon,fri" ticks only ck1 and ck5, and tokens the code does not list are
            // ignored.
            if (repeat == "all"){
                repeat = "mon,tue,wed,thur,fri,sat,sun"
            }
            val list = repeat.split(",")
            list.forEach {
                when(it){
                    "mon"->ck1.isChecked = true
                    "tue"->ck2.isChecked = true
                    "wed"->ck3.isChecked = true
                    "thur"->ck4.isChecked = true
                    "fri"->ck5.isChecked = true
                    "sat"->ck6.isChecked = true
                    "sun"->ck7.isChecked = true
                }
            }
        }
    }

    override fun initView() {
        initTimePicker()
        // Delete is offered only for an existing slot, because `disabledId` is 0 otherwise.
        tvDisableDelete.visibility = if(data != "") View.VISIBLE else View.GONE
        tvDisableStart.setOnClickListenerWithThrottle {
            // The clicked view is passed in, so the picker callback can cast it to TextView and
            // write the chosen "HH:mm" into that label.
            pvTime.show(it)
            try {
                val clickStart = tvDisableStart.text.toString()
                if(clickStart.isNotEmpty()) {
                    // Opens the picker at the time already shown in the label instead of the
                    // current time.
                    reverseSettingSelector(tvDisableStart)
                }
            }catch (e:Exception){

            }
        }
        tvDisableEnd.setOnClickListenerWithThrottle {
            pvTime.show(it)
            try {
                val clickEnd = tvDisableEnd.text.toString()
                // For a new slot with no end time yet, the picker is seeded from the start label
                // plus 10 minutes. If the start label is also empty, `reverseSettingSelector` does
                // nothing.
                if(data.isEmpty() && clickEnd.isEmpty()) {
                    reverseSettingSelector(tvDisableStart, true)
                }else if(clickEnd.isNotEmpty()){
                    reverseSettingSelector(tvDisableEnd)
                }
            }catch (e:Exception){

            }
        }
        tvDisableSave.setOnClickListenerWithThrottle {
            save()
        }
        tvDisableDelete.setOnClickListenerWithThrottle {
            delete()
        }
    }
    /**
     * Parses "H:mm" text into today's Calendar and pushes it to the picker. For example, "08:30"
     * with `addTime` gives 08:40. "23:55" with `addTime` rolls over to 00:05 on the next day,
     * since `add` carries into the date.
     */
    private fun reverseSettingSelector(tv: TextView, addTime: Boolean = false) {
        val sequence = tv.text.toString()
        if (sequence.isNotEmpty()) {
            // Text without a colon is left alone, so the picker keeps its previous date.
            if (sequence.contains(":")) {
                val list = sequence.split(":")
                val parseHour = list[0].toInt()
                val parseMin = list[1].toInt()
                with(Calendar.getInstance()) {
                    this[Calendar.HOUR_OF_DAY] = parseHour
                    this[Calendar.MINUTE] = parseMin
                    this[Calendar.SECOND] = 0
                    this[Calendar.MILLISECOND] = 0
                    if (addTime)add(Calendar.MINUTE, 10)
                    pvTime.setDate(this)
                }
            }
        }
    }

    /**
     * Checks run in this order: start present, end present, start versus end by `compareTime`,
     * start not equal to end, then at least one weekday. Each failing check shows its toast and
     * sends nothing.
     */
    private fun save(){
        val repeatBuilder   = StringBuffer()
        val start = tvDisableStart.text.toString()
        val end = tvDisableEnd.text.toString()
        if (TextUtils.isEmpty(start)) {
            toast("请选择开始时间")
            return
        }
        if (TextUtils.isEmpty(end)) {
            toast("请选择结束时间")
            return
        }
        // Days are appended in fixed Monday-to-Sunday order, each followed by a comma. A full week
        // is sent as the list, never as "all".
        if(ck1.isChecked)repeatBuilder.append("mon,")
        if(ck2.isChecked)repeatBuilder.append("tue,")
        if(ck3.isChecked)repeatBuilder.append("wed,")
        if(ck4.isChecked)repeatBuilder.append("thur,")
        if(ck5.isChecked)repeatBuilder.append("fri,")
        if(ck6.isChecked)repeatBuilder.append("sat,")
        if(ck7.isChecked)repeatBuilder.append("sun,")
        if (!CommonUtils.compareTime(start,end)) { //如果开始时间小于结束时间  false
            if (start != end) {
                // Drops the trailing comma, so "mon,fri," becomes "mon,fri". With no box checked
                // the builder is empty, and the result is "".
                var repeat = repeatBuilder.dropLast(1).toString()
                if (repeat != "") {
                    if(data == "") {
                        // A new slot is always sent with status 1 and without an id.
                        viewModel.addDisabled(waAcctId, 1, repeat, start, end)
                    }else{
                        viewModel.editDisabled(waAcctId,disabledId,status,repeat,start,end)
                    }
                } else {
                    toast("请设置重复周期")
                }
            } else {
                toast("开始与结束时间不能相同")
            }
        }else{//开始比结束大
            toast("开始时间不能大于结束时间")
        }
    }
    private fun delete(){
        // The view model is called only after the user confirms the dialog. Cancelling does
        // nothing.
        openDialogAlert("是否确认删除该时段?",getString(com.pelletra.baselib.R.string.ok)) {
            viewModel.delete(waAcctId,disabledId)
        }
    }
    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.class_disable)).builder()
    }
    override fun start() {
    }

    override fun observe() {
        // Save results from both add and edit arrive on this one stream. On success it returns
        // result code 1111 and closes the screen.
        viewModel.data.observe(this, object : BaseStateObserver<Any>(){
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespSuccess(it: Any) {
                dismissLoading()
                toast("保存成功")
                val intent = Intent()
                setResult(1111,intent)
                finish()
            }

            override fun getRespFailed(msg: String) {
                dismissLoading()
                if(msg.isNotEmpty()) {
                    toast(msg)
                }
            }

            override fun getRespError() {
                dismissLoading()
            }
        })
        // Delete results use their own stream and return result code 1122. The caller can
        // therefore tell a delete apart from a save.
        viewModel.delete.observe(this,object : BaseStateObserver<Any>(){
            override fun getRespDataStart() {
                showLoading(false)
            }
            override fun getRespSuccess(it: Any) {
                dismissLoading()
                toast("删除成功")
                val intent = Intent()
                setResult(1122,intent)
                finish()
            }

            override fun getRespFailed(msg: String) {
                dismissLoading()
                if(msg.isNotEmpty()) {
                    toast(msg)
                }
            }

            override fun getRespError() {
                dismissLoading()
            }
        })
    }

    @SuppressLint("SimpleDateFormat")
    private fun initTimePicker() {
        // `endDate` below is this same Calendar object, not a copy. The allowed range therefore
        // runs from 1 January 2020 up to the moment the picker was built.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Kotlin's indexed set calls `Calendar.set(2020, 0, 1)`. Month 0 is January.
        startDate[2020, 0] = 1
        val endDate = selectedDate
        // The callback formats the picked time as zero-padded 24-hour "HH:mm", which is the form
        // `reverseSettingSelector` later splits on ":".
        pvTime = TimePickerBuilder(this@DisableSettingActivity) { date: Date?, v: View? ->
            val sdf = SimpleDateFormat("HH:mm")
            (v as TextView).text = sdf.format(date)
        }.setType(booleanArrayOf(false, false, false, true, true, false))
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
        // The dialog is only non-null because `isDialog(true)` was set above. The layout changes
        // turn it into a full-width panel at the bottom of the screen.
        val mDialog = pvTime.getDialog()
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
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
