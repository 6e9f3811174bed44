/*
 * Binds help-center ChildList items to a single text view in a list.
 */
package com.pelletra.me.adapter

import com.pelletra.me.R
import com.pelletra.me.entity.ChildList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HelpAdapter(
    mDatas: ArrayList<ChildList>,
    layout: Int,
    val id: Int,
) : BaseQuickAdapter<ChildList, BaseViewHolder>(layout, mDatas) {

    override fun convert(helper: BaseViewHolder, item: ChildList) {
        // An id of 2 shows className; any other id shows title.
        helper.setText(R.id.tv_className, if (id == 2) item.className else item.title)
    }
}
