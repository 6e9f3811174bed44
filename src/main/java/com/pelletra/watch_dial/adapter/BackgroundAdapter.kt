/*
 * Shows presetCount background thumbnails followed by one trailing "add" tile, finding every
 * drawable by name at runtime through getIdentifier. Thumbnails always use the square resources,
 * while the border overlay and the resource id given to callers follow isRound. Tapping a preset
 * moves the selection border and reports its position and shape-specific resource id; tapping the
 * trailing tile calls onAddClick. Changing presetCount rebinds every row, but changing isRound
 * triggers no refresh by itself.
 */
package com.pelletra.watch_dial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.watch_dial.R

/**
 * 背景资源 Adapter，支持预设列表末尾的「添加」按钮。
 * 选中/未选中加框通过 ic_border_round_* 或 ic_border_square_* 叠加在图片上显示。
 */
class BackgroundAdapter : RecyclerView.Adapter<BackgroundAdapter.ViewHolder>() {

    companion object {
        private const val TYPE_PRESET = 0
        private const val TYPE_ADD = 1
    }

    /** 当前选中项下标，-1 表示无选中 */
    var selectedIndex: Int = 0
        /**
         * Changed only through setSelected and clearSelection; it starts at 0, so the first preset
         * shows the selected border until cleared.
         */
        private set

    var isRound: Boolean = true

    /** 预设数量，默认 0，由外部根据实际背景列表设置 */
    var presetCount: Int = 0
        set(value) {
            field = value
            // A new count also moves the add tile's position, so the whole list is rebound rather
            // than single rows.
            notifyDataSetChanged()
        }

    /**
     * Receives the position and the id for the current shape, e.g. position 2 with isRound true
     * gives the id of ic_bg_round_2.
     */
    var onItemClick: ((position: Int, resId: Int) -> Unit)? = null
    var onAddClick: (() -> Unit)? = null

    /**
     * After clearSelection the index is -1, so this looks up a name ending in _-1.
     */
    fun getSelectedResId(context: Context): Int = getPresetResId(context, selectedIndex)

    private fun getPresetResId(context: Context, index: Int): Int {
        val shape = if (isRound) "round" else "square"
        val name = "ic_bg_${shape}_$index"
        // getIdentifier returns 0 when no drawable has that name, and callers receive that 0
        // unchanged.
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    /** 展示用：缩略图始终取方形的 ic_bg_square_* 资源 */
    private fun getDisplayResId(context: Context, index: Int): Int =
        context.resources.getIdentifier("ic_bg_square_$index", "drawable", context.packageName)

    fun setSelected(index: Int) {
        // Indexes outside the presets are ignored, including the add tile at position presetCount.
        if (index < 0 || index >= presetCount) return
        val old = selectedIndex
        selectedIndex = index
        // Both the old and the new rows are rebound so the border moves from one to the other.
        notifyItemChanged(old)
        notifyItemChanged(index)
    }

    /** 清除选中状态（所有项都不显示选中框） */
    fun clearSelection() {
        val old = selectedIndex
        selectedIndex = -1
        // Only a real preset row is refreshed; -1 or an index beyond the list needs no rebind.
        if (old in 0 until presetCount) notifyItemChanged(old)
    }

    /**
     * For example, presetCount 5 gives 6 items: positions 0 to 4 are presets and 5 is the add
     * tile.
     */
    override fun getItemCount(): Int = presetCount + 1 // 最后一个为添加按钮

    override fun getItemViewType(position: Int): Int =
        if (position == presetCount) TYPE_ADD else TYPE_PRESET

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bg_thumbnail, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val shape = if (isRound) "round" else "square"
        when (getItemViewType(position)) {
            TYPE_ADD -> {
                val addResId = context.resources.getIdentifier("ic_bg_add", "drawable", context.packageName)
                // The add tile draws its icon in the border view and leaves the thumbnail empty.
                if (addResId != 0) holder.ivBorder.setImageResource(addResId)
                holder.ivThumbnail.setImageDrawable(null)
                holder.itemView.setOnClickListenerWithThrottle { onAddClick?.invoke() }
            }
            else -> {
                val displayResId = getDisplayResId(context, position)
                if (displayResId != 0) holder.ivThumbnail.setImageResource(displayResId)
                // For example, a round selected row resolves ic_border_round_selected.
                val borderSuffix = if (position == selectedIndex) "selected" else "normal"
                val borderName = "ic_border_${shape}_${borderSuffix}"
                val borderResId = context.resources.getIdentifier(borderName, "drawable", context.packageName)
                // If that border drawable is missing, the overlay is cleared.
                if (borderResId != 0) holder.ivBorder.setImageResource(borderResId) else holder.ivBorder.setImageDrawable(null)
                holder.itemView.setOnClickListenerWithThrottle {
                    // The position is read at click time rather than bind time, because rows may
                    // have shifted since binding.
                    val pos = holder.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION && pos < presetCount) {
                        setSelected(pos)
                        onItemClick?.invoke(pos, getPresetResId(context, pos))
                    }
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivThumbnail: ImageView = view.findViewById(R.id.iv_thumbnail)
        val ivBorder: ImageView = view.findViewById(R.id.iv_border)
    }
}
