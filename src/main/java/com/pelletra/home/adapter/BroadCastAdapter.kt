/*
 * Renders broadcast messages as rows with the sender's name, the content, a read marker driven by
 * ifRead and the sender's avatar. Rows with an avatar path load it through Glide, and rows without
 * one clear any earlier request and show the default drawable.
 */
package com.pelletra.home.adapter

import android.widget.ImageView
import com.pelletra.baselib.R
import com.pelletra.baselib.entity.Broad
import com.pelletra.common.utils.Constants
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BroadCastAdapter(
    mData: ArrayList<Broad>,
    layout: Int
) :
    BaseQuickAdapter<Broad, BaseViewHolder>(layout, mData) {
    private val options = RequestOptions().fallback(R.drawable.avatar).error(R.drawable.avatar)
    override fun convert(helper: BaseViewHolder, item: Broad) {
        helper.setText(com.pelletra.home.R.id.tv_watchUserName, item.watchUserName)
            .setText(com.pelletra.home.R.id.tv_broadcastContent, item.broadcastContent)
            .setGone(com.pelletra.home.R.id.iv_Read, item.ifRead == 2)
        // With a null avatar no load starts, so the default image is set directly.
        if (item.watchUserAvatar != null) {
            Glide.with(mContext).load(Constants.OSS + item.watchUserAvatar).apply(options)
                .into(helper.getView<ImageView>(com.pelletra.home.R.id.iv_watchUserAvatar))
        } else {
            val avatarView = helper.getView<ImageView>(com.pelletra.home.R.id.iv_watchUserAvatar)
            // Cancels any load still running for this recycled view, so a late image from an
            // earlier row cannot replace the default.
            Glide.with(mContext).clear(avatarView)
            avatarView.setImageResource(R.drawable.avatar)
        }
    }
}
