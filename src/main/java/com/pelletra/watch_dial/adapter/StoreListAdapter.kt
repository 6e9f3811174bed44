/*
 * Lists store items in one of two row layouts, and the layout is fixed for the whole adapter by
 * the viewType given to the constructor. The standard layout shows cover, name, downloads and
 * size, description and an installed/free button. The purchased layout shows cover, name and the
 * formatted download time. Clicks on a row and on the button go to the optional callbacks, and a
 * null callback means the click does nothing. updateData swaps the contents of the list in place.
 * The file also holds the top-level formatFileSize helper that StoreHotAdapter uses as well.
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Des: 商店列表adapter（标准/已下载两种样式）
 */
class StoreListAdapter(
    private val context: Context,
    private var items: MutableList<HotTopicsResp>,
    private var viewType: Int = 0, // Add a type to distinguish different views
    private val onItemClick: ((HotTopicsResp) -> Unit)? = null,
    private val onBuyClick: ((HotTopicsResp) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * This matches the default viewType argument, so an adapter built without one uses the
         * standard rows.
         */
        private const val VIEW_TYPE_STANDARD = 0
        private const val VIEW_TYPE_PURCHASED = 1
    }

    //格式化交易时间
    private fun formatTradeTime(tradeTime: Long): String {
        // 使用 SimpleDateFormat 对 trade_time 进行格式化，假设是时间戳格式
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault())

        // Date(Long) reads tradeTime as milliseconds since the epoch, and the text is written in
        // the device's default locale.
        return sdf.format(Date(tradeTime))
    }
    /**
     * The list is mutated in place, so the constructor's list is changed as well. Null or empty
     * input leaves the list empty.
     */
    fun updateData(newItems: List<HotTopicsResp>?) {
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
        val view: View
        // Here viewType is the method parameter, which comes from getItemViewType; any value other
        // than 0 or 1 throws when the row is created.
        return when (viewType) {
            VIEW_TYPE_STANDARD -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_store_standard, parent, false)
                StandardViewHolder(view)
            }
            VIEW_TYPE_PURCHASED -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_store_buy, parent, false)
                PurchasedViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A holder of any other type would be left unbound, but onCreateViewHolder only makes
        // these two.
        when (holder) {
            is StandardViewHolder -> holder.bind(item)
            is PurchasedViewHolder -> holder.bind(item)
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every position returns the same type, so one adapter never mixes the two layouts.
        return viewType
    }

    inner class StandardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once per holder and then reused on every bind.
         */
        private val ivStore: ImageView = itemView.findViewById(R.id.iv_store)
        private val nameTextView: TextView = itemView.findViewById(R.id.tvItemName)
        private val descTextView: TextView = itemView.findViewById(R.id.tvItemDescription)
        private val priceTextView: TextView = itemView.findViewById(R.id.tvItemPrice)
        private val buyButton: TextView = itemView.findViewById(R.id.btnBuy)

        fun bind(item: HotTopicsResp) {
            nameTextView.text = item.themeName
            //描述为售价
            priceTextView.text = item.description
            // Reads as e.g. "120次下载  3.50MB"; formatFileSize gives the unit.
            descTextView.text = item.downloadCount.toString() + "次下载" + "  " + formatFileSize(item.fileSize)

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
            val url = prifix+"/"+item.coverUrl
            Glide.with(context).load(url).into(ivStore)
            // The listeners are set again on each bind, so they always hand over the item
            // currently shown in the row.
            itemView.setOnClickListener { onItemClick?.invoke(item) }
            buyButton.setOnClickListener { onBuyClick?.invoke(item) }
        }
    }

    inner class PurchasedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameTextView: TextView = itemView.findViewById(R.id.tvPurchasedItemName)
        private val descTextView: TextView = itemView.findViewById(R.id.tvPurchasedItemDescription)
        private val ivStore: ImageView = itemView.findViewById(R.id.iv_store)


        fun bind(item: HotTopicsResp) {
            nameTextView.text = item.themeName
            descTextView.text = "下载时间:" + formatTradeTime(item.tradeTime)
            val prifix = Constants.OSS
            val url = prifix+"/"+item.coverUrl
            Glide.with(context).load(url).into(ivStore)

            itemView.setOnClickListener { onItemClick?.invoke(item) }
        }
    }
}

/**
 * Uses 1024-based units. For example, 500 gives "500B", 1536 gives 1.5 and so "1.5KB", and 3670016
 * gives 3.50 and so "3.50MB". String.format uses the default locale, so the decimal mark can be a
 * comma, and a negative value falls into the first branch.
 */
fun formatFileSize(bytes: Long): String {
    return when {
        bytes < 1024L -> "${bytes}B"
        bytes < 1024L * 1024L -> String.format("%.1fKB", bytes / 1024.0)
        bytes < 1024L * 1024L * 1024L -> String.format("%.2fMB", bytes / (1024.0 * 1024.0))
        else -> String.format("%.1fGB", bytes / (1024.0 * 1024.0 * 1024.0))
    }
}
