/*
 * Binds Trade records to order rows: name, prompt, order time, diamond count, a type tag and a
 * cover image. The themeClass code picks both the tag text and its background, and separately
 * decides whether the image is a bundled drawable or loaded from storage.
 */
package com.pelletra.me.adapter

import android.widget.ImageView
import android.widget.TextView

import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.ImageLoadUtils
import com.pelletra.me.R
import com.pelletra.me.entity.Trade
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TradeAdapter(mData: ArrayList<Trade>, layout: Int) :
    BaseQuickAdapter<Trade, BaseViewHolder>(layout, mData) {
    override fun convert(helper: BaseViewHolder, item: Trade?) {
        helper.setText(R.id.tv_name, item?.themeName ?: "")
        helper.setText(R.id.tv_user, item?.prompt ?: "")
        helper.setText(R.id.tv_time, "下单时间：" + item?.tradeTime)
        helper.setText(R.id.tv_masonry_num, item?.diamondNum.toString())
        val tv_type = helper.getView<TextView>(R.id.tv_type)
        // Codes 1, 2, 3, 4 and 10 each get their own label and background; any other code gets an
        // empty label on the yellow background.
        when (item!!.themeClass) {
            1 -> {
                helper.setText(R.id.tv_type, "主题")
                tv_type.setBackgroundResource(com.pelletra.baselib.R.drawable.shape_theme_green)
            }
            2 -> {
                helper.setText(R.id.tv_type, "壁纸")
                tv_type.setBackgroundResource(com.pelletra.baselib.R.drawable.shape_theme_red)
            }
            3 -> {
                helper.setText(R.id.tv_type, "表盘")
                tv_type.setBackgroundResource(com.pelletra.baselib.R.drawable.shape_theme_yellow)
            }
            4 -> {
                helper.setText(R.id.tv_type, "图标")
                tv_type.setBackgroundResource(com.pelletra.baselib.R.drawable.shape_theme_blue)
            }
            10 -> {
                helper.setText(R.id.tv_type, "相册表盘")
                tv_type.setBackgroundResource(com.pelletra.baselib.R.drawable.shape_theme_dial)
            }
            else -> {
                helper.setText(R.id.tv_type, "")
                tv_type.setBackgroundResource(com.pelletra.baselib.R.drawable.shape_theme_yellow)
            }
        }
        val riv_img = helper.getView<ImageView>(R.id.riv_img)
        // Code 10 always uses the bundled dial icon and never loads coverUrl.
        if (item.themeClass == 10) {
            riv_img.setImageResource(com.pelletra.baselib.R.drawable.icon_dial_order)
        } else {
            // The URL joins Constants.OSS and coverUrl with a slash, so coverUrl "a/b.png" gives
            // OSS + "/a/b.png". getDimension returns pixels as a float and toInt truncates, so
            // 41.25 px becomes 41.
            ImageLoadUtils.displayBitmap(
                mContext, Constants.OSS + "/" + item.coverUrl, riv_img,
                mContext.resources.getDimension(com.pelletra.baselib.R.dimen._15dp).toInt()
            )
        }
    }
}
