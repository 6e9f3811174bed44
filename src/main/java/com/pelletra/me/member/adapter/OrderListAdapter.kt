/*
 * Binds order records to list rows: id, submit time, package name, formatted price, payment type
 * and status. Pending orders (status 1) show pay and cancel buttons in place of the status text.
 * All other statuses show the coloured status text and hide both buttons. Taps on the two buttons
 * go through the adapter's child-click listener, so the host decides what paying or cancelling
 * does.
 */
package com.pelletra.me.member.adapter

import android.content.Context
import android.widget.TextView
import com.pelletra.common.utils.CommonUtils
import com.pelletra.me.R
import com.pelletra.me.entity.Order
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The passed context is used only to format the price string. Status colours come from the status
 * view's own context.
 */
class OrderListAdapter(
    private val context: Context,
    mData: ArrayList<Order>,
    layout: Int
) : BaseQuickAdapter<Order, BaseViewHolder>(layout, mData) {
    override fun convert(helper: BaseViewHolder, item: Order) {
        helper.setText(R.id.tv_item_orderSid, item.orderSid)
            .setText(
                R.id.tv_item_submitOrderTime,
                CommonUtils.transToString(item.submitOrderTime)
            )
            .setText(R.id.tv_item_packetName, item.packetName)
            .setText(
                R.id.tv_item_orderPrice,
                context.getString(R.string.order_price, item.orderPrice.toString())
            )
            .setText(
                R.id.tv_item_payType, when (item.originalPayType) {
                    // Pay types 1, 2 and -1 map to fixed labels. Any other value, including 0,
                    // leaves the field empty.
                    1 -> {
                        "微信支付"
                    }
                    2 -> {
                        "支付宝支付"
                    }
                    -1 -> {
                        "平台赠送"
                    }
                    else -> {
                        ""
                    }
                }
            )
            .addOnClickListener(R.id.btn_to_pay)
            .addOnClickListener(R.id.btn_cancel_pay)
        // Statuses 1 to 6 each set text and colour. An unlisted status changes neither, so a
        // recycled view keeps the previous order's values.
        val textView = helper.getView<TextView>(R.id.tv_item_orderStatus)
        when (item.orderStatus) {
            1 -> {/*待付款*/
                textView.text = "待支付"
                textView.setTextColor(textView.context.resources.getColor(com.pelletra.baselib.R.color._ff921b))
            }
            2 -> {/*支付成功*/
                textView.text = "支付成功"
                textView.setTextColor(textView.context.resources.getColor(com.pelletra.baselib.R.color._ff921b))
            }
            3 -> {/*支付失败*/
                textView.text = "支付失败"
                textView.setTextColor(textView.context.resources.getColor(com.pelletra.baselib.R.color._FFE40000))
            }
            4 -> {/*已取消*/
                textView.text = "已取消"
                textView.setTextColor(textView.context.resources.getColor(com.pelletra.baselib.R.color._666666))
            }
            5 -> {/*已退款*/
                textView.text = "已退款"
                textView.setTextColor(textView.context.resources.getColor(com.pelletra.baselib.R.color._666666))
            }
            6 -> {/*订单关闭*/
                textView.text = "订单关闭"
                textView.setTextColor(textView.context.resources.getColor(com.pelletra.baselib.R.color._666666))
            }
        }
        //设置各控件显示
        if (item.orderStatus == 1) {
            // Both branches set all three views explicitly, since a recycled row may arrive with
            // the opposite visibility.
            helper.setVisible(R.id.tv_item_orderStatus, false)
            helper.setVisible(R.id.btn_to_pay, true)
            helper.setVisible(R.id.btn_cancel_pay, true)
        } else {
            helper.setVisible(R.id.tv_item_orderStatus, true)
            helper.setVisible(R.id.btn_to_pay, false)
            helper.setVisible(R.id.btn_cancel_pay, false)
        }
    }
}
