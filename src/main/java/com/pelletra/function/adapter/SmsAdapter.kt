/*
 * Binds each Sms to a row showing its sender, its content and its time formatted by CommonUtils,
 * plus a checkbox for selecting several messages. Selection is held in selectList, keyed by
 * adapter position. setStatus shows or hides the checkboxes, and both setStatus and assigning a
 * new selectList redraw every row.
 */
package com.pelletra.function.adapter

import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.Sms
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SmsAdapter(mData: ArrayList<Sms>, layout: Int) :
    BaseQuickAdapter<Sms, BaseViewHolder>(layout, mData) {

    /**
     * A position that was never put reads as false, so an empty array means nothing is selected.
     * Assigning a new array redraws all rows so the checkboxes match it.
     */
    var selectList = SparseBooleanArray()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var status = false

    fun setStatus(status: Boolean) {
        this.status = status
        notifyDataSetChanged()
    }


    override fun convert(helper: BaseViewHolder, item: Sms) {
        helper.setText(R.id.item_sms_sender, item.sender)
            .setText(R.id.item_sms_content, item.content)
            .setText(R.id.item_sms_time, CommonUtils.transToString(item.time))
        val view = helper.getView<CheckBox>(R.id.ck_item_sms)
        view.visibility = if (status) View.VISIBLE else View.GONE
        view.isChecked = selectList[helper.layoutPosition]

        view.setOnClickListener {
            click(helper, helper.layoutPosition)
        }
        // The last item has no divider below it
        if (helper.layoutPosition == data.size - 1) {
            helper.setGone(R.id.view_sms, false)
        }
    }

    private fun click(helper: BaseViewHolder, position: Int) {
        // Flips the stored flag and the checkbox together, so the row and selectList stay in step
        // without a full redraw.
        if (selectList[position]) {
            helper.getView<CheckBox>(R.id.ck_item_sms).isChecked = false
            selectList.put(position, false)
        } else {
            helper.getView<CheckBox>(R.id.ck_item_sms).isChecked = true
            selectList.put(position, true)
        }
    }

}
