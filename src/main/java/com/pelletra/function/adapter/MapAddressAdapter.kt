/*
 * Binds each Address to the given layout, writing its key and address into two text views, while
 * BaseQuickAdapter creates and recycles the rows.
 */
package com.pelletra.function.adapter

import com.pelletra.function.R
import com.pelletra.function.entity.Address
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MapAddressAdapter(mData: ArrayList<Address>, layout: Int) :
    BaseQuickAdapter<Address, BaseViewHolder>(layout, mData) {
    override fun convert(helper: BaseViewHolder, item: Address) {
        helper.setText(R.id.tv_map_key, item.key)
            .setText(R.id.tv_map_address, item.address)
    }
}
