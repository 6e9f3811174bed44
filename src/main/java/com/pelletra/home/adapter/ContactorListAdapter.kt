/*
 * Shows saved contacts with their username, their phone number and an avatar loaded by Glide from
 * Constants.OSS plus the avatar path.
 */
package com.pelletra.home.adapter

import android.content.Context
import android.widget.ImageView
import com.pelletra.common.utils.Constants
import com.pelletra.home.R
import com.pelletra.home.entity.Contacts
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

//联系人适配器
class ContactorListAdapter(
    val context: Context,
    mDatas: ArrayList<Contacts>,
    layout: Int
) :
    BaseQuickAdapter<Contacts, BaseViewHolder>(layout, mDatas) {
    override fun convert(helper: BaseViewHolder, item: Contacts) {
        helper.setText(R.id.tv_contactor_name, item.username)
            .setText(R.id.tv_contactor_phone, item.tel)
        // Rebuilt on each bind. A failed load shows the ic_contactor icon rather than the avatar
        // drawable the other adapters use.
        val options = RequestOptions().fallback(com.pelletra.baselib.R.mipmap.ic_contactor)
            .error(com.pelletra.baselib.R.mipmap.ic_contactor)
        Glide.with(context).load(Constants.OSS + item.avatar).apply(options)
            .into(helper.getView<ImageView>(R.id.iv_contactor))
    }
}
