/*
 * Puts the whole category list into a single row that holds a nested RecyclerView laid out as a
 * 4-column grid. The outer adapter reports one row while categories exist, and binding that row
 * either builds the grid or pushes the current list into the grid adapter it already has.
 */
package com.pelletra.watch_dial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.CategoryResp

class StoreCategoryAdapter(
    private val context: Context,
    private var items: MutableList<CategoryResp>

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return StoreHomeHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_recycler_view, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recyclerView: RecyclerView = holder.itemView.findViewById(R.id.recylerview)
        // On the first bind the grid and its adapter are created; on later binds the existing
        // CategoryGridAdapter is reused, so the layout manager is not rebuilt.
        if (recyclerView.adapter == null ){
            // GridLayoutManager，设置每行显示4列
            recyclerView.layoutManager = GridLayoutManager(context, 4)
            recyclerView.adapter = CategoryGridAdapter(context, items)
            // With no item animator, grid refreshes show no change animations.
            recyclerView.itemAnimator = null
        } else {
            (recyclerView.adapter as CategoryGridAdapter).updateData(items)
        }

    }

    override fun getItemCount(): Int {
        // For example, 12 categories give 1 row that holds all 12, and an empty list gives no row
        // at all.
        return if (items.isNotEmpty()) 1 else 0
    }

    inner class StoreHomeHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
