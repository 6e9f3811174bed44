/*
 * Lists transfer recipients with avatar, account number, name and diamond count, and tracks one
 * selected row. setSelectedIndex stores the position and rebinds all rows. convert then swaps the
 * background and check icon for that row, and getSelectedIndex lets the host read the choice back.
 */
package com.pelletra.me.member.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import com.pelletra.baselib.R
import com.pelletra.common.utils.Constants
import com.pelletra.me.entity.Transfer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Note that R here is the baselib resources; layout ids come from com.pelletra.me.R.
 */
class TransferAdapter(mData: ArrayList<Transfer>, layout: Int) :
    BaseQuickAdapter<Transfer, BaseViewHolder>(layout, mData) {
    /**
     * -1 matches no row, so getSelectedIndex returns -1 until setSelectedIndex is called.
     */
    private var clickPosition: Int = -1
    private val options: RequestOptions

    /**
     * Built once and reused for every avatar load. Both the fallback and the error case show the
     * default avatar drawable.
     */
    init {
        options = RequestOptions()
            .fallback(R.drawable.avatar)
            .error(R.drawable.avatar)
    }

    /**
     * 设置选中项
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedIndex(clickPosition: Int) {
        this.clickPosition = clickPosition
        notifyDataSetChanged()
    }

    /**
     * 获取选中项
     */
    fun getSelectedIndex(): Int {
        return clickPosition
    }

    /**
     * The avatar URL is the OSS prefix joined with the item's path. Glide loads it into the row's
     * image view, replacing any earlier load on that recycled view.
     */
    override fun convert(helper: BaseViewHolder, item: Transfer) {
        val layoutPosition = helper.layoutPosition
        if (clickPosition == layoutPosition) {
            helper.setBackgroundRes(com.pelletra.me.R.id.layout_transfer, com.pelletra.me.R.drawable.bg_transfer_selected)
            helper.setImageResource(com.pelletra.me.R.id.iv_transfer_check, com.pelletra.me.R.drawable.ic_check_selected)
        } else {
            helper.setBackgroundRes(com.pelletra.me.R.id.layout_transfer, com.pelletra.me.R.drawable.bg_transfer_normal)
            helper.setImageResource(com.pelletra.me.R.id.iv_transfer_check, com.pelletra.me.R.drawable.ic_check_unselected)
        }
        //设置头像
        Glide.with(mContext).load(Constants.OSS + item.avatar).apply(options)
            .into(helper.getView<ImageView>(com.pelletra.me.R.id.iv_transfer_avatar))
        helper.setText(com.pelletra.me.R.id.tv_transfer_imei, mContext.getString(R.string.watch_no, item.waAcctId))
            .setText(com.pelletra.me.R.id.tv_transfer_username, item.username)
            .setText(com.pelletra.me.R.id.tv_transfer_diamondNum, item.diamondNum)
    }
}
