/*
 * Lists Corr entries showing the new location, the source location, the user and the time of the
 * correction, with an optional checkbox on each row. selectList holds checked state by row
 * position. Each checkbox tap flips one entry and passes the whole array to the listener
 * registered through setOnSelectionChangedListener. setVisible only stores the flag without a
 * refresh, so it affects rows bound afterwards.
 */
package com.pelletra.function.adapter

import android.util.SparseBooleanArray
import android.widget.CheckBox
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.Corr
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MapRectifyAdapter(mData: ArrayList<Corr>, layout: Int) :
    BaseQuickAdapter<Corr, BaseViewHolder>(layout, mData) {

    private var visible: Boolean = false
    var selectList: SparseBooleanArray = SparseBooleanArray()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private var onSelectionChanged: ((SparseBooleanArray) -> Unit)? = null


    fun setOnSelectionChangedListener(listener: (SparseBooleanArray) -> Unit) {
        onSelectionChanged = listener
    }


    fun setVisible(visible: Boolean) {
        this.visible = visible
    }


    override fun convert(helper: BaseViewHolder, item: Corr) {
        helper.setText(R.id.tv_newLocation, item.newLocation)
            .setText(R.id.tv_sourceLocation, mContext.getString(R.string.source_location,item.sourceLocation))
            .setText(R.id.tv_correctionUser,mContext.getString(R.string.correctionUser, item.correctionUser))
            .setText(R.id.tv_correctionTime,CommonUtils.transToString(item.correctionTime))
            .setGone(R.id.checkbox, visible)
        helper.getView<CheckBox>(R.id.checkbox).setOnClickListener {
            val position = helper.position
            click(helper, position)
        }
        // A position that was never stored reads as false, so rows start unchecked.
        helper.getView<CheckBox>(R.id.checkbox).isChecked =
            selectList.get(helper.layoutPosition)
    }

    private fun click(helper: BaseViewHolder, position: Int) {
        if (selectList.get(position)) {
            helper.getView<CheckBox>(R.id.checkbox).isChecked = false
            selectList.put(position, false)
        } else {
            helper.getView<CheckBox>(R.id.checkbox).isChecked = true
            selectList.put(position, true)
        }
        // The listener receives the adapter's own array rather than a copy, so later taps keep
        // changing what it holds.
        onSelectionChanged?.invoke(selectList)
    }

}
