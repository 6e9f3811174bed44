/*
 * Draws the hot ranking list, in which every row shows a cover, the theme name, a "downloads plus
 * size" line, the description and an installed/free status button. Where a row sits decides its
 * decoration: the first three get rank badges, the first also carries the list's top background,
 * and the last carries the bottom background. updateData replaces the contents of the same
 * MutableList the adapter was built with and then redraws everything. formatFileSize, used for the
 * size text, is the top-level helper in StoreListAdapter.kt.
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
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.Constants
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.HotTopicsResp
import com.bumptech.glide.Glide
import com.tencent.qcloud.tuicore.util.SPUtils

/**
 * Des: 热门排行榜adapter
 */
class StoreHotAdapter(
    private val context: Context,
    private var items: MutableList<HotTopicsResp>

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This clears and refills the list passed to the constructor, so a caller still holding that
     * list sees the same change.
     */
    fun updateData(newItems: List<HotTopicsResp>?) {
        // A null list and an empty list both end the same way, with no rows shown.
        if (newItems.isNullOrEmpty()) {
            items.clear()
            notifyDataSetChanged()
            return
        }
        items.clear()
        // 添加新的数据
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return StoreHotHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_store_hot, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tv_title = holder.itemView.findViewById<TextView>(R.id.tv_title)
        val iv_grade = holder.itemView.findViewById<ImageView>(R.id.iv_grade)
        val bottomView = holder.itemView.findViewById<View>(R.id.bottomView)
        val nameTextView: TextView = holder.itemView.findViewById(R.id.tvItemName)
        val ivStore: ImageView = holder.itemView.findViewById(R.id.iv_store)
        val descTextView: TextView = holder.itemView.findViewById(R.id.tvItemDescription)
        val priceTextView: TextView = holder.itemView.findViewById(R.id.tvItemPrice)
        val buyButton: TextView = holder.itemView.findViewById(R.id.btnBuy)


        tv_title.text = "热门排行榜"
        // The title and bottom backgrounds are reset to white on every bind, because recycled rows
        // may still carry the top or bottom drawable from an earlier position.
        tv_title.setBackgroundResource(com.pelletra.baselib.R.color._ffffff)
        bottomView.setBackgroundResource(com.pelletra.baselib.R.color._ffffff)
        val item = items[position]
        // With 5 items, positions 0–2 get badges 1–3, position 4 gets the bottom background, and
        // position 3 is plain. With 3 items the last row goes through the badge branch instead.
        if(position == 0){
            iv_grade.setImageResource(com.pelletra.baselib.R.drawable.grade_one)
            // Visibility is set again on each branch because a recycled holder may still be
            // INVISIBLE from a lower row.
            iv_grade.visibility = View.VISIBLE
            tv_title.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_store_buy_top)
        }else if(position == 1){
            iv_grade.setImageResource(com.pelletra.baselib.R.drawable.grade_two)
            iv_grade.visibility = View.VISIBLE
        }else if(position == 2){
            iv_grade.setImageResource(com.pelletra.baselib.R.drawable.grade_three)
            iv_grade.visibility = View.VISIBLE
        }else if(position == items.size - 1){
            iv_grade.visibility = View.INVISIBLE
            bottomView.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_store_buy_bottom)
        }else{
            iv_grade.visibility = View.INVISIBLE

        }
        holder.itemView.setOnClickListenerWithThrottle {
        }


        nameTextView.text = item.themeName

        // Reads as e.g. "120次下载  3.50MB"; formatFileSize gives the unit.
        descTextView.text = item.downloadCount.toString() + "次下载" + "  " + formatFileSize(item.fileSize)
        priceTextView.text = item.description

        //状态：已安装=5
        if(item.display == 5){
            buyButton.setTextColor(ContextCompat.getColor(SPUtils.getInstance().applicationContext, com.pelletra.baselib.R.color.black))
            buyButton.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_store_stauts)
            buyButton.text = "已安装"
        }else{
            buyButton.setTextColor(ContextCompat.getColor(SPUtils.getInstance().applicationContext, com.pelletra.baselib.R.color._ff921b))
            buyButton.text = "免费"
            buyButton.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_store)
        }


        val prifix = Constants.OSS
        // Here the cover address is Constants.OSS, then "/", then coverUrl.
        val url = "$prifix/${item.coverUrl}"
        Glide.with(context).load(url).into(ivStore)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class StoreHotHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
