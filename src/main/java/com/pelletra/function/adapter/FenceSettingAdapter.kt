/*
 * Binds fence rows with two text fields from each FenceInfo and a checkbox checked when status is
 * 1. Delete and checkbox taps go to the adapter's child-click handler, and the last row hides
 * view_fence.
 */
package com.pelletra.function.adapter

import android.widget.CheckBox
import com.pelletra.function.R
import com.pelletra.function.entity.FenceInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FenceSettingAdapter(mData: java.util.ArrayList<FenceInfo>, layout:Int) :
    BaseQuickAdapter<FenceInfo, BaseViewHolder>(layout, mData) {
    override fun convert(helper: BaseViewHolder, item: FenceInfo) {
        helper.setText(R.id.tv_map_poiAddr, item.fenceName)
            .setText(R.id.tv_map_fenceName, item.poiAddr)
            .addOnClickListener(R.id.tv_map_delete)
            .addOnClickListener(R.id.ck_fence)
        if (helper.layoutPosition == mData!!.size - 1) {
            helper.setGone(R.id.view_fence, false)
        }
        // Set on every bind, so a recycled row never shows the previous fence's checked state.
        helper.getView<CheckBox>(R.id.ck_fence).setChecked(item.status == 1)
    }
}
