/*
 * Binds Guardian items to rows, showing remark, phone, an admin label and an avatar loaded with
 * Glide. The status flag picks the row mode: when true, the ck_guardian selector is shown and the
 * iv_right icon hidden, and the reverse when false. setSelectedIndex stores one position, and
 * convert gives that row's selector the guardian_s background and every other row guardian_n.
 */
package com.pelletra.baselib.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelletra.baselib.R
import com.pelletra.baselib.entity.Guardian
import com.pelletra.common.utils.Constants
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GuardianAdapter  (val context: Context,mData: ArrayList<Guardian>,
                        layout:Int,val status: Boolean=false) : BaseQuickAdapter<Guardian , BaseViewHolder>(layout,mData){

    /**
     * Starting at 0 means the first row shows the selected background before any call to
     * setSelectedIndex.
     */
    private var clickPosition = 0

    fun setSelectedIndex( clickPosition: Int) {
        this.clickPosition=clickPosition
        notifyDataSetChanged()

    }


    override fun convert(helper: BaseViewHolder, item: Guardian) {
        val pos = helper.layoutPosition
            // In this helper setVisible toggles between visible and invisible, so the hidden one
            // of the two views still takes its layout space.
            helper.setText(R.id.tv_guardian_remark,item.remark)
            .setText(R.id.tv_guardian_tel,item.tel)
            .setVisible(R.id.ck_guardian,status)
            .setVisible(R.id.iv_right,!status)
        val textView = helper.getView<TextView>(R.id.tv_item_guardian)
        // Only ifAdmin equal to 1 shows the label; any other value removes it with GONE.
        textView.visibility=if (item.ifAdmin==1) View.VISIBLE else View.GONE
        val options = RequestOptions()
            .fallback(R.drawable.avatar)
            .error(R.drawable.avatar)
        // The avatar path is appended to Constants.OSS. If the load fails, the error drawable puts
        // R.drawable.avatar in place.
        Glide.with(context).load(Constants.OSS + item.avatar).apply(options).into(helper.getView<ImageView>(R.id.iv_guardian))
        if (clickPosition == pos) {
            helper.setBackgroundRes(R.id.ck_guardian, R.drawable.guardian_s)
        }else{
            helper.setBackgroundRes(R.id.ck_guardian, R.drawable.guardian_n)

        }
        // For the last row, setGone with false sets view_guardian to GONE. Example: with 3 items,
        // the row at position 2 loses it.
        if (helper.layoutPosition==mData.size-1){
            helper.setGone(R.id.view_guardian,false)
        }

    }


}
