/*
 * Shows a vertical list of function groups, each row holding a group title and a nested
 * four-column grid built by FuncAdapter. A tap on any grid cell is passed to the constructor's
 * onItemClickListener with that cell's activity name, extra, id and h5 path, so one
 * caller-supplied handler serves every group. Rows are recycled: the first bind of a row's inner
 * RecyclerView creates its layout manager and adapter, and later binds only push new data into
 * that FuncAdapter.
 */
package com.pelletra.function.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.function.R
import com.pelletra.function.entity.FunctionClassList

class ClassAdapter constructor(
    private val context:Context,
    val data: MutableList<FunctionClassList>,
    private val onItemClickListener: (androidActivity: String, extra: String, funcId: Int?, h5Path:String) -> Unit
) : RecyclerView.Adapter<ClassAdapter.ClassViewHolder>() {

    // 创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassViewHolder {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while still using
        // the parent's layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_func, parent, false)
        return ClassViewHolder(view)
    }

    // 绑定数据到ViewHolder
    override fun onBindViewHolder(holder: ClassViewHolder, position: Int) {
        holder.bind(data[position])
    }

    // 返回项目数量
    override fun getItemCount(): Int = data.size

    // 内部类 ViewHolder
    inner class ClassViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvClassName: TextView = itemView.findViewById(R.id.tv_className)
        private val rvItem: RecyclerView = itemView.findViewById(R.id.rl_item_func)

        // 绑定数据
        fun bind(item: FunctionClassList) {
            tvClassName.text = item.className
            // A null adapter marks a holder bound for the first time; a recycled holder keeps the
            // grid it built, so only its data changes.
            if (rvItem.adapter == null) {
                rvItem.layoutManager = GridLayoutManager(itemView.context, 4)
                // Null entries in functionList are dropped first, so FuncAdapter only receives
                // non-null items, in a new mutable list.
                val funcAdapter = FuncAdapter(context,item.functionList.filterNotNull().toMutableList()) {
                    onItemClickListener(it.androidActivity, it.extra, it.funcId,it.h5Path)
                }
                rvItem.adapter = funcAdapter
            } else {
                // 如果已经有 adapter，直接更新数据
                (rvItem.adapter as FuncAdapter).updateData(item.functionList.filterNotNull())
            }
        }
    }

}
