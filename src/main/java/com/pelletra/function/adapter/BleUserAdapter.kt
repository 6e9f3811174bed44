/*
 * Binds device cards for a banner pager, where the first three positions are device cards and
 * later positions use a separate "more" layout. Each device card loads an avatar with Glide and
 * shows a status label derived from the connected and connecting flags. Depending on those flags,
 * it shows a battery readout, nothing, or a reconnect button. Taps on more, reconnect and unbind
 * go out through the three nullable callbacks.
 */
package com.pelletra.function.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.entity.BleDeviceInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BleUserAdapter(val context: Context) :
    BaseBannerAdapter<BleDeviceInfo>() {

    companion object {
        const val VIEW_TYPE_DEVICE = 0
        const val VIEW_TYPE_MORE = 1
    }

    override fun getLayoutId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_MORE) {
            R.layout.item_ble_more
        } else {
            R.layout.item_ble_user
        }
    }

    override fun getViewType(position: Int): Int {
        // Positions 0, 1 and 2 are device cards, and 3 and above are the "more" layout;
        // getLayoutId and bindData both follow this split.
        return if (position >= 3) VIEW_TYPE_MORE else VIEW_TYPE_DEVICE
    }

    var onMoreClick: (() -> Unit)? = null
    var onReconnectClick: ((Int, BleDeviceInfo) -> Unit)? = null
    var onUnbindClick: ((Int, BleDeviceInfo) -> Unit)? = null

    override fun bindData(
        holder: BaseViewHolder<BleDeviceInfo>,
        data: BleDeviceInfo,
        position: Int,
        pageSize: Int
    ) {
        // The "more" card only wires its click and ignores data.
        if (getViewType(position) == VIEW_TYPE_MORE) {
            holder.itemView.setOnClickListenerWithThrottle {
                onMoreClick?.invoke()
            }
            return
        }

        val ivAvatar = holder.findViewById<ImageView>(R.id.iv_ble_avatar)
        // Clearing first cancels any load left on a recycled view, so that load cannot later
        // replace the default icon.
        if (data.imageUrl.isBlank()) {
            Glide.with(context).clear(ivAvatar)
            ivAvatar.setImageResource(R.drawable.ic_ble_watch)
        } else {
            // Values not starting with http are treated as paths and prefixed with Constants.OSS.
            val imageUrl = if (data.imageUrl.startsWith("http")) {
                data.imageUrl
            } else {
                "${Constants.OSS}${data.imageUrl}"
            }
            Glide.with(context)
                .load(imageUrl)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_ble_watch)
                        .error(R.drawable.ic_ble_watch)
                )
                .into(ivAvatar)
        }

        holder.setText(R.id.tv_ble_name, data.deviceName)
        holder.setText(R.id.tv_ble_mac, "设备MAC: ${data.deviceMac}")

        // Connected takes priority over connecting if both flags are set.
        val statusText = when {
            data.connected -> "已连接"
            data.connecting -> "连接中"
            else -> "已断开"
        }
        holder.setText(R.id.tv_ble_status, statusText)

        val ivConnecting = holder.findViewById<ImageView>(R.id.iv_ble_connecting)
        // The animated indicator runs only while connecting; otherwise its Glide load is cleared
        // so a recycled card stops showing it.
        if (data.connecting) {
            ivConnecting.visibility = View.VISIBLE
            Glide.with(context).asGif().load(R.drawable.icon_ble_connect).into(ivConnecting)
        } else {
            ivConnecting.visibility = View.GONE
            Glide.with(context).clear(ivConnecting)
        }

        val ivBattery = holder.findViewById<ImageView>(R.id.iv_ble_battery)
        val tvBattery = holder.findViewById<TextView>(R.id.tv_ble_battery)
        val tvReconnect = holder.findViewById<TextView>(R.id.tv_ble_reconnect)

        if (data.connected) {
            ivBattery.visibility = View.VISIBLE
            tvBattery.visibility = View.VISIBLE
            tvReconnect.visibility = View.GONE

            tvBattery.text = data.battery
            ivBattery.setImageResource(getBatteryDrawable(data.batteryLevel))
            
            // 当电量小于等于20%时变为红色
            val batteryLevel = data.batteryLevel
            // Levels 0 to 20 get red, so 15 is red and 21 is grey; negative values also fall to
            // grey.
            val batteryColor = if (batteryLevel in 0..20) {
                Color.parseColor("#FE2815")
            } else {
                Color.parseColor("#333333")
            }
            tvBattery.setTextColor(batteryColor)
        } else if (data.connecting) {
            ivBattery.visibility = View.GONE
            tvBattery.visibility = View.GONE
            tvReconnect.visibility = View.GONE
        } else {
            ivBattery.visibility = View.GONE
            tvBattery.visibility = View.GONE
            tvReconnect.visibility = View.VISIBLE
        }

        // Listeners are reset on every bind and capture this bind's position and data, so
        // callbacks receive the values last shown on the card.
        tvReconnect.setOnClickListenerWithThrottle {
            onReconnectClick?.invoke(position, data)
        }

        holder.findViewById<View>(R.id.tv_ble_unbind).setOnClickListenerWithThrottle {
            onUnbindClick?.invoke(position, data)
        }

    }

    /**
     * Picks a drawable by the first step-of-ten bound that level does not exceed: 25 takes the 30
     * branch, 0 or less takes the first branch, and anything above 90 takes the last.
     */
    fun getBatteryDrawable(level: Int): Int {
        return when {
            level <= 0 -> R.drawable.ic_battery_level_zero
            level <= 10 -> R.drawable.ic_battery_level_100
            level <= 20 -> R.drawable.ic_battery_level_80
            level <= 30 -> R.drawable.ic_battery_level_70
            level <= 40 -> R.drawable.ic_battery_level_60
            level <= 50 -> R.drawable.ic_battery_level_50
            level <= 60 -> R.drawable.ic_battery_level_40
            level <= 70 -> R.drawable.ic_battery_level_30
            level <= 80 -> R.drawable.ic_battery_level_20
            level <= 90 -> R.drawable.ic_battery_level_10
            else -> R.drawable.ic_battery_level_0
        }
    }
}
