/*
 * Shows each AppDisablePeriod as a time range, its repeat text and an on/off checkbox checked when
 * status is 1. Checkbox clicks and row clicks go to two separate callbacks with the row position,
 * and the caller decides what to change, then can reload the rows through updateData.
 */
package com.pelletra.function.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.function.R
import com.pelletra.function.entity.AppDisablePeriod

/**
 * 禁用时段列表适配器
 */
class AppDisablePeriodAdapter(
    private val data: MutableList<AppDisablePeriod>
) : RecyclerView.Adapter<AppDisablePeriodAdapter.PeriodViewHolder>() {

    /**
     * Receives the tapped row view and its position.
     */
    private var onItemClickListener: ((View, Int) -> Unit)? = null
    /**
     * Receives the checkbox itself, so the caller can read or reset its checked state, plus the
     * row position.
     */
    private var onSwitchClickListener: ((CheckBox, Int) -> Unit)? = null

    fun getData(): List<AppDisablePeriod> = data

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnSwitchClickListener(listener: (CheckBox, Int) -> Unit) {
        onSwitchClickListener = listener
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeriodViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_app_disable_period, parent, false)
        return PeriodViewHolder(view)
    }

    override fun onBindViewHolder(holder: PeriodViewHolder, position: Int) {
        val item = data[position]
        // Joins start and end with a dash, e.g. "08:00" and "12:00" give "08:00–12:00".
        holder.tvTime.text = "${item.startTime}–${item.endTime}"
        holder.tvRepeat.text = item.getRepeatText()
        holder.ckSwitch.apply {
            // Removing any checked-change listener first means the assignment below fires no
            // checked-change callback while binding.
            setOnCheckedChangeListener(null)
            isChecked = item.status == 1
        }

        holder.ckSwitch.setOnClickListener {
            // adapterPosition is read at click time, so it reflects moves since binding.
            onSwitchClickListener?.invoke(it as CheckBox, holder.adapterPosition)
        }

        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(it, holder.adapterPosition)
        }
    }

    /**
     * Mutates the constructor's list in place and rebinds every row.
     */
    fun updateData(newData: List<AppDisablePeriod>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    class PeriodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tv_period_time)
        val tvRepeat: TextView = itemView.findViewById(R.id.tv_period_repeat)
        val ckSwitch: CheckBox = itemView.findViewById(R.id.ck_period_switch)
    }
}
