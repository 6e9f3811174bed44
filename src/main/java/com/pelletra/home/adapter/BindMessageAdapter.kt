/*
 * Binds each bind request to a row: username and postscript text, an avatar loaded through Glide
 * from the Constants.OSS prefix, and an operate button whose label, colour and background follow
 * processingResult. Taps on the button are not handled here; the button is registered as a child
 * click target so the host's listener receives them.
 */
package com.pelletra.home.adapter

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import com.pelletra.common.utils.Constants
import com.pelletra.home.R
import com.pelletra.home.entity.BindMessage
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BindMessageAdapter(
    val context: Context,
    mData: ArrayList<BindMessage>,
    layout: Int
) :
    BaseQuickAdapter<BindMessage, BaseViewHolder>(layout, mData) {
    override fun convert(helper: BaseViewHolder, item: BindMessage) {

        helper.setText(R.id.tv_guardian_username, item.username)
            .setText(R.id.tv_guardian_postscript, item.postscript)
            .addOnClickListener(R.id.btn_operate)

        // Built on every bind, and both the fallback and the error case show the same avatar
        // drawable.
        val options = RequestOptions()
            .fallback(com.pelletra.baselib.R.drawable.avatar)
            .error(com.pelletra.baselib.R.drawable.avatar)
        Glide.with(context)
            .load(Constants.OSS + item.avatar)
            .apply(options)
            .into(helper.getView<ImageView>(R.id.iv_guardian_avatar))

        val view = helper.getView<Button>(R.id.btn_operate)
        // Any value other than 1, 2 or 3 changes nothing, so the button keeps whatever a recycled
        // view last showed.
        when (item.processingResult) {
            //未处理
            1 -> {
                view.text = "通过"
                view.setTextColor(view.context.resources.getColor(com.pelletra.baselib.R.color._ffffff))
                view.setBackgroundResource(com.pelletra.baselib.R.drawable.btn_login_n)
            }
            //通过
            2 -> {
                view.text = "已通过"
                view.setTextColor(view.context.resources.getColor(com.pelletra.baselib.R.color._999999))
                view.setBackgroundResource(com.pelletra.baselib.R.drawable.et_friends)
            }
            //拒绝
            3 -> {
                view.text = "已拒绝"
                view.setTextColor(view.context.resources.getColor(com.pelletra.baselib.R.color._999999))
                view.setBackgroundResource(com.pelletra.baselib.R.drawable.et_friends)
            }
        }
    }
}
