/*
 * Shows a centered list of mData strings under a title and returns the tapped one. Selecting an
 * item passes it to call and closes the dialog at once. The cancel button or a touch outside
 * closes it without any callback. There is no separate confirm step and no preselected item.
 */
package com.pelletra.baselib.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.R
import com.pelletra.baselib.adapter.BabyAdapter
import com.pelletra.common.utils.DensityUtils

class DialogCourse(
    val context: Activity,
    private val text: String = "",
    private val mData: List<String>,
    private val call: (String) -> Unit
) : Dialog(context, R.style.MyDialogStyle) {

    private val mAdapter by lazy {
        BabyAdapter(mData, R.layout.item_baby)
    }
    private val tvCourseTitle by lazy { findViewById<TextView>(R.id.tv_course_title) }
    private val rlCourse by lazy { findViewById<RecyclerView>(R.id.rl_course) }
    private val btnCourseCancel by lazy { findViewById<Button>(R.id.btn_course_cancel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_course)
        setCanceledOnTouchOutside(true)

        // The window is centered and narrowed from the device width by DensityUtils.dp2px(context,
        // 52f). Reassigning attributes inside apply makes the dialog window take the new values.
        window!!.attributes.apply {
            width = DensityUtils.deviceWidth(context) - DensityUtils.dp2px(context, 52f)
            gravity = Gravity.CENTER
            window?.attributes = this
        }
        window?.setWindowAnimations(R.style.AnimFade)

        initView()
    }

    private fun initView() {
        rlCourse.layoutManager = LinearLayoutManager(context)
        rlCourse.adapter = mAdapter
        mAdapter.notifyDataSetChanged()

        tvCourseTitle.text = text

        // i indexes mData directly because the adapter is built from the same list.
        mAdapter.setOnItemClickListener { _, _, i ->
            call(mData[i])
            dismiss()
        }
        btnCourseCancel.setOnClickListener {
            dismiss()
        }
    }

}
