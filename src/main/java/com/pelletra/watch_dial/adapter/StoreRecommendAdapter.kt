/*
 * Shows the whole list of HotTopicsResp as a single titled section whose nested four-column grid
 * holds every item, and drops the section entirely when the list is empty. The grid's
 * RecommendGridAdapter is created on the holder's first bind and only refreshed through updateData
 * on later binds.
 */
package com.pelletra.watch_dial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.HotTopicsResp

class StoreRecommendAdapter(
    private val context: Context,
    private var items: List<HotTopicsResp>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_recycler_view_title,
            parent,
            false
        )
        return StoreRecommendHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The title is a fixed string and the "more" label is made visible on every bind.
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = "精品推荐"
        holder.itemView.findViewById<TextView>(R.id.tv_title_more).visibility = View.VISIBLE
        holder.itemView.setOnClickListenerWithThrottle {
        }
        val recylerview = holder.itemView.findViewById<RecyclerView>(R.id.recylerview)
        // The inner grid is set up once per holder; later binds keep its layout manager and
        // adapter and only pass the current items through updateData.
        if (recylerview.adapter == null) {
            recylerview.layoutManager = GridLayoutManager(context, 4)
            val stylePreview = RecommendGridAdapter(context, items.toMutableList())
            recylerview.adapter = stylePreview
            // Clearing the item animator stops grid updates from playing change animations.
            recylerview.itemAnimator = null
        } else {
            (recylerview.adapter as RecommendGridAdapter).updateData(items)
        }

    }

    override fun getItemCount(): Int {
        // At most one row: all items are drawn inside that one row, so 3 topics still give a count
        // of 1, while an empty list gives 0.
        return if (items.isNotEmpty()) 1 else 0
    }

    inner class StoreRecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
