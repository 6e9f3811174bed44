/*
 * Binds each notice's class name, title and time as plain text into its row, with no click
 * handling or image loading.
 */
package com.pelletra.home.adapter

import com.pelletra.home.R
import com.pelletra.home.entity.Notice
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class NoticeAdapter(mData: ArrayList<Notice>, layout: Int) :
    BaseQuickAdapter<Notice, BaseViewHolder>(layout, mData) {
    override fun convert(helper: BaseViewHolder, item: Notice) {
        helper.setText(R.id.tv_className, item.className)
            .setText(R.id.tv_title, item.title)
            .setText(R.id.tv_time, item.time)
    }
}
