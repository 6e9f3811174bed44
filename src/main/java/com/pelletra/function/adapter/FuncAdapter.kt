/*
 * Shows FunctionList entries in a RecyclerView, each row with a name, an icon loaded through Glide
 * and an optional badge dot. The adapter keeps the mutable list handed to its constructor and
 * reads it in getItemCount and onBindViewHolder. updateData refills that same list and then
 * redraws every row. Throttled taps pass the entry bound to that row to onItemClick.
 */
package com.pelletra.function.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.entity.FunctionList
import com.bumptech.glide.Glide

/**
 * @Description: 功能模块
 */
class FuncAdapter(
    private val context: Context,
    private val functionList: MutableList<FunctionList>,
    private val onItemClick: (FunctionList) -> Unit
) :
    RecyclerView.Adapter<FuncAdapter.FuncViewHolder>() {

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(list: List<FunctionList>) {
        // The list is refilled in place rather than replaced, because the field is a val and is
        // the same object the caller passed in.
        functionList.clear()
        functionList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FuncViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_child_func, parent, false)
        return FuncViewHolder(view)
    }

    override fun onBindViewHolder(holder: FuncViewHolder, position: Int) {
        val list = functionList[position]
        holder.bind(list)
        // The listener is set again on every bind so that a recycled holder reports its current
        // entry, not the entry it showed before.
        holder.itemView.setOnClickListenerWithThrottle {
            onItemClick(list)
        }
    }

    override fun getItemCount(): Int = functionList.size

    inner class FuncViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvFuncName: TextView = itemView.findViewById(R.id.tv_funcName)
        private val iv_iconUrl: ImageView = itemView.findViewById(R.id.iv_iconUrl)

        private val ivIconUrlCircle: ImageView = itemView.findViewById(R.id.iv_iconUrl_circle)

        @SuppressLint("SetTextI18n")
        fun bind(item: FunctionList) {
            tvFuncName.text = item.funcName
            Glide.with(context).load(Constants.OSS + item.iconUrl)
                .into(iv_iconUrl)
            // The badge shows only when showBadge is exactly 1; null or any other value hides it.
            // Both branches are needed because recycled holders keep their last visibility.
            if (item.showBadge != null && item.showBadge == 1) {
                ivIconUrlCircle.visibility = View.VISIBLE
            } else {
                ivIconUrlCircle.visibility = View.GONE
            }
        }
    }
}
