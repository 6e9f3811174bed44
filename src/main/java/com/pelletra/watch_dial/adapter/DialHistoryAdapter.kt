/*
 * Shows dial history entries, each with a preview image and install and delete buttons, in a list
 * the adapter owns and exposes read-only. setData replaces everything and rebinds, appendData adds
 * to the end with a range insert notification, and removeItem removes one entry by dialId with a
 * single removal notification. Button taps pass the bound item to the callbacks, and any pending
 * Glide load for the preview is cleared when a row is recycled.
 */
package com.pelletra.watch_dial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.ImageLoadUtils
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.DialHistoryItem
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

class DialHistoryAdapter(
    private val context: Context
) : RecyclerView.Adapter<DialHistoryAdapter.VH>() {

    private val data = mutableListOf<DialHistoryItem>()

    var onDeleteClick: ((DialHistoryItem) -> Unit)? = null
    var onInstallClick: ((DialHistoryItem) -> Unit)? = null

    /**
     * This is a view of the internal list, not a copy, so it reflects later changes.
     */
    val items: List<DialHistoryItem> get() = data

    fun setData(list: List<DialHistoryItem>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun appendData(list: List<DialHistoryItem>) {
        val start = data.size
        data.addAll(list)
        // For example, appending 5 items to 10 notifies positions 10 to 14 as inserted; an empty
        // list notifies a zero-length range.
        notifyItemRangeInserted(start, list.size)
    }

    fun removeItem(dialId: String) {
        // Only the first entry with a matching dialId is removed; an unknown id changes nothing.
        val index = data.indexOfFirst { it.dialId == dialId }
        if (index >= 0) {
            data.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val preview: RoundedImageView = view.findViewById(R.id.iv_dial_history_preview)
        val install: TextView = view.findViewById(R.id.tv_dial_history_install)
        val delete: TextView = view.findViewById(R.id.tv_dial_history_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.item_dial_history, parent, false)
        return VH(v)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = data[position]
        // Paths starting with "http", including https, are loaded as they are; other paths get
        // Constants.OSS prepended.
        if (item.coverImageUrl.startsWith("http")){
            ImageLoadUtils.displayBitmap1(context, item.coverImageUrl, holder.preview)
        }else{
            ImageLoadUtils.displayBitmap1(context, Constants.OSS+item.coverImageUrl, holder.preview)
        }
        // The item is captured at bind time, so the callback receives that entry even if its
        // position later shifts.
        holder.install.setOnClickListenerWithThrottle {  onInstallClick?.invoke(item) }
        holder.delete.setOnClickListenerWithThrottle {  onDeleteClick?.invoke(item) }
    }

    override fun onViewRecycled(holder: VH) {
        // Clearing the request keeps a late image from an earlier row from landing in the reused
        // preview.
        Glide.with(context).clear(holder.preview)
        super.onViewRecycled(holder)
    }
}
