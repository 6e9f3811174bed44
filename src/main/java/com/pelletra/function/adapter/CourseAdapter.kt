/*
 * Binds a read-only list of course rows: each CourseCell shows its name and a section label
 * numbered from its position, and the name scrolls as a marquee when it does not fit. The list is
 * typed as Any?, so items that are not CourseCell get no text but still get the marquee setup.
 */
package com.pelletra.function.adapter

import android.text.TextUtils
import android.widget.TextView
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.CourseCell
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CourseAdapter(mData: java.util.ArrayList<*>, layout:Int) :
    BaseQuickAdapter<Any?, BaseViewHolder>(layout, mData as List<Any?>?) {
    override fun convert(helper: BaseViewHolder, item: Any?) {
        val cell = item is CourseCell
        if (cell) {
            val m = item as CourseCell
            // layoutPosition is 0-based, so the first row is passed to CommonUtils.transformStr as
            // 1.
            helper.setText(R.id.tv_courseName, m.courseName)
                .setText(R.id.tv_sections, "第" + CommonUtils.transformStr(helper.layoutPosition + 1) + "节课")
        }
        if (item is CourseCell) {
            helper.setText(R.id.tv_courseName, item.courseName)
                .setText(R.id.tv_sections, "第" + CommonUtils.transformStr(helper.layoutPosition + 1) + "节课")
        }


        //适配器中使用TextView实现横向滚动。
        val tvCourchName: TextView = helper.getView(R.id.tv_courseName)
        // A marquee only runs on a single-line TextView that is selected, so the next calls set
        // those conditions; -1 repeats it without end.
        tvCourchName.setEllipsize(TextUtils.TruncateAt.MARQUEE)
        tvCourchName.setSingleLine(true)
        tvCourchName.setSelected(true) // 控制 TextView 滑动
        tvCourchName.setFocusable(true) // 控制 TextView 滑动
        tvCourchName.setFocusableInTouchMode(true) // 控制 TextView 滑动
        tvCourchName.setMarqueeRepeatLimit(-1) // 控制 TextView 滑动

        // Only the row at index size - 1 hides view_bottom; setGone with false makes that view
        // GONE.
        if (helper.layoutPosition == mData!!.size - 1) {
            helper.setGone(R.id.view_bottom, false)
        }

    }
}
