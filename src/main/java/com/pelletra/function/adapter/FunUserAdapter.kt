/*
 * Fills each page of a banner view with one watch user's avatar, name, phone number, online state
 * and model label, using the single item_user layout for every view type.
 */
package com.pelletra.function.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.entity.WatchUserV3VO
import com.bumptech.glide.Glide
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class FunUserAdapter constructor(val context: Context) :
    BaseBannerAdapter<WatchUserV3VO>() {
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_user
    }

    override  fun bindData(
        holder: BaseViewHolder<WatchUserV3VO>,
        data: WatchUserV3VO,
        position: Int,
        pageSize: Int
    ) {
        // A null or empty avatar loads the bundled default drawable; otherwise the stored path is
        // prefixed with Constants.OSS before Glide loads it.
        if (TextUtils.isEmpty(data.avatar)) {
            Glide.with(context).load(com.pelletra.baselib.R.drawable.avatar).into(
                holder.findViewById<View>(R.id.rv_avatar) as ImageView
            )
        } else {
            Glide.with(context).load(Constants.OSS + data.avatar).into(
                holder.findViewById<View>(R.id.rv_avatar) as ImageView
            )
        }
        // A null name or phone shows empty text instead of "null".
        holder.setText(R.id.tv_name, data.username ?: "")
        holder.setText(R.id.tv_tel, data.watchTel ?: "")
        // Status 1 shows 在线 in green and 2 shows 离线 in red; any other value leaves tv_state as it
        // was.
        if (data.watchOnlineStatus == 1) {
            holder.setText(R.id.tv_state, "在线")
            holder.setTextColor(R.id.tv_state, Color.GREEN)
        } else if (data.watchOnlineStatus == 2) {
            holder.setText(R.id.tv_state, "离线")
            holder.setTextColor(R.id.tv_state, Color.RED)
        }

        // The model label is visible only when watchModel is exactly 2; null or any other value
        // hides it, though its text is still set below.
        holder.setVisibility(
            R.id.tv_model,
            if (data.watchModel == null || data.watchModel != 2) View.GONE else View.VISIBLE
        )
        holder.setText(R.id.tv_model, data.watchModelName)

    }

}
