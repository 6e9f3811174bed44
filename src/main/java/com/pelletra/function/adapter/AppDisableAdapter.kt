/*
 * Drives a sectioned RecyclerView of apps: each AppListSectionItem's itemType selects one of three
 * layouts and holders, and onBindViewHolder casts the holder by the item's subclass. Built-in rows
 * show a checkbox whose touches report a requested new state to one callback, while third-party
 * rows show a status text and colour and report whole-row clicks to another. Both callbacks
 * receive an adapter position, so the caller looks the item up in getData(). The caller's list is
 * owned and mutated by updateData, which redraws everything.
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
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.DensityUtils
import com.pelletra.function.R
import com.pelletra.function.entity.AppDisableItem
import com.pelletra.function.entity.AppListSectionItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * 禁用应用列表适配器
 * 支持：分组 Header、内置应用、三方应用
 */
class AppDisableAdapter(
    private val data: MutableList<AppListSectionItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called with the clicked view and row position when a third-party row is tapped; unset means
     * taps do nothing.
     */
    private var onItemClickListener: ((View, Int) -> Unit)? = null
    /**
     * Called with the row position and the requested checked state when a built-in row's switch is
     * touched.
     */
    private var onBuiltInSwitchIntent: ((Int, Boolean) -> Unit)? = null

    fun getData(): List<AppListSectionItem> = data

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnBuiltInSwitchIntent(listener: (Int, Boolean) -> Unit) {
        onBuiltInSwitchIntent = listener
    }

    /**
     * The itemType values must stay 0, 1 or 2 to match onCreateViewHolder, and each must agree
     * with the item's subclass or the casts in onBindViewHolder fail.
     */
    override fun getItemViewType(position: Int): Int = data[position].itemType

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // 0 is the section header, 1 a built-in app and 2 a third-party app; any other type
        // throws.
        return when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.item_app_section_header, parent, false)
                HeaderViewHolder(view)
            }
            1 -> {
                val view = inflater.inflate(R.layout.item_app_builtin, parent, false)
                BuiltInViewHolder(view)
            }
            2 -> {
                val view = inflater.inflate(R.layout.item_app_thirdparty, parent, false)
                ThirdPartyViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        when (item) {
            is AppListSectionItem.Header -> {
                (holder as HeaderViewHolder).tvTitle.text = item.title
            }
            is AppListSectionItem.BuiltIn -> {
                val builtInHolder = holder as BuiltInViewHolder
                val app = item.app
                builtInHolder.tvName.text = app.appName
                builtInHolder.ckSwitch.isChecked = app.switchStatus == 1
                // The listener inverts the checkbox's current state to get the requested one, e.g.
                // checked (switchStatus 1) gives false; the position is read at touch time so it
                // reflects moves since binding.
                builtInHolder.ckSwitch.setOnTouchListenerWithDebounce {
                    val newStatus = !builtInHolder.ckSwitch.isChecked
                    onBuiltInSwitchIntent?.invoke(builtInHolder.bindingAdapterPosition, newStatus)
                }
                loadIcon(builtInHolder.ivIcon, app)
            }
            is AppListSectionItem.ThirdParty -> {
                val thirdPartyHolder = holder as ThirdPartyViewHolder
                val app = item.app
                thirdPartyHolder.tvName.text = app.appName
                thirdPartyHolder.tvStatus.text = getStatusText(app)
                thirdPartyHolder.tvStatus.setTextColor(getStatusColor(thirdPartyHolder.itemView, app))
                loadIcon(thirdPartyHolder.ivIcon, app)
                thirdPartyHolder.itemView.setOnClickListener {
                    onItemClickListener?.invoke(it, thirdPartyHolder.adapterPosition)
                }
            }
        }
    }

    private fun loadIcon(iv: ImageView, app: AppDisableItem) {
        // With an empty iconUrl any pending load is cancelled and the ImageView is cleared, so a
        // recycled row shows no icon.
        if (app.iconUrl.isNotEmpty()) {
            // A "http" prefix also covers "https"; any other non-empty value is treated as a
            // relative path and appended to Constants.OSS.
            val url = if (app.iconUrl.startsWith("http")) app.iconUrl
                      else "${Constants.OSS}${app.iconUrl}"
            Glide.with(iv.context)
                .load(url)
                .apply(RequestOptions().transform(RoundedCorners(DensityUtils.dp2px(iv.context, 12f))))
                .into(iv)
        } else {
            Glide.with(iv.context).clear(iv)
            iv.setImageDrawable(null)
        }
    }

    /**
     * Disabled takes precedence: switchStatus 2 or limitStatus 3 wins over limitStatus 2, so
     * switchStatus 2 with limitStatus 2 still reads "禁用"; all other combinations read "可用".
     */
    private fun getStatusText(app: AppDisableItem): String {
        return when {
            app.switchStatus == 2 || app.limitStatus == 3 -> "禁用"
            app.limitStatus == 2 -> "限制可用"
            else -> "可用"
        }
    }

    private fun getStatusColor(view: View, app: AppDisableItem): Int {
        // Uses the same condition as getStatusText, so only disabled rows get the highlight colour
        // and restricted rows stay grey like available ones.
        val colorRes = when {
            app.switchStatus == 2 || app.limitStatus == 3 -> com.pelletra.baselib.R.color._ff921b
            else -> com.pelletra.baselib.R.color._999999
        }
        return view.context.resources.getColor(colorRes)
    }

    /**
     * Replaces contents in place, so the list given to the constructor changes too, and every row
     * is rebound.
     */
    fun updateData(newData: List<AppListSectionItem>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Holder for itemType 0; only the title is bound.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_section_title)
    }

    /**
     * Holder for itemType 1, with icon, name and the enable switch.
     */
    class BuiltInViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_app_icon)
        val tvName: TextView = itemView.findViewById(R.id.tv_app_name)
        val ckSwitch: CheckBox = itemView.findViewById(R.id.ck_app_switch)
    }

    /**
     * Holder for itemType 2, with icon, name and a status label instead of a switch.
     */
    class ThirdPartyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_app_icon)
        val tvName: TextView = itemView.findViewById(R.id.tv_app_name)
        val tvStatus: TextView = itemView.findViewById(R.id.tv_app_status)
    }
}
