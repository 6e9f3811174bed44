/*
 * Displays HotTopicsResp entries as cards, each with a cover image loaded by Glide, a theme name
 * and a status tag. The tag's text, colour and background depend only on the item's display value:
 * 5 gives the "已安装" style and anything else gives the "免费" style. updateData replaces the contents
 * of the list passed to the constructor and rebinds everything, so the caller's list object
 * changes too.
 */
package com.pelletra.watch_dial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.common.utils.Constants
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.HotTopicsResp
import com.bumptech.glide.Glide
import com.tencent.qcloud.tuicore.util.SPUtils

/**
 * updateData clears and refills items in place, so the caller must not rely on the list it passed
 * staying unchanged.
 */
class RecommendGridAdapter(
    private val context: Context,
    private var items: MutableList<HotTopicsResp>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the constructor's context rather than the parent's.
        val view = LayoutInflater.from(context).inflate(R.layout.item_store_recommend, parent, false)
        return RecommendViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Views are found again on each bind because RecommendViewHolder holds no references.
        val ivCategory = holder.itemView.findViewById<ImageView>(R.id.iv_category)
        val tvStatus = holder.itemView.findViewById<TextView>(R.id.tv_status)
        // The load URL is Constants.OSS with coverUrl appended.
        Glide.with(context).load(Constants.OSS + item.coverUrl).into(ivCategory)
        holder.itemView.findViewById<TextView>(R.id.tv_category).text = item.themeName
        // Both branches set text, colour and background, so a recycled card never keeps the other
        // state's style.
        when (item.display) {
            5 -> {
                // The colour is resolved through the application context obtained from SPUtils,
                // not the adapter's context.
                tvStatus.setTextColor(
                    ContextCompat.getColor(
                        SPUtils.getInstance().applicationContext,
                        com.pelletra.baselib.R.color.black
                    )
                )
                tvStatus.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_store_stauts)

                tvStatus.text = "已安装"
            }

            else -> {

                tvStatus.setTextColor(
                    ContextCompat.getColor(
                        SPUtils.getInstance().applicationContext,
                        com.pelletra.baselib.R.color._ff921b
                    )
                )
                tvStatus.text = "免费"
                tvStatus.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_store)

            }
        }
    }

    override fun getItemCount(): Int = items.size

    inner class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun updateData(newItems: List<HotTopicsResp>?) {
        /**
         * Null and empty input both just leave the list cleared.
         */
        if (newItems.isNullOrEmpty()) {
            items.clear()
            notifyDataSetChanged()
        } else {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }
    }
}
