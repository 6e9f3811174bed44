/*
 * Shows each string of the list in tv_baby and colors it one way when its row position equals the
 * selected index and another way otherwise; setSelectedIndex stores that index and redraws every
 * row.
 */
package com.pelletra.baselib.adapter

import android.graphics.Color
import com.pelletra.baselib.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BabyAdapter(mDatas: List<String>, layout:Int) : BaseQuickAdapter<String , BaseViewHolder>(layout,mDatas) {
    /**
     * -1 matches no layout position, so no row gets the selected color until setSelectedIndex is
     * called.
     */
    private var clickPosition = -1
    fun setSelectedIndex( clickPosition: Int) {
        // notifyDataSetChanged rebinds all rows, so the previously selected row is recolored too,
        // not only the new one.
        this.clickPosition=clickPosition
        notifyDataSetChanged()

    }

    override fun convert(helper: BaseViewHolder, item: String) {
        // The layout position is compared as is, so the index given to setSelectedIndex must be a
        // layout position of the same kind.
        val pos = helper.layoutPosition
        helper.setText(R.id.tv_baby,item)
        if (clickPosition == pos) {
            helper.setTextColor(R.id.tv_baby, Color.parseColor("#FF921B"))
        }else{
            helper.setTextColor(R.id.tv_baby, Color.parseColor("#999999"))

        }
    }
}
