/*
 * Presents the fixed DEFAULT_COLORS palette as a single-choice list, tracking the chosen row in
 * selectedIndex, where -1 means none. A click on a preset moves the selection, rebinds only the
 * old and new rows, then reports the ColorItem through onColorSelected. The entry with a null
 * colorHex is reported without changing the selection, leaving the caller to handle a custom
 * colour. setSelected and clearSelection let the caller drive the same state from a hex string,
 * matching case-insensitively and never firing the callback.
 */
package com.pelletra.watch_dial.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.watch_dial.R

/**
 * 颜色选择列表适配器：负责展示颜色列表、切换选中以及同步预览颜色。
 */
class ElementColorAdapter : RecyclerView.Adapter<ElementColorAdapter.ViewHolder>() {

    /** 默认颜色列表 */
    private val items = DEFAULT_COLORS.toList()

    /** 当前选中颜色索引 */
    var selectedIndex = -1
        /**
         * The private setter keeps every index change inside this class, where each change is
         * paired with notifyItemChanged calls.
         */
        private set

    /**
     * 颜色选中回调。点击的颜色项可能为预设（hex 有值），也可能是“自定义”按钮（hex 为 null）。
     */
    var onColorSelected: ((ColorItem) -> Unit)? = null

    /** 获取当前选中的颜色项，未选中或越界返回 null。 */
    val selectedItem: ColorItem?
        get() = if (selectedIndex in 0 until items.size) items[selectedIndex] else null

    /** 获取当前选中的 hex（预设用），未选中可返回默认白色。 */
    val selectedColorHex: String
        get() = selectedItem?.colorHex ?: "#FFFFFF"

    /**
     * 设置当前选中的颜色 hex 并刷新列表。找不到匹配项时取消选中。
     *
     * @param colorHex 颜色十六进制字符串（例如 #FFFFFF）。为 null 时视为取消选择。
     */
    fun setSelected(colorHex: String?) {
        // indexOfFirst gives -1 when nothing matches, so an unknown hex deselects exactly as null
        // does; the null-hex entry never matches a non-null argument.
        val newIndex = if (colorHex == null) -1 else items.indexOfFirst {
            it.colorHex.equals(colorHex, ignoreCase = true)
        }
        // An unchanged index returns early and avoids redundant rebinds.
        if (newIndex == selectedIndex) return
        val oldIndex = selectedIndex
        selectedIndex = newIndex
        // The range checks skip -1, which is not a real row to notify.
        if (oldIndex in 0 until items.size) notifyItemChanged(oldIndex)
        if (newIndex in 0 until items.size) notifyItemChanged(newIndex)
    }

    /** 清除当前选择状态。 */
    fun clearSelection() {
        val old = selectedIndex
        selectedIndex = -1
        // Only the previously selected row is rebound, and no callback fires.
        if (old in 0 until items.size) notifyItemChanged(old)
    }

    /**
     * 判断给定颜色是否已在预设列表中，空值或空白返回 false。
     */
    fun hasPresetColor(colorHex: String?): Boolean = !colorHex.isNullOrBlank() && items.any {
        // The comparison ignores case, so "#ff1d49" counts as a preset.
        it.colorHex.equals(colorHex, ignoreCase = true)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_element_color, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val colorItem = items[position]
        // Selection comes only from selectedIndex, so at most one row shows the selected border.
        val isSelected = position == selectedIndex
        val context = holder.itemView.context

        // 颜色图标
        val colorResId = context.resources.getIdentifier(
            "ic_color_${colorItem.resKey}",
            "drawable",
            context.packageName
        )
        // The name is "ic_color_" plus resKey, for example "ic_color_rainbow"; when the drawable
        // is missing, the recycled view keeps its previous image.
        if (colorResId != 0) {
            holder.ivColor.setImageResource(colorResId)
        }

        // 边框
        val borderResName = "ic_border_circle_${if (isSelected) "selected" else "normal"}"
        val borderResId = context.resources.getIdentifier(borderResName, "drawable", context.packageName)
        if (borderResId != 0) {
            holder.ivBorder.setImageResource(borderResId)
        } else {
            // Clearing stops a recycled view from keeping a stale border.
            holder.ivBorder.setImageDrawable(null)
        }

        holder.itemView.setOnClickListenerWithThrottle {
            // Position is read at click time, since the row may have moved after binding.
            val newPosition = holder.bindingAdapterPosition
            if (newPosition == RecyclerView.NO_POSITION) return@setOnClickListenerWithThrottle
            val item = items[newPosition]
            // “自定义”按钮：不改变当前选中索引，交由调用方处理
            if (item.colorHex == null) {
                // The custom entry leaves selectedIndex alone, so the previously chosen preset
                // still shows as selected.
                onColorSelected?.invoke(item)
                return@setOnClickListenerWithThrottle
            }
            // Clicking the already selected preset neither rebinds nor fires the callback.
            if (newPosition == selectedIndex) return@setOnClickListenerWithThrottle
            val old = selectedIndex
            selectedIndex = newPosition
            // Example: moving from index 2 to 5 rebinds row 2 as normal and row 5 as selected;
            // from -1, only the new row is rebound.
            if (old in 0 until items.size) notifyItemChanged(old)
            notifyItemChanged(newPosition)
            // The callback fires after state and rebinds are updated, so selectedItem already
            // returns the new item inside it.
            onColorSelected?.invoke(item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivColor: ImageView = view.findViewById(R.id.iv_color)
        val ivBorder: ImageView = view.findViewById(R.id.iv_color_border)
    }

    /**
     * List order fixes row indices; the last entry, with a null hex, acts as the custom button.
     */
    companion object {
        /** 默认颜色列表 */
        val DEFAULT_COLORS = listOf(
            ColorItem("#FFFFFF", "white"),
            ColorItem("#000000", "black"),
            ColorItem("#FF1D49", "red"),
            ColorItem("#FAFA2F", "yellow"),
            ColorItem("#3071FF", "blue"),
            ColorItem("#30A26E", "green"),
            ColorItem("#FF7940", "orange"),
            ColorItem("#FF40FC", "purple"),
            ColorItem(null, "rainbow")
        )
    }

}
