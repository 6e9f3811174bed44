/*
 * Shows each watch in a list row with its username, its phone number or a placeholder, and an
 * avatar fetched by Glide from the Constants.OSS prefix plus the avatar path.
 */
package com.pelletra.home.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import com.pelletra.baselib.R
import com.pelletra.common.utils.Constants
import com.pelletra.home.entity.Watch
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BindWatchListAdapter(
    val context: Context,
    mData: ArrayList<Watch>,
    layout: Int
) :
    BaseQuickAdapter<Watch, BaseViewHolder>(layout, mData) {
    /**
     * Created once per adapter and reused for every row, since it never changes.
     */
    private val options = RequestOptions().fallback(R.drawable.avatar).error(R.drawable.avatar)

    override fun convert(helper: BaseViewHolder, item: Watch) {

        helper.setText(com.pelletra.home.R.id.tv_watch_name, item.username)
            .setText(com.pelletra.home.R.id.tv_watch_tel, if (TextUtils.isEmpty(item.tel)) "未填写手表号码" else item.tel)

        Glide.with(context).load(Constants.OSS + item.avatar).apply(options)
            .into(helper.getView<ImageView>(com.pelletra.home.R.id.iv_watch_avatar))
    }
}
