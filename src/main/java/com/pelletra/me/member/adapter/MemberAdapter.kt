/*
 * Binds membership packages to list rows, showing the title, the real price and a struck-through
 * marked price. It highlights the row whose position setSelectedIndex last stored, and each call
 * rebinds all rows so the old highlight clears.
 */
package com.pelletra.me.member.adapter

import android.annotation.SuppressLint
import android.graphics.Paint
import android.widget.TextView
import com.pelletra.me.R
import com.pelletra.me.entity.Vip
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 *Description:会员套餐
 *
 */
class MemberAdapter(mData: ArrayList<Vip>, layout: Int) :
    BaseQuickAdapter<Vip, BaseViewHolder>(layout, mData) {
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private var clickPosition = 0

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedIndex(clickPosition: Int) {
        this.clickPosition = clickPosition
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Vip) {
        val layoutPosition = helper.layoutPosition
        helper.setText(R.id.tv_packetTitle, item.packetTitle)
            .setText(R.id.tv_realPrice, item.realPrice.toString())
            .setText(R.id.tv_markPrice, item.markPrice.toString())
            .setVisible(R.id.iv_ifRecommend, item.ifRecommend == 1)
        // Assigning flags replaces the paint's whole flag set with only the strike-through flag,
        // rather than adding it to the existing flags.
        val textView = helper.getView<TextView>(R.id.tv_markPrice)
        //设置中划线
        textView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        if (clickPosition == layoutPosition) {
            helper.setBackgroundRes(R.id.rl_member_bg, com.pelletra.baselib.R.drawable.member_selected)
        } else {
            helper.setBackgroundRes(R.id.rl_member_bg, com.pelletra.baselib.R.drawable.member)
        }
    }

}
