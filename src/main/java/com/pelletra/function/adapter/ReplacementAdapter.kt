/*
 * Binds each Unbind row for a BaseQuickAdapter list, showing the account id, a formatted
 * watch-number line and the avatar, and registers btn_replace so its clicks reach the adapter's
 * child-click listener.
 */
package com.pelletra.function.adapter

import android.content.Context
import android.widget.ImageView

import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.entity.Unbind
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ReplacementAdapter(
    private val context: Context,
    mData: ArrayList<Unbind>,
    layout: Int
) : BaseQuickAdapter<Unbind, BaseViewHolder>(layout, mData) {

    override fun convert(helper: BaseViewHolder, item: Unbind) {
        helper.setText(R.id.tv_replace_uId, item.waAcctId.toString())
            .setText(R.id.tv_replace_imei, context.getString(com.pelletra.baselib.R.string.watch_no, item.imei))
            .addOnClickListener(R.id.btn_replace)
        // Both the fallback and the error image are the baselib avatar drawable.
        val options = RequestOptions()
            .fallback(com.pelletra.baselib.R.drawable.avatar)
            .error(com.pelletra.baselib.R.drawable.avatar)
        Glide.with(context).load(Constants.OSS + item.avatar).apply(options)
            .into(helper.getView<ImageView>(R.id.iv_avatar))

    }

}
