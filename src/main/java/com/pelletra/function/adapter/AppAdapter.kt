/*
 * Binds each AppList row's name, enabled/disabled status text and checkbox from switchStatus (1
 * means enabled) and registers checkbox clicks with the base adapter, whose click listener
 * receives them.
 */
package com.pelletra.function.adapter

import android.widget.CheckBox
import com.pelletra.function.R
import com.pelletra.function.entity.AppList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AppAdapter(mData: java.util.ArrayList<AppList>, layout: Int) : BaseQuickAdapter<AppList, BaseViewHolder>(layout, mData) {
    override fun convert(helper: BaseViewHolder, item: AppList) {
        helper.setText(R.id.tv_appName, item.appName).addOnClickListener(R.id.ck_app)
        helper.setText(R.id.tv_appStatus, if (item.switchStatus == 1) "已启用" else "已禁用")
        helper.getView<CheckBox>(R.id.ck_app).isChecked = (item.switchStatus == 1)
        // mData here is the base adapter's list, not the constructor parameter; the last row
        // passes false to setGone for R.id.view while every other row passes true, so the last
        // row's view is the odd one out.
        if (helper.layoutPosition == mData.size - 1) {
            helper.setGone(R.id.view, false)
        } else {
            helper.setGone(R.id.view, true)
        }
    }
}
