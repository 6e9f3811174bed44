/*
 * Shows MessageAppItem rows with an app icon, a name and an on/off checkbox, and reports toggles
 * through a listener. A single isEnabled flag disables every checkbox and dims every row at once.
 * A debounced touch listener drives each toggle: the adapter flips the checkbox itself and hands
 * the new state and the row position to onSwitchChanged. The new state is not written into the
 * item, so a rebind shows item.enabled again unless the caller updates it.
 */
package com.pelletra.function.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.extension.setOnTouchListenerWithDebounce
import com.pelletra.function.R
import com.pelletra.function.activity.MessageAppItem

class MessageAppAdapter(private val data: List<MessageAppItem>) :
    RecyclerView.Adapter<MessageAppAdapter.ViewHolder>() {

    private var onSwitchChanged: ((position: Int, isChecked: Boolean) -> Unit)? = null
    private var isEnabled: Boolean = true
    /**
     * 设置开关切换监听器
     * @param listener 回调函数，参数：
     *   - position: 当前项的位置
     *   - isChecked: 开关的选中状态（true=开启，false=关闭）
     */
    fun setOnSwitchChangedListener(listener: (position: Int, isChecked: Boolean) -> Unit) {
        onSwitchChanged = listener
    }
    /**
     * 设置整个 RecyclerView 是否可用（全局禁用/启用所有开关）
     * @param enabled true=所有开关可用，false=所有开关禁用
     */
    fun setEnabled(enabled: Boolean) {
        // Skips the full rebind when the value does not change.
        if (isEnabled != enabled) {
            isEnabled = enabled
            notifyDataSetChanged() // 更新所有项的状态
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_message_app, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.tvName.text = item.appName
        holder.ivIcon.setImageDrawable(item.icon)


        // Checked and enabled state are set on every bind because recycled holders keep the values
        // of their last row.
        holder.ckSwitch.isChecked = item.enabled
        holder.ckSwitch.isEnabled = isEnabled
        holder.itemView.alpha = if (isEnabled) 1.0f else 0.5f



        holder.ckSwitch.setOnTouchListenerWithDebounce {
            // While the adapter is disabled a touch changes nothing and fires no callback.
            if (!isEnabled) return@setOnTouchListenerWithDebounce
            val newState = !holder.ckSwitch.isChecked

            // 手动切换开关的UI状态
            holder.ckSwitch.isChecked = newState

            // The position is read when the touch happens, so it follows moves. It can be
            // RecyclerView.NO_POSITION if the row is no longer bound.
            onSwitchChanged?.invoke(holder.bindingAdapterPosition, newState)
        }

    }

    override fun getItemCount(): Int = data.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_app_icon)
        val tvName: TextView = itemView.findViewById(R.id.tv_app_name)
        val ckSwitch: CheckBox = itemView.findViewById(R.id.ck_app_switch)
    }
}
