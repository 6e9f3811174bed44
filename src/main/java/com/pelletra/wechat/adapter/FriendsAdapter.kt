/*
 * Binds Search results into rows of a friend-add list through BaseQuickAdapter, which calls
 * convert once per row. convert sets the name, switches three status views by isFriend, and routes
 * the add button to the adapter's child-click callback. It then loads the avatar through Glide
 * using the shared options.
 */
package com.pelletra.wechat.adapter

import android.widget.ImageView
import com.pelletra.baselib.R
import com.pelletra.common.utils.Constants
import com.pelletra.wechat.entity.Search
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/*
*  Desc   : 好友添加列表
*/
class FriendsAdapter(mData: ArrayList<Search>, layout: Int) :
    BaseQuickAdapter<Search, BaseViewHolder>(layout, mData) {
    private val options: RequestOptions
    init {
        // The local copy shadows the field until the last step. Fallback covers a null model, and
        // error covers a failed load, so both show the default avatar.
        val options = RequestOptions()
        options.fallback(R.drawable.avatar).error(R.drawable.avatar)
        this.options = options
    }
    override fun convert(helper: BaseViewHolder, item: Search) {
        // setGone flags per isFriend value: 2 turns on only btn_chat_add, -1 only tv_chat_add, 1
        // only tv_chat_status, and 0 none of them.
        helper.setText(com.pelletra.wechat.R.id.tv_chat_name, item.username)
            .setGone(com.pelletra.wechat.R.id.btn_chat_add, item.isFriend != 1 && item.isFriend > 0)
            .setGone(com.pelletra.wechat.R.id.tv_chat_add,item.isFriend==-1)
            .setGone(com.pelletra.wechat.R.id.tv_chat_status,item.isFriend==1)
            .addOnClickListener(com.pelletra.wechat.R.id.btn_chat_add)
        Glide.with(mContext).load(Constants.OSS + item.avatar).apply(options).into(helper.getView<ImageView>(com.pelletra.wechat.R.id.iv_chat_avatar))

    }
}
