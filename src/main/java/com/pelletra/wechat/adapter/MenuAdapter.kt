/*
 * Binds each MenuInfo to one row of the given layout. The row's tv_menu shows the item's name,
 * with its img drawable at the start.
 */
package com.pelletra.wechat.adapter

import android.widget.TextView

import com.pelletra.wechat.R
import com.pelletra.wechat.entity.MenuInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MenuAdapter(
    mData: ArrayList<MenuInfo>,
    layout: Int
): BaseQuickAdapter<MenuInfo, BaseViewHolder>(layout, mData){
    override fun convert(helper: BaseViewHolder, item: MenuInfo) {
        // The drawable is drawn at its intrinsic size, on the start side so it follows layout
        // direction.
        helper.setText(R.id.tv_menu, item.name).getView<TextView>(R.id.tv_menu).setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getDrawable(item.img), null,null,null)
    }
}
