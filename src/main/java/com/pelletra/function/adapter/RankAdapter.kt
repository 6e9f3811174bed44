/*
 * Binds each Ranking row of a BaseQuickAdapter list: rank, nickname and step count go into text
 * fields, and the avatar is loaded with Glide from item.avatar prefixed by Constants.OSS.
 */
package com.pelletra.function.adapter

import android.content.Context
import android.widget.ImageView

import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.entity.Ranking
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RankAdapter(
    private val context: Context,
    mData: ArrayList<Ranking>,
    layout: Int
) : BaseQuickAdapter<Ranking, BaseViewHolder>(layout, mData) {

    override fun convert(helper: BaseViewHolder, item: Ranking) {
        helper.setText(R.id.tv_step_ranking, item.ranking)
            .setText(R.id.tv_step_nickname, item.nickname)
            .setText(R.id.tv_step_step, item.step.toString())
        // The prefix is always added here, and no placeholder or error image is set.
        Glide.with(context).load(Constants.OSS + item.avatar).into(helper.getView<ImageView>(R.id.civ_avatar))

    }

}
