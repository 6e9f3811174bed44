/*
 * Binds diamond packages to list rows and highlights one chosen row. setSelectedIndex stores a
 * position and rebinds every row, and convert compares each row's layout position with it to pick
 * the selected or plain background.
 */
package com.pelletra.me.member.adapter

import android.annotation.SuppressLint
import com.pelletra.me.R
import com.pelletra.me.entity.Diamond
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 *Description:钻石套餐
 *
 */
class DiamondAdapter(mData: MutableList<Diamond>, layout: Int) :
    BaseQuickAdapter<Diamond, BaseViewHolder>(layout, mData) {
    /**
     * Starts at -1, which matches no row, so nothing is highlighted until setSelectedIndex runs.
     */
    private var clickPosition: Int = -1

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedIndex(clickPosition: Int) {
        this.clickPosition = clickPosition
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Diamond) {
        val layoutPosition = helper.layoutPosition
        // A zero gift picks the plain label instead of the gift text. The total adds the gift to
        // the base count: diamondNum 100 and giftDiamondNum 20 give 120.
        helper.setText(
            R.id.tv_diamond_text,
            if (item.giftDiamondNum == 0) "普通购买" else "送" + item.giftDiamondNum + "萌钻"
        )
            .setText(
                R.id.tv_diamond_total,
                mContext.getString(R.string.diamond_total, item.diamondNum + item.giftDiamondNum)
            )
            .setText(R.id.tv_diamond_price, item.price.toString())
            .setVisible(R.id.iv_ifDiscount, item.ifDiscount == 1)
        if (clickPosition == layoutPosition) {
            helper.setBackgroundRes(R.id.rl_diamond_bg, com.pelletra.baselib.R.drawable.member_selected)
        } else {
            helper.setBackgroundRes(R.id.rl_diamond_bg, com.pelletra.baselib.R.drawable.member)
        }
    }

}
