/*
 * Lists Logs entries with a title, a formatted creation date and a checkbox for picking several
 * rows. setStatus shows or hides every checkbox. selectList maps row positions to checked state
 * and is read on each bind, so assigning a new array redraws the list.
 */
package com.pelletra.function.adapter

import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.Logs
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MapRecordAdapter(mData: ArrayList<Logs>, layout: Int) :
    BaseQuickAdapter<Logs, BaseViewHolder>(layout, mData) {

    private var status: Boolean = false
    var selectList: SparseBooleanArray = SparseBooleanArray()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setStatus(status: Boolean) {
        this.status = status
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Logs) {
        helper.setText(R.id.tv_map_title, item.title)
            .setText(R.id.tv_map_createDate, CommonUtils.transToString(item.createDate))
        val ckItem: CheckBox = helper.getView(R.id.ck_item_map)
        ckItem.visibility = if (status) View.VISIBLE else View.GONE
        // A position that was never stored reads as false, so rows start unchecked. State is keyed
        // by position, not by the Logs item.
        ckItem.isChecked = selectList.get(helper.layoutPosition)
        ckItem.setOnClickListener {
            click(helper, helper.layoutPosition)
        }
    }

    /**
     * Flips the stored state for the position and sets the checkbox to match, so the view and the
     * map stay in step.
     */
    private fun click(helper: BaseViewHolder, position: Int) {
        if (selectList.get(position)) {
            helper.getView<CheckBox>(R.id.ck_item_map).isChecked = false
            selectList.put(position, false)
        } else {
            helper.getView<CheckBox>(R.id.ck_item_map).isChecked = true
            selectList.put(position, true)
        }
    }
}
