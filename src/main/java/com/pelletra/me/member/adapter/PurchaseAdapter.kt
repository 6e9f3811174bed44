/*
 * Highlights one chosen row in a list of purchase options. It stores the position from
 * setSelectedIndex and rebinds all rows, so only that position draws the selected background.
 */
package com.pelletra.me.member.adapter

import android.annotation.SuppressLint
import com.pelletra.me.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 *Description:萌钻套餐
 *
 */
class PurchaseAdapter(mData: ArrayList<String>, layout: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(layout, mData) {
    /**
     * Starts at 0, so the first option is highlighted by default.
     */
    private var clickPosition = 0

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedIndex(clickPosition: Int) {
        this.clickPosition = clickPosition
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        val layoutPosition = helper.layoutPosition
        if (clickPosition == layoutPosition) {
            helper.setBackgroundRes(R.id.layout_purchase, R.drawable.purchase_s)
        } else {
            helper.setBackgroundRes(R.id.layout_purchase, R.drawable.purchase_n)
        }
    }

}
