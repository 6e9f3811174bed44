/*
 * Lists four fixed TimeStyle options as icons with a border that marks the single selected one,
 * starting at index 0. Icon, preview and border drawables are found by building resource names, so
 * a missing drawable comes back as id 0. A tap moves the selection through setSelected, which
 * redraws the old and new rows. It then reports the chosen style and its preview drawable id
 * through onItemSelected.
 */
package com.pelletra.watch_dial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.lib.diy_dial.builder.TimeStyle
import com.pelletra.watch_dial.R

class TimeFormatAdapter : RecyclerView.Adapter<TimeFormatAdapter.ViewHolder>() {

    /**
     * Order matters: position n maps to ic_time_format_n and ic_time_format_preview_n, e.g.
     * DIGITAL_HM at index 2 uses ic_time_format_2.
     */
    private val items = listOf(
        TimeStyle.POINTER_HMS,
        TimeStyle.POINTER_HM,
        TimeStyle.DIGITAL_HM,
        TimeStyle.DIGITAL_HMS
    )
    var isRound = true;

    /**
     * Only setSelected changes this, and it rejects out-of-range values, so the index always stays
     * within items.
     */
    var selectedIndex = 0
        private set

    /** 选中项回调：(style, selectedResId) */
    var onItemSelected: ((style: TimeStyle, selectedResId: Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_format_icon)
        val ivBorder: ImageView = view.findViewById(R.id.iv_format_border)
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, which onBindViewHolder checks before
     * using the id.
     */
    private fun getItemResId(context: Context, position: Int): Int {
        val resName = "ic_time_format_$position"
        return context.resources.getIdentifier(resName, "drawable", context.packageName)
    }

    /** 选中态预览资源ID */
    private fun getPreviewResId(context: Context, position: Int): Int {
        val resName = "ic_time_format_preview_$position"
        return context.resources.getIdentifier(resName, "drawable", context.packageName)
    }

    fun setSelected(position: Int) {
        // Positions outside 0 to 3 are ignored and leave the selection unchanged.
        if (position < 0 || position >= items.size) return
        val old = selectedIndex
        selectedIndex = position
        // Both rows are refreshed so their borders swap; tapping the selected row again refreshes
        // that same row twice.
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    val selectedStyle: TimeStyle get() = items[selectedIndex]

    /**
     * Returns 0 when the preview drawable for the selected index does not exist.
     */
    fun getSelectedResId(context: Context): Int = getPreviewResId(context, selectedIndex)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_time_format, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        // 1. 绑定时间格式图标
        val resId = getItemResId(context, position)
        // With no matching icon, the ImageView keeps whatever image it already holds.
        if (resId != 0) {
            holder.ivIcon.setImageResource(resId)
        }

        // 2. 绑定边框：选中 / 未选中
        val borderName = if (position == selectedIndex)
            "ic_border_round_selected" else "ic_border_round_normal"

        val borderResId = holder.itemView.context.resources.getIdentifier(
            borderName, "drawable", holder.itemView.context.packageName
        )
        if (borderResId != 0) {
            holder.ivBorder.setImageResource(borderResId)
        } else {
            // 兜底：无边框资源时清空
            holder.ivBorder.setImageDrawable(null)
        }

        // 3. 点击切换选中 + 同步预览
        holder.itemView.setOnClickListenerWithThrottle {
            // The position is read at click time instead of being captured during bind, because
            // rows can move after binding; NO_POSITION means the row is no longer tied to the
            // data.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                setSelected(pos)
                onItemSelected?.invoke(items[pos], getPreviewResId(context, pos))
            }
        }
    }
}
