/*
 * Lists phone contacts with checkboxes and caps the ticked set at five. Taps on the row or on the
 * checkbox both go through click, which flips the state in selectList, updates the box and then
 * reports the ticked count to the listener.
 */
package com.pelletra.home.adapter

import android.util.SparseBooleanArray
import android.widget.CheckBox
import com.pelletra.common.utils.ToastUtil
import com.pelletra.home.R
import com.pelletra.home.entity.Contactor
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

//添加联系人的适配器
class ContactorAdapter(
    mDatas: ArrayList<Contactor>,
    layout: Int
) :
    BaseQuickAdapter<Contactor, BaseViewHolder>(layout, mDatas) {
    /**
     * Keyed by adapter position. A position never touched reads as false, and unticking stores
     * false rather than removing the key.
     */
    val selectList = SparseBooleanArray()
    private var listener: OnContactorClickListener? = null

    fun setOnContactorClickListener(listener: OnContactorClickListener) {
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder, item: Contactor) {
        helper.setText(R.id.tv_item_contactor_name, item.name)
            .setText(R.id.tv_item_contactor_phone, item.phone)
        helper.itemView.setOnClickListener {
            click(helper, helper.position)
        }
        helper.getView<CheckBox>(R.id.checkbox).setOnClickListener {
            click(helper, helper.position)
        }
        helper.getView<CheckBox>(R.id.checkbox).isChecked = selectList[helper.layoutPosition]
    }

    private fun click(helper: BaseViewHolder, position: Int) {
        val get = selectList[position]
        if (get) {
            helper.getView<CheckBox>(R.id.checkbox).isChecked = false
            selectList.put(position, false)
        } else {
            // Counts only the true entries. With five already ticked, i1 is 5, which exceeds 4, so
            // a sixth tick is refused; with four ticked, the fifth is allowed.
            val i1 = (0 until selectList.size()).count { selectList.valueAt(it) }
            if (i1 > 4) {
                helper.getView<CheckBox>(R.id.checkbox).isChecked = false
                ToastUtil.show("单次仅能导入5个联系人")
                return
            }
            helper.getView<CheckBox>(R.id.checkbox).isChecked = true
            selectList.put(position, true)
        }
        // Reached after every accepted tick or untick but never after a refusal, and passes the
        // number of ticked positions.
        listener?.let {
            val size = (0 until selectList.size()).count { i -> selectList.valueAt(i) }
            it.onSelectLimitExceeded(size)
        }

    }

    interface OnContactorClickListener {
        fun onSelectLimitExceeded(count: Int)
    }
}
