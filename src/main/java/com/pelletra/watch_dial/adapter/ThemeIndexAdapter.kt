/*
 * Binds each ThemeActivitys entry to a row like ThemeAdapter, but takes its icon path from
 * showIconUrl and writes to the index layout's views.
 */
package com.pelletra.watch_dial.adapter

import android.widget.ImageView
import com.pelletra.common.utils.Constants
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.ThemeActivitys
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ThemeIndexAdapter(mData: ArrayList<ThemeActivitys>, layout: Int) :
    BaseQuickAdapter<ThemeActivitys, BaseViewHolder>(layout, mData) {
    /**
     * Called once per bound row, and tv_index_themeName and iv_index_themeIconUrl must exist in
     * the layout given to the constructor.
     */
    override fun convert(helper: BaseViewHolder, item: ThemeActivitys) {
        helper.setText(R.id.tv_index_themeName, item.themeName)
        Glide.with(mContext).load(Constants.OSS + "/" + item.showIconUrl)
            .into(helper.getView<ImageView>(R.id.iv_index_themeIconUrl))

    }
}
