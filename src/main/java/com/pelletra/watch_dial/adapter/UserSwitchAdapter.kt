/*
 * Binds each Avatar into a row that shows the user name and an avatar loaded with Glide. Only the
 * row whose account id matches the stored "waAcctId" value shows a switch marker. BaseQuickAdapter
 * supplies the row layout and the data list.
 */
package com.pelletra.watch_dial.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.KVUtil
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.Avatar
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UserSwitchAdapter(
    mData: ArrayList<Avatar>,
    layout: Int,
) : BaseQuickAdapter<Avatar, BaseViewHolder>(layout, mData) {


    override fun convert(helper: BaseViewHolder, item: Avatar) {
        helper.setText(R.id.tv_name, item.userName)
        // A null or empty avatar path uses the bundled default drawable; otherwise the path is
        // joined to the Constants.OSS base with a slash.
        if(TextUtils.isEmpty(item.avatar)){
            Glide.with(mContext)
                .load(com.pelletra.baselib.R.drawable.avatar)
                .into(helper.getView<ImageView>(R.id.riv_avatar))
        }else{
            Glide.with(mContext)
                .load(Constants.OSS + "/" + item.avatar)
                .into(helper.getView<ImageView>(R.id.riv_avatar))
        }
        // The id is compared as a string with the stored value; setting GONE on non-matching rows
        // also clears the marker in recycled views.
        if (item.waAcctId.toString() == KVUtil.getString("waAcctId")) {
            helper.getView<ImageView>(R.id.iv_switch).visibility = View.VISIBLE
        } else {
            helper.getView<ImageView>(R.id.iv_switch).visibility = View.GONE
        }

    }
}
