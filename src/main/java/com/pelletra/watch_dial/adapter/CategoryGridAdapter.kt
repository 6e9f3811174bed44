/*
 * Shows categories as a grid of an icon and a title, loading each icon with Glide from
 * Constants.OSS plus the item's relative icon URL. The list passed to the constructor is used
 * directly, and updateData clears and refills that same list, so any caller holding it sees the
 * change. Every update rebinds the whole grid.
 */
package com.pelletra.watch_dial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.common.utils.Constants
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.CategoryResp
import com.bumptech.glide.Glide

class CategoryGridAdapter(
    private val context: Context,
    private var items: MutableList<CategoryResp>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_store_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Only CategoryViewHolder is ever created, so this branch is the one always taken.
        when (holder) {
            is CategoryViewHolder -> {
                val ivCategory = holder.imageView
                // The icon path is always prefixed with Constants.OSS, with no check for an
                // absolute URL.
                Glide.with(context)
                    .load(Constants.OSS + item.appClassIconUrl)
                    .into(ivCategory)
                holder.setTitle(item.appClassName)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun updateData(newItems: List<CategoryResp>?) {
        // A null or empty list both leave the grid empty.
        if (newItems.isNullOrEmpty()) {
            items.clear()
            notifyDataSetChanged()
        } else {
            // The list is emptied and refilled in place, not replaced, so the constructor's list
            // reference stays shared.
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_category)
        private val titleTextView: TextView = itemView.findViewById(R.id.tv_category)

        fun setTitle(title: String?) {
            titleTextView.text = title
        }

    }
}
