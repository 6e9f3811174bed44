/*
 * Shows one row per ElementType value with an icon and a round border, and lets the user toggle
 * any number of rows on or off. Selection lives in selectedSet: binding reads it to choose the
 * selected or normal border, and a click flips membership, rebinds that row and reports the
 * element, its preview drawable id and new state through onElementToggled. Every drawable is
 * looked up by name at runtime. Icon names depend on previewTimeStyle, so changing the style or
 * calling setSelected rebinds the whole list.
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

/**
 * 表盘元素选择适配器：展示圆形框，支持多选，并同步预览。
 */
class ElementAdapter : RecyclerView.Adapter<ElementAdapter.ViewHolder>() {

    /** 用于选中态的状态集合，维护当前被选中的元素。 */
    private val selectedSet = mutableSetOf<ElementType>()

    /**
     * Rows follow enum declaration order, so adapter position equals the ElementType ordinal;
     * reordering the enum reorders the list.
     */
    private val items = ElementType.values().toList()
    var isRound: Boolean = true

    /**
     * Set of currently selected elements.
     */
    val selectedElements: Set<ElementType>
        get() = selectedSet.toSet()

    /**
     * 预览时钟样式：用于根据不同时钟样式切换对应图标，切换时回刷列表以更新图标。
     */
    var previewTimeStyle: TimeStyle = TimeStyle.POINTER_HMS
        set(value) {
            // Setting the same style again skips a needless full rebind.
            if (field == value) return
            field = value
            // Every row is rebound because each icon may switch between its _hm and plain variant.
            notifyDataSetChanged()
        }

    /**
     * 返回元素默认的圆形框图标资源。
     *
     * @param context 上下文
     * @param elementType 元素类型
     * @return 圆形框图标资源 ID
     */
    fun getElementResId(context: Context, elementType: ElementType): Int {
        // For BATTERY this builds "ic_element_battery"; getIdentifier returns 0 when no drawable
        // has that name, so callers must treat 0 as missing.
        val resName = "ic_element_${elementType.resKey}"
        return context.resources.getIdentifier(resName, "drawable", context.packageName)
    }

    /**
     * 根据当前时钟样式返回对应的圆形框图标资源。
     *
     * @param context 上下文
     * @param elementType 元素类型
     * @param style 时钟样式，非 DIGITAL_HMS 时优先使用 _hm 图标
     * @return 圆形框图标资源 ID
     */
    fun getElementResId(
        context: Context,
        elementType: ElementType,
        style: TimeStyle
    ): Int {
        // DIGITAL_HMS always uses the plain icon; every other style tries the _hm variant first.
        if (style == TimeStyle.DIGITAL_HMS) {
            return getElementResId(context, elementType)
        }

        val hmResName = "ic_element_${elementType.resKey}_hm"
        val hmResId = context.resources.getIdentifier(hmResName, "drawable", context.packageName)
        // Example: WEEK under POINTER_HMS looks up "ic_element_week_hm", and if that gives 0 it
        // falls back to "ic_element_week", which can itself be 0.
        return if (hmResId != 0) hmResId else getElementResId(context, elementType)
    }

    /**
     * 返回元素默认的预览图标资源。
     *
     * @param context 上下文
     * @param elementType 元素类型
     * @return 预览图标资源 ID
     */
    fun getElementPreviewResId(context: Context, elementType: ElementType): Int {
        // Uses previewResKey rather than resKey, so the name can differ from the list icon; for
        // DATE it yields "ic_element_prview_data".
        val resName = "ic_element_prview_${elementType.previewResKey}"
        return context.resources.getIdentifier(resName, "drawable", context.packageName)
    }

    /**
     * 根据当前时钟样式返回对应的预览图标资源。
     * 找不到 _hm 资源时回退到默认预览图标。
     *
     * @param context 上下文
     * @param elementType 元素类型
     * @param style 时钟样式，非 DIGITAL_HMS 时优先使用 _hm 图标
     * @return 预览图标资源 ID
     */
    fun getElementPreviewResId(
        context: Context,
        elementType: ElementType,
        style: TimeStyle
    ): Int {
        if (style == TimeStyle.DIGITAL_HMS) {
            return getElementPreviewResId(context, elementType)
        }

        val hmResName = "ic_element_prview_${elementType.previewResKey}_hm"
        val hmResId = context.resources.getIdentifier(hmResName, "drawable", context.packageName)
        // Same fallback as the icon lookup: a 0 from the _hm name means the default preview name
        // is used instead.
        return if (hmResId != 0) hmResId else getElementPreviewResId(context, elementType)
    }

    /**
     * 选中态变化回调：返回元素、预览图资源、选中状态。
     */
    var onElementToggled: ((ElementType, Int, Boolean) -> Unit)? = null

    /**
     * 预填已选元素集合。
     */
    fun setSelected(elements: Set<ElementType>) {
        // Replaces rather than merges, so anything not in the argument becomes unselected;
        // elements are copied into selectedSet, and no onElementToggled call is made.
        selectedSet.clear()
        selectedSet.addAll(elements)
        notifyDataSetChanged()
    }

    /**
     * 列表条目数量。
     */
    override fun getItemCount(): Int = items.size

    /**
     * 创建列表项视图持有者。
     *
     * @param parent 父容器
     * @param viewType 视图类型
     * @return ViewHolder 实例
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_element, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * 绑定数据与事件：
     * 1. 根据当前时钟样式设置基础图标；
     * 2. 操作时更新选中集合并反馈给外部；
     * 3. 切换 selected/normal 边框态。
     *
     * @param holder ViewHolder
     * @param position 列表位置
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val elementType = items[position]
        val selected = selectedSet.contains(elementType)
        val context = holder.itemView.context

        // 根据当前时钟样式设置对应的圆形框图标
        val iconResId = getElementResId(context, elementType, previewTimeStyle)
        // With no matching icon the view keeps whatever image its previous binding left, since
        // recycled holders are not cleared here.
        if (iconResId != 0) {
            holder.ivIcon.setImageResource(iconResId)
        }

        // Resolves to "ic_border_round_selected" or "ic_border_round_normal".
        val borderResName = "ic_border_round_${if (selected) "selected" else "normal"}"
        val borderResId = context.resources.getIdentifier(borderResName, "drawable", context.packageName)
        if (borderResId != 0) {
            holder.ivBorder.setImageResource(borderResId)
        } else {
            // Clearing stops a recycled row from showing another item's selection frame.
            holder.ivBorder.setImageDrawable(null)
        }

        // A fresh listener replaces the old one on each bind, so it always acts on the current
        // selectedSet.
        holder.itemView.setOnClickListenerWithThrottle {
            // Position is read at click time because the row may have moved since binding;
            // NO_POSITION means the holder is no longer attached to a row.
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListenerWithThrottle
            val element = items[position]
            val isSelected = if (selectedSet.contains(element)) {
                selectedSet.remove(element)
                false
            } else {
                selectedSet.add(element)
                true
            }
            // Only this row is rebound, redrawing its border from the updated set.
            notifyItemChanged(position)

            // ✅ 根据当前时钟样式返回对应的预览图标
            val previewResId = getElementPreviewResId(context, element, previewTimeStyle)
            onElementToggled?.invoke(element, previewResId, isSelected)
        }
    }

    /**
     * 列表项的 ViewHolder，持有底图和边框视图引用。
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_element_icon)
        val ivBorder: ImageView = view.findViewById(R.id.iv_element_border)
    }
}
