/*
 * Binds each Theme to a list row, showing its name and loading its icon with Glide from
 * Constants.OSS joined by a slash to themeIconUrl.
 */
package com.pelletra.watch_dial.adapter

import android.widget.ImageView
import com.pelletra.common.utils.Constants
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.Theme
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ThemeAdapter(mData: ArrayList<Theme>, layout: Int) :
    BaseQuickAdapter<Theme, BaseViewHolder>(layout, mData) {
    /**
     * BaseQuickAdapter calls this for each bound row and supplies mContext, and the layout passed
     * in must contain tv_themeName and iv_showIconUrl.
     */
    override fun convert(helper: BaseViewHolder, item: Theme) {
        helper.setText(R.id.tv_themeName, item.themeName)
        Glide.with(mContext).load(Constants.OSS + "/" + item.themeIconUrl)
            .into(helper.getView<ImageView>(R.id.iv_showIconUrl))

    }

}
