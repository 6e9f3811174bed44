/*
 * Renders diamond balance history rows. Each row shows the record's amount, its time formatted by
 * CommonUtils.transToString, and a label and icon picked from its change type.
 */
package com.pelletra.me.member.adapter

import com.pelletra.common.utils.CommonUtils
import com.pelletra.me.R
import com.pelletra.me.entity.Consume
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DiamondLogAdapter(mData: ArrayList<Consume>, layout: Int) :
    BaseQuickAdapter<Consume, BaseViewHolder>(layout, mData) {
    override fun convert(helper: BaseViewHolder, item: Consume) {
        helper.setText(R.id.tv_log_diamondNum, item.diamondNum)
            .setText(R.id.tv_log_recordTime, CommonUtils.transToString(item.recordTime))
        // Only types 1 to 4 are handled. Any other value sets neither the label nor the icon, so a
        // recycled row keeps whatever the previous record left there.
        when (item.changeType) {
            1 -> {//充值
                helper.setText(R.id.tv_log_changeType, "充值")
                    .setBackgroundRes(R.id.iv_log_changeType, R.mipmap.icon_recharge)
            }
            2 -> {//转账
                helper.setText(R.id.tv_log_changeType, "转账")
                    .setBackgroundRes(R.id.iv_log_changeType, R.mipmap.icon_transfer)
            }
            3 -> {//消费
                helper.setText(R.id.tv_log_changeType, "消费")
                    .setBackgroundRes(R.id.iv_log_changeType, R.mipmap.icon_consumption)
            }
            4 -> {//系统赠送
                helper.setText(R.id.tv_log_changeType, "系统赠送")
                    .setBackgroundRes(R.id.iv_log_changeType, R.mipmap.icon_activation)
            }
        }
    }

}
