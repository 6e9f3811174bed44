/*
 * Shows a list of control tiles, each with a title, an icon and an optional status line.
 * submitList replaces all tiles, updateStatus rewrites one tile's status by function code, and
 * taps are forwarded through onItemClick.
 */
package com.pelletra.function.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelletra.function.R
import com.pelletra.function.entity.SmartControlItem

class BleSmartControlAdapter : RecyclerView.Adapter<BleSmartControlAdapter.ViewHolder>() {

    private val items = mutableListOf<SmartControlItem>()
    /**
     * The callback is read at click time, so it may be set after binding; while it is null, taps
     * do nothing.
     */
    var onItemClick: ((SmartControlItem) -> Unit)? = null

    fun submitList(list: List<SmartControlItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun updateStatus(functionCode: String, statusText: String?) {
        // Only the first tile with a matching code is changed; with no match, nothing happens and
        // no row is refreshed.
        val index = items.indexOfFirst { it.functionCode == functionCode }
        if (index >= 0) {
            items[index].statusText = statusText
            notifyItemChanged(index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ble_smart_control, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvTitle.text = item.title
        holder.ivIcon.setImageResource(item.iconRes)
        // A null or blank status hides the line entirely, so updateStatus(code, null) removes that
        // tile's status line.
        if (item.statusText.isNullOrBlank()) {
            holder.tvStatus.visibility = View.GONE
        } else {
            holder.tvStatus.visibility = View.VISIBLE
            holder.tvStatus.text = item.statusText
        }
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_smart_title)
        val tvStatus: TextView = itemView.findViewById(R.id.tv_smart_status)
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_smart_icon)
    }
}
