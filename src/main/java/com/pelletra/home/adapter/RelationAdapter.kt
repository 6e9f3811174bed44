/*
 * Lists relation names as text and gives the row at clickPosition a different background from all
 * the others.
 */
package com.pelletra.home.adapter

import com.pelletra.home.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RelationAdapter(mData: List<String>, layout: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(layout, mData) {
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private var clickPosition: Int = 0

    fun setSelectedIndex(clickPosition: Int) {
        this.clickPosition = clickPosition
        // Rebinds every row, so the old highlight is removed as well as the new one being drawn.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_baby_name, item)
        val position = helper.layoutPosition
        helper.setBackgroundRes(
            R.id.tv_baby_name,
            if (clickPosition == position) com.pelletra.baselib.R.drawable.relation
            else com.pelletra.baselib.R.drawable.relation_corners
        )
    }
}
